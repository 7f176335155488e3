package com.melrovia.apps.QMoves;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;
import com.melrovia.apps.analytics.QMovesAnalytics;
import com.melrovia.apps.utils.AsyncTaskThread;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.Log;

import java.util.ArrayList;

/**
 * Screen that shows the stops of one line as two pager tabs, a list at position 0 and a map at
 * position 1. Stops are loaded on a background task and reloaded whenever the direction is
 * flipped.
 */
public class StopListActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	// --------------------------------------
	// CONSTANTS
	// --------------------------------------

	
	// Constants
	/**
	 * String constant with the key used to store in the intent the line number to show
	 */
	public final static String KEY_STOPLIST_LINENUMBER = "com.melrovia.apps.QMoves.StopListActivity.linename";
	/**
	 * String constant with the key used to store in the intent the line towards to show
	 */
	public final static String KEY_STOPLIST_TOWARDS = "com.melrovia.apps.QMoves.StopListActivity.towards";
	/**
	 * String constant with the key used to store in the intent the transport type to show
	 */
	public final static String KEY_STOPLIST_TRANSPORTTYPE = "com.melrovia.apps.QMoves.StopListActivity.transporttype";
	/**
	 * String constant with the key used to store in the intent the initial type of stops view (map/list)
	 */
	public final static String KEY_STOPLIST_TYPEOFVIEW = "com.melrovia.apps.QMoves.StopListActivity.typeview";	
	/**
	 * String constant with the key used to store in the intent the line name to show
	 */
	public final static String KEY_STOPLIST_LINENAME = "com.melrovia.apps.QMoves.StopListActivity.linenumber";

	
	// Constants for networking task
	/**
	 * Constant message telling activity that asynctask is terminated
	 */
	public final static int MESSAGE_STOPLIST_STOPSCOLLECTED = -872415231;
	/**
	 * Constant message telling activity that asynctask is terminated with exception
	 */
	public final static int MESSAGE_STOPLIST_STOPSCOLLECTED_EXCEPTION = -872415230;

	
	// --------------------------------------
	// ATTRIBUTES
	// --------------------------------------

	
	//LOG
	private static String LOG_TAG = "";

	
	// Activity parameters configuration
	/**
	 * Defines the current displayed line
	 */
	private int mParamLineNumber = 0;
	/**
	 * Defines the current displayed direction
	 */
	private boolean mParamLineTowards = true;
	/**
	 * Defines the current displayed line name
	 */
	private String mParamLineName = "";
	/**
	 * Defines the current displayed transport type
	 */
	private TransportType mTransportTypeShown;

			
	//Dataviews hippo
	/**
	 * The adapter that provides the fragments for each of the sections.
	 */
	private StopListFragmentManager mSectionsPagerAdapter;
	/**
	 * The {@link android.support.v4.view.ViewPager} elements inside the layout.
	 */
	private ViewPager mViewPager;

	
	//Data hippo
	/**
	 * Laoded list with the stops for the displayed line
	 */
	private ArrayList<IStop> mStopsList = null;	
	/**
	 * Flag to control if data is loading or loaded
	 * false : data is not loading, is loaded and good to go (false means not loading anymore)
	 * True  : data is actively loading, on some async task
	 */
	private Boolean mLoadingData = false;
	/**
	 * Line currently displayed
	 */
	private ILine mDisplayedLine;
	/**
	 * Reference to the activity context 
	 */
	private Context mContext = null;

	
	//Refresh status
	/**
	 * Refresh status in progress
	 */
	private boolean mRefreshInProgress = false;

	
	//Menu options
	private final int MENU_CHANGE_DIRECTION_ID = 98000010;
	
	
