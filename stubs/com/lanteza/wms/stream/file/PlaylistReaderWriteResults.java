package com.lanteza.wms.stream.file;

/** Stand-in for the media server's results of one write: packets, bytes, last timecode and whether the end was hit. */
public class PlaylistReaderWriteResults {
	protected long lastTC = 0;
	protected int audioPackets = 0;
	protected boolean hitEnd = false;
	protected int totalSize = 0;

	public long getLastTC() {
		return lastTC;
	}

	public void setLastTC(long lastTC) {
		this.lastTC = lastTC;
	}

	public int getAudioPackets() {
		return audioPackets;
	}

	public void incAudioPackets() {
		audioPackets++;
	}

	public boolean isHitEnd() {
		return hitEnd;
	}

	public void setHitEnd(boolean hitEnd) {
		this.hitEnd = hitEnd;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}
}
