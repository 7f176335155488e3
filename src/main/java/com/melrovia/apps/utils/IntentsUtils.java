package com.melrovia.apps.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.QMoves.config.AppConfigReader;

public final class IntentsUtils {

	private IntentsUtils() {
	}

	/**
	 * Plain text share intent (not a chooser, so it can also feed a ShareActionProvider) with the
	 * app name as subject and the app name plus the store link from appconfig as text.
	 */
	public static Intent createShareAppIntent(Context _context) {
		String appName = _context.getString(R.string.app_name);
		String storeUrl = AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_APP_GOOGLE_PLAY_URL);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, appName);
		intent.putExtra(Intent.EXTRA_TEXT, appName + "\n" + storeUrl);
		return intent;
	}

	/**
	 * Chooser over a mailto: intent to the contact address, with the app name as subject.
	 */
	public static Intent getContactUsIntent(Context _context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + _context.getString(R.string.contact_us_email)));
		intent.putExtra(Intent.EXTRA_SUBJECT, _context.getString(R.string.app_name));
		return Intent.createChooser(intent, _context.getString(R.string.home_menu_contactus));
	}
}