// --------------------------------------
// LIFECYCLE METHODS
// --------------------------------------

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
				
		// The pages get their stops and line only from the adapter, after the load below, so the
		// ones the system saved are not restored: the pager builds them again with the data.
		super.onCreate(null);
		//Window background
		setTheme(R.style.QMovesTransparentActivity);
        //Set progress bar to be shown on top
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // requestWindowFeature calls must come before setContentView.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		//Load the layout
		setContentView(R.layout.stoplist_layout);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.home_actionbar_bg));

		//Application context & log stuff
		mContext = this;		
		// LOG_TAG is static and stays empty until the first onCreate runs, so anything logged
		// before that uses an empty tag.
		LOG_TAG = this.getClass().getName();

		Log.d(LOG_TAG, "Creation");

		//Read parameters to know what transport type to load
		readActivityParameters();
		//Setup actionbar so we can have tabs later on
		setupActionBar();
		//Setup fonts
		setupUIFonts();
		//Go asynctask to load stops data
		getLineStopsData();		
		
		// Banner ads
		AdView adView = (AdView)this.findViewById(R.id.adViewStopList);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		
	}

	@Override
	public void onStart() {
	
		super.onStart();
		
		//Analytics
		String transport = "Bus";
		
		// Any other type, including null, is reported as "Bus".
		if (mTransportTypeShown == TransportType.SUBWAY)
			transport = "Subway";
		else if (mTransportTypeShown == TransportType.TRAM)
			transport = "Tram";
				
		QMovesAnalytics.sendScreenHit(this.getApplication(), "Stops" + "_" + transport);
		
	}

	private void setupUIFonts() {
		
		//Setup all the fonts
		ViewGroup viewRoot = (ViewGroup)getWindow().getDecorView();
		FontTypesTool.setRobotoFont(this, viewRoot);
		
	}
	
	private void setupActionBar() {

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		//Set top-left icon
		ITransportMng transportMng = TransportMngFactory.getTransportMng(mTransportTypeShown, this);
		int iconResource = transportMng.GetTransportResourceId(
				ITransportMng.TransportResourceType.LINESTOPS_ICON);
		actionBar.setIcon(iconResource);
		actionBar.setTitle(mParamLineNumber+"  "+mParamLineName);
		
	}

	private void setupTabPages() {
		
		Log.d(LOG_TAG, "Setting up Tabs");
		
		final ActionBar actionBar = getSupportActionBar();
		// The tabs navigation mode makes the tabs added below show up in the action bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// The adapter and tabs are built only on the first load. Later reloads, such as a
		// direction change, reach the else branch, which swaps the data in place instead of adding
		// a second set of tabs.
		if (mSectionsPagerAdapter == null) {
			//First time creating the pager

			// Create the adapter that will return a fragment for each of the
			// sections of the activity.
			mSectionsPagerAdapter = new StopListFragmentManager(
					getSupportFragmentManager(), mStopsList, mDisplayedLine, getApplicationContext());
	
			// Set up the ViewPager with the sections adapter.
			mViewPager = (ViewPager) findViewById(R.id.stoplistPager);
			mViewPager.setAdapter(mSectionsPagerAdapter);
			// Keeps the selected tab in sync when the user swipes. onTabSelected does the
			// opposite, moving the pager when a tab is tapped.
			mViewPager.setOnPageChangeListener(
					new ViewPager.SimpleOnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							// When swiping between different sections, select the corresponding
							// tab.
							actionBar.setSelectedNavigationItem(position);
						}
					});
	
			// For each of the sections in the app, add a tab to the action bar.
			for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
				// Create a custom tab with the icon of the section. Also specify
				// this Activity object, which implements the TabListener interface,
				// as the callback (listener) for when this tab is selected.
				createCustomTab(R.layout.actionbar_tab_layout, getTabDrawableRes(i),
						mSectionsPagerAdapter.getPageTitle(i).toString());
			}
		
		}

		else {
			//Setting up the tabs when a fragment is visible
			
			//Replace datasource in the adapter
			mSectionsPagerAdapter.setData(mStopsList, mDisplayedLine);
			
			//Replace datasource in the 2 fragments hosted by the adapter
			StopListListFragment fragmentList = (StopListListFragment)findFragmentByPosition(StopListFragmentManager.PAGE_STOPS_LIST);
			// Either page may not have been instantiated yet. Only existing fragments get the new
			// data; a page created later picks it up from the adapter, which was updated just
			// above.
			if (fragmentList != null) {
				fragmentList.setStopsData(mStopsList, mDisplayedLine);
				fragmentList.reloadData();
			}
			StopListMapFragment fragmentMap = (StopListMapFragment)findFragmentByPosition(StopListFragmentManager.PAGE_STOPS_MAP);
			if (fragmentMap != null) {
				fragmentMap.setStopsData(mStopsList, mDisplayedLine);
				fragmentMap.reloadData();
			}
		}
		
		Log.d(LOG_TAG, "Setting up Tabs finished");

		
	}
	
	/**
	 * The layout given as _view must contain a view with id tab_icon, because the icon is set on
	 * it.
	 */
	private	void createCustomTab(int _view, int _imageRes, String _title) {
		
		ActionBar.Tab actionBarTabNew = getSupportActionBar().newTab();
		actionBarTabNew.setTabListener(this);
		actionBarTabNew.setCustomView(_view);
		View v = actionBarTabNew.getCustomView();
		ImageView tabIconButton = (ImageView)v.findViewById(R.id.tab_icon); 
		tabIconButton.setImageResource(_imageRes);
		getSupportActionBar().addTab(actionBarTabNew);
		
	}

	private int getTabDrawableRes(int _tabId) {
	
		// Positions other than 0 and 1 fall back to this drawable.
		int retResource = R.drawable.tabtransfers_bus_selector;
		
		if (_tabId == 0)
			retResource = R.drawable.tablist_selector;
		else if (_tabId == 1)
			retResource = R.drawable.tabmap_selector;
		
		return retResource;
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean bRet = true;
		
		switch (item.getItemId()) {

		case android.R.id.home:
			//Press back button on ActionBar
			finish();
			break;
			
        case MENU_CHANGE_DIRECTION_ID:
    		//Action bar change direction
    		changeLineDirection();
        	break;
        	
		default:
			bRet = super.onOptionsItemSelected(item);			
		}
		return bRet;
		
	}
	
	private void changeLineDirection() {
	
		//Change direction only when data is loaded
		if (!mLoadingData) {
			// mDisplayedLine is set only by a successful load. mLoadingData is true from the first
			// getLineStopsData call until that load succeeds, so the guard also keeps this line
			// from running on a null line. If a load returns null, the flag stays true and
			// direction changes stay disabled.
			mDisplayedLine.setTowards(!mDisplayedLine.isTowards());
	        mParamLineName = mDisplayedLine.getName(); 
	        // mParamLineTowards is what the background task reads, so it must be updated before
	        // getLineStopsData is called.
	        mParamLineTowards = mDisplayedLine.isTowards();
			//Reload line
		    getLineStopsData();
		}
			
	}
	
	//If user has just one line to show
	private boolean CreateOptionsMenuOneLineStops(Menu menu) {
			
		//Do nothing if we are loading something
		if (!mRefreshInProgress) {
			//Change direction button to top actionbar		
			menu.add(0, 
					MENU_CHANGE_DIRECTION_ID, Menu.NONE, "Change direction").
				setIcon(R.drawable.actionbar_change_direction).
				setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS |
						MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}
			
		return true;
			
	}	
	
	/**
	 * showProgress invalidates the menu whenever the refresh state changes. This rebuild hides the
	 * change-direction item while loading and brings it back afterwards. The method returns true
	 * even when no item is added.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	
    	return CreateOptionsMenuOneLineStops(menu);			
    	
    }

	
// --------------------------------------
// METHODS
// --------------------------------------

	
	private void readActivityParameters() {
	
		//Get initial transport of our view
		String transportTypeStr = getIntent().getStringExtra(KEY_STOPLIST_TRANSPORTTYPE);
		// Without the extra, mTransportTypeShown stays null. A name that matches no TransportType
		// makes valueOf throw IllegalArgumentException. The line number defaults to 1 and the
		// direction defaults to true.
		if (transportTypeStr != null)
			mTransportTypeShown = TransportType.valueOf(transportTypeStr);
		
		//Param line number
		mParamLineNumber = getIntent().getIntExtra(KEY_STOPLIST_LINENUMBER, 1);
		
		//Param line towards
		mParamLineTowards = getIntent().getBooleanExtra(KEY_STOPLIST_TOWARDS, true);
		
		//Param line name
		mParamLineName = getIntent().getStringExtra(KEY_STOPLIST_LINENAME);
		
	}

	/**
	 * The flag and progress bar are set before the task starts, so a second direction change is
	 * ignored until this load finishes.
	 */
	private void getLineStopsData() {
		
		Log.d(LOG_TAG, "Getting line stops async");
		
		//Update flag
		mLoadingData = true;
		//Start progress bar
		showProgress(mLoadingData);

		//Launch async task
		new getLineStopsAsync(mContext).execute((Void[])null);
		
	}

	/**
	 * Same toggle as changeLineDirection, for a view click handler.
	 */
	public void onChangeDisplayedLineDirection(View v) {
		
		//Change direction only when data is loaded
		if (!mLoadingData) {
			mDisplayedLine.setTowards(!mDisplayedLine.isTowards());
	        mParamLineName = mDisplayedLine.getName(); 
	        mParamLineTowards = mDisplayedLine.isTowards();
			//Reload line
		    getLineStopsData();
		}
		
	}
		
	private void setDataLayout() {
	
		if (mDisplayedLine != null) {
			mParamLineName = mDisplayedLine.getName();
		}		
		//Set ActionBar title line number and name		
		getSupportActionBar().setTitle(mParamLineNumber+"  "+mParamLineName);	
		supportInvalidateOptionsMenu(); 

	}

	void ShowDialogNoStops() {
		
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	    alertDialog.setMessage(getString(R.string.no_favorites));	    
	    alertDialog.setButton("Ok",
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	// Closing the dialog also closes the activity.
	                	finish();	                    
	                }
	            });
	    
	    alertDialog.show();
	    
		
	}

	private void doStuffAfterLoadLineData() {

		//Add values to the static layout
		setDataLayout();
		//Paint it!
		setupTabPages();
			
	}

