package com.melrovia.apps.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Shows and hides a dialog with a fade of its root view. Both do nothing for a null dialog.
 */
public final class DialogAnimUtils {

	private DialogAnimUtils() {
	}

	/**
	 * Shows the dialog, then fades its root view in.
	 */
	public static void showAnimDialog(Context _context, Dialog _dialog, View _rootView) {
		if (_dialog == null)
			return;

		_dialog.show();
		Animation fadeIn = AnimationUtils.loadAnimation(_context, android.R.anim.fade_in);
		_rootView.startAnimation(fadeIn);
	}

	/**
	 * Fades the root view out and dismisses the dialog when the fade ends.
	 */
	public static void hideAnimDialog(Context _context, final Dialog _dialog, View _rootView) {
		if (_dialog == null)
			return;

		Animation fadeOut = AnimationUtils.loadAnimation(_context, android.R.anim.fade_out);
		fadeOut.setFillAfter(true);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				_dialog.dismiss();
			}
		});
		_rootView.startAnimation(fadeOut);
	}
}
