/*
 * Shows the result of a route search between two addresses passed as intent extras. onCreate
 * deserialises them into GeoPoints and urban-location flags, sets up the action bar and views,
 * then starts a worker thread that computes multi-transport combinations. The worker stores the
 * list in mRoutes and posts a message. The handler, on the UI thread, then shows either the error
 * view or a two-tab pager built from the first combination. While a search runs, a progress layout
 * replaces the pager and the share item is left out of the menu; share sends the step-by-step
 * fragment's printable text.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.google.android.maps.GeoPoint;
import com.melrovia.apps.QMoves.MultiTransportRouteCalculator.MultiTransSearchCombination;
import com.melrovia.apps.analytics.QMovesAnalytics;
import com.melrovia.apps.maps.CommonMapsUtils;
import com.melrovia.apps.maps.RouteCalculator;
import com.melrovia.apps.maps.SimpleAddress;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchResultActivity extends SherlockFragmentActivity implements
		ActionBar.TabListener
{

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager mViewPager;
	private SearchResultFragmentManager mSectionsPagerAdapter;
	private Context mContext;
	private static final String LOG_TAG = "SearchResultAcivity";
	/**
	 * Key for the serialized start SimpleAddress string that readActivityParameters reads and
	 * deserialises.
	 */
	public static final String KEY_SEARCHRESULT_STARTADDRESS = "com.melrovia.apps.QMoves.SearchResultActivity.StartAddress";
	public static final String KEY_SEARCHRESULT_DESTINATIONADDRESS = "com.melrovia.apps.QMoves.SearchResultActivity.DestinationAddress";
	public static final String KEY_SEARCHRESULT_ISNIGHTSEARCH = "com.melrovia.apps.QMoves.SearchResultActivity.IsNightSearch";
	//Is the startpoint an urban location?
	public static final String KEY_SEARCHRESULT_STARTPOINTURBANLOCATION = "com.melrovia.apps.QMoves.SearchResultActivity.StartPointUrbanLocation";
	//Is the destination an urban location?
	public static final String KEY_SEARCHRESULT_DESTPOINTURBANLOCATION = "com.melrovia.apps.QMoves.SearchResultActivity.DestPointUrbanLocation";
	public static final int MESSAGE_SEARCHRESULT_NORESULT = 0xDD000001;	
	private final int MENU_SHARE_ID = 48000001;
	
	// Private members
	private GeoPoint mParamSearchStartPoint = null;
	private GeoPoint mParamSearchDestPoint = null;
	private boolean mParamIsNightSearch;
	/**
	 * Written by the search worker thread and read by ShowRouteFoundInformation on the UI thread
	 * after the handler message arrives.
	 */
	private ArrayList<MultiTransSearchCombination> mRoutes = null;
	private int mSearchTotalDistance;
	private RouteCalculator mRouteCalculator = null;
	/**
	 * True while the search runs; onCreateOptionsMenu reads it to decide whether the share item is
	 * added.
	 */
	private boolean mRefreshInProgress = false;
	private boolean mStartPointUrbanLocation = false;
	private boolean mDestinationPointUrbanLocation = false;
	private View mInformationView;
	private ImageView mInformationImage;
	private TextView mInformationText;
	private SimpleAddress mStartPointAddress;
	private SimpleAddress mDestinationPointAddress;

	/*
	 * This identifies if we are doing a search to go home or to go to work
	 */
	private int mDestinationTypeAddress = SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_GENERIC;

	public static final int MESSAGE_SEARCH_FINISHED_ROUTE_FOUND = 0xB0000001;
	public static final int MESSAGE_SEARCH_FINISHED_ROUTE_NOT_FOUND = 0xB0000002;
	public static final int MESSAGE_START_NEW_SEARCH = 0xB0000003;
	public static final int MESSAGE_NEXT_BUSES_INFO_OK = 0xB0000004;
	public static final int MESSAGE_NEXT_BUSES_INFO_ERROR = 0xB0000005;
	public static final int MESSAGE_DISMISS_PROGRESS = 0xB0000006;
	public static final int MESSAGE_SHOW_ALL_STOPS_FINISHED = 0xB0000007;
	public static final int MESSAGE_SHOW_LINE_STOPS_OK = 0xB0000008;
	public static final int MESSAGE_SHOW_LINE_PATH_OK = 0xB0000009;
	public static final int MESSAGE_CURRENT_LOCATION_FINISHED_OK = 0xB000000A;
	public static final int MESSAGE_CURRENT_LOCATION_FINISHED_ERR = 0xB000000B;

	/**
	 * The handler is created with the activity, so its messages are handled on the UI thread. Only
	 * the two search-finished codes are acted on; any other what value is ignored.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{			
			if (msg.what == MESSAGE_SEARCH_FINISHED_ROUTE_NOT_FOUND)
			{
				showErrorMessage();
			} else if (msg.what == MESSAGE_SEARCH_FINISHED_ROUTE_FOUND)
			{
				Log.d(LOG_TAG, "Routes found!!");
				ShowRouteFoundInformation();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The theme and both window features are set before setContentView, because the platform
		// rejects requestWindowFeature once content has been set.
		setTheme(R.style.QMovesTransparentActivity);
		// Indeterminate progress feature
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// Action bar overlay feature
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		
		setContentView(R.layout.searchresult_layout);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.home_actionbar_bg));
		
		// The application context is used for resource strings here and is passed on to the pager
		// adapter.
		mContext = getApplicationContext();

		// Initialise route generator
		mRouteCalculator = new RouteCalculator(new WeakReference<>(this));

		// Read parameters transfered from calling activity
		readActivityParameters();

		// readActivityParameters has to run first, or these endpoints would still be null.
		mRouteCalculator.setmStartPoint(mParamSearchStartPoint);
		mRouteCalculator.setmEndPoint(mParamSearchDestPoint);
		
		// setupActionBar reads mDestinationTypeAddress, so it depends on readActivityParameters
		// having run.
		setupActionBar();
		setupUIFonts();
		// setupLayout must come before the search launch, because showProgress dereferences the
		// views it looks up.
		setupLayout();

		// onCreate returns with the progress layout showing; the result arrives later through the
		// handler.
		AsyncLaunchRouteSearchCalculation();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Sends a screen hit on every start, including returns from another activity, not only on
		// creation.
		QMovesAnalytics.sendScreenHit(getApplication(), "Search_Result");
	}

	private void setupUIFonts()
	{
		ViewGroup topView = (ViewGroup) getWindow().getDecorView();

		FontTypesTool.setRobotoFont(this, topView);
	}

	private void setupActionBar()
	{
		final ActionBar actionBar = getSupportActionBar();

		// Enable the "up" navigation from the app icon.
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// 1 identifies a search to go home
		getSupportActionBar().setTitle(
				(mDestinationTypeAddress == SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_HOME) ? R.string.menu_item_go_home
						: (mDestinationTypeAddress == SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_WORK) ? R.string.menu_item_go_work
						: R.string.menu_item_goto);
		
		getSupportActionBar().setIcon(
				(mDestinationTypeAddress == SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_HOME) ? R.drawable.menu_go_home
						: R.drawable.menu_go_work);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The share item is added only when no search is running. showProgress and
		// showErrorMessage invalidate the menu so this is rebuilt whenever the flag changes.
		if (mRefreshInProgress == false)
		{
			menu.add(0, MENU_SHARE_ID, 0,
					mContext.getResources().getString(R.string.actionbar_share))
					.setIcon(R.drawable.actionbar_share_light)
					.setShowAsActionFlags(
							MenuItem.SHOW_AS_ACTION_ALWAYS
									| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		}
		// Returning true keeps the menu displayed even when no item was added.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retObj = true;
		// The up arrow just finishes the activity. Ids this class does not handle go to the
		// superclass, whose return value is passed on.
		if (item.getItemId() == android.R.id.home)
		{
			GoBack();
		}
		else if (item.getItemId() == MENU_SHARE_ID)
		{
			launchShareIntent();
		}
		else
		{
			retObj = super.onOptionsItemSelected(item);
		}

		return retObj;
	}

	private void GoBack()
	{
		finish();
	}
	
	/**
	 * Shows the first route found, or the error message when there is none.
	 */
	private void ShowRouteFoundInformation()
	{
		Log.d(LOG_TAG, "ShowRouteFoundInformation: Selecting the route to display");
		boolean routeShown = false;
		// A non-null but empty list is also treated as no route. The worker reports any non-null
		// list as found, so the empty case is decided here.
		if ((mRoutes != null) && (mRoutes.isEmpty() == false))
		{
			//Select the best search result (the first one)
			for (MultiTransSearchCombination searchResult : mRoutes)
			{
				// Only the first combination is shown: the loop sets it up, hides the progress and
				// breaks.
				setupTabPages(searchResult);
				showProgress(false);
				routeShown = true;
				break;
			}

			if (routeShown == false)
			{
				Log.e(LOG_TAG, "ShowRouteFoundInformation: No route could be displayed!!");
			}
		}
		else
		{
			//Show error in no route found
			showErrorMessage();
		}
	}

	private void ReturnToGotoActivity()
	{
		finish();
	}

	// Creates a tab page for each section of the search result
	private void setupTabPages(MultiTransSearchCombination _searchResult)
	{
		Log.d(LOG_TAG, "Setting up Tabs");

		final ActionBar actionBar = getSupportActionBar();

		// Specify that tabs should be displayed in the action bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Create the adapter that will return a fragment for each of the
		// two tabs.
		if (mSectionsPagerAdapter == null)
		{
			mSectionsPagerAdapter = new SearchResultFragmentManager(
					getSupportFragmentManager(), mContext, _searchResult,
					mStartPointAddress,
					mDestinationPointAddress,
					mParamSearchStartPoint,
					mParamSearchDestPoint);

			// setupLayout normally sets mViewPager already, so this lookup only covers the case
			// where it was not found then.
			if (mViewPager == null)
			{
				// Set up the ViewPager with the sections adapter.
				mViewPager = (ViewPager) findViewById(R.id.searchResultPager);
			}

			mViewPager.setAdapter(mSectionsPagerAdapter);
			// Swiping selects the matching tab, and onTabSelected moves the pager. Together they
			// keep tab and page in step in both directions.
			mViewPager
					.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
					{
						@Override
						public void onPageSelected(int position)
						{
							// When swiping between different sections, select
							// the corresponding tab.
							// We can also use ActionBar.Tab#select() to do
							// this if we have a reference to the
							// Tab.
							actionBar.setSelectedNavigationItem(position);
						}
					});

			// For each of the sections in the app, add a tab to the action bar.
			for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++)
			{
				createCustomTab(R.layout.actionbar_tab_layout,
						getTabDrawableRes(i), mSectionsPagerAdapter
								.getPageTitle(i).toString());
			}
		}
		Log.d(LOG_TAG, "Setting up Tabs finished");
	}

	private void createCustomTab(int _view, int _imageRes, String _title)
	{
		// The activity is the listener, so selecting this tab drives the pager through
		// onTabSelected.
		ActionBar.Tab tab = getSupportActionBar().newTab();
		tab.setTabListener(this);
		// The custom view is inflated from the given layout id, which must contain a tab_icon
		// ImageView for the cast below.
		tab.setCustomView(_view);
		((ImageView) tab.getCustomView().findViewById(R.id.tab_icon))
				.setImageResource(_imageRes);
		getSupportActionBar().addTab(tab);
	}

	private int getTabDrawableRes(int _tabId)
	{
		// Position 0 gets the list selector and 1 the map selector. Any other position, which the
		// two-page adapter does not produce, falls back to the bus transfers selector.
		int retResource = R.drawable.tabtransfers_bus_selector;
		if (_tabId == 0)
			retResource = R.drawable.tablist_selector;
		else if (_tabId == 1)
			retResource = R.drawable.tabmap_selector;
		return retResource;
	}

	private Fragment findFragmentByPosition(int position)
	{

		// The tag is rebuilt in the form FragmentPagerAdapter uses when it adds a page:
		// "android:switcher:" + pager id + ":" + item id. The default item id equals the position,
		// so for a pager id X, position 0 gives "android:switcher:X:0". The result is null if that
		// page has not been added yet. This requires setupTabPages to have set the pager and the
		// adapter.
		return getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + mViewPager.getId() + ":"
						+ mSectionsPagerAdapter.getItemId(position));
	}

	private void setupLayout()
	{
		mViewPager = (ViewPager) findViewById(R.id.searchResultPager);
		// get refs to views in the layout.
		mInformationView = findViewById(R.id.searchResult_progressLayout);
		mInformationImage = (ImageView) findViewById(R.id.searchResult_infoImage);
		mInformationText = (TextView) findViewById(R.id.searchResult_infoText);
	}

	private void showProgress(boolean _visible)
	{
		Log.d(LOG_TAG, "Show progress: " + _visible);
		// All the pages are hidden until the search is finished.
		mInformationImage
				.setImageResource(R.drawable.search_route_progress);
		mInformationText.setText(mContext.getResources().getString(
				R.string.Searching_label));
		
		// The pager and the information layout are always shown one at a time: true shows progress
		// and hides the pager, false does the reverse.
		mViewPager.setVisibility(_visible == true ? View.GONE : View.VISIBLE);
		mInformationView.setVisibility(_visible == false ? View.GONE
				: View.VISIBLE);
		
		mRefreshInProgress = _visible;
		setSupportProgressBarIndeterminateVisibility(_visible);
		// Invalidating makes onCreateOptionsMenu run again with the updated flag, adding or
		// leaving out the share item.
		supportInvalidateOptionsMenu();
	}

	private void AsyncLaunchRouteSearchCalculation()
	{
		Log.d(LOG_TAG, "AsyncLaunchRouteSearchCalculation: Looking for possible routes!!");
		// If either endpoint is null, no search starts and the progress is never shown; the
		// problem is only logged.
		if ((mParamSearchStartPoint != null)
				&& (mParamSearchDestPoint != null))
		{
			// Start the progress
			showProgress(true);

			// Search for the routes in another thread:
			Thread t = new Thread()
			{
				public void run()
				{
					try
					{
						// Runs on the worker thread; mRoutes is assigned before the message is
						// sent, so the handler sees the new value.
						mRoutes = SearchInMapMultiTransport(mParamSearchStartPoint, mParamSearchDestPoint);
						if (mRoutes != null)
						{
							handler.sendEmptyMessage(MESSAGE_SEARCH_FINISHED_ROUTE_FOUND);
							Log.d(LOG_TAG, "Thread: Routes found notified!!");
						}
						else
						{
							handler.sendEmptyMessage(MESSAGE_SEARCH_FINISHED_ROUTE_NOT_FOUND);
						}
					} catch (Exception e)
					{
						e.printStackTrace();						
						handler.sendEmptyMessage(MESSAGE_SEARCH_FINISHED_ROUTE_NOT_FOUND);
					}
				}
			};
			t.start();
		}
		else
		{
			Log.e(LOG_TAG, "AsyncLaunchRouteSearchCalculation: Either start or destination point is null!!");
		}
	}
	
	private ArrayList<MultiTransSearchCombination> SearchInMapMultiTransport(GeoPoint _startPoint, GeoPoint _destinationPoint)
	{
		ArrayList<MultiTransSearchCombination> routes = null;
		// A new calculator is made for each search and holds the activity only through a weak
		// reference. The urban flags read from the intent are passed along with the points.
		MultiTransportRouteCalculator multiRouteCalculator = new MultiTransportRouteCalculator(new WeakReference<>(this));

		routes = multiRouteCalculator.calculateSearchCombinations(
				_startPoint,
				_destinationPoint,
				mStartPointUrbanLocation,
				mDestinationPointUrbanLocation);

		return routes;
	}

	/**
	 * This method reads all the activity input parameters.
	 */
	private void readActivityParameters()
	{
		// Start point address
		String paramStartPoint = getIntent().getStringExtra(
				KEY_SEARCHRESULT_STARTADDRESS);
		// The extra is a serialized SimpleAddress string. Its coordinates are turned into the
		// GeoPoint used for the search, and the address itself is kept for the pager fragments.
		SimpleAddress startAddress = SimpleAddress
				.Deserialize(paramStartPoint);
		mParamSearchStartPoint = CommonMapsUtils.LatLng2geopoint(startAddress
				.getCoordinates());

		// Destination point address
		String paramDestinationPoint = getIntent().getStringExtra(
				KEY_SEARCHRESULT_DESTINATIONADDRESS);
		SimpleAddress destAddress = SimpleAddress
				.Deserialize(paramDestinationPoint);
		mParamSearchDestPoint = CommonMapsUtils
				.LatLng2geopoint(destAddress.getCoordinates());

		// Defaults to false when the caller did not send the extra.
		mParamIsNightSearch = getIntent().getBooleanExtra(
				KEY_SEARCHRESULT_ISNIGHTSEARCH, false);

		mStartPointAddress = startAddress;
		mDestinationPointAddress = destAddress;

		//Determine if these are urban locations
		mStartPointUrbanLocation = startAddress.isUrbanLocation();
		// These flags are later passed to calculateSearchCombinations for the two endpoints.
		mDestinationPointUrbanLocation = destAddress.isUrbanLocation();

		// The default is 3. 1 selects the "go home" title and icon, 2 the "go work" title and any
		// other value the generic "go to" title; every value but 1 gets the work icon.
		mDestinationTypeAddress = getIntent().getIntExtra(
				"com.melrovia.apps.QMoves.SearchActivity.TypeOfDestination",
				SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_GENERIC);
	}

	void showErrorMessage()
	{
		// Switches the information layout to the error image and text and hides the pager. It
		// clears the in-progress flag so the spinner stops and the menu is rebuilt.
		mInformationImage.setImageResource(R.drawable.search_route_error);
		mInformationText.setText(mContext.getResources().getString(
				R.string.route_search_error));
		mViewPager.setVisibility(View.GONE);
		mInformationView.setVisibility(View.VISIBLE);

		mRefreshInProgress = false;
		setSupportProgressBarIndeterminateVisibility(mRefreshInProgress);
		supportInvalidateOptionsMenu();
	}
	
	/**
	 * This methods creates an intent to request another application to share 
	 * the route text.
	 */
	private void launchShareIntent()
	{
		// Looks up the step-by-step page through the pager tag. It is null if the page fragment
		// has not been created.
		SearchResultStepByStepFragment fragmentStepByStep = (SearchResultStepByStepFragment)findFragmentByPosition(SearchResultFragmentManager.PAGE_SEARCHRESULT_LIST);
		if (fragmentStepByStep != null)
		{
			String printableRoute = fragmentStepByStep.getPrintableRouteText();
			// An empty printable text is only logged, and nothing is shared.
			if (printableRoute.length() == 0)
			{
				Log.e(LOG_TAG, "launchShareIntent: Can`t get the route printable text");
			}
			else
			{
				// create the send intent
				Intent sendIntent = new Intent();
				// A plain-text ACTION_SEND started directly, so the platform lets the user pick
				// any app that accepts shared text.
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.route_share_subject));
				sendIntent.putExtra(Intent.EXTRA_TEXT, printableRoute);
				sendIntent.setType("text/plain");

				startActivity(sendIntent);
			}			
		}
		else
		{
			Log.e(LOG_TAG, "launchShareIntent: Impossible to get a ref to fragment");
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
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
}
