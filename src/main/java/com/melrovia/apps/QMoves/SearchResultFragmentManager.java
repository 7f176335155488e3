/*
 * Supplies the two pages of the search result pager. Position 0 gets a step-by-step fragment and
 * any other position gets a map fragment. Both receive the same route combination, addresses and
 * points stored at construction. Page titles come from string resources upper-cased in the default
 * locale.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.google.android.maps.GeoPoint;
import com.melrovia.apps.maps.SimpleAddress;

import java.util.Locale;

public class SearchResultFragmentManager extends FragmentPagerAdapter
{
	/**
	 * These indices are shared with the activity, which uses the list index to find the page for
	 * sharing and to pick the tab icons.
	 */
	public static final int PAGE_SEARCHRESULT_LIST = 0;
	public static final int PAGE_SEARCHRESULT_MAP = 1;

	private MultiTransportRouteCalculator.MultiTransSearchCombination mRouteResult; 
	private Context mContext;
	private SimpleAddress mStartPointAddress;
	private SimpleAddress mDestinationPointAddress;
	private GeoPoint mStartPoint;
	private GeoPoint mDestinationPoint;

	public SearchResultFragmentManager(FragmentManager fm, Context _context,
			MultiTransportRouteCalculator.MultiTransSearchCombination _routeResult, SimpleAddress _startPointAddress,
			SimpleAddress _destinationPointAddress, 
			GeoPoint _startPoint,
			GeoPoint _destinationPoint)
	{
		super(fm);
		mContext = _context;
		mRouteResult = _routeResult;
		mStartPointAddress = _startPointAddress;
		mDestinationPointAddress = _destinationPointAddress;
		mStartPoint = _startPoint;
		mDestinationPoint = _destinationPoint;
	}

	@Override
	public Fragment getItem(int position)
	{
		// A new fragment is built on each call. FragmentPagerAdapter calls this only when no
		// fragment tagged for the position exists in the fragment manager.
		Fragment retObj = null;
		
		if (position == PAGE_SEARCHRESULT_LIST)
		{
			SearchResultStepByStepFragment fragment = new SearchResultStepByStepFragment();
			fragment.setSearchResultData(mRouteResult);
			fragment.setSearchData(mStartPointAddress,
					mDestinationPointAddress,
					mStartPoint,
					mDestinationPoint);
			retObj = fragment;
		}
		else //getCount is sized as two
		{
			SearchResultMapFragment fragment = new SearchResultMapFragment();
			fragment.setSearchResultData(mRouteResult);
			fragment.setSearchData(mStartPointAddress,
					mDestinationPointAddress,
					mStartPoint,
					mDestinationPoint);
			retObj = fragment;
		}
		
		return retObj;
	}

	@Override
	public int getCount()
	{
		// This fixed count drives how many tabs the activity creates, one per page.
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		// Positions other than list and map match no case and return null.
		String retObj = null;
		Locale l = Locale.getDefault();
		switch (position)
		{
		case PAGE_SEARCHRESULT_LIST:
			retObj = mContext.getString(R.string.searchresult_tabstep_label)
					.toUpperCase(l);
			break;
		case PAGE_SEARCHRESULT_MAP:
			retObj = mContext.getString(R.string.searchresult_tabmap_label)
					.toUpperCase(l);
			break;
		}
		return retObj;
	}
}
