package com.lanteza.io;

import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.stream.IMediaStream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** Stand-in for the media server's plain file reader: a read-only RandomAccessFile on basePath/mediaName.mediaExtension. */
public class DirectRandomAccessReader implements IRandomAccessReader {
	protected File file = null;
	protected RandomAccessFile raf = null;

	public void init(IApplicationInstance appInstance, IMediaStream stream, String basePath, String mediaName, String mediaExtension) {
		file = new File(basePath, mediaName + "." + mediaExtension);
	}

	public void open() throws IOException {
		raf = new RandomAccessFile(file, "r");
	}

	public void close() throws IOException {
		if (raf != null)
			raf.close();
		raf = null;
	}

	public boolean isOpen() {
		return raf != null;
	}

	public boolean exists() {
		return file.exists();
	}

	public long length() {
		return file.length();
	}

	public String getPath() {
		return file.getPath();
	}

	public long getFilePointer() throws IOException {
		return raf.getFilePointer();
	}

	public void seek(long pos) throws IOException {
		raf.seek(pos);
	}

	public int read(byte[] buf, int off, int len) throws IOException {
		return raf.read(buf, off, len);
	}
}
