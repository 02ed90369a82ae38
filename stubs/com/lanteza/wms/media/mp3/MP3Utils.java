package com.lanteza.wms.media.mp3;

import javazoom.jl.decoder.Header;

/** Stand-in for the media server's MP3 utility: finds the first confirmed MPEG audio frame header in a block. */
public class MP3Utils {
	/**
	 * The position, counted from offset, of the first valid frame header that a second valid header follows exactly one frame later;
	 * where that second header would lie past the block, the candidate counts only if its bitrate is the given one. -1 where there is none.
	 */
	public static int decodeFirstChunkMP3(byte[] data, int offset, int len, int bitrate) {
		int end = offset + len;
		for (int pos = offset; pos + 4 <= end; pos++) {
			Header header = Header.parse(data, pos);
			if (header == null)
				continue;
			int next = pos + header.frame_length();
			if (next + 4 > end ? header.bitrate() == bitrate : Header.parse(data, next) != null)
				return pos - offset;
		}
		return -1;
	}
}
