package com.lanteza.wms.vhost;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the media server's virtual host: its map from ID3 frame id to that tag's settings, empty until filled. */
public class VHost {
	protected Map<String, Map<String, String>> mp3TagMap = new HashMap<String, Map<String, String>>();

	public Map<String, Map<String, String>> getMp3TagMap() {
		return mp3TagMap;
	}
}
