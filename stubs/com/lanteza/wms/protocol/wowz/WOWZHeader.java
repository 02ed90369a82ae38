package com.lanteza.wms.protocol.wowz;

/** Stand-in for the media server's WOWZ packet header. */
public class WOWZHeader {
	public static final int FLAG_TIMECODE_ABS = 0x01;

	public int cid = 0;
	public long timecode = 0;
	public boolean isTimecodeAbs = false;
	public int size = 0;
	public int type = 0;
	public int src = 0;
	public int flags = 0;

	public void updateFlags() {
		flags = isTimecodeAbs ? FLAG_TIMECODE_ABS : 0;
	}
}
