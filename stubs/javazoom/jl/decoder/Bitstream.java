package javazoom.jl.decoder;

import com.lanteza.io.IRandomAccessReader;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Stand-in for JLayer's Bitstream, written from the MPEG audio frame format: reads whole frames from the media server's reader,
 * with nothing read ahead, so that the reader's file pointer stands at the end of the frame last read.
 */
public class Bitstream {
	public byte[] frame_bytes = null;
	public int framesize = 0;

	protected IRandomAccessReader in;
	protected long headerPos;
	protected byte[] head = new byte[10];

	/** Starts at the reader's position, past an ID3v2 tag that stands there. */
	public Bitstream(IRandomAccessReader in) throws IOException {
		this.in = in;
		headerPos = in.getFilePointer();
		if (readFully(head, 10) && head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
			int size = ((head[6] & 0x7f) << 21) | ((head[7] & 0x7f) << 14) | ((head[8] & 0x7f) << 7) | (head[9] & 0x7f);
			headerPos += 10 + size + ((head[5] & 0x10) != 0 ? 10 : 0);
		}
		in.seek(headerPos);
	}

	private boolean readFully(byte[] buf, int len) throws IOException {
		int done = 0;
		while (done < len) {
			int read = in.read(buf, done, len - done);
			if (read < 0)
				return false;
			done += read;
		}
		return true;
	}

	public long header_pos() {
		return headerPos;
	}

	/** The next valid frame from the current position, its bytes after the header in frame_bytes; null at the end or on a truncated frame. */
	public Header readFrame() throws IOException {
		long pos = in.getFilePointer();
		while (readFully(head, 4)) {
			Header header = Header.parse(head, 0);
			if (header != null) {
				framesize = header.frame_length() - 4;
				frame_bytes = new byte[framesize];
				if (!readFully(frame_bytes, framesize))
					return null;
				header.readVbrHeader(frame_bytes);
				return header;
			}
			in.seek(++pos);
		}
		return null;
	}

	public void closeFrame() {
		framesize = 0;
		frame_bytes = null;
	}

	public void rewind() {
		try {
			in.seek(headerPos);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/** 128 where the data ends in an ID3v1 tag, else 0; the position stays. */
	public int tail_size() throws IOException {
		long pos = in.getFilePointer();
		long length = in.length();
		int tail = 0;
		if (length - headerPos >= 128) {
			in.seek(length - 128);
			if (readFully(head, 3) && head[0] == 'T' && head[1] == 'A' && head[2] == 'G')
				tail = 128;
		}
		in.seek(pos);
		return tail;
	}

	public void close() {
		closeFrame();
	}
}
