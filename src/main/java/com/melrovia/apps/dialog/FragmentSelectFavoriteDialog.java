/*
 * Shows the stored favorites in a list and returns the address of the tapped favorite to the
 * hosting activity. onCreateView sets the header, then displayFavoritesList loads favorites
 * through FavoritesStops and binds an adapter. An empty list returns early and leaves the list
 * unbound. A tap records the favorite and finishes at once. finishFragment sends the serialized
 * address only when the favorite has one, and otherwise reports a cancel. The host must implement
 * ICommonDialogFragmentActivity.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrovia.apps.QMoves.Favorite;
import com.melrovia.apps.QMoves.FavoritesSelectionAdapter;
import com.melrovia.apps.QMoves.FavoritesStops;
import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.maps.SimpleAddress;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.Tools;

import java.util.ArrayList;

public class FragmentSelectFavoriteDialog extends Fragment {
	
	/**
	 * This field is static and shared by all instances. onCreateView replaces it with the runtime
	 * class name.
	 */
	private static String LOG_TAG = "";
	
	private Context mContext = null;
	private FragmentActivity mActivity = null;
	private View mFragmentView = null;
	/**
	 * Set by onFavoriteSelected and read by finishFragment. It stays null when a tap falls outside
	 * the list.
	 */
	private Favorite mFavoriteSelected = null;
	private String mCallerContext = "";

	private FavoritesStops mFavoritesStopsManager;
	private ArrayList<Favorite> mListOfFavorites;
	private FavoritesSelectionAdapter mFavoritesListadapter;
	
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		LOG_TAG = getClass().getName();
		mFragmentView = inflater.inflate(R.layout.dialog_select_favorite,
				container, false);

		mContext = getActivity().getApplicationContext();
		mActivity = getActivity();
		
		setupUIFonts(mContext, mFragmentView);
		
		setupLayout(mFragmentView);
		
		displayFavoritesList(mFragmentView);

		return mFragmentView;
	}

	private void setupUIFonts(Context _context, View _view) {
		FontTypesTool.setRobotoFont(_context, _view);
	}


	private void setupLayout(View _v) {
		
		ImageView headerIcon = (ImageView) _v.findViewById(R.id.IDialogHeaderIcon);
		
		headerIcon.setImageResource(R.drawable.favorites_light);
		
		TextView headerText = (TextView) _v.findViewById(R.id.DialogHeaderText);
		headerText.setText(mContext.getString(R.string.dialog_select_favorite));
	}

	
	/**
	 * Loads favorites only while both the list and the adapter are unset. Then it binds the
	 * adapter and a click listener on every call.
	 */
	private void displayFavoritesList(final View _parentView) {
		ListView favlistView = (ListView) _parentView.findViewById(R.id.selectionList);
		
		// Populate the values if we never got a favorites list
		if (mFavoritesListadapter == null) {
			// Populate from the stored favorites
			if (mListOfFavorites == null) {
				// The manager is created here and kept in a field alongside the list it produced.
				mFavoritesStopsManager = new FavoritesStops(mContext);
				
				mFavoritesStopsManager.LoadListOfFavoritesStops(false);
				mListOfFavorites = mFavoritesStopsManager.GetListOfFavorites();
			}
			
			// With no favorites, the method returns before the adapter and click listener are set.
			// A later call skips loading because the list is already set, and checks emptiness
			// again.
			if (mListOfFavorites.isEmpty()) {
				return;
			}
			
			// This is executed only the first time.

			// Create the placeholder adapter
			mFavoritesListadapter = new FavoritesSelectionAdapter(mContext, com.melrovia.apps.QMoves.R.layout.favorites_selection_items, mListOfFavorites);
	
		} 
		
		// The adapter and listener are set on every call, whether the adapter was just created or
		// reused.
		favlistView.setAdapter(mFavoritesListadapter);
		favlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onFavoriteSelected(_parentView, mListOfFavorites, position);
				// finishFragment runs after every tap. If the tap was out of bounds, or the
				// favorite has no address, it reports a cancel.
				finishFragment(false);
			}
		});
	}


	private void onFavoriteSelected(View _parentView, ArrayList<Favorite> _list, int _position) {
		if (_position >= _list.size()) {
			Log.w(LOG_TAG, "onFavoriteSelected: _position out of bounds");
			return;
		}
		
		mFavoriteSelected = _list.get(_position);
		
		SimpleAddress favAddress = mFavoriteSelected.address;
		if (favAddress == null) {
			Log.e(LOG_TAG, "onFavoriteSelected: Favorite doesn't have an associated address!");
			// A toast tells the user why nothing is returned. The following finishFragment then
			// reports RESULT_CANCELED.
			Tools.ShowToast(getString(R.string.favorite_no_address), mContext);
		} 
	}
	

	private void finishFragment(boolean _cancelled) {
		int retCode = Activity.RESULT_OK;
		String addressKey = null;
		String addressData = null;
		// All three conditions are needed: not cancelled, a favorite chosen, and that favorite
		// holding an address.
		if ((!_cancelled) && (mFavoriteSelected != null) && (mFavoriteSelected.address != null)) {
			addressKey = DialogFragmentActivity.DIALOG_RESULT_ADDRESS;
			addressData = mFavoriteSelected.address.Serialize();
		} else {
			retCode = Activity.RESULT_CANCELED;
		}
		((ICommonDialogFragmentActivity) mActivity).finishDialog(retCode, addressKey, addressData);
	}
	
}
