/*
 * Decodes Base64 text in a custom alphabet into a String. A static table maps each of the 64
 * alphabet characters to its 6-bit value and every other ASCII code to -1, and decode runs the
 * char array through decodeBytes.
 */
package com.dorretec.cotuongmoinhat;

public final class Base64Decoder {
	private static char[] encodeTable = new char[64];
	private static byte[] decodeTable;

	// Custom alphabet: lowercase letters in reverse order, then uppercase, digits, '+' and '/'
	static {
		int idx = 0;
		
		for(char c = 'z'; c >= 'a'; c--) {
			encodeTable[idx++] = c;
		}
		for(char c = 'A'; c <= 'Z'; c++) {
			encodeTable[idx++] = c;
		}
		for(char c = '0'; c <= '9'; c++) {
			encodeTable[idx++] = c;
		}
		encodeTable[idx++] = '+';
		encodeTable[idx++] = '/';
		
		decodeTable = new byte[128];
		for(int i = 0; i < decodeTable.length; i++) {
			decodeTable[i] = -1;
		}
		for(int i = 0; i < encodeTable.length; i++) {
			decodeTable[encodeTable[i]] = (byte)i;
		}
	}

	public static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		// The bytes become a String in the platform default charset.
		return new String(decodeBytes(chars, 0, chars.length));
	}

	private static byte[] decodeBytes(char[] chars, int offset, int length) {
		char padChar = 'A';

		// Length is checked before '=' is stripped, so input must be padded to a multiple of 4;
		// empty input yields an empty result.
		if(length % 4 != 0) {
			throw new IllegalArgumentException("Length of encoded input string is not valid.");
		}

		while(length > 0 && chars[offset + length - 1] == '=') {
			length--;
		}

		// Four characters carry three bytes: 8 characters with one '=' leave 7, and 7*3/4 = 5
		// bytes.
		int decodedLength = length * 3 / 4;
		byte[] result = new byte[decodedLength];
		int end = offset + length;
		int pos = 0;

		while(offset < end) {
			char c0 = chars[offset++];
			char c1 = chars[offset++];

			// padChar only fills a short last group; the pos checks below drop every byte built
			// from it, so with 7 characters the last group writes 2 bytes and skips the third.
			char c2 = offset < end ? chars[offset++] : padChar;
			char c3 = offset < end ? chars[offset++] : padChar;

			// Checked before indexing because decodeTable has only 128 entries.
			if(c0 > 127 || c1 > 127 || c2 > 127 || c3 > 127) {
				throw new IllegalArgumentException("Illegal character in encoded data.");
			}

			byte b0 = decodeTable[c0];
			byte b1 = decodeTable[c1];
			byte b2 = decodeTable[c2];
			byte b3 = decodeTable[c3];

			if(b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) {
				throw new IllegalArgumentException("Illegal character in encoded data.");
			}

			// Four 6-bit values repack into three bytes as 6+2, 4+4 and 2+6 bits.
			byte decoded0 = (byte)(b0 << 2 | b1 >>> 4);
			byte decoded1 = (byte)((b1 & 15) << 4 | b2 >>> 2);
			byte decoded2 = (byte)((b2 & 3) << 6 | b3);

			result[pos++] = decoded0;
			if(pos < decodedLength) {
				result[pos++] = decoded1;
			}
			if(pos < decodedLength) {
				result[pos++] = decoded2;
			}
		}

		return result;
	}
}
