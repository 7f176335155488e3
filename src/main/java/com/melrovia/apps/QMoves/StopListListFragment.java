/*
 * Shows the stops of one line as a list inside a pager page and opens a stop detail screen when a
 * row is tapped. setStopsData must be called before the view is created, because onCreateView
 * reads the line to build a map from subway line codes to short names and then builds a
 * StopListAdapter from the stops, line number, direction and that map. The list is pushed down by
 * two action bar heights. reloadData rebuilds the adapter on the view already created.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.dialog.ProgressDialog;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class StopListListFragment extends Fragment {

	private ArrayList<IStop> mStopsList = null;
	private HashMap<Integer, String> mStopsLineDataMap = null;
	private ProgressDialog mProgressDialog = null;
	private Boolean mLoadingData = false;
	private ArrayList<IStop> mStopList = null;
	private Context mContext = null;
	private View mRootView = null;
	private int mActionBarSizePixels = 0;
	private ILine mDisplayedLine;
	private static String LOG_TAG = "";
	private ArrayAdapter mStopsAdapter;
	private HashMap<String, String> mlinesCodeMap;
	public static final int TYPE_ONE_LINE_LIST = 1;
	public static final int TYPE_ALL_STOPS = 2;

	public StopListListFragment() {
		LOG_TAG = getClass().getName();
		Log.d(LOG_TAG,"Constructor");
	}

	public void setStopsData(ArrayList<IStop> _stops, ILine _line) {

		mStopList = _stops;
		mDisplayedLine = _line;
	}

	/**
	 * Relies on mRootView, so it is meant for use only after onCreateView has run.
	 */
	public void reloadData() {
		setupStopListLayout(mRootView);
	}
	
	private void adjustListViewToActionBar(ListView _listview) {
		
    	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _listview.getLayoutParams();
    	// leave room for two action bars above the list
    	int actionbarsize = mActionBarSizePixels * 2;
    	mlp.setMargins(0, actionbarsize, 0, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity().getApplicationContext();
		mActionBarSizePixels = Tools.getActionBarSize(this.getActivity());
		mRootView = inflater.inflate(R.layout.stoplist_list_fragment,
				container, false);

		// Must run before setupStopListLayout, because the adapter is handed mlinesCodeMap when it
		// is created.
		getTransfersLinesCodes();
		setupStopListLayout(mRootView);
		setupUIFonts(mContext , mRootView);
		return mRootView;
	}

	private void getTransfersLinesCodes() {
		// Only subway lines get a code map; for other transport types mlinesCodeMap stays null and
		// rows show the raw transfer codes.
		if (mDisplayedLine.getTransportType() == TransportMngFactory.TransportType.SUBWAY) {
			ITransportMng mng = TransportMngFactory.getTransportMng(mDisplayedLine.getTransportType(), mContext);
			if (mng != null) {
				boolean forceLoadAllline = false;
				ArrayList<ILine> lines = mng.GetAllLineListOptimized(forceLoadAllline, mng.getLinesFileResId(false));
				if (lines != null && !lines.isEmpty()) {
					mlinesCodeMap = new HashMap<String, String>();
					for (ILine line : lines) {
						// Keyed by line number, so if two lines share a number the later one's
						// short name is kept.
						mlinesCodeMap.put(line.getNumber(), line.getShortName());
					}
					
				}
			}
		}
	}
	
	private void setupUIFonts(Context _context, View _view) {

		FontTypesTool.setRobotoFont(_context, _view);
	}

	private void setupStopListLayout(View _view) {
		
		// With no stops the list view is left without an adapter and only a warning is logged.
		if (mStopList != null && !mStopList.isEmpty()) {

			ListView lvStops ;

			lvStops = (ListView) _view.findViewById(R.id.ListViewStopList);

			// A new adapter is built on each call, so reloadData picks up the current stop list
			// and line.
			mStopsAdapter = new StopListAdapter(mContext,
					R.layout.stoplist_items, mStopList, mDisplayedLine.getNumberAsInt(),
					mDisplayedLine.isTowards(), mlinesCodeMap);

			adjustListViewToActionBar(lvStops);
			lvStops.setAdapter(mStopsAdapter);

			// Listen for ListView Item Click
			lvStops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					LaunchStopDetailActivity(position);
				}

			});

			Log.d(LOG_TAG, "setupStopListLayout: stoplist displayed");

		} else {
			Log.w(LOG_TAG, "setupStopListLayout: no stops provided");
		}
	}

	/**
	 * Passes the tapped stop's code with the line number, direction and transport type name so the
	 * detail screen can show the stop for this line.
	 */
	private void LaunchStopDetailActivity(int position) {

		Intent intent = new Intent(mContext, StopDetailActivity.class);
		intent.putExtra("com.melrovia.apps.QMoves.StopNumber", this.mStopList.get(position).getCode());
		intent.putExtra("com.melrovia.apps.QMoves.linenumber", mDisplayedLine.getNumberAsInt());
		intent.putExtra("com.melrovia.apps.QMoves.towards", mDisplayedLine.isTowards());
		intent.putExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype", mDisplayedLine.getTransportType().toString());
		
		startActivity(intent);
	}
}
