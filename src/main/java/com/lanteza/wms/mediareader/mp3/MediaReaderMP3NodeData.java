/*
 * Declares an empty class in the MP3 reader's package, with no fields.
 */
package com.lanteza.wms.mediareader.mp3;

public class MediaReaderMP3NodeData {
}
