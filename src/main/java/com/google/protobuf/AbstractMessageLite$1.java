package com.google.protobuf;

/** Stand-in for the project's hidden-string helper: it decodes nothing and hands back the text it is given. */
public class AbstractMessageLite$1 {
	public static String startsWith(String text, int index, int key) {
		return text;
	}
}
