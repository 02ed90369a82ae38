package com.google.protobuf;

/** Stand-in for the project's hidden-string helper: it decodes nothing and hands back the text it is given. */
public class ByteString$2 {
	public static String subSequence(String text, int index) {
		return text;
	}
}
