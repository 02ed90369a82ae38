/*
 * Streams an MP3 file as timed audio packets. init builds a random-access reader wrapped in a
 * read-ahead scheduler. open lays a javazoom Bitstream over that wrapper and calls readMetadata,
 * which takes format, frame count and duration from the first frame header and builds serialized
 * AMF metadata from ID3 tags and stream info. seek turns a millisecond time into a byte and sample
 * position by linear interpolation and then resyncs on a frame boundary. Both writePackets methods
 * then pull one frame at a time, stamp it with a timecode derived from a running sample count, and
 * either write it as chunked bytes or collect it as AMFPacket objects. Shared state is guarded by
 * lock, which becomes the stream object once init runs.
 */
package com.lanteza.wms.mediareader.mp3;

import com.google.protobuf.AbstractMessage$2;
import com.google.protobuf.AbstractMessageLite$1;
import com.google.protobuf.AbstractParser$1;
import com.google.protobuf.ByteString$2;
import com.google.protobuf.CodedInputStream$1;
import com.lanteza.io.IRandomAccessReader;
import com.lanteza.io.RandomAccessReaderFactory;
import com.lanteza.io.ScheduledRandomAccessReaderWrapper;
import com.lanteza.util.IFasterByteArrayOutputStream;
import com.lanteza.wms.amf.AMFDataItem;
import com.lanteza.wms.amf.AMFDataList;
import com.lanteza.wms.amf.AMFDataObj;
import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.client.IClient;
import com.lanteza.wms.logging.WMSLogger;
import com.lanteza.wms.logging.WMSLoggerFactory;
import com.lanteza.wms.media.mp3.MP3Utils;
import com.lanteza.wms.media.mp3.model.idtags.ID3V2FrameAttachedPicture;
import com.lanteza.wms.protocol.wowz.WOWZHeader;
import com.lanteza.wms.protocol.wowz.WOWZSession;
import com.lanteza.wms.stream.FastPlaySettings;
import com.lanteza.wms.stream.IMediaReader;
import com.lanteza.wms.stream.IMediaReaderStreamPosition;
import com.lanteza.wms.stream.IMediaStream;
import com.lanteza.wms.stream.MediaReaderItem;
import com.lanteza.wms.stream.PlaylistSeekResult;
import com.lanteza.wms.stream.file.PlaylistCursor;
import com.lanteza.wms.stream.file.PlaylistReaderWriteResults;
import com.lanteza.wms.stream.file.PlaylistWriteControl;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

import org.farng.mp3.AbstractMP3FragmentBody;
import org.farng.mp3.MP3File;
import org.farng.mp3.id3.AbstractID3v1;
import org.farng.mp3.id3.AbstractID3v2Frame;

public class MediaReaderMP3 implements IMediaReader {
	/**
	 * Number of bytes seek reads at its estimated position when it searches for the next frame
	 * sync; the block shrinks when fewer bytes remain before the end of the file.
	 */
	public final static int SYNCBLOCKSIZE = 10240;

	protected IRandomAccessReader fileStream = null;
	protected ScheduledRandomAccessReaderWrapper fileReader = null;
	protected Bitstream bitstream = null;
	protected boolean errorReported = false;
	protected IMediaStream stream = null;
	/**
	 * Monitor for open, close, rewind and the per-frame work of writePackets. init replaces it
	 * with the stream, so other code that locks on that stream is serialized with this reader.
	 */
	protected Object lock = new Object();

	protected String mediaReaderType = AbstractMessageLite$1.startsWith("", 106 + (45 + (106 + 45)), 73);
	protected String mediaReaderExt = AbstractMessageLite$1.startsWith("", 3 * 15, 74);

	/**
	 * Filled from each frame header by getSyncHeader before it is written; the 4-byte size matches
	 * the 4 bytes sent after the one-byte packetHeader.
	 */
	protected byte syncHeader[];
	/**
	 * Single byte placed in front of every audio payload; readMetadata recomputes it from channels
	 * and frequency on each open.
	 */
	protected byte packetHeader[]; 
	/**
	 * Scratch space for the chunk header in the non-WOWZ path of writePackets. 12 bytes is the
	 * largest header written: chunk id, 3 timecode bytes, 3 size bytes, type byte and 4 stream id
	 * bytes.
	 */
	protected byte workBuffer[];
	protected MediaReaderItem mediaReaderItem = null;
	protected MediaReaderMP3NodeData nodeData = null;
	protected int frequency = 0;
	protected int bitrate = 0;
	protected int samplesPerFrame = 0;
	protected long streamSize = 0;
	protected long headerOffset = 0;
	protected long tailOffset = 0;
	protected long maxFrames = 0;
	/**
	 * -1 means not yet computed. close resets it to -1, and getDuration then scans the file again
	 * instead of returning the cached value.
	 */
	protected long duration = -1;
	protected long length = 0;
	protected int channels = 0;
	protected int layers = 3;
	protected List metaData = null;
	protected boolean justID3Tags = false;
	protected boolean readID3Tags = true;
	protected boolean readAttachedPictures = true;
	protected String basePath = "";
	protected String mediaName = "";
	protected String mediaExtension = AbstractParser$1.equals(-33 - 6, "");
	/**
	 * Running count of samples already emitted. Timecodes come from this count and not from summed
	 * per-frame milliseconds, so rounding error does not build up.
	 */
	protected long currentSample = 0;
	protected boolean bitrateErrorSent = false;
	protected int readAheadSize = 16*1024;
	/**
	 * Defaults to half of readAheadSize. setProperties derives it again after any override of the
	 * size, then lets its own property replace it.
	 */
	protected int readAheadTrigger = readAheadSize / 2;
	protected String randomAccessReaderClass = AbstractMessageLite$1.startsWith("", 724 / 202, 10);
	protected IApplicationInstance appInstance = null;
	
	/**
	 * When set and the file is not VBR, readMetadata and getDuration measure the average byte size
	 * of up to calculateMoreAccurateFrameWindow+1 frames and derive the frame count from that
	 * average instead of from the header.
	 */
	protected boolean calculateMoreAccurateFrameSize = false;
	protected int calculateMoreAccurateFrameWindow = 100;
	
	protected boolean isVBR = false;
	protected long saveLastAudioPos = 0;
	protected int saveLastAudioSize = 0;
	
	protected Header currentHeader = null;
	/**
	 * Keyed by ID3 picture type, so a second picture of the same type replaces the first.
	 */
	protected Map<Integer, ID3V2FrameAttachedPicture> attachedPictures = new HashMap<Integer, ID3V2FrameAttachedPicture>();
	
	public MediaReaderMP3() {
		super();
		syncHeader = new byte[4];
		packetHeader = new byte[1];
		workBuffer = new byte[12];
		packetHeader[0] = 47;
	}

