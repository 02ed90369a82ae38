package com.lanteza.wms.stream;

import com.lanteza.wms.amf.AMFObj;
import com.lanteza.wms.amf.AMFPacket;
import com.lanteza.wms.application.IApplicationInstance;
import com.lanteza.wms.application.WMSProperties;
import com.lanteza.wms.stream.file.PlaylistCursor;
import com.lanteza.wms.stream.file.PlaylistReaderWriteResults;
import com.lanteza.wms.stream.file.PlaylistWriteControl;

import java.io.OutputStream;
import java.util.List;

/** Stand-in for the media server's media reader interface: what the server calls on a reader plug-in. */
public interface IMediaReader {
	void setProperties(WMSProperties properties);

	void setMediaReaderItem(MediaReaderItem mediaReaderItem);

	void init(IApplicationInstance appInstance, IMediaStream stream, String configXml, String basePath, String mediaName);

	void open(String mediaName, String sessionName);

	void close();

	boolean isOpen();

	List getMetadata();

	long getDuration();

	long getLength();

	String getPath();

	String getMediaExtension();

	void rewind();

	PlaylistSeekResult seek(long tc, int aboveAbsTC);

	IMediaReaderStreamPosition getStreamPosition();

	void setStreamPosition(IMediaReaderStreamPosition pos);

	int writePackets(IMediaStream stream, OutputStream outputStream, AMFObj packet, AMFObj packetPrev, AMFObj packetTmp, PlaylistCursor cursor,
			PlaylistWriteControl writeControl, PlaylistReaderWriteResults results, long[] iproduce, FastPlaySettings fastPlay, boolean disableHeaderCompress);

	int writePackets(List<AMFPacket> packets, PlaylistCursor cursor, PlaylistWriteControl writeControl, PlaylistReaderWriteResults results,
			long[] iproduce, FastPlaySettings fastPlay);

	int sendZeroLengthPacket(int streamId, int chunkId, boolean clearedFrameLostFlag, IMediaStream stream, OutputStream outputStream,
			AMFObj packet, PlaylistCursor cursor, PlaylistWriteControl writeControl, PlaylistReaderWriteResults results, long[] iproduce,
			boolean disableHeaderCompress);

	int rewriteLastPacket(int streamId, long tc, boolean clearedFrameLostFlag, IMediaStream stream, OutputStream outputStream,
			AMFObj packet, PlaylistCursor cursor, long[] iproduce, FastPlaySettings fastPlay);

	void startPlayback();

	int writeGeneratedKeyFrame(IMediaStream stream, OutputStream outputStream, AMFObj packet, AMFObj packetPrev, AMFObj packetTmp, PlaylistCursor cursor,
			PlaylistWriteControl writeControl, PlaylistReaderWriteResults results, long[] iproduce, FastPlaySettings fastPlay, boolean disableHeaderCompress);
}
