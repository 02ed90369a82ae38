/*
 * Tests MediaReaderMP3 on MP3 files in src/test/resources. Helpers build a reader the way the
 * server does, open it, and decode what it writes: RTMP chunks through readChunks, WOWZ frames
 * inline, packet lists directly. Each test can then match the frames against the file's own bytes
 * with assertFramesOfFile. The field stream is replaced on every create call and reused by write,
 * so write must be used with the reader made last. Timecodes are checked against sampleTC, the
 * clock of 1152 samples per frame at 44.1 kHz.
 */
package com.lanteza.wms.mediareader.mp3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanteza.util.FasterByteArrayOutputStream;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.stream.FastPlaySettings;
import com.lanteza.wms.stream.MediaReaderItem;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.PlaylistSeekResult;
import com.lanteza.wms.stream.file.PlaylistCursor;
import com.lanteza.wms.stream.file.PlaylistReaderWriteResults;
import com.lanteza.wms.stream.file.PlaylistWriteControl;
import com.lanteza.wms.vhost.VHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Drives MediaReaderMP3 the way the media server (and example/PlayMP3) does, on files made with lame. */
public class MediaReaderMP3Test {
	static final File DIR = new File("src/test/resources");
	static final String TAGGED = "stereo-cbr-tagged"; // 44.1 kHz stereo 128 kbit/s, ID3v2 and ID3v1 tags
	static final int TAGGED_AUDIO_START = 212; // after its 10 + 202 byte ID3v2 tag
	static final int FLASH_PACKET_HEADER = 0x2f; // MP3, 44 kHz, 16 bit, stereo

	MediaStream stream;

	/**
	 * A null flashVersion stands for the non-Flash client in packetHeaderByteDependsOnFlashClient;
	 * the reader is only initialised here, not opened.
	 */
	MediaReaderMP3 create(String name, int[] flashVersion) {
		MediaReaderMP3 reader = new MediaReaderMP3();
		reader.setProperties(new WMSProperties());
		reader.setMediaReaderItem(new MediaReaderItem("mp3"));
		stream = new MediaStream(1, new Client(flashVersion), new MediaStreamMap(new VHost()));
		reader.init(new ApplicationInstance(), stream, null, DIR.getPath(), name);
		return reader;
	}

	MediaReaderMP3 open(String name) {
		MediaReaderMP3 reader = create(name, new int[] {10, 0, 0});
		reader.open(name, null);
		return reader;
	}

	static byte[] file(String name) throws IOException {
		return Files.readAllBytes(new File(DIR, name + ".mp3").toPath());
	}

	/** The tagged file's audio frames, between its ID3v2 tag and its 128 byte ID3v1 tag. */
	static byte[] taggedAudio() throws IOException {
		byte[] data = file(TAGGED);
		// Drops the leading ID3v2 tag and the trailing 128 bytes of the ID3v1 tag.
		return Arrays.copyOfRange(data, TAGGED_AUDIO_START, data.length - 128);
	}

	static long sampleTC(int frame) {
		// Multiplies in long before dividing, and the division truncates: frame 19 gives 21888000
		// / 44100 = 496 ms.
		return frame * 1152L * 1000 / 44100;
	}

	static byte[] bytes(List<ByteBuffer> packets, int index) {
		ByteBuffer packet = packets.get(index);
		// Copies only position to limit, and relies on the buffer having an accessible backing
		// array.
		return Arrays.copyOfRange(packet.array(), packet.position(), packet.limit());
	}

	/** An AMF0 object member: the key, then the value as an AMF0 string. */
	static byte[] amfString(String key, String value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The two length bytes are 0 and length(), so keys and values must be ASCII and under 256
		// characters for them to match the UTF-8 bytes.
		out.write(0);
		out.write(key.length());
		out.writeBytes(key.getBytes(StandardCharsets.UTF_8));
		out.write(2);
		out.write(0);
		out.write(value.length());
		out.writeBytes(value.getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	static boolean contains(byte[] data, byte[] part) {
		// A plain sliding search; an empty part matches at offset 0.
		for (int i = 0; i + part.length <= data.length; i++)
			if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part))
				return true;
		return false;
	}

