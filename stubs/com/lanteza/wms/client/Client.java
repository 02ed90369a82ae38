package com.lanteza.wms.client;

/** Stand-in for the media server's client: its Flash player version (null when it is not Flash) and when it was last touched. */
public class Client implements IClient {
	protected int[] flashVersion;
	protected long lastTouched = 0;

	public Client(int[] flashVersion) {
		this.flashVersion = flashVersion;
	}

	public int testFlashVersion(int[] version) {
		if (flashVersion == null)
			return -1;
		for (int i = 0; i < version.length; i++) {
			int part = i < flashVersion.length ? flashVersion[i] : 0;
			if (part != version[i])
				return part < version[i] ? -1 : 1;
		}
		return 0;
	}

	public void touch() {
		lastTouched = System.currentTimeMillis();
	}
}
