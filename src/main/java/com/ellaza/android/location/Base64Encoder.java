/*
 * Encodes bytes as standard Base64 text with '=' padding, writing ASCII codes into a byte buffer
 * and turning only the filled part into a String in the given charset. Each whole 3-byte group
 * becomes 4 characters through encodeTable, and a newline goes in after every 76 characters of
 * output. A trailing 1 or 2 bytes are handled after the loop.
 */
package com.ellaza.android.location;

import java.io.UnsupportedEncodingException;

/**
 * BASE64 编码。
 */
public final class Base64Encoder {

	/**
	 * BASE64 字符集。
	 */
	private static final byte[] encodeTable = { 'A', 'B', 'C', 'D', 'E', 'F',
			'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
			'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
			'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
			't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', '+', '/' };

	/**
	 * 对 {@code data} 编码。
	 * <p>
	 * 每输出76个字符插入一个换行符。
	 *
	 * @param data
	 *            要编码的数据。
	 * @param charsetName
	 *            生成字符串使用的字符集。
	 * @return data 被Base64 编码后的数据。
	 */
	public static String encode(byte[] data, String charsetName)
			throws UnsupportedEncodingException {
		// The buffer is sized from this estimate. For 10 bytes, length is 13 and the buffer gets
		// 13 + 0 + 3 = 16 slots, enough for the 16 output characters.
		int length = (4 * data.length) / 3;
		byte[] out = new byte[length + (length / 76 + 3)];
		// max marks the end of the whole 3-byte groups. For 10 bytes, max is 9, and the one byte
		// left over goes to the switch.
		int max = data.length - (data.length % 3);

		int count = 0;
		int j = 0;
		for (int k = 0; k < max; k += 3, j += 4) {

			out[j] = encodeTable[(data[k] & 0xff) >> 2];
			out[j + 1] = encodeTable[((data[k] & 0x03) << 4)
					| ((data[k + 1] & 0xff) >> 4)];
			out[j + 2] = encodeTable[((data[k + 1] & 0x0f) << 2)
					| ((data[k + 2] & 0xff) >> 6)];
			out[j + 3] = encodeTable[data[k + 2] & 0x3f];

			// count is the number of newlines written so far, so j + 4 - count is the number of
			// Base64 characters. After the 19th group that is 76, so a newline follows and j moves
			// past it.
			if (((j + 4) - count) % 76 == 0 && (j + 4) != 0) {
				out[j + 4] = (byte) '\n';
				count++;
				j++;
			}
		}
		switch (data.length % 3) {
		case 1:
			out[j] = encodeTable[(data[max] & 0xff) >> 2];
			out[j + 1] = encodeTable[((data[max] & 0x03) << 4)];
			out[j + 2] = '=';
			out[j + 3] = '=';
			j += 4;
			break;
		case 2:
			out[j] = encodeTable[(data[max] & 0xff) >> 2];
			out[j + 1] = encodeTable[((data[max] & 0x03) << 4)
					| ((data[max + 1] & 0xff) >> 4)];
			out[j + 2] = encodeTable[((data[max + 1] & 0x0f) << 2)];
			out[j + 3] = '=';
			j += 4;
			break;
		}
		// j is the number of slots actually written, so the unused end of the oversized buffer is
		// dropped.
		return new String(out, 0, j, charsetName);
	}

}
