/*
 * Logging facade whose methods all have empty bodies, so every log call made through it does
 * nothing.
 */
package king.dominic.jlibrary.log;

public class Log2 {
	
	public static void info(String tag, String msg) {
	}
	
	public static void logError(String tag, String msg) {
	}
	
	public static void error(String tag, String msg, Throwable tr) {
	}
	
	public static void debug(String tag, String msg) {
	}
	
	public static void warn(String tag, String msg) {
	}
	
}
