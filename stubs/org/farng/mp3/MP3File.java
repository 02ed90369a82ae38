package org.farng.mp3;

import com.lanteza.io.IRandomAccessReader;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.farng.mp3.id3.AbstractID3v1;
import org.farng.mp3.id3.AbstractID3v2;
import org.farng.mp3.id3.ID3v1;
import org.farng.mp3.id3.ID3v1_1;
import org.farng.mp3.id3.ID3v2_2;
import org.farng.mp3.id3.ID3v2_3;
import org.farng.mp3.id3.ID3v2_4;

/**
 * Stand-in for jid3lib's MP3File, taking its place on the class path, with the constructor that takes the media server's reader.
 * The tags are read by jid3lib's own parsers from the reader's file.
 */
public class MP3File {
	private AbstractID3v2 id3v2tag = null;
	private AbstractID3v1 id3v1tag = null;

	public MP3File(IRandomAccessReader reader, boolean writeable) throws IOException {
		try (RandomAccessFile file = new RandomAccessFile(reader.getPath(), "r")) {
			id3v2tag = readID3v2(file);
			try {
				id3v1tag = new ID3v1_1(file);
			} catch (TagException ex) {
				try {
					id3v1tag = new ID3v1(file);
				} catch (TagException ex2) {
				}
			}
		}
	}

	private static AbstractID3v2 readID3v2(RandomAccessFile file) throws IOException {
		try {
			return new ID3v2_4(file);
		} catch (TagException ex) {
		}
		try {
			return new ID3v2_3(file);
		} catch (TagException ex) {
		}
		try {
			return new ID3v2_2(file);
		} catch (TagException ex) {
			return null;
		}
	}

	public boolean hasID3v2Tag() {
		return id3v2tag != null;
	}

	public AbstractID3v2 getID3v2Tag() {
		return id3v2tag;
	}

	public boolean hasID3v1Tag() {
		return id3v1tag != null;
	}

	public AbstractID3v1 getID3v1Tag() {
		return id3v1tag;
	}
}
