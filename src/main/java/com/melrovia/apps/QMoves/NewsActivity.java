/*
 * Shows news for every configured transport as swipeable pages, with an ad banner and a refresh
 * action in the action bar. On create it shows the progress spinner, asks the shared news list to
 * reload all feeds with this activity as listener, and builds the pager from whatever the shared
 * list already holds. Each feed reply arrives through onNewsListReceived, which stores non-empty
 * lists in the shared list and counts down a reply counter; when the counter reaches zero the
 * pager is rebuilt and the spinner hidden. The flag set by showProgress gates both the refresh
 * menu item and reloadNews, so only one reload runs at a time.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melrovia.apps.QMoves.config.AppConfigReader;
import com.melrovia.apps.analytics.QMovesAnalytics;
import com.melrovia.apps.rss.INewsListener;
import com.melrovia.apps.rss.News;
import com.melrovia.apps.rss.NewsListSingleton;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.Log;

import java.lang.ref.WeakReference;
import java.util.List;

public class NewsActivity extends SherlockFragmentActivity  implements View.OnClickListener, INewsListener
{
    public static final String ANALYTICS_PAGE_NAME = "/news";
    private static final String LOG_TAG = "DashboardActivity";
    /**
     * Starts true so the refresh item stays out of the menu until the first load finishes;
     * showProgress is its only writer.
     */
    private boolean mRefreshInProgress = true;
    private final int MENU_REFRESH_ID = 6900001;
    private ViewPager mPager = null;
    private NewsFragmentPagerAdapter mPagerAdapter = null;
    /**
     * Replies still expected from the current reload: set to the configured number of transports
     * when a reload starts, then decremented once per reply.
     */
    private int mCountNewsReloaded = 0;
    /**
     * Application context, passed to the shared news list and the pager adapter instead of the
     * activity itself.
     */
    private Context mContext = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.QMovesTransparentActivity);
        // Window features must be requested before setContentView or Android throws; the
        // indeterminate progress feature is what showProgress toggles.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.news_layout);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.home_actionbar_bg));
        mContext = getApplicationContext();
        // Order matters: progress is shown before the load starts so the refresh item stays
        // hidden, and the pager is built after the load request from the lists already cached in
        // the shared singleton.
        showProgress(true);
        loadAllNews();
        setupNewsLayout();
        setupActionBar();
        setupUIFonts();

        // Create the adView
        AdView ad = (AdView)findViewById(R.id.adViewNews);
        AdRequest adRequest = new AdRequest.Builder().build();
        ad.loadAd(adRequest);
    }

    @Override
    public void onStart()
    {
        super.onStart(); // Call the superclass method first
        // Sends a screen hit on every start, including a return from another activity, not just on
        // creation.
        QMovesAnalytics.sendScreenHit(getApplication(), "News");
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        int refreshResource = R.drawable.actionbar_refresh_light;
        // While a load runs no item is added; showProgress invalidates the menu, so this runs
        // again and adds the item once loading ends.
        if (!mRefreshInProgress)
        {
            menu.add(0, MENU_REFRESH_ID, 0, "Refresh data").setIcon(refreshResource).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    private void setupUIFonts()
    {
        FontTypesTool.setRobotoFont(this, (ViewGroup) getWindow().getDecorView());
    }

    private void setupActionBar()
    {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(R.drawable.menu_news);
    }

    private void GoBack()
    {
         this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal = false;
        // The home (up) button closes the activity.
        if (item.getItemId() == android.R.id.home)
        {
            GoBack();
            retVal = true;
        }
        else if (item.getItemId() == MENU_REFRESH_ID)
        {
            reloadNews();
            retVal = true;
        }
        else
        {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    private void setupNewsLayout()
    {
        setupPageViewNews();
    }

    private void setupPageViewNews()
    {
        mPager = (ViewPager) findViewById(R.id.pager);
        FragmentManager fm = getSupportFragmentManager();
        // A new adapter, and so new fragments, is made on each call; this is how
        // onNewsListReceived refreshes the pages after a reload.
        mPagerAdapter = new NewsFragmentPagerAdapter(fm, new WeakReference<Context>(mContext));
        mPager.setAdapter(mPagerAdapter);

        // Every rebuild returns the user to the first page.
        setCurrentPage(0);
    }

    private void setCurrentPage(int _pageIndex)
    {
        if (mPager == null)
            mPager = (ViewPager) findViewById(R.id.pager);

        mPager.setCurrentItem(_pageIndex);
    }
    
    /**
     * Load all the News
     */
    private void loadAllNews()
    {
        NewsListSingleton newsSingleton = NewsListSingleton.getInstance();
        if (newsSingleton != null)
        {
            newsSingleton.reloadAllNews(mContext, this);
            // As in reloadNews: the layout is rebuilt once every transport has answered.
            mCountNewsReloaded = Integer.parseInt(AppConfigReader.GetConfigValue(this, AppConfigReader.KEY_GENERAL_NUMBER_OF_TRANSPORTS));
        }
    }

    private void reloadNews()
    {
        // Ignored while a load is in progress, so pressing refresh twice does not restart the
        // counter mid-reload.
        if (!mRefreshInProgress)
        {
            showProgress(true);
            NewsListSingleton newsSingleton = NewsListSingleton.getInstance();
            if (newsSingleton != null)
            {
                newsSingleton.reloadAllNews(mContext, this);
                mCountNewsReloaded = Integer.parseInt(AppConfigReader.GetConfigValue(this, AppConfigReader.KEY_GENERAL_NUMBER_OF_TRANSPORTS));
            }
        }
    }

    @Override
    public void onNewsListReceived(List<News> _list)
    {
        synchronized (this)
        {
            try
            {
                // Counted before the list check, so a null or empty reply still counts as an
                // answer.
                mCountNewsReloaded--;
                if (_list != null && !_list.isEmpty())
                {
                    Log.d(LOG_TAG, "News reloaded!!");
                    // The list is filed under the transport of its first item, so every item in
                    // one reply is taken to share that transport.
                    int tranportId = _list.get(0).transportId;
                    NewsListSingleton.getInstance().setNewsList(_list, tranportId);
                }
                // Both the first load and a refresh set the counter, so the last reply of either
                // takes it to 0 and triggers the rebuild.
                if (mCountNewsReloaded <= 0)
                {
                    setupNewsLayout();
                    showProgress(false);
                }
            }
            catch(Exception _e)
            {
                _e.printStackTrace();
                Log.e(LOG_TAG, "onNewsListReceived: Exception probably due to that the activity has been disposed");
            }
        }
    }

    @Override
    public void onClick(View v) 
    {
    }

    private void showProgress(boolean _visible)
    {
        // Keeps the flag, the action bar spinner and the menu in step: invalidating the menu
        // re-runs onCreateOptionsMenu, which adds or leaves out the refresh item.
        mRefreshInProgress = _visible;
        setSupportProgressBarIndeterminateVisibility(_visible);
        supportInvalidateOptionsMenu();
    }
}
