/*
 * Shows a dialog fragment where the user types a name for a stop or picks one of three predefined
 * aliases: home, workplace and school. onCreateView inflates the layout, applies fonts and wires
 * the views. Tapping an alias copies it into the text field and into mSelectedName. The OK and
 * Cancel buttons both end in finishFragment. The hosting activity receives the outcome through
 * ICommonDialogFragmentActivity.finishDialog, so it must implement that interface.
 */
package com.melrovia.apps.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.Tools;

import java.util.ArrayList;

public class FragmentSelectStopNameDialog extends Fragment {
	/**
	 * Set to the runtime class name in onCreateView, so log lines from onSuggestionSelected name
	 * the concrete class.
	 */
	private static String LOG_TAG = "";
	
	protected Context mContext = null;
	protected FragmentActivity mActivity = null;
	protected View mFragmentView = null;
	protected String mCallerContext = "";
	/**
	 * Stays null until OK or an alias tap sets it; finishFragment reports RESULT_OK only when it
	 * is non-null.
	 */
	protected String mSelectedName = null;
	protected ArrayAdapter<String> mSuggestedAliasesAdapter;	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LOG_TAG = this.getClass().getName();
		
		mFragmentView = inflater.inflate(R.layout.dialog_select_address, container, false);		
		// mContext and mFragmentView must be assigned before setupLayout runs, because it reads
		// both.
		mContext = getActivity().getApplicationContext();
		mActivity = getActivity();
		
		setupUIFonts(mContext, mFragmentView);
		setupLayout(mFragmentView);
		
		return mFragmentView;
	}
	
	private void setupUIFonts(Context _context, View _view) {
		FontTypesTool.setRobotoFont(_context, _view);
	}
	
	private ArrayList<String> getPredefinedAliases() {
		ArrayList<String> predefinedAliases = new ArrayList<String>(3);
		predefinedAliases.add(mContext.getString(R.string.stopalias_my_home));
		predefinedAliases.add(mContext.getString(R.string.stopalias_my_workplace));
		predefinedAliases.add(mContext.getString(R.string.stopalias_my_school));
		return predefinedAliases;
	}
		
	private void setupLayout(final View _v) {
		final EditText editText = (EditText) _v.findViewById(R.id.addressEditText);
		editText.setHint(mContext.getResources().getString(R.string.edittext_enter_alias_name));
		
		ImageView headerIcon = (ImageView) _v.findViewById(R.id.IDialogHeaderIcon);
		headerIcon.setImageResource(R.drawable.menu_favorites);
		
		Button button = (Button) _v.findViewById(R.id.button_ok);
		button.setOnClickListener( new View.OnClickListener() {
			public void onClick(View arg0) {
				// OK takes whatever the field holds at that moment, so text edited after tapping
				// an alias replaces that alias.
				mSelectedName = editText.getText().toString();
				finishFragment(false);
			}
		});
		
		button = (Button) _v.findViewById(R.id.button_cancel);
		button.setOnClickListener( new View.OnClickListener() {
			public void onClick(View arg0) {
				finishFragment(true);
			}
		});	
		
		// mFragmentView is the same view as _v here, because onCreateView assigns it before
		// calling setupLayout.
		populatePredefinedAliasesList(mFragmentView, getPredefinedAliases());
	}
	
	private boolean populatePredefinedAliasesList(final View _parentView, final ArrayList<String> _suggestedList) {
		mSuggestedAliasesAdapter = new ArrayAdapter<String>(mContext, R.layout.dialog_select_stop_alias_item, _suggestedList);		
		
		ListView suggAddrListView = (ListView)_parentView.findViewById(R.id.selectionList);
		suggAddrListView.setAdapter(mSuggestedAliasesAdapter);
		suggAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onSuggestionSelected(_parentView, _suggestedList, position);		
			}
		});
		
		return true;
	}
	
	private void onSuggestionSelected(View _parentView, ArrayList<String> _suggestedList, int _position) {
		// A position past the end of the list is logged and ignored, leaving mSelectedName and the
		// field unchanged.
		if (_position >= _suggestedList.size()) {
			Log.w(LOG_TAG, "onAddrSuggestionSelected: _position out of bounds");
		} else {
			mSelectedName = _suggestedList.get(_position);
			EditText editText = (EditText) _parentView.findViewById(R.id.addressEditText);
			// The keyboard is hidden and the alias is written into the field, so a later OK tap
			// returns that alias.
			Tools.HideSoftKeyboardForEdit(editText, mContext);
			editText.setText(mSelectedName);
		}
		
	}


	/**
	 * Cancel, or OK with mSelectedName still null, reports RESULT_CANCELED with a null key and
	 * null data; otherwise the name is sent under DialogFragmentActivity.DIALOG_RESULT_NAME.
	 */
	private void finishFragment(boolean _cancelled) {
		int resultCode = Activity.RESULT_CANCELED;
		String extraKey = null;
		String extraData = null;
		
		if (!_cancelled && mSelectedName != null) {
			resultCode = Activity.RESULT_OK;
			extraKey = DialogFragmentActivity.DIALOG_RESULT_NAME;
			extraData = mSelectedName;
		}

		((ICommonDialogFragmentActivity)mActivity).finishDialog(resultCode, extraKey, extraData);
	}

}
