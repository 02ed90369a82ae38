package com.lanteza.wms.logging;

import java.util.logging.Logger;

/** Stand-in for the media server's logger factory: a class's logger, the server's own for null. */
public class WMSLoggerFactory {
	public static WMSLogger getLogger(Class<?> owner) {
		return new WMSLogger(Logger.getLogger(owner != null ? owner.getName() : "com.lanteza.wms"));
	}
}