	public void setProperties(WMSProperties properties) {
		justID3Tags = properties.getPropertyBoolean(CodedInputStream$1.split(12 - 42, ""), false);
		readID3Tags = properties.getPropertyBoolean(AbstractMessage$2.toString("", 19 * 55), readID3Tags);
		readAttachedPictures = properties.getPropertyBoolean(AbstractMessage$2.toString("", -50 - 44), readAttachedPictures);
		readAheadSize = properties.getPropertyInt(AbstractMessage$2.toString("", 16 + (16 + 18 + 18)), readAheadSize);
		// The trigger is reset to half of the possibly overridden read-ahead size before its own
		// property is read. A custom size with no custom trigger therefore still gets a half-size
		// trigger.
		readAheadTrigger = readAheadSize/2;
		readAheadTrigger = properties.getPropertyInt(AbstractParser$1.equals(7 + (12 + (7 + 12)), ""), readAheadTrigger);
		randomAccessReaderClass = properties.getPropertyStr(ByteString$2.subSequence("", 103 - 58), randomAccessReaderClass);
		calculateMoreAccurateFrameSize = properties.getPropertyBoolean(AbstractParser$1.equals(14 + (46 + (14 + 46)), ""), calculateMoreAccurateFrameSize);
		calculateMoreAccurateFrameWindow = properties.getPropertyInt(ByteString$2.subSequence("", 89 + 62), calculateMoreAccurateFrameWindow);
		if (WMSLoggerFactory.getLogger(MediaReaderMP3.class).isDebugEnabled()) {
			WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(AbstractParser$1.equals(844 / 146, "") + readAheadSize);
			WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(AbstractParser$1.equals(849 / 164, "") + readAheadTrigger);
			WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(CodedInputStream$1.split(40 + (52 + 40) + 52, "") + justID3Tags);
			WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(AbstractMessageLite$1.startsWith("", 630 / 189, 68) + readID3Tags);
			WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(AbstractParser$1.equals(89 + (25 + 89) + 25, "") + readAttachedPictures);
			WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(AbstractMessageLite$1.startsWith("", 57 * 11, 37) + randomAccessReaderClass);
		}
	}

	/**
	 * Must be called before init, because init reads the file extension from this item.
	 */
	public void setMediaReaderItem(MediaReaderItem mediaReaderItem) {
		this.mediaReaderItem = mediaReaderItem;
	}

	public void init(IApplicationInstance appInstance, IMediaStream stream, String configXml, String basePath, String mediaName) {
		this.appInstance = appInstance;
		this.stream = stream;
		if (stream != null) {
			// Shares the stream's monitor so that stream-level code and this reader never touch
			// the bitstream at the same time.
			this.lock = stream;
		}
		this.mediaReaderType = this.mediaReaderType.toLowerCase();
		this.mediaReaderExt = this.mediaReaderType;
		this.basePath = basePath;
		this.mediaName = mediaName;
		this.mediaExtension = mediaReaderItem.getFileExtension();
		this.fileStream = RandomAccessReaderFactory.createInstance(this.appInstance, randomAccessReaderClass, this.basePath, this.mediaName, this.mediaExtension, this.stream);
		// The wrapper sits over fileStream and fetches readAheadSize bytes ahead. It refills once
		// the buffered amount falls to readAheadTrigger. open builds the Bitstream over this
		// wrapper, so frame reads go through the read-ahead.
		this.fileReader = new ScheduledRandomAccessReaderWrapper(this.stream, this.fileStream, readAheadSize, readAheadTrigger);
		appInstance.notifyMediaReaderInit(this, stream);
	}

	public void open(String mediaName, String sessionName) {
		synchronized (lock) {
			// Reopening an open reader first closes it. That drops the old Bitstream and resets
			// the computed fields before fresh metadata is read.
			if (this.fileStream.isOpen())
				close();

			try {
				fileStream.open();
				fileReader.open();
				bitstream = new Bitstream(fileReader);
				// Cleared before readMetadata so that the first failure of this open is logged.
				// Later failures in the same open are then suppressed, because each catch sets the
				// flag.
				errorReported = false;
				appInstance.notifyMediaReaderOpen(this, stream);
				// readMetadata throws when no positive duration could be found. The catch below
				// logs it once and leaves the reader open, and writePackets then refuses to send
				// because duration is not positive.
				readMetadata();
				appInstance.notifyMediaReaderExtractMetaData(this, stream);
			} catch (Exception ex) {
				if (!errorReported)
					WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(AbstractParser$1.equals(12 - 2, ""), ex);
				errorReported = true;
			}
		}
	}

	public void close() {
		try {
			synchronized (lock) {
				if (bitstream != null)
					bitstream.close();

				// Nulled so writePackets sees a closed reader and reports end of stream instead of
				// reading.
				bitstream = null;

				// The wrapper and the underlying stream are closed in separate try blocks, so a
				// failure closing one still lets the other close.
				try {
					if (fileReader != null) {
						WMSLoggerFactory.getLogger(null).debug(ByteString$2.subSequence("", 1 + 72));
						fileReader.close();
					}
				} catch (Exception ex) {
					WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(AbstractParser$1.equals(120 + 80, ""), ex);
				}

				try {
					if (fileStream != null) {
						WMSLoggerFactory.getLogger(null).debug(CodedInputStream$1.split(23 + (82 + (23 + 82)), ""));
						fileStream.close();
					}
				} catch (Exception ex) {
					WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(AbstractMessage$2.toString("", -22 - -2), ex);
				}

				frequency = 0;
				samplesPerFrame = 0;
				streamSize = 0;
				maxFrames = 0;
				headerOffset = 0;
				tailOffset = 0;
				// Reset to the -1 sentinel so getDuration recomputes from the file after close.
				duration = -1;
				length = 0;
				bitrate = 0;
			}

			// Outside the lock, so application listeners run without holding the stream's monitor.
			appInstance.notifyMediaReaderClose(this, stream);
		} catch (Exception ex) {
			WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(CodedInputStream$1.split(46 + (126 + (46 + 126)), ""), ex);
		}
	}

	public boolean isOpen() {
		if (fileStream != null)
			return fileStream.isOpen();

		return false;
	}

