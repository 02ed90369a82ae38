package com.lanteza.wms.amf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Stand-in for the media server's AMF0 value: serializes itself big-endian. */
public abstract class AMFData {
	public abstract void serialize(DataOutputStream out) throws IOException;

	protected static void writeUTF8(DataOutputStream out, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.writeShort(bytes.length);
		out.write(bytes);
	}
}