	/** Each body is the packet-header byte, then a frame from its sync word on; together they are the file's audio as it stands. */
	static void assertFramesOfFile(List<byte[]> bodies, int packetHeader) throws IOException {
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		for (byte[] body : bodies) {
			assertEquals(packetHeader, body[0] & 0xff);
			assertEquals(0xff, body[1] & 0xff);
			// Together with the 0xff byte, this checks the 11 set bits of an MPEG audio sync word.
			assertEquals(0xe0, body[2] & 0xe0);
			frames.write(body, 1, body.length - 1);
		}
		// The joined frames must equal the audio exactly, so no frame may be skipped, repeated or
		// cut.
		assertArrayEquals(taggedAudio(), frames.toByteArray());
	}

	int write(MediaReaderMP3 reader, OutputStream out, AMFObj packet, PlaylistCursor cursor, PlaylistReaderWriteResults results) {
		// Uses the stream field, which belongs to the most recently created reader.
		return reader.writePackets(stream, out, packet, null, null, cursor, cursor.getWriteControl(), results, new long[2], new FastPlaySettings(),
				false);
	}

	/** Writes one packet into a list, the way a packet-list client is fed. */
	static AMFPacket writeOne(MediaReaderMP3 reader) {
		List<AMFPacket> packets = new ArrayList<AMFPacket>();
		// A timecode bound of 0 lets exactly one packet through, which the next line asserts.
		reader.writePackets(packets, new PlaylistCursor(null), new PlaylistWriteControl(0, 128), new PlaylistReaderWriteResults(), new long[2],
				new FastPlaySettings());
		assertEquals(1, packets.size());
		return packets.get(0);
	}

	static int u24(byte[] data, int pos) {
		return ((data[pos] & 0xff) << 16) | ((data[pos + 1] & 0xff) << 8) | (data[pos + 2] & 0xff);
	}

	/**
	 * Reads an RTMP chunk stream of one chunk stream id, chunk size 128, back into message bodies; timecodes get the absolute
	 * timecode of each message (type 0 headers carry it, type 1 headers a delta).
	 */
	static List<byte[]> readChunks(byte[] data, int chunkId, List<Long> timecodes) {
		List<byte[]> bodies = new ArrayList<byte[]>();
		int pos = 0;
		long timecode = 0;
		while (pos < data.length) {
			// The top two bits of the first byte give the chunk header format.
			int fmt = (data[pos] & 0xff) >> 6;
			pos = readBasicHeader(data, pos, chunkId);
			long stamp = u24(data, pos);
			int size = u24(data, pos + 3);
			// Message type 8, audio, sits after the 3-byte timestamp and 3-byte length.
			assertEquals(8, data[pos + 6]);
			// A format 0 header has 11 bytes, because it adds the 4-byte message stream id; format
			// 1 has 7.
			pos += fmt == 0 ? 11 : 7;
			boolean extended = stamp == 0xffffff;
			if (extended) {
				// The 4-byte extended timestamp is read big-endian as 3 bytes shifted left by 8,
				// plus one byte.
				stamp = ((long) u24(data, pos) << 8) | (data[pos + 3] & 0xff);
				pos += 4;
			}
			// A format 0 stamp is absolute, and a format 1 stamp is added to the running timecode:
			// deltas of 26 after 0 give 26, then 52.
			timecode = fmt == 0 ? stamp : timecode + stamp;
			timecodes.add(timecode);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			while (true) {
				// A body comes in pieces of at most 128 bytes: 418 bytes read as 128, 128, 128,
				// 34.
				int len = Math.min(128, size - body.size());
				body.write(data, pos, len);
				pos += len;
				if (body.size() == size)
					break;
				assertEquals(3, (data[pos] & 0xff) >> 6);
				// Each continuation must be a format 3 header, and it repeats the extended
				// timestamp, which is skipped by those 4 bytes.
				pos = readBasicHeader(data, pos, chunkId) + (extended ? 4 : 0);
			}
			bodies.add(body.toByteArray());
		}
		return bodies;
	}

