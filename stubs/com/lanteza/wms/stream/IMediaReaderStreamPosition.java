package com.lanteza.wms.stream;

/** Stand-in for the media server's marker of a reader's own stream position. */
public interface IMediaReaderStreamPosition {
}
