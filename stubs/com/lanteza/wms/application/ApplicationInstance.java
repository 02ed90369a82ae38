package com.lanteza.wms.application;

import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaStream;

/** Stand-in for the media server's application instance: logs each notification at debug level. */
public class ApplicationInstance implements IApplicationInstance {
	protected void log(String event) {
		WMSLoggerFactory.getLogger(ApplicationInstance.class).debug(event);
	}

	public void notifyMediaReaderInit(IMediaReader mediaReader, IMediaStream stream) {
		log("notifyMediaReaderInit");
	}

	public void notifyMediaReaderOpen(IMediaReader mediaReader, IMediaStream stream) {
		log("notifyMediaReaderOpen");
	}

	public void notifyMediaReaderExtractMetaData(IMediaReader mediaReader, IMediaStream stream) {
		log("notifyMediaReaderExtractMetaData");
	}

	public void notifyMediaReaderClose(IMediaReader mediaReader, IMediaStream stream) {
		log("notifyMediaReaderClose");
	}
}