	static int readBasicHeader(byte[] data, int pos, int chunkId) {
		int id = data[pos] & 0x3f;
		// A low id of 0 means a second byte holds id - 64, so id 70 arrives as 0 followed by 6;
		// the 3-byte form (low id 1) is not read.
		if (id == 0)
			id = 64 + (data[++pos] & 0xff);
		assertEquals(chunkId, id);
		return pos + 1;
	}

	// open

	@Test
	public void openReadsDurationAndOnMetaDataThenCloseResets() throws IOException {
		MediaReaderMP3 reader = open(TAGGED);
		assertTrue(reader.isOpen());
		// lame wrote 40 audio frames and its Info frame
		assertEquals(Math.round(41 * 1152000.0 / 44100), reader.getDuration());
		// The length counts the whole file, tags included.
		assertEquals(file(TAGGED).length, reader.getLength());

		// every onMetaData key is hidden, the empty string, so the last value put, the stream's bytes per second / 1024, is the one left
		long streamSize = file(TAGGED).length - TAGGED_AUDIO_START - 128;
		// The 18 bytes are the name string (3), the object marker (1), one empty key (2), the
		// number marker (1), the double (8) and the 0,0,9 end (3). The quotient is taken in long
		// arithmetic, so the expected value is a whole number before putDouble.
		ByteBuffer onMetaData = ByteBuffer.allocate(18).put(new byte[] {2, 0, 0, 3, 0, 0, 0})
				.putDouble(streamSize * 1000 / (reader.getDuration() * 1024)).put(new byte[] {0, 0, 9});
		// Index 1, because index 0 holds the ID3 packet.
		assertArrayEquals(onMetaData.array(), bytes(reader.getMetadata(), 1));

		reader.close();
		assertFalse(reader.isOpen());
		// After close, seek gives timecode 0 at position 0 instead of null, unlike the missing
		// file below.
		PlaylistSeekResult seek = reader.seek(500, 0);
		assertEquals(0, seek.getTimecode());
		assertEquals(0, ((MP3StreamPosition) seek.getStreamPos()).getFilePos());
	}

	/**
	 * Works out to 1045 ms for the VBR file, whose Info frame is not counted, and round(1071.02) =
	 * 1071 ms for the 22.05 kHz file.
	 */
	@Test
	public void durationFollowsTheXingCountOfVbrAndTheSamplesOfMpeg2Frames() {
		// the Xing header counts lame's 40 audio frames
		assertEquals(Math.round(40 * 1152000.0 / 44100), open("vbr").getDuration());
		// MPEG-2 layer III frames hold 576 samples
		assertEquals(Math.round(41 * 576000.0 / 22050), open("mono22-id3v1").getDuration());
	}

	// ID3 tags

	@Test
	public void id3TagsBecomeAMetadataPacket() {
		byte[] tags = bytes(open(TAGGED).getMetadata(), 0);
		assertTrue(contains(tags, amfString("TIT2", "Test Title")));
		assertTrue(contains(tags, amfString("TPE1", "Test Artist")));
		assertTrue(contains(tags, amfString("TALB", "Test Album")));

		// ID3v1 values all go under the hidden key, so its last one, the track number, is left
		List<ByteBuffer> v1 = open("mono22-id3v1").getMetadata();
		assertEquals(2, v1.size());
		// The bytes are the name string, the object marker, one empty key, string marker 2 with
		// length 1, the text "7", then the 0,0,9 end.
		assertArrayEquals(new byte[] {2, 0, 0, 3, 0, 0, 2, 0, 1, '7', 0, 0, 9}, bytes(v1, 0));

		// The VBR file yields only one metadata packet.
		assertEquals(1, open("vbr").getMetadata().size());
	}

