package com.melrovia.apps.utils;

/**
 * Wrapper over android.util.Log that can be switched off in one place. Tags are passed as given
 * (isLoggable is not used, as it rejects tags longer than 23 chars), and a null message is logged
 * as "null".
 */
public final class Log {

	private static boolean mLogEnabled = true;

	private Log() {
	}

	public static void d(String tag, String msg) {
		if (mLogEnabled)
			android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (mLogEnabled)
			android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (mLogEnabled)
			android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (mLogEnabled)
			android.util.Log.e(tag, String.valueOf(msg));
	}
}
