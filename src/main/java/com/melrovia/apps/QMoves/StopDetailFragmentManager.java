/*
 * Pager adapter that builds the two pages for one stop: a transfers list and a single-stop map.
 * The stop and line come from the constructor or from setData and are read only when
 * FragmentPagerAdapter calls getItem to create a page. Each page gets the line's transport type as
 * a string argument. Only the list page gets the load listener, so it alone reports when loading
 * ends.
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

/**
 * Two fixed pages. Their positions must match the casts in StopDetailActivity, which finds
 * them by PAGE_STOPDETAILS_LIST and PAGE_STOPDETAILS_MAP.
 */
public class StopDetailFragmentManager extends FragmentPagerAdapter
{
	
	/**
	 * Also used as tab indices, because the activity adds tabs in page order.
	 */
	public final static int PAGE_STOPDETAILS_LIST = 0;
	public final static int PAGE_STOPDETAILS_MAP = 1;
	
	/** Members */
	private IStop mStop = null;
	private ILine mLine = null;

	private Context mContext = null;
	private TransportMngFactory.TransportType mTransportType = null;
	private IFragmentDataLoadListener mDataLoadListener = null;
	
	
	public StopDetailFragmentManager(FragmentManager fm, IStop _stop, ILine _line, Context _context, IFragmentDataLoadListener _listener)
	{
        super(fm);
        // The transport type is taken from the line, so _line must not be null.
        mTransportType = _line.getTransportType();
        mContext = _context;
		mStop = _stop;
		mLine = _line;
		mDataLoadListener = _listener;
    }
	
    @Override
    public Fragment getItem(int position) 
    {
    	// Any position other than PAGE_STOPDETAILS_LIST yields the map page.
    	Fragment fragment = null;
        // getItem is called to instantiate the fragment for the given page:
        // the transfers list or the stop map.
        if (position == PAGE_STOPDETAILS_LIST)
        {
        	StopDetailFragmentTransferList mListFragment = new StopDetailFragmentTransferList();
        	mListFragment.setStopsData(mStop, mLine);
        	mListFragment.setDataLoadEventsListener(mDataLoadListener);
        	fragment = mListFragment;
        }
        else 
        {
        	StopListMapFragment mMapFragment = new StopListMapFragment();
        	ArrayList<IStop> stops = new ArrayList<IStop>();
        	stops.add(mStop);
        	mMapFragment.setStopsData(stops, mLine);
        	// The map page shows just this stop.
        	mMapFragment.setDisplayMode(StopListMapFragment.eMapDisplayMode.DISPLAY_STOP);
        	fragment = mMapFragment;
        }
        
        Bundle args = new Bundle();
        // The value is the enum's toString, e.g. "BUS" for a constant named BUS.
        args.putString("com.melrovia.apps.QMoves.LineListFragment.transportType", mTransportType.toString());        
        fragment.setArguments(args);
        
        return fragment;
    }

    /**
     * getItem and getPageTitle handle exactly these two positions.
     */
    @Override
    public int getCount() 
    {
        // Show 2 total pages.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) 
    {
        // Titles are upper-cased in the default locale, and an unknown position gives an empty
        // title.
        Locale l = Locale.getDefault();
        String s = "";
        switch (position) {
            case PAGE_STOPDETAILS_LIST:
            	s = mContext.getString(R.string.stopdetail_tabgeneral_label).toUpperCase(l);
                break;
            case PAGE_STOPDETAILS_MAP:
            	s = mContext.getString(R.string.stopdetail_tabmap_label).toUpperCase(l);
                break;
        }
        
        return s;
    }

	/**
	 * FragmentPagerAdapter calls getItem only for pages it cannot find in the FragmentManager, so
	 * this changes only pages created afterwards.
	 */
	public void setData(IStop _stop, ILine _line) 
	{
		this.mStop = _stop;
		this.mLine = _line;
	}


}
