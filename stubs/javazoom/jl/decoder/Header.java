package javazoom.jl.decoder;

/**
 * Stand-in for JLayer's Header, written from the MPEG-1/2/2.5 audio frame header format: one frame's header,
 * with the frame count of a Xing or VBRI header where its frame holds one.
 */
public class Header {
	public static final int STEREO = 0;
	public static final int JOINT_STEREO = 1;
	public static final int DUAL_CHANNEL = 2;
	public static final int SINGLE_CHANNEL = 3;

	// kbit/s by bitrate index: MPEG-1 layer I, II, III; MPEG-2 and 2.5 layer I; MPEG-2 and 2.5 layer II and III
	private static final int[][] BITRATES = {
			{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
			{0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
			{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
			{0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
			{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
	private static final int[] FREQUENCIES = {44100, 48000, 32000};
	private static final int MPEG1 = 3;

	private final byte[] syncHeader = new byte[4];
	private int version;
	private int layer;
	private int bitrate;
	private int frequency;
	private int padding;
	private int mode;
	private int frames = -1;

	/** The header in data[offset, offset + 4), or null where those bytes are not a valid frame header. */
	public static Header parse(byte[] data, int offset) {
		int b1 = data[offset + 1] & 0xff;
		int b2 = data[offset + 2] & 0xff;
		int version = (b1 >> 3) & 3;
		int layerBits = (b1 >> 1) & 3;
		int bitrateIndex = b2 >> 4;
		int frequencyIndex = (b2 >> 2) & 3;
		if ((data[offset] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || version == 1 || layerBits == 0
				|| bitrateIndex == 0 || bitrateIndex == 15 || frequencyIndex == 3)
			return null;
		Header header = new Header();
		System.arraycopy(data, offset, header.syncHeader, 0, 4);
		header.version = version;
		header.layer = 4 - layerBits;
		int table = version == MPEG1 ? header.layer - 1 : (header.layer == 1 ? 3 : 4);
		header.bitrate = BITRATES[table][bitrateIndex] * 1000;
		header.frequency = FREQUENCIES[frequencyIndex] / (version == MPEG1 ? 1 : version == 2 ? 2 : 4);
		header.padding = (b2 >> 1) & 1;
		header.mode = (data[offset + 3] & 0xff) >> 6;
		return header;
	}

	/** Reads the frame count of a Xing header (after the side info) or VBRI header (at 32) from the frame's bytes after its header. */
	void readVbrHeader(byte[] frame) {
		int xing = version == MPEG1 ? (mode == SINGLE_CHANNEL ? 17 : 32) : (mode == SINGLE_CHANNEL ? 9 : 17);
		if (frame.length >= xing + 12 && isTag(frame, xing, "Xing") && (frame[xing + 7] & 1) != 0)
			frames = readInt(frame, xing + 8);
		else if (frame.length >= 32 + 18 && isTag(frame, 32, "VBRI"))
			frames = readInt(frame, 32 + 14);
	}

	private static boolean isTag(byte[] data, int offset, String tag) {
		for (int i = 0; i < tag.length(); i++)
			if (data[offset + i] != tag.charAt(i))
				return false;
		return true;
	}

	private static int readInt(byte[] data, int offset) {
		return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
	}

	private int frame_length(int padding) {
		if (layer == 1)
			return (12 * bitrate / frequency + padding) * 4;
		return (layer == 3 && version != MPEG1 ? 72 : 144) * bitrate / frequency + padding;
	}

	/** The whole frame's length in bytes, header included. */
	public int frame_length() {
		return frame_length(padding);
	}

	public int mode() {
		return mode;
	}

	public int layer() {
		return layer;
	}

	public int frequency() {
		return frequency;
	}

	public int bitrate() {
		return bitrate;
	}

	public int samples_per_frame() {
		if (layer == 1)
			return 384;
		return layer == 3 && version != MPEG1 ? 576 : 1152;
	}

	public boolean vbr() {
		return frames >= 0;
	}

	public int max_number_of_frames(int streamSize) {
		return vbr() ? frames : streamSize / frame_length(0);
	}

	public void getSyncHeader(byte[] dst) {
		System.arraycopy(syncHeader, 0, dst, 0, 4);
	}
}
