package com.lanteza.wms.protocol.wowz;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Stand-in for the media server's WOWZ session: writes a packet header as flags, cid, timecode, size, type and src, big-endian. */
public class WOWZSession {
	public int writeHeader(OutputStream out, WOWZHeader header) throws IOException {
		DataOutputStream data = new DataOutputStream(out);
		data.writeByte(header.flags);
		data.writeInt(header.cid);
		data.writeLong(header.timecode);
		data.writeInt(header.size);
		data.writeByte(header.type);
		data.writeInt(header.src);
		data.flush();
		return data.size();
	}

	public int sendStart(OutputStream out) {
		return 0;
	}

	public int sendStop(OutputStream out) {
		return 0;
	}
}
