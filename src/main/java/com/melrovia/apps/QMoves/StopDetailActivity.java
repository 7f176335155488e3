/*
 * Shows one stop of one transit line, with a transfers list page and a map page. onCreate reads
 * the line number, direction, stop code and transport type from the launch intent, loads that line
 * through the transport manager, and picks the stop by its code. That step must run before
 * setupActionBar and setupTabPages, because both read mStop and mDisplayedLine. mRefreshInProgress
 * is set by showProgress and cleared through the IFragmentDataLoadListener callback
 * onDataLoadFinished, and it decides whether the refresh item is in the menu. The favorite menu
 * item toggles the stop in FavoritesStops.
 */
package com.melrovia.apps.QMoves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.analytics.QMovesAnalytics;
import com.melrovia.apps.dialog.DialogFragmentActivity;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.GenericDataShare;
import com.melrovia.apps.utils.Log;

import java.util.ArrayList;

public class StopDetailActivity extends SherlockFragmentActivity implements ActionBar.TabListener, IFragmentDataLoadListener
{
	
	/**
	 * Request code for the alias-name dialog, matched again in onActivityResult.
	 */
	private static final int DIALOG_ACTIVITY_SELECT_ALIAS_NAME = 1000;
	/** Local variables */ 
    private static String LOG_TAG = "";
    
    /** application own classes */
	private FavoritesStops mFavorites = null;
	/**
	 * Stop of mDisplayedLine whose code matches the intent's stop code, or null when no stop of
	 * the line has that code.
	 */
	private IStop mStop = null;
	Drawable image = null;
    
    /** The params which we receive from intents */
    private int mLineNumber = 0;
    /**
     * mStopNumber and mStopCodeStr hold the same intent string: the first keys the stop alias, the
     * second the favorite lookup.
     */
    private String mStopNumber = "";
    private boolean mTowardsBool = false;
    /**
     * Chooses both the favorite icon drawn in the menu and whether a tap on it adds or removes the
     * stop.
     */
    private boolean mIsFavoriteStop = false; 
    /**
     * Parsed from the KEY_STOPDETAIL_TRANSPORTTYPE extra; it selects the transport manager, the
     * analytics screen name and the first tab's icon.
     */
    private TransportMngFactory.TransportType mTransportTypeShown;
    
	String mStopCodeStr = "";
	private ILine mDisplayedLine = null;
	private ViewPager mViewPager;
	private StopDetailFragmentManager mSectionsPagerAdapter;
	/**
	 * While true, onCreateOptionsMenu leaves out the refresh item, so a second reload cannot be
	 * started from the menu during a load.
	 */
	private boolean mRefreshInProgress = false;
	
	/** Local Constants */
	private final int MENU_REFRESH_ID = 99000030;
	/**
	 * Item ids that onOptionsItemSelected compares against.
	 */
	private final int MENU_EDIT_ID = 99000031;
	private final int MENU_FAVORITE_ID = 99000032;
	
	/** public static constants */
	public static final String KEY_STOPDETAIL_TRANSPORTTYPE = "com.melrovia.apps.QMoves.StopDetailActivity.transporttype";
	
	/** Member variables */
	private Context mContext = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The pages get their stop and line only from the adapter, so the ones the system saved
		// are not restored: the pager builds them again with the data.
		super.onCreate(null);
		
