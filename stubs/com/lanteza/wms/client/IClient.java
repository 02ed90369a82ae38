package com.lanteza.wms.client;

/** Stand-in for the media server's client connection. */
public interface IClient {
	int testFlashVersion(int[] version);

	void touch();
}