	/**
	 * Reads the first frame header, derives duration, metadata and packetHeader from it, and
	 * leaves the bitstream rewound to its start for playback. It throws when duration is not
	 * positive. The ID3 step runs before the stream-info step, because decodeID3V2Tags sets
	 * metaData to null and would otherwise discard the stream info.
	 */
	protected void readMetadata() throws Exception {
		// read first header
		try {
			length = fileStream.length();
			Header header = bitstream.readFrame();
			if (header != null) {
				frequency = header.frequency();
				bitrate = header.bitrate();
				samplesPerFrame = header.samples_per_frame();
				headerOffset = bitstream.header_pos();
				tailOffset = bitstream.tail_size();
				// Audio bytes only: the file length minus the leading bytes before the first
				// header and the trailing tag bytes. For example 4,010,128 - 10,000 - 128 =
				// 4,000,000.
				streamSize = (length - headerOffset) - tailOffset;

				isVBR = header.vbr();
				// The int cast limits this to files whose audio part fits in an int.
				maxFrames = header.max_number_of_frames((int) streamSize);
				if (frequency > 0)
					duration = Math.round((1000.0 * samplesPerFrame * maxFrames) / frequency);
				else
					duration = 0;

				// Any mode not listed leaves channels at its previous value, which starts at 0.
				switch (header.mode()) {
				case Header.STEREO:
					channels = 2;
					break;
				case Header.JOINT_STEREO:
					channels = 2;
					break;
				case Header.DUAL_CHANNEL:
					channels = 2;
					break;
				case Header.SINGLE_CHANNEL:
					channels = 1;
					break;
				}
				layers = header.layer();

				if (readID3Tags) {
					// Uses its own reader, so the bitstream's position after the first frame is
					// unaffected.
					decodeID3V2Tags();
				}

				bitstream.closeFrame();
			}
		} catch (Exception ex) {
			if (!errorReported)
				WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(ByteString$2.subSequence("", 116 - 54), ex);
			errorReported = true;
		}
		
		if (calculateMoreAccurateFrameSize && isVBR == false)
		{
			try
			{
				// Starts from the first frame again so the measured sizes cover frames 1 onward.
				bitstream.rewind();
				long filePos = -1;
				int size = 0;
				int cnt = 0;
				while (true)
				{
					// The first pass only records a start position, because filePos is -1. Each
					// later pass adds the bytes the last frame took. The loop stops after
					// calculateMoreAccurateFrameWindow+1 measurements or at end of file.
					if (filePos > 0)
					{
						// Measured on the read-ahead wrapper's file pointer, the same reader the
						// Bitstream consumes.
						size += (int) (fileReader.getFilePointer() - filePos);

						cnt++;
						if (cnt > calculateMoreAccurateFrameWindow)
							break;
					}
					filePos = fileReader.getFilePointer();
					if (bitstream.readFrame() != null) 
						bitstream.closeFrame();
					else
						break;
				}
					
				if (cnt > 0)
				{
					double bsize = (double) size / cnt;
					if (bsize > 0)
					{
						// Example: 101 frames totalling 42,219 bytes average 418 bytes. 4,000,000
						// / 418 gives 9569 frames, which then replaces the header's estimate in
						// the duration formula.
						maxFrames = (int)Math.round(streamSize / bsize);
						if (frequency > 0)
							duration = Math.round((1000.0 * samplesPerFrame * maxFrames) / frequency);
					}
				}
			}
			catch (Exception ex) 
			{
				if (!errorReported)
					WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(AbstractParser$1.equals(748 / 158, ""), ex);
				errorReported = true;
			}
		}
		
		// The stream-info list is appended after any ID3 list that decodeID3V2Tags stored, so
		// metaData can hold two serialized entries.
		if (duration > 0) {
			if (metaData == null)
				metaData = new ArrayList();

			AMFDataObj onMetaData = new AMFDataObj();

			double durInSeconds = duration / 1000.0;
			onMetaData.put(ByteString$2.subSequence("", 269 / 72), new AMFDataItem(durInSeconds));
			onMetaData.put(AbstractParser$1.equals(16 - -33, ""), new AMFDataItem(AbstractParser$1.equals(20 + 6, "")));

			if (frequency > 0)
				onMetaData.put(ByteString$2.subSequence("", 22 + (22 + 87 + 87)), new AMFDataItem(frequency));

			if (streamSize > 0 && duration > 0)
				onMetaData.put(CodedInputStream$1.split(1045 / 161, ""), new AMFDataItem(streamSize*1000L/(duration*1024L)));

			AMFDataList streamInfo = new AMFDataList();
			streamInfo.add(new AMFDataItem(AbstractMessageLite$1.startsWith("", -64 - 12, 71)));
			streamInfo.add(onMetaData);
			metaData.add(ByteBuffer.wrap(streamInfo.serialize()));
		}

		try {
			// Returns to the first frame so playback starts at the beginning, whatever the
			// accurate-size loop consumed.
			bitstream.rewind();
			// set mp3 packet header
			packetHeader[0] = 2 << 4;
			packetHeader[0] |= 2;
			packetHeader[0] += (channels - 1);

			if (frequency >= 32000) {
				packetHeader[0] |= 0x0c;
			} else if (frequency >= 22050) {
				packetHeader[0] |= 0x08;
			} else if (frequency >= 11025) {
				packetHeader[0] |= 0x04;
			}

			// mp3 config for flash clients
			if (isConfigDecodeCapable(stream)) {
				packetHeader[0] = 2;
				packetHeader[0] <<= 4;
				packetHeader[0] |= 0x0e;
				if (channels >= 2) {
					packetHeader[0] |= 0x01;
				}
			} 
		} catch (Exception ex) {
			if (!errorReported)
				WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(ByteString$2.subSequence("", 30 + 8), ex);
			errorReported = true;
		}

		// Raised after the metadata and header work, so a file with no usable first frame still
		// gets its packetHeader set before open reports the failure.
		if (duration <= 0)
			throw new Exception(AbstractParser$1.equals(7 + (7 + (7 + 7)), "") + mediaName);
	}

	/**
	 * True only when there is a stream with a client whose testFlashVersion check returns zero or
	 * more. Any null along the way gives false.
	 */
	protected boolean isConfigDecodeCapable(IMediaStream stream) {
		if (stream != null) {
			IClient client = stream.getClient();
			if (client != null) {
				if (client.testFlashVersion(new int[] {}) >= 0)
					return true;
			}
		}
		return false;
	}

