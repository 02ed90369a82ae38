package com.lanteza.wms.amf;

/** Stand-in for the media server's state of one RTMP chunk stream. */
public class AMFObj {
	protected int id;
	protected boolean isNew = true;
	protected int src = -1;
	protected int size = 0;
	protected int type = 0;
	protected long timecode = 0;
	protected boolean lastSentAbsTimecode = false;

	public AMFObj(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public int getSrc() {
		return src;
	}

	public void setSrc(int src) {
		this.src = src;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTimecode(long timecode) {
		this.timecode = timecode;
	}

	public void setLastSentAbsTimecode(boolean lastSentAbsTimecode) {
		this.lastSentAbsTimecode = lastSentAbsTimecode;
	}
}
