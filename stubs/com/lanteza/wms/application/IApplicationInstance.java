package com.lanteza.wms.application;

import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaStream;

/** Stand-in for the media server's application instance: told when a media reader inits, opens, reads metadata and closes. */
public interface IApplicationInstance {
	void notifyMediaReaderInit(IMediaReader mediaReader, IMediaStream stream);

	void notifyMediaReaderOpen(IMediaReader mediaReader, IMediaStream stream);

	void notifyMediaReaderExtractMetaData(IMediaReader mediaReader, IMediaStream stream);

	void notifyMediaReaderClose(IMediaReader mediaReader, IMediaStream stream);
}