	protected void decodeID3V2Tags() {
		// A separate reader keeps the tag parsing from moving the playback reader's position.
		IRandomAccessReader fs = null;
		try {
			fs = RandomAccessReaderFactory.createInstance(appInstance, randomAccessReaderClass, basePath, mediaName, mediaExtension, stream);
			fs.open();
			// Read the ID3V2 tag, if possible.

			int meta2Cnt = 0;
			AMFDataObj meta2 = new AMFDataObj();
			MP3File mp3File = new MP3File(fs,false);
			if (mp3File != null) {
				// Without a stream an empty map is used, so every tag keeps its own frame
				// identifier as its key.
				Map tagMap = stream != null ? stream.getStreams().getVHost().getMp3TagMap() : new HashMap();
				
				if (mp3File.hasID3v2Tag()) {
					// Each frame is handled in its own try, so one bad frame is logged and the
					// loop goes on with the next.
					for (Iterator iter = mp3File.getID3v2Tag().iterator(); iter.hasNext();) {
						String key = ByteString$2.subSequence("", 99 - 28);
						String value = AbstractParser$1.equals(15 + (126 + 15 + 126), "");
						try {
							AbstractID3v2Frame frame = (AbstractID3v2Frame) iter.next();
							AbstractMP3FragmentBody body = frame.getBody();
							if (body != null) {
								key = frame.getIdentifier();
								String frameid = key;
								// Identifiers longer than four characters are cut to four for the
								// picture test and the tag-map lookup. The metadata key still uses
								// the full identifier.
								if (frameid.length() > 4)
									frameid = frameid.substring(0, 4);
								value = body.getBriefDescription();
								// Frames whose brief description is null add no metadata and no
								// picture, and are not counted.
								if (value != null) {
									
									if (readAttachedPictures && frameid.equals(CodedInputStream$1.split(15 + (12 + (15 + 12)), ""))) {
										// picture type
										// $00     Other
										// $01     32x32 pixels 'file icon' (PNG only)
										// $02     Other file icon
										// $03     Cover (front)
										// $04     Cover (back)
										// $05     Leaflet page
										// $06     Media (e.g. lable side of CD)
										// $07     Lead artist/lead performer/soloist
										// $08     Artist/performer
										// $09     Conductor
										// $0A     Band/Orchestra
										// $0B     Composer
										// $0C     Lyricist/text writer
										// $0D     Recording Location
										// $0E     During recording
										// $0F     During performance
										// $10     Movie/video screen capture
										// $11     A bright coloured fish
										// $12     Illustration
										// $13     Band/artist logotype
										// $14     Publisher/Studio logotype

										int att_textEncoding = 0;
										// Used when the frame gives no picture type. Encoding
										// defaults to 0, and mime type and description stay unset.
										int att_pictureType = 16;		// 0x10 - Movie/Video
										String att_mimeType = null;
										String att_description = null;
										byte[] att_pictureData = null;

										try
										{
											// A missing or wrongly typed field throws here and is
											// ignored. Fields read before the failure are kept,
											// and later ones keep their defaults.
											Long textEncoding = (Long) body.getObject(AbstractMessageLite$1.startsWith("", 49 + (12 + (49 + 12)), 87));
											if (textEncoding != null)
												att_textEncoding = textEncoding.intValue();
											Long pictureType = (Long) body.getObject(CodedInputStream$1.split(53 + (40 + (53 + 40)), ""));
											if (pictureType != null)
												att_pictureType = pictureType.intValue();
											att_mimeType = (String) body.getObject(AbstractParser$1.equals(34 + (82 + 34) + 82, ""));
											att_description = (String) body.getObject(AbstractMessageLite$1.startsWith("", 119 + 64, 45));
											att_pictureData = (byte[]) body.getObject(CodedInputStream$1.split(5 * 59, ""));
										}
										catch (Exception ex2)
										{}

										// A picture is stored only when image bytes were found,
										// whatever else was read.
										if (att_pictureData != null)
										{
											ID3V2FrameAttachedPicture att = new ID3V2FrameAttachedPicture();
											att.setTextEncoding(att_textEncoding);
											att.setPictureType(att_pictureType);
											att.setPictureData(att_pictureData);
											if (att_mimeType != null)
												att.setMimeType(att_mimeType);
											if (att_description != null)
												att.setDescription(att_description);

											attachedPictures.put(new Integer(att_pictureType), att);
										}
									} 

									// processing tag
									Map tagInfo = (Map) tagMap.get(frameid);
									// A tag-map entry may rename the key. When the entry has no
									// alternate name, the raw frame identifier is used, as it is
									// for frames not in the map.
									if (tagInfo != null) {
										String altKey = (String) tagInfo.get(ByteString$2.subSequence("", 13 + (26 + (13 + 26))));
										if (altKey != null)
											meta2.put(altKey, new AMFDataItem(value));
										else
											meta2.put(key, new AMFDataItem(value));
									} else
										meta2.put(key, new AMFDataItem(value));

									// Counts puts, not distinct keys. It is used below both as the
									// non-empty test and as the bound for the debug loop.
									meta2Cnt++;
								}
							}
						} catch (UnsupportedOperationException ex) {
							WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(AbstractParser$1.equals(60 + (97 + (60 + 97)), "")+key+ByteString$2.subSequence("", 52 - -45)+value+AbstractMessage$2.toString("", 567 / 141) + ex.toString(), ex);
						} catch (Exception ex) {
							WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(AbstractMessage$2.toString("", 7 + (16 + 7) + 16) + key + AbstractMessage$2.toString("", 26 - -54) + value + AbstractMessage$2.toString("", 29 + (29 + 48 + 48)), ex);
						}
					}
				}

				if (mp3File.hasID3v1Tag()) {
					AbstractID3v1 id3tag = mp3File.getID3v1Tag();
					try {
						// Each ID3v1 field is tried on its own and added only when non-empty.
						// Unlike the v2 path, a mapped field is stored under the tag-map entry's
						// value with no fall-back to the raw key.
						if (id3tag.getSongTitle() != null && id3tag.getSongTitle().length() > 0) {
							String key = AbstractParser$1.equals(96 + 115, "");
							String value = id3tag.getSongTitle();

							// processing tag
							Map tagInfo = (Map) tagMap.get(key);
							if (tagInfo != null)
								meta2.put((String) tagInfo.get(AbstractParser$1.equals(591 / 167, "")), new AMFDataItem(value));
							else
								meta2.put(key, new AMFDataItem(value));

							meta2Cnt++;
						}
					} catch (UnsupportedOperationException ex) {
						WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(ByteString$2.subSequence("", 34 + (120 + (34 + 120))) + ex.toString());
					} catch (Exception ex) {
						WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(CodedInputStream$1.split(7 - -18, ""), ex);
					}

					try {
						if (id3tag.getLeadArtist() != null && id3tag.getLeadArtist().length() > 0) {
							String key = ByteString$2.subSequence("", 31 - 10);
							String value = id3tag.getLeadArtist();

							// processing tag
							Map tagInfo = (Map) tagMap.get(key);
							if (tagInfo != null)
								meta2.put((String) tagInfo.get(ByteString$2.subSequence("", 603 / 122)), new AMFDataItem(value));
							else
								meta2.put(key, new AMFDataItem(value));

							meta2Cnt++;
						}
					} catch (UnsupportedOperationException ex) {
						WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(AbstractMessage$2.toString("", 49 - 40)+ex.toString());
					} catch (Exception ex) {
						WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(AbstractMessageLite$1.startsWith("", 47 + (47 + 80 + 80), 3), ex);
					}

					try {
						if (id3tag.getAlbumTitle() != null&& id3tag.getAlbumTitle().length() > 0) {
							String key = AbstractMessage$2.toString("", 17 + 18);
							String value = id3tag.getAlbumTitle();

							// processing tag
							Map tagInfo = (Map) tagMap.get(key);
							if (tagInfo != null)
								meta2.put((String) tagInfo.get(CodedInputStream$1.split(5 * 61, "")), new AMFDataItem(value));
							else
								meta2.put(key, new AMFDataItem(value));

							meta2Cnt++;
						}
					} catch (UnsupportedOperationException ex) {
						WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(CodedInputStream$1.split(122 - 113, "")+ex.toString());
					} catch (Exception ex) {
						WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(ByteString$2.subSequence("", 3 + 114), ex);
					}

					try {
						if (id3tag.getYearReleased() != null&& id3tag.getYearReleased().length() > 0) {
							String key = AbstractParser$1.equals(74 + (43 + 74 + 43), "");
							String value = id3tag.getYearReleased();

							// processing tag
							Map tagInfo = (Map) tagMap.get(key);
							if (tagInfo != null)
								meta2.put((String) tagInfo.get(ByteString$2.subSequence("", 60 - 53)), new AMFDataItem(value));
							else
								meta2.put(key, new AMFDataItem(value));

							meta2Cnt++;
						}
					} catch (UnsupportedOperationException ex) {
						WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(ByteString$2.subSequence("", 8 - -5)+ex.toString());
					} catch (Exception ex) {
						WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(AbstractMessage$2.toString("", 98 + (35 + 98) + 35), ex);
					}

					try {
						if (id3tag.getSongComment() != null && id3tag.getSongComment().length() > 0) {
							String key = AbstractMessage$2.toString("", 43 - -13);
							String value = id3tag.getSongComment();

							// processing tag
							Map tagInfo = (Map) tagMap.get(key);
							if (tagInfo != null)
								meta2.put((String) tagInfo.get(AbstractParser$1.equals(55 - 29, "")), new AMFDataItem(value));
							else
								meta2.put(key, new AMFDataItem(value));

							meta2Cnt++;
						}
					} catch (UnsupportedOperationException ex) {
						WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(AbstractMessage$2.toString("", 45 + (31 + (45 + 31)))+ex.toString());
					} catch (Exception ex) {
						WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(ByteString$2.subSequence("", 46 + (8 + (46 + 8))), ex);
					}

					try {
						if (id3tag.getSongGenre() != null && id3tag.getSongGenre().length() > 0) {
							String key = ByteString$2.subSequence("", 7 + (61 + 7) + 61);
							String value = id3tag.getSongGenre();

							// processing tag
							Map tagInfo = (Map) tagMap.get(key);
							if (tagInfo != null)
								meta2.put((String) tagInfo.get(AbstractParser$1.equals(21 + (21 + 65 + 65), "")), new AMFDataItem(value));
							else
								meta2.put(key, new AMFDataItem(value));

							meta2Cnt++;
						}
					} catch (UnsupportedOperationException ex) {
						WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(AbstractMessage$2.toString("", 7 + (36 + (7 + 36)))+ex.toString());
					} catch (Exception ex) {
						WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(ByteString$2.subSequence("", 27 + (16 + (16 + 27))), ex);
					}

					try {
						if (id3tag.getTrackNumberOnAlbum() != null && id3tag.getTrackNumberOnAlbum().length() > 0) {
							String key = AbstractMessageLite$1.startsWith("", 22 - 15, 66);
							String value = id3tag.getTrackNumberOnAlbum();

							// processing tag
							Map tagInfo = (Map) tagMap.get(key);
							if (tagInfo != null)
								meta2.put((String) tagInfo.get(AbstractParser$1.equals(84 + (84 + 49) + 49, "")), new AMFDataItem(value));
							else
								meta2.put(key, new AMFDataItem(value));

							meta2Cnt++;
						}
					} catch (UnsupportedOperationException ex) {
						WMSLoggerFactory.getLogger(MediaReaderMP3.class).debug(AbstractParser$1.equals(71 - 48, "")+ex.toString());
					} catch (Exception ex) {
						WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(AbstractMessage$2.toString("", 20 - -22), ex);
					}
				}
			}

			WMSLogger logger = WMSLoggerFactory.getLogger(MediaReaderMP3.class);
			if (!logger.isDebugEnabled())
				logger = null;

			// Any earlier list is dropped here. When no tags were found metaData stays null, and
			// readMetadata creates a new list for the stream info.
			metaData = null;
			if (meta2Cnt > 0) {
				if (metaData == null)
					metaData = new ArrayList();

				if (logger != null) {
					// Walks the entries by index up to meta2Cnt, only when debug logging is on.
					for (int i = 0; i < meta2Cnt; i++) {
						String key = meta2.getKey(i);
						AMFDataItem item = (AMFDataItem) meta2.get(key);
						logger.debug(CodedInputStream$1.split(43 * 23, "")+key+""+item.toString());
					}
				}

                AMFDataList streamInfo = new AMFDataList();
                streamInfo.add(new AMFDataItem(CodedInputStream$1.split(94 + (94 + 38 + 38), "")));
                streamInfo.add(meta2);
                metaData.add(ByteBuffer.wrap(streamInfo.serialize()));
			}

		} catch (Exception ex) {
			WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(AbstractMessageLite$1.startsWith("", 50 + 5, 44), ex);
		}
		// The tag reader is closed even when parsing failed, since the parsing catch above does
		// not return.
		try {
			if (fs != null)
				fs.close();
		} catch (Exception ex) {
			WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(AbstractMessageLite$1.startsWith("", 101 - 26, 86), ex);
		}
	}

