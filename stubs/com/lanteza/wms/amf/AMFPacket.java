package com.lanteza.wms.amf;

/** Stand-in for the media server's packet: a type, a stream id, a body and its absolute timecode. */
public class AMFPacket {
	protected int type;
	protected int src;
	protected byte[] data;
	protected long absTimecode = 0;

	public AMFPacket(int type, int src, int size) {
		this.type = type;
		this.src = src;
		this.data = new byte[size];
	}

	public byte[] getData() {
		return data;
	}

	public void addDataEx(byte[] src, int srcOffset, int dstOffset, int len) {
		System.arraycopy(src, srcOffset, data, dstOffset, len);
	}

	public long getAbsTimecode() {
		return absTimecode;
	}

	public void setAbsTimecode(long absTimecode) {
		this.absTimecode = absTimecode;
	}

	public int getSize() {
		return data.length;
	}
}
