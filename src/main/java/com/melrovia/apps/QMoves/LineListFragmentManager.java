/*
 * Pager adapter that creates one LineListFragment per tab for a single transport type. Page 0 is
 * the day list and page 1, present only when night lines exist, is the night list. getItem passes
 * the day flag and the transport type name as fragment arguments, and the titles are tab labels
 * upper-cased in the default locale.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.Locale;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class LineListFragmentManager extends FragmentPagerAdapter {

	private boolean mHasNightLines = false;
	private Context mContext;
	private TransportMngFactory.TransportType mTransportType;
	public static final int PAGE_LINES_DAYTIME = 0;
	public static final int PAGE_LINES_NIGHTIME = 1;
	
	public LineListFragmentManager(FragmentManager fm, TransportMngFactory.TransportType _transportType, Context _context, boolean _hasNightLines) {
		super(fm);
		mTransportType=_transportType;
		mContext=_context;
		mHasNightLines=_hasNightLines;
	}

	@Override
	public Fragment getItem(int position) {
		// getItem is called to instantiate the fragment for the given page.
		Fragment fragment = new LineListFragment();
		Bundle args = new Bundle();
		// Any position other than 0 produces a night page.
		args.putBoolean(LineListFragment.KEY_TIMETABLE_DAYTIME, position==PAGE_LINES_DAYTIME ? true : false);
		args.putString(LineListFragment.KEY_TIMETABLE_TRANSPORTTYPE, mTransportType.toString());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		
		// Without night lines only the day page exists, so position 1 is never requested.
		return (mHasNightLines ? 2 : 1);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		
		Locale l = Locale.getDefault();
		
		switch (position) {
		case PAGE_LINES_DAYTIME:
			return mContext.getString(R.string.day_tab_label).toUpperCase(l);
		case PAGE_LINES_NIGHTIME:
			return mContext.getString(R.string.night_tab_label).toUpperCase(l);
		}
		// Only positions 0 and 1 have titles, and others yield null.
		return null;
	}
}
