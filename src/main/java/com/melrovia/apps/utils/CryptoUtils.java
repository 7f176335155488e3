package com.melrovia.apps.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CryptoUtils {

	private static final String LOG_TAG = "CryptoUtils";

	private CryptoUtils() {
	}

	/**
	 * MD5 of the string, Base64 encoded with the URL safe alphabet and no line breaks, so the
	 * result can be used as a file name. Returns null if MD5 is not available.
	 */
	public static String CreateMD5Base64(String s) {
		String retValue = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] md5 = digest.digest(s.getBytes(Charset.forName("UTF-8")));
			retValue = Base64.encodeToString(md5, Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			Log.e(LOG_TAG, "CreateMD5Base64: " + e.toString());
		}
		return retValue;
	}
}
