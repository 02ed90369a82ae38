package com.lanteza.wms.amf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the media server's AMF0 object: keys in insertion order. */
public class AMFDataObj extends AMFData {
	protected Map<String, AMFData> members = new LinkedHashMap<String, AMFData>();

	public void put(String key, AMFData value) {
		members.put(key, value);
	}

	public AMFData get(String key) {
		return members.get(key);
	}

	public String getKey(int index) {
		return new ArrayList<String>(members.keySet()).get(index);
	}

	public void serialize(DataOutputStream out) throws IOException {
		out.writeByte(3);
		for (Map.Entry<String, AMFData> member : members.entrySet()) {
			writeUTF8(out, member.getKey());
			member.getValue().serialize(out);
		}
		out.write(new byte[] {0, 0, 9});
	}
}
