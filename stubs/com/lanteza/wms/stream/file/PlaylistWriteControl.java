package com.lanteza.wms.stream.file;

/** Stand-in for the media server's write control: write up to this timecode, in chunks of this size. */
public class PlaylistWriteControl {
	protected long maxTC;
	protected int chunkSize;

	public PlaylistWriteControl(long maxTC, int chunkSize) {
		this.maxTC = maxTC;
		this.chunkSize = chunkSize;
	}

	public long getMaxTC() {
		return maxTC;
	}

	public int getChunkSize() {
		return chunkSize;
	}
}
