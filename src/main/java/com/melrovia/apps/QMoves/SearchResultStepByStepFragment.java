/*
 * Shows a calculated route as a list of steps. The caller first passes in the route with
 * setSearchResultData and the two endpoints with setSearchData. onCreateView then turns the route
 * and the two formatted addresses into steps through StepByStepRoute, binds them to the list and
 * keeps them in mStepList. getPrintableRouteText reuses that same step list to build a shareable
 * text, so it only has content once the view has been created.
 */
package com.melrovia.apps.QMoves;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.melrovia.apps.QMoves.config.AppConfigReader;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.maps.SimpleAddress;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchResultStepByStepFragment extends Fragment 
{
	private static String LOG_TAG = "";
	private ArrayList<IStop> mStopsList = null;
	private HashMap<Integer,String> mStopsLineDataMap = null;
	private MultiTransportRouteCalculator.MultiTransSearchCombination mSearchResult;
	private GeoPoint mStartPoint;
	private GeoPoint mDestinationPoint;
	private Boolean mLoadingData=false;
	private ArrayAdapter mStopsAdapter;
	private Context mContext = null;
	private View mRootView = null;	
	/**
	 * These default to empty strings, so the step list and the shared text still build if
	 * setSearchData was never called.
	 */
	private String mStartPointAddress = "";
	private String mDestinationPointAddress = "";
	/**
	 * Filled by setupStepByStepLayout. It stays null until the view is created, which
	 * getPrintableRouteText checks for.
	 */
	private ArrayList<StepByStepRoute.RouteStep> mStepList = null;	
	private int mActionBarSizePixels=0;
	
	public static final int TYPE_ONE_LINE_LIST = 1;
	public static final int TYPE_ALL_STOPS = 2;
		
	public SearchResultStepByStepFragment() {
		super();
		LOG_TAG = this.getClass().getName();
		Log.d(LOG_TAG,"Constructor");

	}
	
	public void setSearchResultData(MultiTransportRouteCalculator.MultiTransSearchCombination _searchResult)
	{
		mSearchResult = _searchResult;
	}

	
	public void setSearchData(SimpleAddress _startPointAddress, SimpleAddress _destinationPointAddress,GeoPoint _startPoint, GeoPoint _destinationPoint)
	{
		mStartPoint = _startPoint;
		mDestinationPoint = _destinationPoint;
		// Only the formatted text of each address is kept, so both addresses must be non-null
		// here.
		mStartPointAddress = _startPointAddress.getFormattedAddress();
		mDestinationPointAddress = _destinationPointAddress.getFormattedAddress();
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		Log.d(LOG_TAG,"Creating view");
		mContext = this.getActivity().getApplicationContext();
		mActionBarSizePixels = Tools.getActionBarSize(getActivity());
		
		mRootView = inflater.inflate(R.layout.searchresult_stepbystep_fragment, container, false);

		//Set up the information from the previous calculation		
		setupStepByStepLayout(mRootView,this.mSearchResult);
		
		setupUIFonts(mContext,mRootView);
		
		return mRootView;
	}

	private void adjustListViewToActionBar(ListView _listview)
	{

	    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _listview.getLayoutParams();                      
	    // The top margin is twice the action bar height; for example, a 48 px bar gives a 96 px
	    // margin, which keeps the first steps below the bar.
	    int actionbarsize = mActionBarSizePixels*2;
	    
	    mlp.setMargins(0,actionbarsize,0,0);
	}

	
	/// Apply the Roboto font to the given view
	private void setupUIFonts(Context _context, View _view)
	{		
		FontTypesTool.setRobotoFont(_context,  _view);
	}

	private boolean setupStepByStepLayout(View _rootView, MultiTransportRouteCalculator.MultiTransSearchCombination _combination)
	{
		Log.d(LOG_TAG,"setupStepByStepLayout: Calculating step by step");
		StepByStepRoute stepRouteConverter = new StepByStepRoute(_combination, this.mStartPointAddress, this.mDestinationPointAddress);
		mStepList = stepRouteConverter.getStepList();
		// An empty step list returns false before any adapter is set, so the list view stays
		// empty; onCreateView ignores this result.
		if (mStepList.isEmpty())
		{
			Log.e(LOG_TAG, "ShowRouteStepByStep: No steps for the route!!");
			return false;
		}
		
		RouteStepByStepAdapter stepsAdapter = new RouteStepByStepAdapter(mContext,R.layout.searchresult_stepbystep_items,mStepList);


		ListView lvRouteSteps = (ListView) _rootView.findViewById(R.id.ListViewSearchSteps);		
		lvRouteSteps.setAdapter(stepsAdapter);
		adjustListViewToActionBar(lvRouteSteps);
		
		Log.d(LOG_TAG,"setupStepByStepLayout: Done");

		return true;
	}
	
	
	/**
	 * Builds a shareable text describing the calculated route.
	 */
	public String getPrintableRouteText()
	{
		// Before onCreateView has run there are no steps, so the shared text is empty rather than
		// an introduction with no route.
		if (mStepList == null)
		{
			return "";
		}
		
		String message = getString(R.string.route_share_introduction);
		message += "\n"+getString(R.string.route_share_from_text);
		message += "\n"+this.mStartPointAddress;
		message += "\n"+getString(R.string.route_share_to_text);
		message += "\n"+this.mDestinationPointAddress;
		message += "\n\n";

				
		//Show stop to stop data until reaching the destination stop		
		for (int i=0;i<mStepList.size();i++)
		{
			// Steps are numbered from zero, so three steps give lines starting "0. ", "1. " and
			// "2. ".
			message += "\n"+Integer.toString(i)+". "+StepByStepRoute.getStepDescription(mContext,mStepList,i);
		}
		message += "\n\n";		
		
		message += "\n"+getString(R.string.route_share_ending_marketing);
		// The store link is appended directly after the marketing line, with no separator between
		// them.
		message += AppConfigReader.GetConfigValue(this.mContext, AppConfigReader.KEY_APP_GOOGLE_PLAY_URL);
		message += "\n\n\n"+getString(R.string.route_share_ending_regards);

		return message;
		
	}
}
