package com.lanteza.util;

import com.lanteza.wms.protocol.wowz.WOWZSession;

import java.io.OutputStream;

/** Stand-in for the media server's output buffer interface: the protocol it is written for (0 RTMP, 4 WOWZ) and its WOWZ session. */
public interface IFasterByteArrayOutputStream {
	int getProtocol();

	WOWZSession getWOWZSession();

	static int getProtocol(OutputStream out) {
		return out instanceof IFasterByteArrayOutputStream ? ((IFasterByteArrayOutputStream) out).getProtocol() : 0;
	}

	static WOWZSession getWOWZSession(OutputStream out) {
		return out instanceof IFasterByteArrayOutputStream ? ((IFasterByteArrayOutputStream) out).getWOWZSession() : null;
	}
}
