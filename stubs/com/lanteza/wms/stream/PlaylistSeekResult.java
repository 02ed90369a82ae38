package com.lanteza.wms.stream;

/** Stand-in for the media server's seek result: where the reader landed and at which timecode. */
public class PlaylistSeekResult {
	protected IMediaReaderStreamPosition streamPos = null;
	protected IMediaReaderStreamPosition videoStreamPos = null;
	protected long timecode = 0;

	public PlaylistSeekResult(int index) {
	}

	public void setResults(IMediaReaderStreamPosition streamPos, long timecode, int type, int index) {
		this.streamPos = streamPos;
		this.timecode = timecode;
	}

	public void setVideoStreamPos(IMediaReaderStreamPosition videoStreamPos) {
		this.videoStreamPos = videoStreamPos;
	}

	public IMediaReaderStreamPosition getStreamPos() {
		return streamPos;
	}

	public long getTimecode() {
		return timecode;
	}
}
