package com.melrovia.apps.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class SDUtils {

	private SDUtils() {
	}

	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	/**
	 * The app's cache dir on external storage, or null when external storage is not available.
	 */
	public static File getExternalCacheDir(Context _context) {
		return _context.getExternalCacheDir();
	}
}