	public List getMetadata() {
		return metaData;
	}

	public void rewind() {
		// Checked outside the lock, so the check and the rewind are not atomic with close.
		if (bitstream == null)
			return;
		synchronized (lock) {
			bitstream.rewind();
		}
	}

	/**
	 * Sample count to milliseconds. frequency must be non-zero or the long division throws.
	 * Example: 2304 samples at 44100 Hz gives 2,304,000 / 44100 = 52.
	 */
	protected long sample2TC(long sample) {
		return (sample * 1000) / frequency;
	}
	
	/**
	 * Sample count to a 90,000-per-second clock. Example: 1152 samples at 44100 Hz gives
	 * 103,680,000 / 44100 = 2351.
	 */
	protected long sample290(long sample) {
		return (sample * 90000) / frequency;
	}

	/**
	 * Milliseconds to sample count. Example: 1000 ms at 44100 Hz gives 44100.
	 */
	protected long tc2Sample(long tc) {
		return (tc * frequency) / 1000;
	}
	
	/**
	 * Called between the slow steps of seek so the client is marked active during long file reads.
	 */
	public void touchClient()
	{
		if (stream != null)
		{
			IClient client = stream.getClient();
			if (client != null)
				client.touch();
		}			
	}

	/**
	 * Negative times become 0 and times past the duration become the duration. A missing file
	 * gives null. A zero duration, or a failure while estimating, gives a result at headerOffset
	 * with sample 0.
	 */
	public PlaylistSeekResult seek(long tc, int aboveAbsTC) {
		PlaylistSeekResult result = null;

		if (tc <= 0)
			tc = 0;

		if (!fileStream.exists())
			return null;

		do {
			if (duration <= 0)
				break;

			if (tc > duration)
				tc = duration;

			long aproxByteFilePos = -1;			// file pos
			long aproxStreamPos = 0;		// stream pos

			IRandomAccessReader fs = null;

			if (tc <= 0) {
				aproxByteFilePos = headerOffset;			
				aproxStreamPos = 0;		
			}
			else {
				// Linear interpolation, which assumes a constant bitrate. Example: headerOffset
				// 1000, streamSize 4,000,000, duration 250,000 ms and tc 60,000 give 1000 +
				// 960,000 = 961,000.
				aproxByteFilePos = headerOffset + tc * streamSize / duration;
				if (aproxByteFilePos >= (headerOffset + streamSize)) {
					aproxByteFilePos = headerOffset + streamSize;			
					aproxStreamPos = maxFrames * samplesPerFrame;
				} 
				else {
					try {
						// read sync block
						fs = RandomAccessReaderFactory.createInstance(appInstance, randomAccessReaderClass, basePath, mediaName, mediaExtension, stream);
						fs.open();
						int syncDataSize = SYNCBLOCKSIZE;
						// Near the end the full sync block would run past the file. The start is
						// pulled back by one average frame, or by 256 bytes when the frame count
						// is 0, and the block is cut to the bytes left.
						if (aproxByteFilePos + syncDataSize > fs.length()) {
							long frameSize = 0;
							if (maxFrames > 0) 
								frameSize = streamSize / maxFrames;
							else
								frameSize = 256;
							if (frameSize > 0 && frameSize < aproxByteFilePos) {
								aproxByteFilePos -= frameSize;
							}
							syncDataSize = (int) (fs.length() - aproxByteFilePos);
						}
						fs.seek(aproxByteFilePos);
						byte syncData[] = new byte[syncDataSize];

						touchClient();
						fs.read(syncData, 0, syncData.length);
						touchClient();
						// A non-negative result is taken as an offset into syncData where a frame
						// starts, and that offset is added to the estimated position.
						int syncPoint = MP3Utils.decodeFirstChunkMP3(syncData, 0, syncData.length, bitrate);
						touchClient();
						if(syncPoint >=0) {
							aproxByteFilePos = aproxByteFilePos + syncPoint;
							// Sample position scales the same way as the byte position. Example:
							// 9570 frames * 1152 samples * 60,000 / 250,000 gives 2,645,913
							// samples, which sample2TC reports as 59,998 ms.
							aproxStreamPos = (maxFrames * samplesPerFrame * tc) / duration;
						} 
						else {
							double percent = (tc * 100.0) / duration;
							// When no sync is found beyond 95 percent of the duration, the
							// position snaps to the end of the audio and the last sample.
							if (percent > 95.0) {
								aproxByteFilePos = headerOffset + streamSize;			
								aproxStreamPos = maxFrames * samplesPerFrame;
							}
						}
					} 
					catch (Exception ex) {
						WMSLoggerFactory.getLogger(MediaReaderMP3.class).error("seek", ex);
						// -1 makes the code below skip the estimated result and fall back to the
						// start of the audio.
						aproxByteFilePos = -1;
					}
				}
			}

			try {
				if (fs != null)
					fs.close();
			} catch (Exception ex) {
				
			}

			if (aproxByteFilePos >= 0) {
				result = new PlaylistSeekResult(0);
				// The reported time comes from the chosen sample, not from the requested tc, so it
				// reflects where playback will really resume.
				result.setResults(new MP3StreamPosition(aproxByteFilePos, aproxStreamPos), sample2TC(aproxStreamPos), 8, 0);
				result.setVideoStreamPos(null);
			}
		} while (false);

		if (result == null) {
			result = new PlaylistSeekResult(0);
			result.setResults(new MP3StreamPosition(headerOffset, 0), 0, 8, 0);
			result.setVideoStreamPos(null);
		}

		return result;
	}

