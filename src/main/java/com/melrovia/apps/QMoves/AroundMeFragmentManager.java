/*
 * Supplies the two pages of a swipeable "around me" view, a stop list and a map, both fed from the
 * same stop list given to the constructor. getItem builds a fresh page fragment and hands it that
 * list, and the map page also gets the current location and the radius constant from
 * StartActivity. getPageTitle returns the localized tab titles in upper case.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Locale;

public class AroundMeFragmentManager extends FragmentPagerAdapter {
	/**
	 * Page indexes shared by getItem and getPageTitle, and getCount reports only these two
	 * positions.
	 */
	public final static int PAGE_AROUNDME_LIST 	= 0;
	public final static int PAGE_AROUNDME_MAP 	= 1;
	
	private Context mContext = null;
	private LatLng mCurrentLocation = null;
	/**
	 * The constructor stores this reference without copying it, and it is passed on to both pages.
	 */
	private ArrayList<StopLineMonitor> mStopList = null;
	
	public AroundMeFragmentManager(FragmentManager fm, ArrayList<StopLineMonitor> _stopsAroundList, LatLng _currentLocation, Context _context){
		super(fm);
		mContext = _context;
		mStopList = _stopsAroundList;
		mCurrentLocation = _currentLocation;
	}
    
	@Override
	public Fragment getItem(int position) {

		Fragment fragment 	= null;
		if (position == PAGE_AROUNDME_LIST){
			AroundMeFragmentList fragmentList = new AroundMeFragmentList();
			// Pass the stops data to the fragment so contents can be refreshed
			fragmentList.setStopsData(mStopList);
			fragment = fragmentList;
		}else if (position == PAGE_AROUNDME_MAP) {
			AroundMeFragmentMap fragmentMap = new AroundMeFragmentMap();
			// Pass the stops data to the fragment so contents can be refreshed
			fragmentMap.setStopsData(mStopList, StartActivity.DISTANCE_AROUND_POINT_METERS);
			fragmentMap.setCurrentLocation(mCurrentLocation);
			fragment = fragmentMap;
		}
		// Any position other than 0 or 1 yields null.
		return fragment;
	}

	@Override
	public int getCount() {
		// List page and map page
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Locale l = Locale.getDefault();
		String retValue = null;
		switch (position) {
		case PAGE_AROUNDME_LIST:
			// Upper-casing uses the default locale, so a title string "List" becomes "LIST".
			retValue = mContext.getString(R.string.aroundme_tab_list).toUpperCase(l);
			break;
		case PAGE_AROUNDME_MAP:
			retValue = mContext.getString(R.string.aroundme_tab_maps).toUpperCase(l);
			break;
		}
		return retValue;
	}
}
