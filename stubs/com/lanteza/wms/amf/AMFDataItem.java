package com.lanteza.wms.amf;

import java.io.DataOutputStream;
import java.io.IOException;

/** Stand-in for the media server's AMF0 number or string. */
public class AMFDataItem extends AMFData {
	protected Object value;

	public AMFDataItem(double value) {
		this.value = value;
	}

	public AMFDataItem(int value) {
		this((double) value);
	}

	public AMFDataItem(long value) {
		this((double) value);
	}

	public AMFDataItem(String value) {
		this.value = value;
	}

	public void serialize(DataOutputStream out) throws IOException {
		if (value instanceof String) {
			out.writeByte(2);
			writeUTF8(out, (String) value);
		} else {
			out.writeByte(0);
			out.writeDouble((Double) value);
		}
	}

	public String toString() {
		return String.valueOf(value);
	}
}
