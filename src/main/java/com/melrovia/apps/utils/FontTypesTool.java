package com.melrovia.apps.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the Roboto (system sans-serif) typeface to every TextView under a view, including
 * Buttons and EditTexts. The style of each view (bold, italic) is kept.
 */
public final class FontTypesTool {

	private static Typeface mRobotoTypeface = null;

	private FontTypesTool() {
	}

	public static void setRobotoFont(Context _context, View _view) {
		if (_view == null)
			return;

		if (mRobotoTypeface == null)
			mRobotoTypeface = Typeface.create("sans-serif", Typeface.NORMAL);

		if (_view instanceof TextView) {
			TextView textView = (TextView) _view;
			Typeface current = textView.getTypeface();
			int style = (current != null) ? current.getStyle() : Typeface.NORMAL;
			textView.setTypeface(mRobotoTypeface, style);
		}
		else if (_view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) _view;
			for (int i = 0; i < group.getChildCount(); i++)
				setRobotoFont(_context, group.getChildAt(i));
		}
	}
}
