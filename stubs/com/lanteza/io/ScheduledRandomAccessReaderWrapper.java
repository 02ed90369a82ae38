package com.lanteza.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;

import java.io.IOException;

/**
 * Stand-in for the media server's read-ahead wrapper: no read-ahead, every call goes to the wrapped reader,
 * except open() and close(), which leave it to its owner.
 */
public class ScheduledRandomAccessReaderWrapper implements IRandomAccessReader {
	protected IRandomAccessReader reader;

	public ScheduledRandomAccessReaderWrapper(IMediaStream stream, IRandomAccessReader reader, int readAheadSize, int readAheadTrigger) {
		this.reader = reader;
	}

	public void init(IApplicationInstance appInstance, IMediaStream stream, String basePath, String mediaName, String mediaExtension) {
		reader.init(appInstance, stream, basePath, mediaName, mediaExtension);
	}

	public void open() {
	}

	public void close() {
	}

	public boolean isOpen() {
		return reader.isOpen();
	}

	public boolean exists() {
		return reader.exists();
	}

	public long length() {
		return reader.length();
	}

	public String getPath() {
		return reader.getPath();
	}

	public long getFilePointer() throws IOException {
		return reader.getFilePointer();
	}

	public void seek(long pos) throws IOException {
		reader.seek(pos);
	}

	public int read(byte[] buf, int off, int len) throws IOException {
		return reader.read(buf, off, len);
	}
}
