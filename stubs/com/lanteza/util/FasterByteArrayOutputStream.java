package com.lanteza.util;

import com.lanteza.wms.protocol.wowz.WOWZSession;

import java.io.ByteArrayOutputStream;

/** Stand-in for the media server's output buffer: a ByteArrayOutputStream that knows its protocol and WOWZ session. */
public class FasterByteArrayOutputStream extends ByteArrayOutputStream implements IFasterByteArrayOutputStream {
	protected int protocol;
	protected WOWZSession session;

	public FasterByteArrayOutputStream(int protocol, WOWZSession session) {
		this.protocol = protocol;
		this.session = session;
	}

	public int getProtocol() {
		return protocol;
	}

	public WOWZSession getWOWZSession() {
		return session;
	}
}
