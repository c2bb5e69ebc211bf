package com.telmeno.advertising;

import java.nio.ByteBuffer;

public class ByteArrayHelper {

	/**
	 * Converts a signed byte to its unsigned value as an integer
	 *
	 */
	public static int unsignedByte(byte lsb) {
		return lsb & 0xFF;
	}

	/**
	 * Convert a four-byte array into int
	 */
	public static int bytesToInt(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getInt();
	}

	/**
	 * Convert a two-byte array into short
	 */
	public static short bytesToShort(byte[] bytes) {
		return ByteBuffer.wrap(bytes).getShort();
	}

	/**
	 * Simple utility method to reverse a byte array in place
	 */ 
	public static void reverse(byte[] data) {
		for (int end = data.length - 1, start = 0; start < end; ++start, --end) {
			byte temp = data[start];
			data[start] = data[end];
			data[end] = temp;
		}
	}

	public static byte[] intToBytes(int value) {
		ByteBuffer b = ByteBuffer.allocate(4);
		b.putInt(value);
		return b.array();
	}

	public static byte[] shortToBytes(short value) {
		ByteBuffer b = ByteBuffer.allocate(2);
		b.putShort(value);
		return b.array();
	}
}