	// seek and stream position

	@Test
	public void seekLandsOnAFrameAndTheNextPacketCarriesItsTimecode() throws IOException {
		MediaReaderMP3 reader = open(TAGGED);
		PlaylistSeekResult seek = reader.seek(500, 0);
		int filePos = (int) ((MP3StreamPosition) seek.getStreamPos()).getFilePos();
		byte[] data = file(TAGGED);
		assertEquals(0xff, data[filePos] & 0xff);
		// 0xff 0xfb is the sync word of an MPEG-1 layer III frame without CRC.
		assertEquals(0xfb, data[filePos + 1] & 0xff);
		// The frame found starts at or before 500 ms; frame 19 starts at 496.
		assertTrue(seek.getTimecode() <= 500 && seek.getTimecode() > 400);

		reader.setStreamPosition(seek.getStreamPos());
		AMFPacket packet = writeOne(reader);
		assertEquals(seek.getTimecode(), packet.getAbsTimecode());
		// The packet's body holds the frame from its sync word on, right after the one header
		// byte.
		assertArrayEquals(Arrays.copyOfRange(data, filePos, filePos + 4), Arrays.copyOfRange(packet.getData(), 1, 5));

		assertNull(open("missing").seek(500, 0));
	}

	// writePackets

	@Test
	public void writesRtmpChunksOfEveryFrameOnTheSampleClock() throws IOException {
		MediaReaderMP3 reader = open(TAGGED);
		FasterByteArrayOutputStream out = new FasterByteArrayOutputStream(0, null);
		PlaylistReaderWriteResults results = new PlaylistReaderWriteResults();
		int written = write(reader, out, new AMFObj(5), new PlaylistCursor(new PlaylistWriteControl(Long.MAX_VALUE, 128)), results);

		assertEquals(out.size(), written);
		assertTrue(results.isHitEnd());
		List<Long> timecodes = new ArrayList<Long>();
		List<byte[]> bodies = readChunks(out.toByteArray(), 5, timecodes);
		assertFramesOfFile(bodies, FLASH_PACKET_HEADER);
		// 41 packets, one for each frame, the Info frame included.
		assertEquals(41, results.getAudioPackets());
		for (int i = 0; i < timecodes.size(); i++)
			assertEquals(sampleTC(i), (long) timecodes.get(i));
	}

	@Test
	public void rtmpChunkIdFrom64AndTimecodeFrom0xffffffTakeTheLongHeaders() throws IOException {
		MediaReaderMP3 reader = open(TAGGED);
		FasterByteArrayOutputStream out = new FasterByteArrayOutputStream(0, null);
		PlaylistCursor cursor = new PlaylistCursor(new PlaylistWriteControl(0, 128));
		// 0x1000000 = 16777216 does not fit in 3 bytes, so the timestamp must take the extended
		// field.
		cursor.setStartTCOffset(0x1000000);
		// Chunk stream id 70 is 64 or more, so it needs the 2-byte basic header; a bound of 0
		// writes one packet.
		write(reader, out, new AMFObj(70), cursor, new PlaylistReaderWriteResults());

		List<Long> timecodes = new ArrayList<Long>();
		byte[] body = readChunks(out.toByteArray(), 70, timecodes).get(0);
		assertEquals(Arrays.asList(0x1000000L), timecodes);
		byte[] first = Arrays.copyOfRange(taggedAudio(), 0, body.length - 1);
		assertArrayEquals(first, Arrays.copyOfRange(body, 1, body.length));
	}