	public IMediaReaderStreamPosition getStreamPosition() {
		// Pairs the running sample count with the underlying reader's file pointer. A read failure
		// is logged and the position is still returned.
		MP3StreamPosition pos = new MP3StreamPosition();
		try {
			pos.setSample(currentSample);
			if (fileStream != null)
				pos.setFilePos(fileStream.getFilePointer());
		} catch (Exception ex) {
			WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(AbstractParser$1.equals(-25 - -33, ""), ex);
		}
		return pos;
	}

	public void setStreamPosition(IMediaReaderStreamPosition posIn) {
		// The cast is outside the try, so a position from another reader type throws
		// ClassCastException to the caller.
		MP3StreamPosition pos = (MP3StreamPosition) posIn;
		try {
			if (fileReader != null)
				fileReader.seek(pos.getFilePos());
			// Restoring the sample count keeps later timecodes continuous with the position that
			// was saved.
			currentSample = pos.getSample();
		} catch (Exception ex) {
			WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(AbstractParser$1.equals(15 + (23 + (15 + 23)), ""), ex);
		}
	}

	public int rewriteLastPacket(int streamId, long tc, boolean clearedFrameLostFlag, IMediaStream stream, OutputStream outputStream,
			AMFObj packet, PlaylistCursor cursor, long[] iproduce, FastPlaySettings fastPlay) {
		return 0;
	}

	public void startPlayback() {

	}
	
	public int writeGeneratedKeyFrame(IMediaStream stream, OutputStream outputStream, AMFObj packet, AMFObj packetPrev, AMFObj packetTmp, PlaylistCursor cursor, 
			PlaylistWriteControl writeControl, PlaylistReaderWriteResults results, long[] iproduce, FastPlaySettings fastPlay, boolean disableHeaderCompress) {
		return 0;
	}

