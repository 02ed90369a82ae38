package com.lanteza.wms.stream;

import com.lanteza.wms.vhost.VHost;

/** Stand-in for the media server's map of streams: here only the virtual host it belongs to. */
public class MediaStreamMap {
	protected VHost vhost;

	public MediaStreamMap(VHost vhost) {
		this.vhost = vhost;
	}

	public VHost getVHost() {
		return vhost;
	}
}
