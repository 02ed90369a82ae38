package com.lanteza.wms.stream;

import com.lanteza.wms.client.IClient;

/** Stand-in for the media server's stream: its client, the streams of its host and its stream id. */
public interface IMediaStream {
	IClient getClient();

	MediaStreamMap getStreams();

	int getSrc();
}
