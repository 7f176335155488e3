package com.melrovia.apps.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public final class ImageUtils {

	private static final String LOG_TAG = "ImageUtils";

	private ImageUtils() {
	}

	/**
	 * Reads only the image bounds and returns the largest power of 2 sample size (at least 1) that
	 * keeps the decoded height at or above the required height. url and tag are only logged.
	 */
	public static int getReductionRatioForRequiredHeight(InputStream _is, int _requiredHeight, String _url, String _customTag) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(_is, null, options);

		int height = options.outHeight;
		int ratio = 1;
		while (_requiredHeight > 0 && height / (ratio * 2) >= _requiredHeight)
			ratio *= 2;

		Log.d(LOG_TAG, "getReductionRatioForRequiredHeight: " + _customTag + " " + _url + " height " + height + " ratio " + ratio);
		return ratio;
	}

	/**
	 * Decodes the stream with the given sample size. Returns null if it can't be decoded.
	 */
	public static Drawable getImageSampleFromStream(InputStream _is, int _sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = _sampleSize;
		Bitmap bitmap = BitmapFactory.decodeStream(_is, null, options);
		if (bitmap == null) {
			Log.e(LOG_TAG, "getImageSampleFromStream: Unable to decode the image");
			return null;
		}
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/**
	 * Returns the bitmap of a BitmapDrawable, otherwise draws the drawable on a new ARGB_8888
	 * bitmap of its intrinsic size (at least 1x1).
	 */
	public static Bitmap drawableToBitmap(Drawable _drawable) {
		if (_drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) _drawable).getBitmap();

		int width = Math.max(1, _drawable.getIntrinsicWidth());
		int height = Math.max(1, _drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		_drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		_drawable.draw(canvas);
		return bitmap;
	}
}
