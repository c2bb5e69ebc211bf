package com.telmeno.advertising;

/**
 * One AD structure of a BLE advertisement: its length (as advertised: the type byte and the data), type and data.
 */
public class AdRecord {
	private final int length;
	private final int type;
	private final byte[] data;

	public AdRecord(int length, int type, byte[] data) {
		this.length = length;
		this.type = type;
		this.data = data;
	}

	public int getLength() {
		return length;
	}

	public int getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * Length of the UUID carried by an AD type: the UUID lists (0x02 to 0x07) and the service data (0x16, 0x20, 0x21).
	 *
	 * @return 2, 4 or 16, or 0 for a type without UUID
	 */
	public static int uuidLength(int adType) {
		switch (adType) {
			case 0x02:
			case 0x03:
			case 0x16:
				return 2;
			case 0x04:
			case 0x05:
			case 0x20:
				return 4;
			case 0x06:
			case 0x07:
			case 0x21:
				return 16;
			default:
				return 0;
		}
	}
}
