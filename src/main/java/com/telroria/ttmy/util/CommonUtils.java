package com.telroria.ttmy.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Helpers of the old screens (members they call). */
public class CommonUtils {
	/** "\u5bc6\u7801" escapes to their characters; other text stays. */
	public static String unicode2String(String unicode) {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < unicode.length()) {
			if (unicode.startsWith("\\u", i) && i + 6 <= unicode.length()) {
				sb.append((char) Integer.parseInt(unicode.substring(i + 2, i + 6), 16));
				i += 6;
			} else {
				sb.append(unicode.charAt(i++));
			}
		}
		return sb.toString();
	}

	public static String getDateToString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
