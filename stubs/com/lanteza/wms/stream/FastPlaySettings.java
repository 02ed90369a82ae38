package com.lanteza.wms.stream;

/** Stand-in for the media server's fast-play settings; the MP3 reader does not use them. */
public class FastPlaySettings {
}
