package com.melrovia.apps.QMoves;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;
import com.melrovia.apps.QMoves.datamodel.realtime.LineRealTime;
import com.melrovia.apps.analytics.QMovesAnalytics;
import com.melrovia.apps.realtime.IRealTimeListener;
import com.melrovia.apps.realtime.RealTimeMng;
import com.melrovia.apps.realtime.datamodel.INextArrivals;
import com.melrovia.apps.realtime.datamodel.IRealTimeArrivals;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.InternetUtils;
import com.melrovia.apps.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing saved stops. Each favorite shows minutes to its next vehicle: from real-time
 * arrivals when the device is connected, or "-" otherwise. RealTimeMng reports arrivals back
 * through IRealTimeListener.
 */
public class FavoritesActivity extends SherlockActivity implements IRealTimeListener{
		
	static int counter = 0;

	private FavoritesStops mFavorites = null;
    private ArrayList<Favorite> mListOfFavorites = null;
    private ArrayList<Favorite> mListOfFavoritesFromRealTime = null;
    
	/**
	 * Stop codes whose real-time answer is still pending. A code is removed once the answer for it
	 * comes in, and progress stops only when the list is empty.
	 */
	List<String>    mFavsStopsRequested = new ArrayList<>();
	FavoritesAdapter mFavoritesAdapter = null;
	
	/**
	 * While true, the refresh menu item is left out and refreshFavoritesInformation does nothing.
	 */
	private boolean mRefreshInProgress = false;
    private final int MENU_REFRESH_ID = 9900001;
    private int mActionBarSizePixels = 0;
    
    RealTimeMng mRealTimeMng;
	private List<LineRealTime> mRtLinesList;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		// Set dialog-like window properties
        setTheme(R.style.QMovesTransparentActivity);
        // requestWindowFeature must come before setContentView, or Android throws. The overlay
        // feature draws content under the action bar.
        requestWindowFeature ((long) Window.FEATURE_ACTION_BAR_OVERLAY);
        requestWindowFeature ((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        
		setContentView(R.layout.favorites_layout);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.home_actionbar_bg));
		
		// Used by adjustViewToActionBar to push the list below the overlaid action bar.
		mActionBarSizePixels = Tools.getActionBarSize(this);
		
		mFavorites = new FavoritesStops(this);
		
		mListOfFavorites = new ArrayList<>();
		mListOfFavoritesFromRealTime = new ArrayList<>();
		
		mRealTimeMng = new RealTimeMng(this);
		
		// Get rt lines info
	    ITransportMng mTransportMng = TransportMngFactory.getTransportMng(TransportType.SUBWAY, this);	        
	    // mRtLinesList is only filled here. The subway matching in UpdateFavoritesWithRealTime
	    // reads it.
	    if (mTransportMng != null) {
    		int lineType = mTransportMng.getLinesFileResId(false);
    		mRtLinesList = mTransportMng.getAllLinesWithRtInfo(lineType);
    	}
		
		setupActionBar();
		setupUIFonts();
		// Show Progress
		showProgress(true);
		