// --------------------------------------
// EVENTS
// --------------------------------------

	
	private void onLineStopListComplete(AsyncStopsResult _stopData) {

    	Log.d(LOG_TAG, "Stops data info received!");
        
		mDisplayedLine = _stopData.line;
    	mStopsList = _stopData.stopsList;
    	 
    	// Line and stops are stored first, because setDataLayout and setupTabPages read them.
    	doStuffAfterLoadLineData();

    	// Loading is cleared only after the tabs are built. showProgress(false) then re-creates
    	// the menu with the change-direction item.
    	mLoadingData = false;
    	showProgress(false);
	}
	
	
// --------------------------------------
// VIEWPAGER TAB EVENTS
// --------------------------------------

	
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {

		//When the given tab is selected, switch to the corresponding page in
		//the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());		

	}

	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
	}

	private Fragment findFragmentByPosition(int position) {
		
		Fragment fragment = null;
		// This is the tag FragmentPagerAdapter gives the fragments it creates. A page that has not
		// been created yet has no fragment under that tag, so this returns null.
		fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:"
				+ mViewPager.getId() + ":" + mSectionsPagerAdapter.getItemId(position));
		return fragment;
		
	}
	
	

	
// --------------------------------------
// ASYNC TASKS
// --------------------------------------
	
		
    /** Represents an asynchronous task to get stops of a line.
     */	
	private class getLineStopsAsync extends AsyncTaskThread<Void, Void, AsyncStopsResult>{

		/**
		 * Constructor, passing the context to the base task
		 */
		public getLineStopsAsync(Context _context) {
			super(_context);
		};	
		
		/**
		 * This method is called after doInBackground is completed.
		 * DoInBackground is called in parallel thread and onPostExecute on guiThread
		 */
		@Override
		protected void onPostExecute(AsyncStopsResult _info) {

			Log.d(LOG_TAG, "onPostExecute: Stops data received");
			
			// A null result means the line was not found or the load threw. Progress stops and
			// the no-stops dialog is shown; mLoadingData stays true.
			if (_info != null) {				
        		onLineStopListComplete(_info);
			}
		
        	//The stops data is null, this is an strange error
        	else {
    			Log.e(LOG_TAG, "onPostExecute: The stops data is null!");
    			showProgress(false);
    			ShowDialogNoStops();
        	}
    		
		};

		/**
		 * This method is called after onPreExecute and runs in parallel thread
		 */
		@Override
		protected AsyncStopsResult doInBackground(Void... params) {

			//Object to store data result of the async
			AsyncStopsResult stopsData = null; 

			try {				
				
				//Get the stops of the line
				stopsData = getLineStopsList(
						mContext, mParamLineNumber, mParamLineTowards, mTransportTypeShown);
				
			}
			catch (Exception e) {		
				
				e.printStackTrace();
				
				//Debug information
				Log.e(LOG_TAG, "Exception on getLineStopsAsync asynctask");
			}
   			
			return stopsData;
			
		};
		
		private AsyncStopsResult getLineStopsList(Context _context, int _lineNumber, 
				boolean _towards, TransportType _transportType) {
			
			//Getting the stops list for the line passed as parameters
			Log.d(LOG_TAG, "getLineStopsAsync: Getting stops for line = "+_lineNumber);

			ITransportMng stopsMng = TransportMngFactory.getTransportMng(_transportType, _context);
			ILine displayedLine = stopsMng.GetOneLineOptimized(_lineNumber, _towards, true, true, false);

			//Line data with stops
			if (displayedLine != null) {
				
				ArrayList<IStop> stopList = displayedLine.getStops_list();    			
	   			AsyncStopsResult result = new AsyncStopsResult();
	   			result.line = displayedLine;
	   			result.stopsList = stopList;
				
	   			return result;
			}
			
			//Line could not be retrieved
			else {
				Log.d(LOG_TAG, "getLineStopsList: Can't get displayed line");
				return null;			
			}
			
		}
		
	}	
	
	/**
	 * Carries the loaded line and its stops from the background thread back to onPostExecute.
	 */
	private class AsyncStopsResult {
				
		public ILine line;
		public ArrayList<IStop> stopsList;
		
	}

	/**
	 * mRefreshInProgress must be set before supportInvalidateOptionsMenu, because
	 * onCreateOptionsMenu reads it while rebuilding the menu.
	 */
	private void showProgress(boolean _visible) {
		
		Log.d(LOG_TAG, "Show progress: "+_visible);
		
		mRefreshInProgress = _visible;
		
		//Show progress bar
		setSupportProgressBarIndeterminateVisibility(_visible);
    
		//Update Actionbar refresh
		supportInvalidateOptionsMenu();
		
	}			

}
