/*
 * Writes reply payloads to an output stream either raw or preceded by a 4-byte big-endian length,
 * with strings first encoded to UTF-8 by a hand-written encoder.
 */
package com.cydetia.tcp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Util {
	
	public static String NEWLINE = System.getProperty("line.separator");
	
	/**
	 * The string is encoded into memory first, because the length header counts UTF-8 bytes, not
	 * chars; a null string writes nothing.
	 */
	public static void writeXML(String xml, OutputStream out, boolean isLengthPrefix) throws IOException {
		if (null == xml) return;
		if (isLengthPrefix) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			writeUTF_8(xml, bo);
			byte[] bt = bo.toByteArray();
			int ll = bt.length;
			// Big-endian length, most significant byte first: 300 bytes gives 00 00 01 2C.
			out.write((ll >>> 24) & 0xFF);
			out.write((ll >>> 16) & 0xFF);
			out.write((ll >>>  8) & 0xFF);
			out.write((ll >>>  0) & 0xFF);
			out.write(bt);
		} else {
			writeUTF_8(xml, out);
		}
	}
	
	public static void writeBytes(byte[] bt, OutputStream out, boolean isLengthPrefix) throws IOException {
		// A null array writes nothing, not even a header.
		if (null == bt) return;
		if (isLengthPrefix) {
			int ll = bt.length;
			out.write((ll >>> 24) & 0xFF);
			out.write((ll >>> 16) & 0xFF);
			out.write((ll >>>  8) & 0xFF);
			out.write(ll & 0xFF);
			out.write(bt);
		} else {
			out.write(bt);
		}
	}
	

	/**
	 * ASCII takes one byte, a valid surrogate pair four, chars above 0x7FF three and the rest two:
	 * é (0xE9) becomes C3 A9.
	 */
	public static void writeUTF_8(String str, OutputStream out) throws IOException {
		if (null == str) return;
		// Flushed but not closed at the end, so the underlying stream stays open for later writes.
		BufferedOutputStream os = new BufferedOutputStream(out);
		int strlen = str.length();
		for (int i = 0; i < strlen; i++) {
		  char c = str.charAt(i);
		  if (c <= 0x007F) {
			os.write((byte)c);
		  } else if (Character.isHighSurrogate(c) && (i + 1 < strlen) && Character.isLowSurrogate(str.charAt(i + 1))) {
			int cp = Character.toCodePoint(c, str.charAt(++i));
			os.write((byte)(0xF0 | ((cp >> 18) & 0x07)));
			os.write((byte)(0x80 | ((cp >> 12) & 0x3F)));
			os.write((byte)(0x80 | ((cp >>  6) & 0x3F)));
			os.write((byte)(0x80 | ((cp >>  0) & 0x3F)));
		  } else if (c > 0x07FF) {
			os.write((byte)(0xE0 | ((c >> 12) & 0x0F)));
			os.write((byte)(0x80 | ((c >>  6) & 0x3F)));
			os.write((byte)(0x80 | ((c >>  0) & 0x3F)));
		  } else {
			os.write((byte)(0xC0 | ((c >>  6) & 0x1F)));
			os.write((byte)(0x80 | ((c) & 0x3F)));
		  }
		}
		os.flush();
	}
}