		// Add AdMob Banner
		AdView adView = (AdView)this.findViewById(R.id.adViewFavorites);
		AdRequest adRequest = new AdRequest.Builder().build();	    
        adView.loadAd(adRequest);
	}
    
    
	@Override
	public void onStart() {
	    super.onStart();
	    QMovesAnalytics.sendScreenHit(getApplication(), "Favorites");
	}
		
	/**
	 * Also rebuilds the options menu, so the refresh item is hidden or restored to match.
	 */
	private void showProgress(boolean _visible) {
		mRefreshInProgress = _visible;
		setSupportProgressBarIndeterminateVisibility(_visible);
		supportInvalidateOptionsMenu();
    }
	
	
	/**
	 * Apply ActionBar size to the _view's top margin.
	 */
	private void adjustViewToActionBar(View _view) {
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _view.getLayoutParams();
		int actionbarsize = this.mActionBarSizePixels;
		mlp.setMargins(0, actionbarsize, 0, 0);
	}
	
	private void setupUIFonts() {
		FontTypesTool.setRobotoFont(this, (ViewGroup)getWindow().getDecorView());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mRefreshInProgress) {
			MenuItem _menuItem = menu.add(Menu.NONE, MENU_REFRESH_ID, Menu.NONE, "Refresh data").setIcon(R.drawable.actionbar_refresh_light);
			_menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} 
		return true;
	}
	
	private void setupActionBar() {
		final ActionBar actionBar = getSupportActionBar(); 
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.menu_item_favorites);
		getSupportActionBar().setIcon(R.drawable.menu_favorites);
	}
	
	
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean result = true;
		
			if (item.getItemId() == android.R.id.home) {
				GoBack();
			} else	if (item.getItemId() == MENU_REFRESH_ID) {
				refreshFavoritesInformation();
			} else {
		        result = super.onOptionsItemSelected(item); 
			} 
			return result;
	    }

	private void GoBack() {
		finish();
	}


	/**
	 * The guard prevents a second tap from sending duplicate real-time requests while one load is
	 * running.
	 */
	private void refreshFavoritesInformation() {
		
		if (!mRefreshInProgress) {
			mRefreshInProgress = true;
			showProgress(true);			
			mListOfFavoritesFromRealTime.clear();			
			LoadAndShowFavorites();
		}
	}

	/**
	 * Reloads favorites from storage and builds a new adapter. With none, shows the empty message
	 * and stops progress. Offline, every favorite gets "-" and static marks. Runs on each
	 * onResume.
	 */
	private void LoadAndShowFavorites() 
	{
		
		mFavorites.LoadListOfFavoritesStops(true);
		mListOfFavorites = mFavorites.GetListOfFavorites();
		
        if (mListOfFavorites.isEmpty()) {
        	toggleDialogNoFavorites(true);
        	showProgress(false);
        	
        } else {
        	
        	toggleDialogNoFavorites(false);

        	mFavoritesAdapter = new FavoritesAdapter(this, R.layout.favorites_items, mListOfFavorites, this, true, true, true);
        	ListView lvFavorites = (ListView)findViewById(R.id.ListViewFavorites);
        	lvFavorites.setAdapter(mFavoritesAdapter);
        	mFavoritesAdapter.notifyDataSetChanged();

    		// OnClickListener
    		lvFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			@Override
    			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
    			{    				
    				LaunchStopDetailActivity(position); 				
    			}
    		});
    		
    		if (InternetUtils.isDeviceConnected(this)) {
	    		GetAsyncRealTimeFavoritesTimes();
    		} else {
    			// Put static time on Favorites and show them
    			updateAllFavoritesWithStaticTime();
    			UpdateFavoritesListView(mListOfFavorites);
    			showProgress(false);
    		}
        }
        // Runs on both branches so the list area always sits below the action bar.
        View favoritesLayout = findViewById(R.id.LinearLayoutFavorites);
        adjustViewToActionBar(favoritesLayout);
	}
	

	private void updateAllFavoritesWithStaticTime() {
		if (mListOfFavorites == null || mListOfFavorites.isEmpty()) {
			return;
		}
		for (int i=0 ; i < mListOfFavorites.size() ; i++) {
			mListOfFavorites.get(i).stopAnimation = true;
			mListOfFavorites.get(i).isRealTime = false;
			mListOfFavorites.get(i).minutesForNextTransportAsString = "-";
		}
	}
	
	
	/**
	 * Called once per real-time response. For each favorite, keeps the smallest non-negative
	 * seconds among arrivals at its stop whose line matches. Buses match by short name; subway
	 * matches by line number or short name and the same direction. Example: arrivals at 300 and
	 * 130 seconds give "2".
	 */
	private void UpdateFavoritesWithRealTime(INextArrivals nextArrivals, RealTimeResult _result) {

		// Error getting Real-Time info: some arrivals (in, for example, another direction) could not be OK
		// Force no-realtime info (static) for that stop, to avoid "disappearing arrivals" feeling 
		if (nextArrivals == null || _result != RealTimeResult.OK 
				|| (nextArrivals.getArrivals() != null && nextArrivals.getArrivals().isEmpty())) {
			
			// Mark the first favorite of this stop as static
			for (int i=0 ; i < mListOfFavorites.size() ; i++) {
    			Favorite fav = mListOfFavorites.get(i) ;
    			if (nextArrivals.getStopId().contains(fav.stopCode)) {
					mListOfFavorites.get(i).isRealTime = false;
					mListOfFavorites.get(i).stopAnimation = true;
					mListOfFavorites.get(i).minutesForNextTransportAsString = "-";
					// Only the first favorite at that stop is marked static; others at the same
					// stop keep their state.
					break;
    			}
			}

			// The loop below finds no arrival, but takes the answered stops off the pending list.
		}
		
		List<IRealTimeArrivals> rtArrivals = nextArrivals.getArrivals(); 

		for (int i=0; i < mListOfFavorites.size() ; i++)
		{
			Favorite fav = mListOfFavorites.get(i) ; 

			// -1 means no matching arrival. A favorite left at -1 keeps its previous time and
			// state.
			int seconds = -1;
			String busLineShortName = fav.lineNameShort;
			String busLineNumber = String.valueOf(fav.lineNumber);

			// Find First Realtime info arrival for this Favorite
			for (int j=0 ; j < rtArrivals.size() ; j++) {
				IRealTimeArrivals rtArrival = rtArrivals.get(j);
				
				// If this favorite matches the arrival
				if (rtArrival.getStopCode().contains(fav.stopCode))
				{
					boolean isThisStop = false;
					// Check if lineCode matches
					if (fav.transportType == TransportType.BUS && rtArrival.getLineCode().equalsIgnoreCase(busLineShortName)) 
					{	// This (Bus Stop) matches!
						isThisStop = true;
						
					} else if (fav.transportType == TransportType.SUBWAY)
					{	// Check line shortName or line number,and if direction also matches
			    		// Subway arrivals are matched through the line number looked up from the
			    		// arrival's short name.
			    		String linecode = getArrivalLineNumber(rtArrival);	// RT info por subway MUST go through lineNumber
			    		if ((linecode.equalsIgnoreCase(busLineNumber) || linecode.equalsIgnoreCase(busLineShortName)) && 
			    				isRtLineTowards(rtArrival) == fav.towards) {
							isThisStop = true;
			    		}
					} 
					
					if (isThisStop && rtArrival.getSecondsToNextVehicle() >= 0) {
						if (seconds == -1) {
							seconds = rtArrival.getSecondsToNextVehicle();
						} else if (rtArrival.getSecondsToNextVehicle() < seconds) {
							// Minimum
							seconds = rtArrival.getSecondsToNextVehicle();
						}						
					}
				}
			} // for j

			// If no realtime info found for this favorite, it will show static time for this stop.
			if (seconds != -1) {				
				mListOfFavorites.get(i).isRealTime = true;
				mListOfFavorites.get(i).stopAnimation = true;
				mListOfFavorites.get(i).minutesForNextTransportAsString = CalculateMinutesToArrival(String.valueOf(seconds));
			}
			// The answer ends the wait for its stop, time or not: a bus answer is for its one stop,
			// the subway answer for all the stations asked for together.
			if (fav.transportType == TransportType.SUBWAY ? nextArrivals.getTransportType() == TransportType.SUBWAY
					: nextArrivals.getStopId().contains(fav.stopCode)) {
				mFavsStopsRequested.remove(fav.stopCode);
			}
			
		}
		// Update ListView with current Favorites list
		UpdateFavoritesListView(mListOfFavorites);

		// If no more arrivals being waited for...
		if (mFavsStopsRequested.isEmpty()) {
			// Every row stops animating here, including rows that got no real-time value.
			checkIfAnyFavoriteIsStillWaiting();
			showProgress(false);
		}

	}
	
	/**
	 * Retrieves line info for a realtime arrival
	 */
	private String getArrivalLineNumber(IRealTimeArrivals arrival) {
		String lineNumber = "";
		for (LineRealTime lineRt : mRtLinesList) {
			if (arrival.getLineCode().equalsIgnoreCase(lineRt.getShortName())) {
				// Found line with same short name
				lineNumber = lineRt.getLineNumber();
				break;
			}
		}
		return lineNumber;
	}

	/**
	 * Returns the towards flag of the line matching the arrival's line code and direction (DestinationCode)
	 */
	private boolean isRtLineTowards(IRealTimeArrivals arrival) {
		boolean towards = false;
		for (LineRealTime lineRt : mRtLinesList) {
			if (lineRt.getShortName().equalsIgnoreCase(arrival.getLineCode()) 
					&& lineRt.getDestinationCode() != null && arrival.getDirection() != null
					&& lineRt.getDestinationCode().equalsIgnoreCase(arrival.getDirection())) {
				// Found line with same short name and direction
				towards = lineRt.isTowards();
				break;
			}
		}
		return towards;
	}

	
	private void checkIfAnyFavoriteIsStillWaiting() {
		// ALL Favorites are done ! 
		for (Favorite fav : mListOfFavorites) {
			fav.stopAnimation = true;
		}		
		// Update ListView with current Favorites list
		UpdateFavoritesListView(mListOfFavorites);
	}

	
	/**
	 * Integer division truncates: "179" seconds gives "2". Non-numeric text throws
	 * NumberFormatException.
	 */
	private String CalculateMinutesToArrival(String arrivalTime) {
		String time ; 

		if (arrivalTime==null || arrivalTime.isEmpty())
		{
			time = "-";
		} else
		{
			int secs = Integer.valueOf(arrivalTime);
			int minutos = secs / 60;

			time = String.valueOf(minutos);				
		}
		return time;

	}
	


	///////////////////////////////////////////////////
	// Get Real Time information (minutes to arrival) 
	// for Favorites (Buses and Subway stations)
	//////////////////////////////////////////////////
	private void GetAsyncRealTimeFavoritesTimes()
	{
		List<String> subwayStationsList = new ArrayList<>();
		List<String> busStopsList = new ArrayList<>();
	
		// Each stop code is requested once, even when several favorites share it. Buses and subway
		// go in separate batched calls.
		mFavsStopsRequested.clear();

		for (Favorite favorite : mListOfFavorites) 
		{
			String favRequested = String.valueOf(favorite.stopCode);
			
			if (!mFavsStopsRequested.contains(favRequested)) {
				if (mRealTimeMng != null) {
					
					if (favorite.transportType == TransportType.BUS) {
						busStopsList.add(String.valueOf(favorite.stopCode));
						mFavsStopsRequested.add(favRequested);
						
					} else if (favorite.transportType == TransportType.SUBWAY) {
						subwayStationsList.add(String.valueOf(favorite.stopCode));
						mFavsStopsRequested.add(favRequested);
					}
					
				}
			}
		}
		
		// Finally, get times for Subway and Buses.
		if (!subwayStationsList.isEmpty()) {
			mRealTimeMng.getNextRealTimeArrivals(TransportType.SUBWAY, subwayStationsList, this);
		}
		if (!busStopsList.isEmpty()) {
			mRealTimeMng.getNextRealTimeArrivals(TransportType.BUS, busStopsList, this);
		}

		// Update ListView with current Favorites list
		UpdateFavoritesListView(mListOfFavorites);
}
	

	
	///////////////////////////////////////////////////////////////
	// STOP DETAIL ACTIVITY TO SHOW STOP TIME DETAIL
	///////////////////////////////////////////////////////////////

	@SuppressWarnings("boxing")
	private void LaunchStopDetailActivity(int position)
	{
		Intent i = new Intent(this,  StopDetailActivity.class);
		// Reads the stored list, not the adapter's items, so position must index the same order.
		i.putExtra("com.melrovia.apps.QMoves.StopNumber",mFavorites.GetListOfFavorites().get(position).stopCode);
		i.putExtra("com.melrovia.apps.QMoves.linenumber",mFavorites.GetListOfFavorites().get(position).lineNumber);	

		i.putExtra("com.melrovia.apps.QMoves.towards",mFavorites.GetListOfFavorites().get(position).towards);
		
		i.putExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype",mFavorites.GetListOfFavorites().get(position).transportType.toString());
		
		startActivity(i);
		
	}
	
	void toggleDialogNoFavorites(boolean noFavsVisible)
	{
		// ShowHide "NO favorites" message
		LinearLayout linearLayoutNoFavs = (LinearLayout) findViewById(R.id.LinearLayoutNoFavoritesInfo);
		linearLayoutNoFavs.setVisibility( (noFavsVisible)? View.VISIBLE : View.GONE);
		
		// ShowHide Favorites list
		LinearLayout linearLayoutFavsList = (LinearLayout) findViewById(R.id.LinearLayoutFavorites);
		linearLayoutFavsList.setVisibility( (!noFavsVisible)? View.VISIBLE : View.GONE);

	}
	
	
	@Override
    public void onResume() {
		// Runs before super.onResume, so the list is rebuilt on first show and on every return.
		LoadAndShowFavorites();
		super.onResume();
	}
	
	
	public void RemoveFavoriteStop(String stop, int line, boolean _towards, TransportType _transportType)
	{
		//  "stop" is the stopcode

		mFavorites.RemoveStopOfFavorites(line, stop, _towards, _transportType);

		// Actualizar lista de favoritos y los elementos en función a los favoritos que quedan
		mFavoritesAdapter=new FavoritesAdapter(this, R.layout.favorites_items, mFavorites.GetListOfFavorites(), this, true, true, true);
		ListView lvFavorites = (ListView)findViewById(R.id.ListViewFavorites);
		lvFavorites.setAdapter(mFavoritesAdapter);

        if (mFavorites.GetListOfFavorites().isEmpty()) {
            toggleDialogNoFavorites(true);
        	showProgress(false);
        }
	}

	
	///////////////////////////////////////////////////////////////
	///  			RealTime Listener 					///
	//////////////////////////////////////////////////////////////////
	
	/**
	 * Updates the list adapter with the given favorites and refreshes the ListView
	 * 
	 * @param favoritesList
	 *            current list of favorites to show
	 */
	private void UpdateFavoritesListView(ArrayList<Favorite> favoritesList) {
		
		// Locks on the list object that the adapter also reads.
		synchronized(favoritesList) {
			mFavoritesAdapter.updateFavoritesList(favoritesList);
			mFavoritesAdapter.notifyDataSetChanged();
		}
	}
	
	
	@Override
	public void onNextArrivalsInfoComplete(INextArrivals nextArrivals, RealTimeResult result) 
	{
		// A failed response does not tell its stop: loading ends there, and the favorites still
		// waiting show their static time.
		if (nextArrivals != null && result == RealTimeResult.OK) 
		{
			UpdateFavoritesWithRealTime(nextArrivals, result);
		}
		else
		{
			mFavsStopsRequested.clear();
			checkIfAnyFavoriteIsStillWaiting();
			showProgress(false);
		}
	}

}
