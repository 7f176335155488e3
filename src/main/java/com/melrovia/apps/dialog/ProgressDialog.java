/*
 * Shows a full-panel dialog with a message and a spinning icon, and hides it with an animation.
 * The context is held only through a WeakReference. show and hide therefore fetch it first and
 * take a fallback path when it has been cleared. show must run before hide, because show sets the
 * spinner and dialog fields.
 */
package com.melrovia.apps.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.utils.Log;

import java.lang.ref.WeakReference;

public class ProgressDialog {
	private static final String LOG_TAG = "ProgressDialog";
	private LinearLayout mRootLayoutDialog; 
	/**
	 * getContext returns null when this reference or its target is gone, and both show and hide
	 * check for that.
	 */
	private WeakReference<Context> mwContext = null;
	private String mDialogMessage = "";
	private Dialog mDialog = null;
	private ImageButton mSpinnerImage = null;

	public ProgressDialog(WeakReference<Context> _wContext, String _message) {
		mwContext = _wContext;
		mDialogMessage = _message;
	}
	
	private Context getContext() {
		Context retCtxt = null;
		if (mwContext != null) {
			retCtxt = mwContext.get();
		}
		
		return retCtxt;
	}
	
	/**
	 * The new text appears only on the next show, because the message view is filled there.
	 */
	public void setMessageText(String _message) {
		mDialogMessage = _message;
	}
	
	public void show() {
		Context context = getContext();
				
		if (context == null) {
			Log.e(LOG_TAG, "show: Unable to get context");
		} else {
			// Each show builds a new Dialog, replacing any earlier one held in mDialog.
			mDialog = new Dialog(context, android.R.style.Theme_Panel);
			mDialog.setContentView(R.layout.progress_dialog);
			mRootLayoutDialog = (LinearLayout) mDialog.findViewById(R.id.RootLayoutProgressDialog);
			
			TextView messageText = (TextView) mDialog.findViewById(R.id.progress_dialog_message);
			messageText.setText(mDialogMessage);    
	
			mSpinnerImage = (ImageButton) mDialog.findViewById(R.id.progress_dialog_spinner);
			mSpinnerImage.setVisibility(View.VISIBLE);
			Animation rotationAnim = AnimationUtils.loadAnimation(context, R.anim.refresh_anim);
			rotationAnim.setZAdjustment(Animation.ZORDER_TOP);
			mSpinnerImage.startAnimation(rotationAnim);
			DialogAnimUtils.showAnimDialog(context, mDialog, mRootLayoutDialog);
		}
	}
	
	public void hide() {		
		if (mSpinnerImage!=null){
			mSpinnerImage.setVisibility(View.INVISIBLE);
			mSpinnerImage.clearAnimation();
		}
		
		Context context = getContext();
		if (context == null) {
			// Without a context the animated hide cannot run, so the dialog is dismissed directly.
			if (mDialog != null) mDialog.dismiss();
			Log.e(LOG_TAG, "hide: Unable to get context");
		} else {
			DialogAnimUtils.hideAnimDialog(context, mDialog, mRootLayoutDialog);
		}
	}

}