	/**
	 * Reads frames and writes each one to outputStream as an audio message, either through a WOWZ
	 * session or as hand-built chunks. It stops after one frame when maxTC is 0, once lastAudioTC
	 * reaches maxTC, at end of file, or when the cursor asks to break. The return value, results
	 * and iproduce[0] all get the byte total.
	 */
	public int writePackets(IMediaStream stream, OutputStream outputStream, AMFObj packet, AMFObj packetPrev, AMFObj packetTmp, PlaylistCursor cursor, 
			PlaylistWriteControl writeControl, PlaylistReaderWriteResults results, long[] iproduce, FastPlaySettings fastPlay, boolean disableHeaderCompress) {
		int totalSize = 0;

		if (this.justID3Tags) {
			results.setHitEnd(true);
			return totalSize;
		}

		if (duration <= 0) {
			results.setHitEnd(true);
			return totalSize;
		}

		synchronized(lock) {
			if (bitstream == null) {
				results.setHitEnd(true);
				return totalSize;
			}
		}

		Header header = null;
		int headerCnt = 0;
		long maxTC = writeControl.getMaxTC();
		long lastAudioTC = cursor.getLastAudioTC();
		// Works on a copy and writes it back to currentSample only after each frame's timecode is
		// settled, so a skipped frame does not advance the count.
		long tempCurrentSample = currentSample;
		try {
			// readFrame runs before the lock is taken. Only the per-frame bookkeeping and writing
			// are serialized with close and rewind.
			while ((header = bitstream.readFrame()) != null) {
				synchronized (lock) {
					if (cursor.isBreakLoop())
						break;

					boolean sendAbsAudioTC = cursor.isSendAbsAudioTC();
					if (bitstream.framesize > 0) {
						int protocol = IFasterByteArrayOutputStream.getProtocol(outputStream);
						
						// packet setup
						int chunkId = packet.getId();
						int streamSrc = this.stream.getSrc();
						// One packetHeader byte plus the 4-byte sync header plus the frame body,
						// matching the three writes below.
						int packetBodySize = bitstream.framesize + 4 + 1;

						//
						// compute timecodes
						//

						boolean isNewPacket = packet.isNew();
						// An absolute timecode is marked when this is the packet's first use or
						// when the cursor requests one.
						boolean sendAbsTC = isNewPacket | sendAbsAudioTC;
						packet.setNew(false);

						long packetTC = 0;
						if (cursor.isSendAbsAudioTC()) {
							cursor.setSendAbsAudioTC(false);
							
							// send absolute TC
							packetTC = sample2TC(tempCurrentSample)+cursor.getStartTCOffset();
							// A negative absolute time drops this frame without advancing the
							// sample count. The absolute request is already cleared, so the next
							// frame is sent with a relative time.
							if (packetTC < 0) {
								bitstream.closeFrame();
								continue;
							}
						}
						else {
							// send relative TC
							packetTC = sample2TC(tempCurrentSample)-lastAudioTC;
						}

						lastAudioTC += packetTC;
						tempCurrentSample += samplesPerFrame;

						cursor.setLastAudioTC(lastAudioTC);
						cursor.incAudioPacketCount();
						cursor.setLastTC(lastAudioTC);

						// Only updated after the frame is counted, so seek and getStreamPosition
						// see the sample of the next frame to send.
						currentSample = tempCurrentSample;

						results.setLastTC(lastAudioTC);
						results.incAudioPackets();
						headerCnt++;

						// Zeroes only the time written in the header. lastAudioTC and the cursor
						// already hold the real value.
						if (disableHeaderCompress)
							packetTC = 0;

						//
						// Send the header
						// byte 0: chunk id, bytes 1-3: timecode, bytes 4-6: payload size, byte 7: packet type,
						// bytes 8-11: stream id (low byte first)
						//

						if (protocol == 4) {
							WOWZSession wowzSession = IFasterByteArrayOutputStream.getWOWZSession(outputStream);

							// WowzHeader
							WOWZHeader wowzHeader = new WOWZHeader();
							wowzHeader.cid = chunkId;
							wowzHeader.timecode = packetTC;
							wowzHeader.isTimecodeAbs = sendAbsTC;
							wowzHeader.size = packetBodySize;
							wowzHeader.type = 8;// audio packet
							wowzHeader.src = streamSrc; // stream id

							wowzHeader.updateFlags();

							// AudioPacket
							packet.setSize(packetBodySize);
							packet.setType(wowzHeader.type); // packet type (8=audio)
							packet.setTimecode(packetTC);
							packet.setLastSentAbsTimecode(isNewPacket);
							packet.setSrc(streamSrc); // stream id

							totalSize += wowzSession.sendStart(outputStream);
							totalSize += wowzSession.writeHeader(outputStream, wowzHeader);

							header.getSyncHeader(syncHeader);
							outputStream.write(packetHeader, 0, 1);
							totalSize++;

							// sync
							outputStream.write(syncHeader, 0, 4);
							totalSize += 4;

							// increase the number of tags written
							iproduce[1]++;

							// send mp3 packet
							if (packetBodySize > 0) {
								// The WOWZ path splits the frame body by the write-control chunk
								// size with no per-chunk headers, and keeps writing after a failed
								// write.
								int remainingToWrite = bitstream.framesize;
								int writeCount = 0;
								do {
									int numToWrite = cursor.getWriteControl().getChunkSize();
									if (numToWrite > (remainingToWrite-writeCount))
										numToWrite = (remainingToWrite-writeCount);
									try {
										outputStream.write(bitstream.frame_bytes, writeCount, numToWrite);
										totalSize += numToWrite;
									} catch (Exception ex) {
										WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(AbstractParser$1.equals(22 + (33 + (22 + 33)), "") + writeCount + "" + numToWrite 
												+ AbstractMessageLite$1.startsWith("", 109 + 3, 14), ex);
									}
									writeCount += numToWrite;
								} while (writeCount != remainingToWrite);
							}

							totalSize += wowzSession.sendStop(outputStream);
						} 
						else {
							int addCnt = 0;

							workBuffer[0] = (byte) (0xff & chunkId);
							// Times of 0xffffff or more put 0xffffff in the 3-byte field and send
							// the full 32-bit value after the header. Example: 20,000,000 ms is
							// over 16,777,215, so both the marker and the extended bytes are sent.
							if (packetTC >= 0x00ffffff) {
								workBuffer[1] = (byte) 0xff;
								workBuffer[2] = (byte) 0xff;
								workBuffer[3] = (byte) 0xff;
							} 
							else {
								workBuffer[1] = (byte) (0x00ff & (packetTC >> 16));
								workBuffer[2] = (byte) (0x00ff & (packetTC >> 8));
								workBuffer[3] = (byte) (0x00ff & (packetTC));
							}

							workBuffer[4] = (byte) (0xff & (packetBodySize >> 16));
							workBuffer[5] = (byte) (0xff & (packetBodySize >> 8));
							workBuffer[6] = (byte) (0xff & (packetBodySize));

							workBuffer[7] = 8; // packet type (8=audio)

							addCnt = 8;

							packet.setSize(packetBodySize);
							packet.setType(workBuffer[7]);
							packet.setTimecode(packetTC);

							// The 4 stream id bytes are added only for absolute timecodes or when
							// the packet's last source differs. Otherwise the header stays 8 bytes
							// and is marked with 0x40.
							if (sendAbsTC || packet.getSrc() != streamSrc) {
								workBuffer[8] = (byte) (0xff & streamSrc);
								workBuffer[9] = (byte) (0xff & (streamSrc >> 8));
								workBuffer[10] = (byte) (0xff & (streamSrc >> 16));
								workBuffer[11] = (byte) (0xff & (streamSrc >> 24));

								addCnt += 4;
								packet.setSrc(streamSrc);
							}

							

							// Chunk ids of 64 or more use a two-byte id. The first byte is 0 for a
							// full 12-byte header or 0x40 for an 8-byte one, and the second is the
							// id minus 64. Example: id 70 with 8 header bytes sends 0x40, 6, then
							// workBuffer from index 1, 9 bytes in all.
							if (chunkId >= 64) {
								byte headerExt[] = new byte[2];
								if (addCnt < 12)
									headerExt[0] = 0x40;
								headerExt[1] = (byte) ((chunkId - 64) & 0xff);

								outputStream.write(headerExt, 0, 2);
								
								// send header
								outputStream.write(workBuffer, 1, addCnt - 1);
								
								totalSize += (addCnt + 1);
							} 
							else {
								if (addCnt < 12)
									workBuffer[0] |= 0x40;

								// send header
								outputStream.write(workBuffer, 0, addCnt);
								
								totalSize += addCnt;
							}

							// extended timecode (only use if the timecode is greater than 24 bits)
							if(packetTC >= 0x00ffffff)
							{
								workBuffer[0] = (byte) (0xff & (packetTC >> 24));
								workBuffer[1] = (byte) (0xff & (packetTC >> 16));
								workBuffer[2] = (byte) (0xff & (packetTC >> 8));
								workBuffer[3] = (byte) (0xff & (packetTC >> 0));
							
								// send header
								outputStream.write(workBuffer, 0, 4);
								
								totalSize += 4;
							}
							
							header.getSyncHeader(syncHeader);
							outputStream.write(packetHeader, 0, 1);
							totalSize++;

							// sync
							outputStream.write(syncHeader, 0, 4);
							totalSize += 4;

							// increase the number of packets written
							iproduce[1]++;
							
							int remainingToWrite = bitstream.framesize;
							if (packetBodySize > 0) {
								remainingToWrite = bitstream.framesize;
								int writeCount = 0;
								// the first chunk already carries the 5 byte audio header
								int chunkOffset = 5;
								do {
									// continuation chunk header
									if (chunkOffset == 0) {
										if (chunkId >= 64) {
											workBuffer[0] = (byte) 0xc0;
											workBuffer[1] = (byte) ((chunkId - 64) & 0xff);
											outputStream.write(workBuffer, 0, 2);
											totalSize += 2;
										}
										else {
											// Continuation headers for small ids fold the id into
											// the 0xc0 byte. Ids of 64 or more use 0xc0 followed
											// by the id minus 64.
											workBuffer[0] = (byte) (0xc0 | (0xff & chunkId));
											outputStream.write(workBuffer, 0, 1);
											totalSize += 1;
										}
										
										// extended timecode (only use if the timecode is greater than 24 bits)
										if(packetTC >= 0x00ffffff)
										{
											workBuffer[0] = (byte) (0xff & (packetTC >> 24));
											workBuffer[1] = (byte) (0xff & (packetTC >> 16));
											workBuffer[2] = (byte) (0xff & (packetTC >> 8));
											workBuffer[3] = (byte) (0xff & (packetTC >> 0));
										
											// send header
											outputStream.write(workBuffer, 0, 4);
											
											totalSize += 4;
										}
									}
									int numToWrite = (cursor.getWriteControl().getChunkSize() - chunkOffset);
									if (numToWrite > remainingToWrite-writeCount)
										numToWrite = remainingToWrite-writeCount;
									try {
										// A failed write is logged and counted as written, so the
										// loop still ends after remainingToWrite bytes.
										outputStream.write(bitstream.frame_bytes, writeCount, numToWrite);
										totalSize += numToWrite;
									} catch (Exception ex) {
										WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(CodedInputStream$1.split(17 * 45, "") + writeCount + "" + numToWrite 
												+ ByteString$2.subSequence("", 47 * 31), ex);
									}
									writeCount += numToWrite;
									chunkOffset = 0;
								} while (writeCount != remainingToWrite);
							}
						}
						// Releases the current frame's buffer before the next readFrame. Skipping
						// it would make the next read misread the stream.
						bitstream.closeFrame();
					} else {
						// A zero frame size ends this call. The error is logged only once for the
						// life of the reader.
						if (!bitrateErrorSent) {
							WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(
									AbstractMessage$2.toString("", 32 + (73 + 32) + 73) + bitstream.framesize + AbstractParser$1.equals(102 - 13, ""));
							bitrateErrorSent = true;
						}
						break;
					}
				}

				// maxTC of 0 means send exactly one frame per call. Otherwise frames go on until
				// the running time reaches the limit.
				if (maxTC == 0) {
					if (headerCnt > 0)
						break;
				} else if (lastAudioTC >= maxTC)
					break;
			}

			// end-of-file
			if (header == null)
				results.setHitEnd(true);
		} 
		catch (Exception ex) {
			WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(ByteString$2.subSequence("", 12 - -58), ex);
		}

		// results
		results.setTotalSize(totalSize);
		// Added to the caller's running byte total. iproduce[1] counts frames.
		iproduce[0] += totalSize;

		return totalSize;
	}

