package com.lanteza.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;

import java.io.IOException;

/** Stand-in for the media server's reader interface: random access to a media file. */
public interface IRandomAccessReader {
	void init(IApplicationInstance appInstance, IMediaStream stream, String basePath, String mediaName, String mediaExtension);

	void open() throws IOException;

	void close() throws IOException;

	boolean isOpen();

	boolean exists();

	long length();

	String getPath();

	long getFilePointer() throws IOException;

	void seek(long pos) throws IOException;

	int read(byte[] buf, int off, int len) throws IOException;
}
