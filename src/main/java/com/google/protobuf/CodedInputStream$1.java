package com.google.protobuf;

/** Stand-in for the project's hidden-string helper: it decodes nothing and hands back the text it is given. */
public class CodedInputStream$1 {
	public static String split(int index, String text) {
		return text;
	}
}
