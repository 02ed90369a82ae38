package com.lanteza.wms.stream;

import com.lanteza.wms.client.IClient;

/** Stand-in for the media server's stream. */
public class MediaStream implements IMediaStream {
	protected int src;
	protected IClient client;
	protected MediaStreamMap streams;

	public MediaStream(int src, IClient client, MediaStreamMap streams) {
		this.src = src;
		this.client = client;
		this.streams = streams;
	}

	public IClient getClient() {
		return client;
	}

	public MediaStreamMap getStreams() {
		return streams;
	}

	public int getSrc() {
		return src;
	}
}
