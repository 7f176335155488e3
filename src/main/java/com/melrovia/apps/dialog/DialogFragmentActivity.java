/*
 * Hosts one of several selection dialogs as a fragment inside an untitled activity whose layout is
 * otherwise empty, choosing which fragment from a string extra in the launching intent. onCreate
 * reads the dialog type and the caller context, then displayFragment places the chosen fragment in
 * the layout's container. The fragment later calls finishDialog through
 * ICommonDialogFragmentActivity. That method pushes the caller context and any result into the
 * GenericDataShare singleton, sets the result code and finishes. The returned intent carries no
 * extras, so callers read results from GenericDataShare.
 */
package com.melrovia.apps.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.utils.GenericDataShare;
import com.melrovia.apps.utils.Log;

public class DialogFragmentActivity extends FragmentActivity implements
		ICommonDialogFragmentActivity {

	private static final String LOG_TAG = "DialogFragmentActivity";

	// Extras request keys
	public static final String INTENT_KEY_NAME_DIALOG_TYPE = "DialogFragmentActivity.dialogType";
	/**
	 * This key is used twice: to read the caller context from the intent, and to store it in
	 * GenericDataShare in finishDialog.
	 */
	public static final String INTENT_KEY_NAME_CALLER_CONTEXT = "DialogFragmentActivity.callerContext";

	// Extras  data return
	public static final String DIALOG_RESULT_ADDRESS = "DialogFragmentActivity.DialogResultAddress";
	public static final String DIALOG_RESULT_NAME = "DialogFragmentActivity.DialogResultName";

	// What type of dialog to use
	public static final String SELECT_HOME_ADDRESS_DIALOG = "DialogFragmentActivity.SelectHomeAddressDialog";
	public static final String SELECT_WORK_ADDRESS_DIALOG = "DialogFragmentActivity.SelectWorkAddressDialog";
	public static final String SELECT_ADDRESS_DIALOG = "DialogFragmentActivity.SelectAddressDialog";
	public static final String SELECT_FAVORITE_DIALOG = "DialogFragmentActivity.SelectFavoriteDialog";
	public static final String SELECT_STOP_NAME = "DialogFragmentActivity.SelectStopName";
	
	/**
	 * Holds whatever the intent carried under INTENT_KEY_NAME_CALLER_CONTEXT, which is null when
	 * the extra is absent, and is echoed back on finish.
	 */
	private String mCallerContext = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// No activity title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request above must come before this call, because Android refuses window
		// features once content has been set.
		setContentView(R.layout.empty_dialog_layout);
		
		// The launching intent must carry this extra, because the chain below calls equals on it
		// directly.
		String dialogType = getIntent().getStringExtra(
				DialogFragmentActivity.INTENT_KEY_NAME_DIALOG_TYPE);
		
		mCallerContext = getIntent().getStringExtra(
				DialogFragmentActivity.INTENT_KEY_NAME_CALLER_CONTEXT);

		// TODO: Use a constant array with dialog types, so we can iterate it and
		// just call the proper dialog fragment

		if (dialogType.equals(SELECT_ADDRESS_DIALOG)) {
			showSelectAddressDialogFragment();
		} else if (dialogType.equals(SELECT_HOME_ADDRESS_DIALOG)) {
			showHomeAddressFragment();
		} else if (dialogType.equals(SELECT_WORK_ADDRESS_DIALOG)) {
			showWorkAddressFragment();
		} else if (dialogType.equals(SELECT_FAVORITE_DIALOG)) {
			showSelectFavoritesDialogFragment();
		} else if (dialogType.equals(SELECT_STOP_NAME)) {
			showSelectStopNameDialogFragment();
		} else {
			// For an unknown type nothing is added, so the activity shows only the empty layout.
			Log.i(LOG_TAG, "invalid dialog");
		}
	}
	
	/**
	 * Each show method builds a fresh fragment instance and hands it to displayFragment. No
	 * arguments are passed to the fragment.
	 */
	private void showHomeAddressFragment() {
		FragmentSelectHomeDialog mFragmentSelectHome = new FragmentSelectHomeDialog();
		displayFragment(mFragmentSelectHome);
	}
	
	private void showWorkAddressFragment() {
		FragmentSelectWorkDialog mFragmentSelectWork = new FragmentSelectWorkDialog();
		displayFragment(mFragmentSelectWork);
	}
	
	private void showSelectFavoritesDialogFragment() {
		FragmentSelectFavoriteDialog mTheDialog = new FragmentSelectFavoriteDialog();
		displayFragment(mTheDialog);
	}
	
	private void showSelectAddressDialogFragment() {
		FragmentSelectAddressDialog mTheDialog = new FragmentSelectAddressDialog();
		displayFragment(mTheDialog);
	}
	
	private void showSelectStopNameDialogFragment() {
		FragmentSelectStopNameDialog mTheDialog = new FragmentSelectStopNameDialog();
		displayFragment(mTheDialog);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "DialogFragmentActivity onPause()");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(LOG_TAG, "DialogFragmentActivity onStop()");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(LOG_TAG, "DialogFragmentActivity onDestroy()");
	}
	
	/**
	 * replace removes any fragment already in the container before adding this one. commit
	 * schedules the change rather than applying it at once.
	 */
	private void displayFragment(Fragment _fragment) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		fragmentTransaction.replace(R.id.dialogFragmentLayout, _fragment);
		fragmentTransaction.commit();
	}

	
	/**
	 * Called by the hosted fragment when it closes, with either RESULT_OK and a key/data pair or
	 * RESULT_CANCELED and nulls.
	 */
	@Override
	public void finishDialog(int _retCode, String _extraKey, String _extraData) {
		
		GenericDataShare shareData = GenericDataShare.getInstance();
		// The caller context is pushed on every finish, including cancels, so the caller can tell
		// which request returned.
		shareData.pushValue(DialogFragmentActivity.INTENT_KEY_NAME_CALLER_CONTEXT, mCallerContext);
		
		// A result is stored only when both key and data are non-null, so cancel paths add nothing
		// beyond the caller context.
		if ((_extraKey != null) && (_extraData != null))
			shareData.pushValue(_extraKey, _extraData);
		
		// The result intent is deliberately empty, because the data travels through
		// GenericDataShare.
		Intent intent = new Intent();
		this.setResult(_retCode, intent);
		finish();
	}
}
