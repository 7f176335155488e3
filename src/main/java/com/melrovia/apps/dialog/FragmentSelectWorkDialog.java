/*
 * Reuses the address-selection dialog for a work address by supplying its own header icon and edit
 * hint.
 */
package com.melrovia.apps.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrovia.apps.QMoves.R;

public class FragmentSelectWorkDialog extends FragmentSelectAddressDialog {
	private static String LOG_TAG = "";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Both resource fields are set before the base onCreateView runs; afterwards the view that
		// the base stored is returned.
		mDialogTitleIconResource = R.drawable.work_address;
		mHintEditResource = R.string.edittext_enter_work_address;
		
		super.onCreateView(inflater, container, savedInstanceState);
		LOG_TAG = this.getClass().getName();
	
		return mFragmentView;
	}	
	
}
