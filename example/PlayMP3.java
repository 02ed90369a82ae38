/*
 * Runs MediaReaderMP3 from the command line, without a running server. main builds the objects the
 * reader is handed: an application instance, a stream whose client gets the version array {10, 0,
 * 0}, empty properties and a media reader item for "mp3". It then calls init, open, seek,
 * setStreamPosition, writePackets and close on one reader, in that order. Duration, length,
 * metadata and seek results go to standard out. The written chunk bytes collect in memory and
 * reach the output file in one write at the end.
 */
import com.lanteza.util.FasterByteArrayOutputStream;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.application.ApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.Client;
import com.lanteza.wms.mediareader.mp3.MP3StreamPosition;
import com.lanteza.wms.mediareader.mp3.MediaReaderMP3;
import com.lanteza.wms.stream.FastPlaySettings;
import com.lanteza.wms.stream.MediaReaderItem;
import com.lanteza.wms.stream.MediaStream;
import com.lanteza.wms.stream.MediaStreamMap;
import com.lanteza.wms.stream.PlaylistSeekResult;
import com.lanteza.wms.stream.file.PlaylistCursor;
import com.lanteza.wms.stream.file.PlaylistReaderWriteResults;
import com.lanteza.wms.stream.file.PlaylistWriteControl;
import com.lanteza.wms.vhost.VHost;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Does the media server's part for MediaReaderMP3: opens an MP3 file, prints its duration and metadata, seeks,
 * and writes its audio as RTMP chunks to a file.
 * Usage: PlayMP3 file.mp3 [seekMillis] [out]
 */
public class PlayMP3 {
	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: PlayMP3 <file.mp3> [seekMillis] [out]");
			System.exit(2);
		}
		// Made absolute so that getParent below gives a folder even for a bare name such as
		// "song.mp3", whose plain File has a null parent.
		File file = new File(args[0]).getAbsoluteFile();
		// A non-numeric second argument throws NumberFormatException before anything is opened.
		long seekMillis = args.length > 1 ? Long.parseLong(args[1]) : 0;
		// The default output path appends to the whole input path, so "a/song.mp3" writes
		// "a/song.mp3.rtmp".
		String out = args.length > 2 ? args[2] : args[0] + ".rtmp";
		// Only a lowercase ".mp3" at the end is stripped: "song.mp3" gives "song", but "Song.MP3"
		// stays as it is.
		String name = file.getName().replaceFirst("\\.mp3$", "");

		// what the server hands the reader
		ApplicationInstance appInstance = new ApplicationInstance();
		MediaStream stream = new MediaStream(1, new Client(new int[] {10, 0, 0}), new MediaStreamMap(new VHost()));

		MediaReaderMP3 reader = new MediaReaderMP3();
		reader.setProperties(new WMSProperties());
		reader.setMediaReaderItem(new MediaReaderItem("mp3"));
		// The reader gets the folder and the stripped name separately, not the full path.
		reader.init(appInstance, stream, null, file.getParent(), name);
		reader.open(name, null);

		System.out.println("duration: " + reader.getDuration() + " ms");
		System.out.println("length: " + reader.getLength() + " bytes");
		if (reader.getMetadata() != null) {
			for (Object packet : reader.getMetadata()) {
				ByteBuffer data = (ByteBuffer) packet;
				StringBuilder text = new StringBuilder();
				// Absolute get(i) leaves the buffer's position alone, so remaining() below still
				// counts the whole packet.
				for (int i = data.position(); i < data.limit(); i++) {
					int c = data.get(i) & 0xff;
					// Bytes 32 to 126 print as ASCII and all others as '.', so a marker byte 3
					// shows as '.'.
					text.append(c >= 32 && c < 127 ? (char) c : '.');
				}
				System.out.println("metadata packet, " + data.remaining() + " bytes: " + text);
			}
		}

		// The test shows a null result for a file that does not exist, so nothing more is tried
		// then.
		PlaylistSeekResult seek = reader.seek(seekMillis, 0);
		if (seek == null) {
			System.out.println("seek " + seekMillis + " ms: no result");
			return;
		}
		reader.setStreamPosition(seek.getStreamPos());
		System.out.println("seek " + seekMillis + " ms: timecode " + seek.getTimecode() + " ms, file position "
				+ ((MP3StreamPosition) seek.getStreamPos()).getFilePos());

		// Protocol 0 with no WOWZ session; the test reads such output back as RTMP chunks.
		FasterByteArrayOutputStream rtmp = new FasterByteArrayOutputStream(0, null);
		// With a timecode bound of Long.MAX_VALUE, one writePackets call runs to the end of the
		// file.
		PlaylistWriteControl writeControl = new PlaylistWriteControl(Long.MAX_VALUE, 128);
		PlaylistReaderWriteResults results = new PlaylistReaderWriteResults();
		// Chunk stream id 5 for the audio messages.
		reader.writePackets(stream, rtmp, new AMFObj(5), null, null, new PlaylistCursor(writeControl), writeControl, results, new long[2],
				new FastPlaySettings(), false);
		Files.write(Paths.get(out), rtmp.toByteArray());
		System.out.println("audio packets: " + results.getAudioPackets() + ", RTMP bytes: " + results.getTotalSize() + " (saved to " + out
				+ "), last timecode: " + results.getLastTC() + " ms, hit end: " + results.isHitEnd());

		reader.close();
		// Prints false after close, as the test also checks.
		System.out.println("open after close: " + reader.isOpen());
	}
}
