/*
 * Lets the user type an address, shows up to five suggestions for it, and returns the chosen one
 * to the hosting activity. Each text change increments a counter and posts a delayed message
 * tagged with it. When a message arrives, it resolves suggestions only if its tag still matches
 * the counter, so only the last edit within the delay triggers a lookup. Suggestions fill an
 * adapter that is created once and refilled afterwards. Tapping a suggestion stores it, shows its
 * text and finishes. finishFragment serializes the selection and passes it to the host's
 * finishDialog. Subclasses change the header icon and hint by setting the protected resource
 * fields before onCreateView runs.
 */
package com.melrovia.apps.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.QMoves.SearchMapSuggestionsAdapter;
import com.melrovia.apps.maps.MapV2Helper;
import com.melrovia.apps.maps.SimpleAddress;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.Tools;

import java.util.ArrayList;

public class FragmentSelectAddressDialog extends Fragment {
	
	
	// Loading
	public static final int ADDRESS_SEARCH_NUMBER_CHARS_TO_START_RESOLUTION = 2;
	/**
	 * A lookup starts one second after the last keystroke. The constants above require at least
	 * two characters and cap the list at five suggestions.
	 */
	public static final int ADDRESS_SEARCH_DELAY_BETWEEN_RESOLUTIONS_MS = 1000;
	public static final int ADDRESS_SEARCH_MAX_NUMBER_SUGGESTIONS = 5;
	/**
	 * This field is static, so every instance shares it. onCreateView overwrites it with the
	 * runtime class name.
	 */
	private static String LOG_TAG = "";
	
	protected Context mContext = null;
	protected FragmentActivity mActivity = null;
	protected View mFragmentView = null;
	protected String mCallerContext = "";
	
	protected SimpleAddress mSelectedAddress = null;
	protected SearchMapSuggestionsAdapter mAddrSuggestionAdapter;
	
	/**
	 * These defaults are read in setupLayout and setupTypingUI. A subclass must assign them before
	 * calling super.onCreateView.
	 */
	protected int mDialogTitleIconResource = R.drawable.map_indicator_dark;
	protected int mHintEditResource = R.string.edittext_enter_address;
	
	/**
	 * Sequence number of the latest edit. It doubles as the Message.what of the pending search, so
	 * older messages can be recognized and ignored.
	 */
	private int mSearchTextCount = 0;
	private String mSearchTypedText = "";
	private ProgressBar mProgressWidget = null;
	private ImageView mHeaderIcon = null;

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// For a subclass such as FragmentSelectHomeDialog, this yields the subclass name.
		LOG_TAG = getClass().getName();
		mFragmentView = inflater.inflate(R.layout.dialog_select_address,
				container, false);

		// The application context is kept for suggestion lookup, the adapter and keyboard hiding.
		// The activity is kept for the finishDialog callback.
		mContext = getActivity().getApplicationContext();
		mActivity = getActivity();
		
		setupUIFonts(mContext, mFragmentView);
		
		setupLayout(mFragmentView);
		
		setupTypingUI(mFragmentView);

