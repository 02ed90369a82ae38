package com.lanteza.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;

/** Stand-in for the media server's reader factory: makes the named reader class, else a DirectRandomAccessReader. */
public class RandomAccessReaderFactory {
	public static IRandomAccessReader createInstance(IApplicationInstance appInstance, String className, String basePath, String mediaName,
			String mediaExtension, IMediaStream stream) {
		IRandomAccessReader reader;
		try {
			reader = (IRandomAccessReader) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Exception ex) {
			reader = new DirectRandomAccessReader();
		}
		reader.init(appInstance, stream, basePath, mediaName, mediaExtension);
		return reader;
	}
}
