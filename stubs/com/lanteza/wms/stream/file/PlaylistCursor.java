package com.lanteza.wms.stream.file;

/** Stand-in for the media server's playback cursor: where the writing of one stream stands. */
public class PlaylistCursor {
	protected PlaylistWriteControl writeControl;
	protected boolean breakLoop = false;
	protected boolean sendAbsAudioTC = true;
	protected long startTCOffset = 0;
	protected long lastAudioTC = 0;
	protected long lastTC = 0;
	protected int audioPacketCount = 0;

	public PlaylistCursor(PlaylistWriteControl writeControl) {
		this.writeControl = writeControl;
	}

	public boolean isBreakLoop() {
		return breakLoop;
	}

	public boolean isSendAbsAudioTC() {
		return sendAbsAudioTC;
	}

	public void setSendAbsAudioTC(boolean sendAbsAudioTC) {
		this.sendAbsAudioTC = sendAbsAudioTC;
	}

	public long getStartTCOffset() {
		return startTCOffset;
	}

	public void setStartTCOffset(long startTCOffset) {
		this.startTCOffset = startTCOffset;
	}

	public long getLastAudioTC() {
		return lastAudioTC;
	}

	public void setLastAudioTC(long lastAudioTC) {
		this.lastAudioTC = lastAudioTC;
	}

	public void incAudioPacketCount() {
		audioPacketCount++;
	}

	public void setLastTC(long lastTC) {
		this.lastTC = lastTC;
	}

	public PlaylistWriteControl getWriteControl() {
		return writeControl;
	}
}
