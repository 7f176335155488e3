/*
 * Reuses the address dialog with a home icon and home-address hint. It sets both fields before the
 * parent's onCreateView reads them, then returns the parent-inflated view.
 */
package com.melrovia.apps.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrovia.apps.QMoves.R;

public class FragmentSelectHomeDialog extends FragmentSelectAddressDialog {
	
	private static String LOG_TAG = "";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mDialogTitleIconResource = R.drawable.home_address;
		mHintEditResource = R.string.edittext_enter_home_address;
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// This LOG_TAG is a separate static that hides the parent's field.
		LOG_TAG = getClass().getName();
		return mFragmentView;
	}
}
