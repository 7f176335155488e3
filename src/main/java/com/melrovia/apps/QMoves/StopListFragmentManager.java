/*
 * Supplies a two-page pager for one line's stops: page 0 is the stop list and page 1 the stop map
 * drawn in line mode. Each page receives the current stop list and line and a bundle argument
 * naming the transport type. setData only changes the data handed to pages created later by
 * getItem.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.ArrayList;
import java.util.Locale;

public class StopListFragmentManager extends FragmentPagerAdapter {

	private Context mContext;
	private StopListListFragment mListFragment;
	private StopListMapFragment mMapFragment;
	private TransportMngFactory.TransportType mTransportType;
	private ArrayList<IStop> mStopList;
	private ILine mLine;
	
	public static final int PAGE_STOPS_LIST = 0;
	public static final int PAGE_STOPS_MAP = 1;

	public StopListFragmentManager(FragmentManager fm, ArrayList<IStop> _stops,
			ILine _line, Context _context) {
		super(fm);
		mTransportType = _line.getTransportType();
		mContext = _context;
		mStopList = _stops;
		mLine = _line;
	}

	@Override
	public Fragment getItem(int position) {
		
		Fragment fragment;
		
		// Any position other than 0 yields the map page, so getCount must stay at 2 to keep the
		// pager within the pages built here.
		if (position == PAGE_STOPS_LIST) {
			mListFragment = new StopListListFragment();
			mListFragment.setStopsData(mStopList, mLine);
			fragment = mListFragment;
		} else {
			mMapFragment = new StopListMapFragment();
			mMapFragment.setStopsData(mStopList, mLine);
			mMapFragment.setDisplayMode(StopListMapFragment.eMapDisplayMode.DISPLAY_LINE);
			fragment = mMapFragment;
		}

		// The transport type goes in as its enum name under this key so the created fragment can
		// read it back from its arguments.
		Bundle args = new Bundle();
		args.putString("com.melrovia.apps.QMoves.LineListFragment.transportType",
				mTransportType.toString());

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are upper-cased with the device's default locale; a position outside the two
		// pages returns null.
		Locale l = Locale.getDefault();
		switch (position) {
		case PAGE_STOPS_LIST:
			return mContext.getString(R.string.stoplist_tablist_label)
					.toUpperCase(l);
		case PAGE_STOPS_MAP:
			return mContext.getString(R.string.stoplist_tabmap_label)
					.toUpperCase(l);
		}
		return null;
	}
	
	/**
	 * Fragments already created keep the data they were given; only fragments built by later
	 * getItem calls see the new stops and line.
	 */
	public void setData(ArrayList<IStop> _stops, ILine _line) {
		mStopList = _stops;
		mLine = _line;
	}

}
