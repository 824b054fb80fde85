/*
 * Maps a float string through a fixed linear formula; decodeValue inverts encodeValue up to float
 * rounding.
 */
package com.telroria.ttmy.image;

public class ValueCodec {
	public static String encodeValue(String value) {
		return String.valueOf((Float.parseFloat(value) * 1.111f + 2.222f)
				* 3.333f - 4.444f);
	}

	public static String decodeValue(String value) {
		return String.valueOf(((Float.parseFloat(value) + 4.444f) / 3.333f - 2.222f) / 1.111f);
	}
}
