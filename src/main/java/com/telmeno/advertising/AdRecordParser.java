package com.telmeno.advertising;

import java.util.Arrays;

public final class AdRecordParser {

	/**
	 * Method to convert a Byte Array of AD structures to a Array of AD Structure objects
	 *
	 * @param advertisement as a simple byte array
	 * @return The AD structures as a ArrayList
	 */
	public static AdRecordList parse(byte[] advertisement) {
		AdRecordList structures = new AdRecordList();
		int start = 0;
		while (start < advertisement.length) {
			// determine length (covers the type byte and the data)
			int length = ByteArrayHelper.unsignedByte(advertisement[start++]);
			if (length == 0) {
				break;
			}
			if (start + length > advertisement.length) {
				throw new UnsupportedOperationException("Advertisement does not respect AD type format, thus cannot be correctly parsed");
			}
			// determine type
			int type = ByteArrayHelper.unsignedByte(advertisement[start]);
			if (type == 0) {
				break;
			}
			//retrieve data (even if empty)
			int end = start + length;
			start += 1;
			try {
				final byte[] data = Arrays.copyOfRange(advertisement, start, end);
				structures.add(new AdRecord(length, type, data));
			} catch (ArrayIndexOutOfBoundsException e) {
				throw new UnsupportedOperationException("Advertisement does not respect AD type format, thus cannot be correctly parsed");
			}
			start = end;
		}
		return structures;
	}

	/**
	 * Utility method to filter a AD structures list by one particular type
	 *
	 * @param type         value of type we're looking for
	 * @return AD Structure list matching value of type
	 */
	public static AdRecordList findAll(AdRecordList adStructures, int type) {
		final AdRecordList adStructuresFiltered = new AdRecordList();
		for(AdRecord adStructure:adStructures) {
			if (adStructure.getType() == type) {
				adStructuresFiltered.add(adStructure);
			}
		}
		return adStructuresFiltered;
	}

	/**
	 * Shorthand method to get the first element of a type, or null if there is none
	 */
	public static AdRecord findFirst(AdRecordList adStructures, int type) {
		for(AdRecord adStructure:adStructures) {
			if (adStructure.getType() == type) {
				return adStructure;
			}
		}
		return null;
	}
}
