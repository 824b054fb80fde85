/*
 * Logging entry points whose four methods all have empty bodies, so every call returns without
 * output.
 */
package com.telroria.ttmy.image;

public class Logger {

	public static void warn(String tag, String msg) {
	}

	public static void logError(String tag, String message, Throwable e) {
	}

	public static void debug(String tag, String msg) {
	}

	public static void info(String tag, String msg) {
	}
}
