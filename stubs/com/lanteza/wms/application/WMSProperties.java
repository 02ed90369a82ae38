package com.lanteza.wms.application;

import java.util.HashMap;

/** Stand-in for the media server's properties: each value's text parsed, the default where it is missing or does not parse. */
public class WMSProperties extends HashMap<String, Object> {
	public boolean getPropertyBoolean(String name, boolean defaultValue) {
		String text = getPropertyStr(name, "").trim();
		if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
			return Boolean.parseBoolean(text);
		return defaultValue;
	}

	public int getPropertyInt(String name, int defaultValue) {
		try {
			return Integer.parseInt(getPropertyStr(name, "").trim());
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}

	public String getPropertyStr(String name, String defaultValue) {
		Object value = get(name);
		return value != null ? value.toString() : defaultValue;
	}
}