	@Test
	public void writesWowzHeaderThenBodyForEachFrame() throws IOException {
		MediaReaderMP3 reader = open(TAGGED);
		FasterByteArrayOutputStream out = new FasterByteArrayOutputStream(4, new WOWZSession());
		write(reader, out, new AMFObj(5), new PlaylistCursor(new PlaylistWriteControl(Long.MAX_VALUE, 128)), new PlaylistReaderWriteResults());

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(out.toByteArray()));
		List<byte[]> bodies = new ArrayList<byte[]>();
		long timecode = 0;
		while (in.available() > 0) {
			// Each frame is a flag byte, the chunk id, a timecode delta, the body length, type 8,
			// the stream id 1 and then the body.
			assertEquals(bodies.isEmpty() ? 1 : 0, in.readByte()); // flags: absolute timecode first
			assertEquals(5, in.readInt());
			timecode += in.readLong();
			assertEquals(sampleTC(bodies.size()), timecode);
			byte[] body = new byte[in.readInt()];
			assertEquals(8, in.readByte());
			assertEquals(1, in.readInt());
			in.readFully(body);
			bodies.add(body);
		}
		assertFramesOfFile(bodies, FLASH_PACKET_HEADER);
	}

	@Test
	public void writesPacketListWithAbsoluteTimecodesAcrossCalls() throws IOException {
		MediaReaderMP3 reader = open(TAGGED);
		List<AMFPacket> packets = new ArrayList<AMFPacket>();
		PlaylistCursor cursor = new PlaylistCursor(null);
		PlaylistReaderWriteResults results = new PlaylistReaderWriteResults();
		// The first call stops once a packet reaches 500 ms. The second call continues from the
		// same cursor, so the joined list must still be gap-free and start at 0.
		reader.writePackets(packets, cursor, new PlaylistWriteControl(500, 128), results, new long[2], new FastPlaySettings());
		assertFalse(results.isHitEnd());
		assertTrue(results.getLastTC() >= 500 && results.getLastTC() < 500 + sampleTC(1));
		reader.writePackets(packets, cursor, new PlaylistWriteControl(Long.MAX_VALUE, 128), results, new long[2], new FastPlaySettings());
		assertTrue(results.isHitEnd());

		List<byte[]> bodies = new ArrayList<byte[]>();
		for (int i = 0; i < packets.size(); i++) {
			assertEquals(sampleTC(i), packets.get(i).getAbsTimecode());
			bodies.add(packets.get(i).getData());
		}
		assertFramesOfFile(bodies, FLASH_PACKET_HEADER);
	}

	@Test
	public void packetHeaderByteDependsOnFlashClient() {
		MediaReaderMP3 flash = open("mono22-id3v1");
		MediaReaderMP3 other = create("mono22-id3v1", null);
		other.open("mono22-id3v1", null);
		// 0x2e and 0x2a differ only in the two rate bits, which are 3 and 2.
		assertEquals(0x2e, writeOne(flash).getData()[0]); // MP3, 44 kHz config for Flash, mono
		assertEquals(0x2a, writeOne(other).getData()[0]); // MP3, 22 kHz, mono
	}

	// error paths

	@Test
	public void fileThatIsNotMp3HasNoDurationAndWritesNothing() {
		MediaReaderMP3 reader = open("not-mp3");
		// A non-MP3 file may give 0 or a negative value, so only the sign is checked.
		assertTrue(reader.getDuration() <= 0);
		FasterByteArrayOutputStream out = new FasterByteArrayOutputStream(0, null);
		PlaylistReaderWriteResults results = new PlaylistReaderWriteResults();
		// Nothing is written, yet the end counts as reached.
		assertEquals(0, write(reader, out, new AMFObj(5), new PlaylistCursor(new PlaylistWriteControl(Long.MAX_VALUE, 128)), results));
		assertTrue(results.isHitEnd());
		assertEquals(0, out.size());
	}

	@Test
	public void durationBeforeOpenEqualsDurationAfterOpen() {
		// Not opened yet, and with a null client version.
		MediaReaderMP3 reader = create(TAGGED, null);
		long before = reader.getDuration();
		reader.open(TAGGED, null);
		assertEquals(reader.getDuration(), before);
	}
}
