package com.melrovia.apps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.URLUtil;

public final class InternetUtils {

	private InternetUtils() {
	}

	/**
	 * True when there is an active network and it is connected.
	 */
	public static boolean isDeviceConnected(Context _context) {
		ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * True for an http or https URL; false for null or anything else.
	 */
	public static boolean isAValidURL(String _url) {
		return URLUtil.isNetworkUrl(_url);
	}

	/**
	 * Opens the URL with ACTION_VIEW. A context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void LaunchURL(Context _context, String _url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
		if (!(_context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(intent);
	}
}
