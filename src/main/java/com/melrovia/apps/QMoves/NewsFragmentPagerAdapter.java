/*
 * Supplies the news pager with one NewsFragment per transport and a title for each page. The
 * constructor reads the page count from configuration and the transport types from
 * TransportMngFactory, then maps each type from 0 to 3 to its name string; any other type gets an
 * empty name. Each title adds the number of cached news items for that transport, read from the
 * shared news singleton at the time the title is asked for.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.melrovia.apps.QMoves.config.AppConfigReader;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.rss.NewsListSingleton;
import com.melrovia.apps.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NewsFragmentPagerAdapter extends FragmentPagerAdapter 
{
    public static final String KEY_PAGETYPE_PAGEID = "NewsFragmentPagerAdapter.pageId";
    private static String LOG_TAG = "";
    /**
     * Comes from configuration, not from the size of mTransportTypes; getCount returns it as it
     * is.
     */
    private int mPageCount = 0;
    private ArrayList<String> mPageTags = new ArrayList<String>();
    /**
     * Weak so the adapter does not keep the context alive; if it has been collected, init leaves
     * the count at 0 and the pager empty.
     */
    private WeakReference<Context> mwContext = null;
    private ArrayList<Integer> mTransportTypes = null;

    public NewsFragmentPagerAdapter(FragmentManager fm, WeakReference<Context> _wcontext)
    {
        super(fm);
        LOG_TAG = this.getClass().getName();
        mwContext = _wcontext;
        init();
    }

    private void init()
    {
        if (mwContext != null)
        {
            Context context = mwContext.get();
            if (context == null)
                Log.w(LOG_TAG, "init: Cant get context!!");
            else
            {
                String numTabs = AppConfigReader.GetConfigValue(context, AppConfigReader.KEY_GENERAL_NUMBER_OF_TRANSPORTS);
                mPageCount = Integer.parseInt(numTabs);
                mTransportTypes = TransportMngFactory.getListOfAvailableTransportTypes(context);
                // With a count of 0 or less no titles are built, although the transport types have
                // been read.
                if (mPageCount <= 0)
                    Log.w(LOG_TAG, "Number of pages is zero!!");
                else
                {
                    for(int i = 0; i < mTransportTypes.size(); i++)
                    {
                        String transportName = "";
                        int value = mTransportTypes.get(i).intValue();
                        // Types outside 0 to 3 keep the empty name, but an entry is still added so
                        // titles stay aligned with mTransportTypes by index.
                        if (value == 0)
                            transportName = context.getResources().getString(R.string.transport_name_0);			
                        else if (value == 1)
                            transportName = context.getResources().getString(R.string.transport_name_1);	
                        else if (value == 2)
                            transportName = context.getResources().getString(R.string.transport_name_2);
                        else if (value == 3)
                            transportName = context.getResources().getString(R.string.transport_name_3);

                        mPageTags.add(transportName);
                    }
                }
            }
        }
    }

    @Override
    public Fragment getItem(int arg0)
    {
        NewsFragment fragment = new NewsFragment();
        Bundle data = new Bundle();
        // With no type for this position the bundle stays empty, and the fragment then reads
        // transport 0.
        if (mTransportTypes != null && mTransportTypes.size() > arg0)
            data.putInt(KEY_PAGETYPE_PAGEID, mTransportTypes.get(arg0).intValue());
        
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public int getCount() 
    {
        return mPageCount;
    }
    
    @Override
    public CharSequence getPageTitle(int position)
    {
        String pageTitle = mPageTags.get(position);
        int number = NewsListSingleton.getInstance().getNewsListSize(mTransportTypes.get(position).intValue());
        // With 12 cached items a page's name gets " (12)" appended; with 0 items the bare name is
        // shown.
        if (number > 0)
            pageTitle += " (" + Integer.toString(number) + ")";
        return pageTitle;
    }
    
    @Override
    public int getItemPosition(Object object) 
    {
        // POSITION_NONE makes the pages be recreated when notifyDataSetChanged() is called
        return PagerAdapter.POSITION_NONE;
    }
}
