package com.lanteza.wms.amf;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the media server's list of AMF0 values, serialized one after another. */
public class AMFDataList {
	protected List<AMFData> items = new ArrayList<AMFData>();

	public void add(AMFData item) {
		items.add(item);
	}

	public byte[] serialize() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (AMFData item : items)
			item.serialize(out);
		return bytes.toByteArray();
	}
}