		// Style and Actionbar
		this.setTheme(R.style.QMovesTransparentActivity);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.stopdetail_layout);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.home_actionbar_bg));
        
        // Static, but set again from the class name each time an instance is created.
        LOG_TAG = getClass().getName();
		mContext = this;
		loadStopDataFromParams();
		
		setupActionBar();
		setupUIFonts();
		// The spinner stays visible until onDataLoadFinished calls showProgress(false).
		showProgress(true);
        setupTabPages();
        
         
        /** Ads */
		// Gets the ad view defined in the layout
	    AdView adView = (AdView) findViewById(R.id.adViewStopDetail);
	
	    // Create an ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();
	
	    // Start loading the ad in the background.
	    adView.loadAd(adRequest);
        
	}
	
	 
	 public void onStart() 
	 {
	      super.onStart();
	      // Bus is the default name, so any type other than SUBWAY or TRAM, null included, is
	      // reported as bus.
	      String screen = "StopDetails_Bus";
	      if (mTransportTypeShown == TransportMngFactory.TransportType.SUBWAY)
	    	  screen = "StopDetails_Subway";
	      else if (mTransportTypeShown == TransportMngFactory.TransportType.TRAM)
	    	  screen = "StopDetails_Tram";
	      
	      QMovesAnalytics.sendScreenHit(getApplication(), screen);
	 }
	
	/**
	 * Invalidating the menu makes onCreateOptionsMenu run again, so the refresh item appears or
	 * disappears with the new flag.
	 */
	private void showProgress(boolean _visible)
	{
		mRefreshInProgress = _visible;
		setSupportProgressBarIndeterminateVisibility(_visible);
		supportInvalidateOptionsMenu();
	}

	/**
	 * The first call creates the adapter, the pager and one tab per page. Later calls only hand
	 * the new stop and line to the adapter and to pages that already exist.
	 */
	private void setupTabPages()
	{
        // Set up the action bar.
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Create the adapter that will return a fragment for each of the
		// pages of this screen, or refresh the existing ones.
		if (mSectionsPagerAdapter == null)
		{
			mSectionsPagerAdapter = new StopDetailFragmentManager(getSupportFragmentManager(), mStop, mDisplayedLine, getApplicationContext(), this);
	        
			// Set up the ViewPager with the sections adapter.
	        mViewPager = (ViewPager) findViewById(R.id.stopdetailPager);
	        mViewPager.setAdapter(mSectionsPagerAdapter);
	        // Swipes move the tab selection; onTabSelected moves the pager the other way, so both
	        // stay on the same index.
	        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	            @Override
	            public void onPageSelected(int position) {
	                // When swiping between pages, select the
	                // corresponding tab.
	                actionBar.setSelectedNavigationItem(position);
	            }
	        });
	        
	        
	        // Tab i gets its icon from getTabDrawableRes(i), so tab order follows the adapter's
	        // page positions.
	        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) 
	        {
	        	createCustomTab(R.layout.actionbar_tab_layout, getTabDrawableRes(i), (String) mSectionsPagerAdapter.getPageTitle(i));
	        }
		}
		else
		{
			// The adapter's copy is used only for pages it creates later; pages already attached
			// are updated below.
			mSectionsPagerAdapter.setData(mStop, mDisplayedLine);
			
			StopDetailFragmentTransferList fragmentList = (StopDetailFragmentTransferList)findFragmentByPosition(StopDetailFragmentManager.PAGE_STOPDETAILS_LIST);
			if (fragmentList != null)
			{
				fragmentList.setStopsData(mStop, mDisplayedLine);
				fragmentList.reloadData(this);
			}
			
			StopListMapFragment fragmentMap = (StopListMapFragment) findFragmentByPosition(StopDetailFragmentManager.PAGE_STOPDETAILS_MAP);
			if (fragmentMap != null)
			{
				// The map page takes a list of stops, so the single stop is wrapped in one.
				ArrayList<IStop> list = new ArrayList<IStop>();
				list.add(mStop);
				fragmentMap.setStopsData(list, mDisplayedLine);
				fragmentMap.reloadData();
			}
			
		}
    	
	}
	

	private void createCustomTab(int _view, int _imageRes, String _title)
	{
		ActionBar.Tab tab = getSupportActionBar().newTab();
		tab.setTabListener(this);
		tab.setCustomView(_view);
		((ImageView)tab.getCustomView().findViewById(R.id.tab_icon)).setImageResource(_imageRes);
		getSupportActionBar().addTab(tab);
	}

	
    /**
     * Index 0 gets the transfers icon of the shown transport type, index 1 the map icon, and any
     * other index the bus transfers icon.
     */
    private int getTabDrawableRes(int _tabId)
    {
    	int retResource = R.drawable.tabtransfers_bus_selector;
    	
    	if (_tabId == 0)
    	{
    		// Transfers tab
    		ITransportMng transportMan = TransportMngFactory.getTransportMng(mTransportTypeShown, this);
    		retResource = transportMan.GetTransportResourceId(ITransportMng.TransportResourceType.TAB_SELECTOR);

    	}
    	else if (_tabId == 1)
    	{
    		// Map trab
    		retResource = R.drawable.tabmap_selector;
    	}
    	 
    	return retResource;
    }
	
	
	/**
	 * Rebuilds the tag FragmentPagerAdapter gives its pages, "android:switcher:<pager id>:<item
	 * id>"; with pager id 42 and item id 1 that is "android:switcher:42:1". It returns null for a
	 * page not yet created, which every caller checks.
	 */
	private Fragment findFragmentByPosition(int position)
	{
		return getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + mSectionsPagerAdapter.getItemId(position));		
	}
    
    
	private void setupUIFonts()
	{
		// Let's set Roboto as main text font
        FontTypesTool.setRobotoFont(this, (ViewGroup)getWindow().getDecorView());
	}
	
	
	private void setupActionBar()
	{
        ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(mStop.getName());

        // The stop's icon depends on the line number as well as the stop.
        int resId = mStop.GetGraphicalResourceId(IStop.StopGraphicalResType.STOP, mDisplayedLine.getNumber());
		getSupportActionBar().setIcon(resId);
		
	}
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		
		if (mIsFavoriteStop)
		{
		}
		// The favorite item is always added, while the refresh item is added only when no load is
		// running.
		if (!mRefreshInProgress)
		{
			menu.add(0,MENU_REFRESH_ID,0, "Refresh data").setIcon(R.drawable.actionbar_refresh_light).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		menu.add(0,MENU_FAVORITE_ID,0, "Favorite stop").setIcon(mIsFavoriteStop ? R.drawable.actionbar_favorite_enabled
																				 : R.drawable.actionbar_favorite_disabled).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items not handled here go to the superclass, whose answer is returned.
		boolean bRet = true;
		
		if (item.getItemId() == android.R.id.home) 
		{
			// Action Bar Home Button
			GoBack();
		} 
		else if (item.getItemId() == MENU_REFRESH_ID)
		{
			refreshInformation();
		}
		else if (item.getItemId() == MENU_FAVORITE_ID)
		{
			addRemoveFavoriteFlag();
		}
		else if (item.getItemId() == MENU_EDIT_ID)
		{
			launchStopNameEdition();
		}
		else
		{
			bRet = super.onOptionsItemSelected(item);
		}
		return bRet;
	}

	private void addRemoveFavoriteFlag()
	{
		// mFavorites is created in loadStopDataFromParams. A favorite is keyed by line number,
		// stop code, direction and transport type, so the same stop on the other direction counts
		// separately.
		if (mFavorites != null) 
		{
			
			if (mIsFavoriteStop)
			{
				mFavorites.RemoveStopOfFavorites(mDisplayedLine.getNumberAsInt(), mStop.getCode(), mDisplayedLine.isTowards(), mTransportTypeShown);
				mIsFavoriteStop = false;
			} 
			else 
			{
				mFavorites.AddStopToFavorites(mDisplayedLine.getNumberAsInt(), mStop.getCode(), mDisplayedLine.isTowards(), mTransportTypeShown);
				mIsFavoriteStop = true;
			}

			Toast toast = Toast.makeText(mContext, 
					mContext.getString(mIsFavoriteStop ? R.string.add_favorites
							: R.string.remove_favorites), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// Redraws the favorite item with the icon for the new state.
			supportInvalidateOptionsMenu();
		}

	}
	
	
	/**
	 * Linear scan that compares codes ignoring case and returns the first match, or null when none
	 * matches, e.g. "A12" matches a stop coded "a12".
	 */
	private IStop getStop(ILine _iline, String _stopNumber)
	{
		IStop retStop = null;
		
		for(IStop stop : _iline.getStops_list())
		{
			if(stop.getCode().equalsIgnoreCase(_stopNumber))
			{
				retStop = stop;
				break;
			}
		}
		return retStop;
	}

	private void GoBack()
	{
		finish();
	}
	

	public void onClick(View v) 
	{
	}

	
	private void loadStopDataFromParams()
	{
		// Line number defaults to 1 and direction to true when the extras are missing.
		mLineNumber = getIntent().getIntExtra("com.melrovia.apps.QMoves.linenumber", 1);
		
		String param = getIntent().getStringExtra(KEY_STOPDETAIL_TRANSPORTTYPE);
		if (param != null)
		{
			// Enum.valueOf throws IllegalArgumentException for a string that is not exactly a
			// constant name.
			mTransportTypeShown = TransportMngFactory.TransportType.valueOf(param);
		}
		ITransportMng stopsMng = TransportMngFactory.getTransportMng(mTransportTypeShown, this);
		
		mTowardsBool = getIntent().getBooleanExtra("com.melrovia.apps.QMoves.towards", true);
		mDisplayedLine = stopsMng.GetOneLineOptimized(mLineNumber, mTowardsBool, true, true, true);
		
		mStopNumber = getIntent().getStringExtra("com.melrovia.apps.QMoves.StopNumber");
		mStopCodeStr = mStopNumber;
		// The stop is searched in the stop list of the line just loaded, not looked up directly.
		mStop = getStop(mDisplayedLine, mStopNumber);
		
		/** Favorites started */
		if (mFavorites == null)
		{
			mFavorites = new FavoritesStops(this);
			mFavorites.LoadListOfFavoritesStops(false);
			mFavorites.setStopsAsFavorites(mDisplayedLine.getStops_list());
			// The favorite state is read once here, then kept up to date by addRemoveFavoriteFlag.
			mIsFavoriteStop = mFavorites.IsThisStopInFavoriteList(mDisplayedLine.getNumber(), mStopCodeStr, mTowardsBool, mTransportTypeShown);
		}		
	}
	
	//=======================================================
	//
	//		Launches next activity to select a new stop name
	//
	//=======================================================
		
	private void launchStopNameEdition()
	{
		
		Intent myIntent = new Intent(mContext, DialogFragmentActivity.class);
		// This extra selects which dialog DialogFragmentActivity shows.
		myIntent.putExtra("DialogFragmentActivity.dialogType", "DialogFragmentActivity.SelectStopName");
		startActivityForResult(myIntent, DIALOG_ACTIVITY_SELECT_ALIAS_NAME);  
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data); 
		
		switch(requestCode) 
		{ 
			case (DIALOG_ACTIVITY_SELECT_ALIAS_NAME) : 
			{ 
				if (resultCode == Activity.RESULT_OK) 
				{ 
					// The chosen name comes back through GenericDataShare under this key, not in
					// the result intent.
					String selectedName = GenericDataShare.getInstance().popValue("DialogFragmentActivity.DialogResultName");

					// Both a null name and an empty name are only logged, and no alias is stored.
					if ((selectedName != null) && (selectedName.length() > 0))
					{ 
						if (mFavorites != null)
						{
							// The alias uses the same key fields as a favorite: line number, stop
							// code, direction and transport type.
							mFavorites.setStopAlias(mLineNumber, mStopNumber, mTowardsBool, mTransportTypeShown, selectedName);
							
							// Updapte the stop name
							setStopName();
						}
					}
					else
					{
						Log.w(LOG_TAG, "onActivityResult: Invalid address");
					}
				} 
				break;

			} 
	  } 
	}
	

	
	private void setStopName()
	{
	}
	
	/**
	 * isInteger checks if a string is a valid integer
	 * @param s
	 * @return
	 */
	public static boolean isInteger(String s) 
	{
	    // True when Integer.parseInt accepts the string: "42" and "-7" give true, while "4.2",
	    // "2147483648" and null give false, since parseInt throws NumberFormatException for each
	    // of them.
	    boolean success = true;
	  
		try
		{
			Integer.parseInt(s);
		}
		catch (NumberFormatException nfe) 
		{
			success = false;
	    }

	    return success;
	}

	/**
	 * Tab positions equal page positions, because tabs were added in page order.
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) 
	{
        // When the given tab is selected, switch to the corresponding page in the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) 
	{
		
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) 
	{
		
	}
	
	/**
	 * Only the transfers page is reloaded. The spinner is turned on only if that page exists, so
	 * that its listener callback can turn it off again.
	 */
	private void refreshInformation()
	{
		// Position 0 is the transfers list fragment
		StopDetailFragmentTransferList fragmentTransfers = (StopDetailFragmentTransferList)findFragmentByPosition(StopDetailFragmentManager.PAGE_STOPDETAILS_LIST);
		if (fragmentTransfers != null)
		{
			// Let's start to refresh information
			showProgress(true);
			fragmentTransfers.reloadData(this);
		}
	    	
	}

	/**
	 * Called by the transfers page through the listener the adapter gave it.
	 */
	@Override
	public void onDataLoadFinished()
	{
		showProgress(false);
	}

	

}