		return mFragmentView;
	}

	private void setupUIFonts(Context _context, View _view) {
		FontTypesTool.setRobotoFont(_context, _view);
	}
	
	/**
	 * The spinner and the header icon share one slot: showing one hides the other. The null checks
	 * cover calls made before setupLayout has found the views.
	 */
	private void setProgressVisibility(boolean show) {
		if (mHeaderIcon != null) {
			mHeaderIcon.setVisibility(show ? View.GONE : View.VISIBLE);
		}
		
		if (mProgressWidget != null) {
			mProgressWidget.setVisibility(show ? View.VISIBLE : View.GONE);
			Log.d(LOG_TAG, "setProgressVisibility: displaying progress " + show);
		} 
	}
	
	private void setupLayout(View _v) {
		
		mHeaderIcon = (ImageView) _v.findViewById(R.id.IDialogHeaderIcon);
		mHeaderIcon.setImageResource(mDialogTitleIconResource);
		mProgressWidget = (ProgressBar) _v.findViewById(R.id.IDialogProgress);
		setProgressVisibility(false);
		
		Button b = (Button) _v.findViewById(R.id.button_ok);
		b.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	// OK finishes with the current selection. If nothing has been picked,
	        	// finishFragment reports a cancel.
	        	finishFragment(false);
	        }
		});
		
		b = (Button) _v.findViewById(R.id.button_cancel);
		b.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View arg0) {
	        	finishFragment(true);
	        }
		});
	}


	/**
	 * Called from the handler once typing settles. The suggestion lookup returns its list directly
	 * on the calling thread, and the spinner is hidden on every exit path.
	 */
	private void displayAddressSuggestions(View _parentView, String _addrText) {
		String textToSearch = _addrText;
		
		// For example, typing "a" (length 1, below 2) only hides the spinner and leaves any
		// earlier suggestions showing.
		if (textToSearch.length() < ADDRESS_SEARCH_NUMBER_CHARS_TO_START_RESOLUTION) {
			setProgressVisibility(false);
			return;
		}
		
		ArrayList<SimpleAddress> suggestList = MapV2Helper.GetSuggestionsForPartialAddress(textToSearch, mContext, 
				ADDRESS_SEARCH_MAX_NUMBER_SUGGESTIONS, false);
		// A null or empty result leaves the previous suggestions on screen.
		if ((suggestList!=null) && !suggestList.isEmpty()) {
			populateSuggestionsList(_parentView, suggestList);
		} 

		setProgressVisibility(false);
	}
	
	/**
	 * Returns true only on the call that created the adapter. Later calls refill the existing
	 * adapter and return false.
	 */
	private boolean populateSuggestionsList(final View _parentView, final ArrayList<SimpleAddress> _addrssList) {
		boolean createdAdapter = false;
		ListView suggAddrListView = (ListView) _parentView.findViewById(R.id.selectionList);
		
		// The first call creates the adapter and attaches the click listener. Later calls go to
		// the else branch.
		if (mAddrSuggestionAdapter == null) {
			// This is executed only the first time.

			// Create the placeholder adapter
			mAddrSuggestionAdapter = new SearchMapSuggestionsAdapter(mContext, com.melrovia.apps.QMoves.R.layout.searchmap_address_items, _addrssList);

			suggAddrListView.setAdapter(mAddrSuggestionAdapter);
			suggAddrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onAddrSuggestionSelected(_parentView, _addrssList, position);
				}
			});
			createdAdapter = true;
		} else {
			// Clearing and re-adding each address, followed by notifyDataSetChanged, replaces the
			// contents in place without a new adapter.
			mAddrSuggestionAdapter.clear();
			for (int i=0; i < _addrssList.size(); i++)
				mAddrSuggestionAdapter.add(_addrssList.get(i));
				
			mAddrSuggestionAdapter.notifyDataSetChanged();
		}

		return createdAdapter;
	}

	
	/**
	 * The bounds check returns without selecting when the tapped position is beyond the list.
	 */
	private void onAddrSuggestionSelected(View _parentView, final ArrayList<SimpleAddress> _addrssList, int _position) {
		if (_position >= _addrssList.size()) {
			Log.w(LOG_TAG, "onAddrSuggestionSelected: _position out of bounds");
			return;
		}
		
		mSelectedAddress = _addrssList.get(_position);
		
		EditText editTextAddr = (EditText) _parentView.findViewById(R.id.addressEditText);
		// Hide soft keyboard
		Tools.HideSoftKeyboardForEdit(editTextAddr, mContext);
		
		// Show the unformatted address
		editTextAddr.setText(mSelectedAddress.getUnformattedAddress());
		
		// TODO: Unformatted is too big, display only the part of the address that doesn't match the daddress/address "starting with",
		// Delete the displayed string
		
		finishFragment(false);
		
	}

	
	/**
	 * Sets the hint from mHintEditResource and installs the watcher that drives the debounced
	 * search.
	 */
	private void setupTypingUI(View _parentView) {
		EditText editTextAddr = (EditText) _parentView.findViewById(R.id.addressEditText);
		editTextAddr.setHint(mHintEditResource);
		
		editTextAddr.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    	// Assume we still don't have a valid address
		    	setProgressVisibility(true);
		    	// Save the text to search
		    	mSearchTypedText = s.toString();
		    	
		    	// Start a search after a fixed interval
		    	mSearchTextCount++;
		    	// Example: typing "ma" and then "mai" within one second posts messages 1 and 2.
		    	// Message 1 arrives while the counter is 2 and is dropped, and message 2 resolves
		    	// "mai".
		    	SearchHandler.sendMessageDelayed(SearchHandler.obtainMessage(mSearchTextCount),
		    			ADDRESS_SEARCH_DELAY_BETWEEN_RESOLUTIONS_MS);
		    }
		    public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
		    }
		    public void  onTextChanged(CharSequence s, int start, int before, int count) {
		    	
    		}
		});  
	}

	/**
	 * Delivers the delayed search messages posted by the text watcher and acts only on the newest
	 * one.
	 */
	private Handler SearchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           // A mismatch means a newer edit is still pending, so this message is skipped.
           if (msg.what == mSearchTextCount) {
        	   // We can resolve this address
        	   displayAddressSuggestions(mFragmentView, mSearchTypedText);
        	   Log.d(LOG_TAG, "Resolving address: " + mSearchTypedText);
           }
        }
     };

     
	/**
	 * Reports RESULT_OK with the serialized address only when not cancelled and an address was
	 * selected. Otherwise it reports RESULT_CANCELED with nulls. The host activity must implement
	 * ICommonDialogFragmentActivity for the cast below.
	 */
	private void finishFragment(boolean _cancelled) {
		int retCode = Activity.RESULT_OK;
		String extraKey = null;
		String extraData = null;
		if ((!_cancelled) && (mSelectedAddress != null)) {
			extraKey = DialogFragmentActivity.DIALOG_RESULT_ADDRESS;
			extraData = mSelectedAddress.Serialize();
		} else {
			retCode = Activity.RESULT_CANCELED;
		}
		((ICommonDialogFragmentActivity) mActivity).finishDialog(retCode, extraKey, extraData);
	}
	
}