	/**
	 * Returns the cached duration when readMetadata has set one. Otherwise it opens a separate
	 * reader and repeats the same first-header and optional average-size calculation. Local
	 * variables shadow the fields, so nothing on this reader changes, and any failure leaves the
	 * result at 0.
	 */
	public long getDuration() {
		long dur = 0;
		
		if (duration >= 0)
		{
			dur = duration;
		}
		else
		{
			boolean isVBR = false;
			int frequency = 0;
			int samplesPerFrame = 0;
			long streamSize = 0;
			long duration = 0;
			long headerOffset = 0;
			Bitstream bitstream = null;

			// read first header
			IRandomAccessReader fs = null;
			try {
				fs = RandomAccessReaderFactory.createInstance(appInstance, randomAccessReaderClass, basePath, mediaName, mediaExtension, stream);
				fs.open();
				bitstream = new Bitstream(fs);
				Header header = bitstream.readFrame();
				if (header != null) {
					frequency = header.frequency();
					samplesPerFrame = header.samples_per_frame();
					headerOffset = bitstream.header_pos();
					long tailOffset = bitstream.tail_size();
					streamSize = (fs.length() - headerOffset) - tailOffset;

					isVBR = header.vbr();
					int maxFrames = header.max_number_of_frames((int) streamSize);
					if (frequency > 0)
						duration = Math.round((1000.0 * samplesPerFrame * maxFrames) / frequency);
					else
						duration = 0;

					bitstream.closeFrame();
				}
				
				dur = duration;
			} catch (Exception ex) {

			}

			// If the first header could not be read, bitstream may be null here; the resulting
			// exception is caught below and dur stays at the header-based value or 0.
			if (calculateMoreAccurateFrameSize && isVBR == false)
			{
				try
				{
					bitstream.rewind();
					long filePos = -1;
					int size = 0;
					int cnt = 0;
					while (true)
					{
						if (filePos > 0)
						{
							size += (int) (fs.getFilePointer() - filePos);

							cnt++;
							if (cnt > calculateMoreAccurateFrameWindow)
								break;
						}
						filePos = fs.getFilePointer();
						if (bitstream.readFrame() != null) 
							bitstream.closeFrame();
						else
							break;
					}
						
					if (cnt > 0)
					{
						double bsize = (double) size / cnt;
						if (bsize > 0)
						{
							int maxFrames = (int)Math.round(streamSize / bsize);
							if (frequency > 0)
								duration = Math.round((1000.0 * samplesPerFrame * maxFrames) / frequency);
							dur = duration;
						}
					}
				}
				catch (Exception ex) 
				{
				}
			}

			// The temporary Bitstream and reader are closed together, and errors are ignored,
			// since only the number matters to the caller.
			try {
				if (bitstream != null)
					bitstream.close();

				if (fs != null)
					fs.close();
			} catch (Exception ex) {
				
			}

		}
		return dur;
	}

	public long getLength() {
		// Length of the underlying file, or 0 before init has created a reader.
		return fileStream != null ? fileStream.length() : 0;
	}

	public String getPath() {
		return fileStream.getPath();
	}

	public String getMediaExtension() {
		return mediaExtension;
	}

	public int sendZeroLengthPacket(int streamId, int chunkId, boolean clearedFrameLostFlag, IMediaStream stream, OutputStream outputStream,
			AMFObj packet, PlaylistCursor cursor, PlaylistWriteControl writeControl, PlaylistReaderWriteResults results, long[] iproduce,
			boolean disableHeaderCompress) {
		return 0;
	}
	
	/**
	 * Same frame loop, timecode rules and stop conditions as the stream-writing writePackets. Each
	 * frame becomes an AMFPacket added to packets, carrying the absolute lastAudioTC instead of a
	 * relative chunk header, and iproduce[0] grows per packet rather than once at the end.
	 */
	public int writePackets(List<AMFPacket> packets, PlaylistCursor cursor, PlaylistWriteControl writeControl, PlaylistReaderWriteResults results, long[] iproduce, FastPlaySettings fastPlay) {
		int totalSize = 0;

		if (this.justID3Tags) {
			results.setHitEnd(true);
			return totalSize;
		}

		if (duration <= 0) {
			results.setHitEnd(true);
			return totalSize;
		}

		synchronized(lock) {
			if (bitstream == null) {
				results.setHitEnd(true);
				return totalSize;
			}
		}

		Header header = null;
		int headerCnt = 0;
		long maxTC = writeControl.getMaxTC();
		long lastAudioTC = cursor.getLastAudioTC();
		long tempCurrentSample = currentSample;
		try {
			while ((header = bitstream.readFrame()) != null) {
				synchronized (lock) {
					if (cursor.isBreakLoop())
						break;

					if (bitstream.framesize > 0) {
						//
						// compute timecodes
						//

						long packetTC = 0;
						if (cursor.isSendAbsAudioTC()) {
							cursor.setSendAbsAudioTC(false);
							
							// send absolute TC
							packetTC = sample2TC(tempCurrentSample)+cursor.getStartTCOffset();
							if (packetTC < 0) {
								bitstream.closeFrame();
								continue;
							}
						}
						else {
							// send relative TC
							packetTC = sample2TC(tempCurrentSample)-lastAudioTC;
						}

						lastAudioTC += packetTC;
						tempCurrentSample += samplesPerFrame;

						cursor.setLastAudioTC(lastAudioTC);
						cursor.incAudioPacketCount();
						cursor.setLastTC(lastAudioTC);

						currentSample = tempCurrentSample;

						results.setLastTC(lastAudioTC);
						results.incAudioPackets();
						headerCnt++;
						
						// Built while the frame is still open, because createPacket copies
						// bitstream.frame_bytes before closeFrame releases them.
						AMFPacket rtmpPacket = createPacket(header);
						rtmpPacket.setAbsTimecode(lastAudioTC);
						packets.add(rtmpPacket);
						int size = rtmpPacket.getSize();
						
						totalSize += size;
						iproduce[0] += size;
						// increase the number of packets written
						iproduce[1]++;
						
						bitstream.closeFrame();
					} 
					else {
						if (!bitrateErrorSent) {
							WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(
									ByteString$2.subSequence("", 61 * 9) + bitstream.framesize + CodedInputStream$1.split(23 + (57 + (23 + 57)), ""));
							bitrateErrorSent = true;
						}
						break;
					}
				}

				if (maxTC == 0) {
					if (headerCnt > 0)
						break;
				} else if (lastAudioTC >= maxTC)
					break;
			}

			// end-of-file
			if (header == null)
				results.setHitEnd(true);
		} 
		catch (Exception ex) {
			WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(ByteString$2.subSequence("", -16 - 18), ex);
		}

		// results
		results.setTotalSize(totalSize);

		return totalSize;
	}
	
	/**
	 * Builds one audio packet of framesize+4+1 bytes: packetHeader at index 0, then the 4
	 * sync-header bytes at offset 1 and the frame body at offset 5. It must be called between
	 * readFrame and closeFrame, and a copy failure is logged while the partly filled packet is
	 * still returned.
	 */
	protected AMFPacket createPacket(Header header) {
		AMFPacket rtmpPacket = new AMFPacket(8, 0, bitstream.framesize + 4 + 1);
		try {
			rtmpPacket.getData()[0] = packetHeader[0];
			header.getSyncHeader(syncHeader);
			rtmpPacket.addDataEx(syncHeader, 0, 1, 4);
			rtmpPacket.addDataEx(bitstream.frame_bytes, 0, 5, bitstream.framesize);
		}
		catch (Exception ex) {
			WMSLoggerFactory.getLogger(MediaReaderMP3.class).error(ByteString$2.subSequence("", 51 + (120 + (120 + 51))), ex);
		}
		return rtmpPacket;
	}
}
