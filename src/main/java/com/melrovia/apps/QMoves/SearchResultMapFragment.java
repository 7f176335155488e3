package com.melrovia.apps.QMoves;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.GeoPoint;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.maps.CommonMapsUtils;
import com.melrovia.apps.maps.MapPopupAdapter;
import com.melrovia.apps.maps.MapV2Drawer;
import com.melrovia.apps.maps.MapV2Helper;
import com.melrovia.apps.maps.SimpleAddress;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one calculated route on a Google map. setSearchData and setSearchResultData must be called
 * before the first onResume, because setupMap draws from those fields and dereferences them.
 */
public class SearchResultMapFragment extends Fragment 
	implements
	GoogleMap.OnInfoWindowClickListener, ActionBar.OnNavigationListener 
{
	/**
	 * The tag is static but is reassigned by each constructor call.
	 */
	private static String LOG_TAG = "";

	/**
	 * Lower zoom numbers show a wider area.
	 */
	public static final int MAP_ZOOMOUT_URBAN_SEARCH = 14;
	public static final int MAP_ZOOMOUT_SUBURBAN_SEARCH = 12;
	
	private View mFragmentView = null;
	private GoogleMap mMap;
	private SupportMapFragment fragment;
	private MultiTransportRouteCalculator.MultiTransSearchCombination mSearchResult;
	private LatLng mCurrentLocation;
	private boolean mGooglePlayServicesAvailable = true;
	private Context mContext = null;
	
	private GeoPoint mStartPoint;
	private GeoPoint mDestinationPoint;

	private SimpleAddress mStartPointAddress;
	private SimpleAddress mDestinationPointAddress;
	
	private int mActionBarSizePixels=0;

	public SearchResultMapFragment() {
		super();
		LOG_TAG = this.getClass().getName();
		Log.d(LOG_TAG,"Constructor");		
	}

	private void adjustViewToActionBar(View _view)
	{

	    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _view.getLayoutParams();                      
	    // The top margin is twice the action bar height. For example, a 56 px bar gives a 112 px
	    // margin.
	    int actionbarsize = mActionBarSizePixels*2;
	    
	    mlp.setMargins(0,actionbarsize,0,0);
	}

	
	public void setSearchResultData(MultiTransportRouteCalculator.MultiTransSearchCombination _searchResult)
	{
		mSearchResult = _searchResult;
	}

	
	public void setSearchData(SimpleAddress _startPointAddress, SimpleAddress _destinationPointAddress,GeoPoint _startPoint, GeoPoint _destinationPoint)
	{
		mStartPoint = _startPoint;
		mDestinationPoint = _destinationPoint;
		mStartPointAddress = _startPointAddress;
		mDestinationPointAddress = _destinationPointAddress;
	}

	public void setCurrentLocation(LatLng _currentLocation) {
		mCurrentLocation = _currentLocation;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(LOG_TAG,"onCreateView");
		// The activity is cached here because onInfoWindowClick needs it to launch street view.
		mContext = this.getActivity().getApplicationContext();
		mActivity = this.getActivity();
		mActionBarSizePixels = Tools.getActionBarSize(getActivity());

		// Inflate the layout for this fragment
		mFragmentView = inflater.inflate(
				R.layout.searchresult_fragment_map, container, false);

		return mFragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(LOG_TAG,"onActivityCreated");

		// Find the map fragment in the layout, or create it if missing
		FragmentManager fm = getChildFragmentManager();
		// An existing child map fragment is reused, so a recreated view does not stack a second
		// map.
		fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
		if (fragment == null) {
		    fragment = SupportMapFragment.newInstance();
		    fm.beginTransaction().replace(R.id.map, fragment).commit();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(LOG_TAG,"onResume");
		if (mGooglePlayServicesAvailable)
		{
			setupMap();
		} 		
	}

	private ArrayList<IStop> mStopList = null;
	private HashMap <String,Marker> mStopsAroundMarkers = null;
	
	private void setupMap() {
		// The route is drawn only while mMap is unset, so later resumes do not redraw it. The
		// margin below is still reapplied on every resume.
		if (mMap == null) {
			Log.d(LOG_TAG, "setupMap: Loading map");

			mMap = fragment.getMap();
    		mMap.getUiSettings().setCompassEnabled(false);
			// The city-centre view is set first. ShowSearchResultInMap then animates the camera
			// away to the start stop.
			MapV2Helper.SetMapPointCityCenter(mMap,mContext);
			ShowSearchResultInMap(this.mStartPoint,this.mDestinationPoint,this.mSearchResult);
		} 
		View rootLayout = mFragmentView.findViewById(R.id.map_content_view);
		adjustViewToActionBar(rootLayout);
	}

	private Activity mActivity;

	@Override
	public void onInfoWindowClick(Marker marker) {
		// The marker title decides the action: titles that resolve to stop details open the stop
		// detail screen.
		MapPopupAdapter.StopDetailInfo stopDetail = MapPopupAdapter.getStopCompleteDataFromMarker(marker.getTitle());
		if (stopDetail != null) {
			LaunchStopDetailActivity(stopDetail.lineNumber, stopDetail.stopCode, stopDetail.towards,stopDetail.transportType);
		} else {
			// Not a stop marker: show the street view of the marker position
			MapV2Helper.LaunchStreetViewInfo(mActivity,marker.getPosition().latitude,marker.getPosition().longitude);
		}
	}
	
	private void LaunchStopDetailActivity(int _lineNumber, String _stopCode, boolean _towards, TransportMngFactory.TransportType _type  )
	{
		Intent intent = new Intent(this.getActivity(), StopDetailActivity.class);

		// StopDetailActivity receives these extras under these exact key strings. The transport
		// type travels as its toString() text.
		intent.putExtra("com.melrovia.apps.QMoves.StopNumber", _stopCode);	
		intent.putExtra("com.melrovia.apps.QMoves.linenumber", _lineNumber);
		intent.putExtra("com.melrovia.apps.QMoves.towards", _towards);

		
		// launch activity associated with
		intent.putExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype", _type.toString());
		startActivity(intent);
	}
	
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Returning false leaves the navigation selection unhandled.
        return false;
    }

	/**
	 * Tapping the marker whose window is open closes it, and a second tap on the same marker does
	 * not reopen it. Returning true suppresses the map's default centring and info window.
	 */
	public GoogleMap.OnMarkerClickListener getMarkerClickListener()
	{
		return new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				if ( lastOpened != null ) {
					// Close the info window
					lastOpened.hideInfoWindow();

					// Is the marker the same marker that was already open
					if ( lastOpened.equals(marker) ) {
						// Nullify the lastOpened object
						lastOpened = null;
						// Return so that the info window isn't opened again
						return true;
					}
				}

				// Open the info window for the marker
				marker.showInfoWindow();
				// Re-assign the last opened such that we can close it later
				lastOpened = marker;

				// Event was handled by our code do not launch default behaviour.
				return true;
			}

		};
	}

	/**
	 * This field is shared by every listener returned from getMarkerClickListener.
	 */
	Marker lastOpened = null;

	// Others
	Handler mHandler = new Handler();


	private boolean ShowSearchResultInMap(GeoPoint startPoint, GeoPoint destinationPoint, MultiTransportRouteCalculator.MultiTransSearchCombination _combination)
	{
		Log.d(LOG_TAG, "ShowSearchResultInMap: Displaying the given route");
		
		MapV2Drawer.DrawSearchFromToMarker(this.mContext, this.mMap, true ,
				CommonMapsUtils.geopoint2LatLng(startPoint),
				this.mStartPointAddress.getUnformattedAddress());
		
		MapV2Drawer.DrawSearchFromToMarker(this.mContext, this.mMap,false,
				CommonMapsUtils.geopoint2LatLng(destinationPoint),
				this.mDestinationPointAddress.getUnformattedAddress());
		
		FavoritesStops favs = new FavoritesStops(mContext);
		favs.LoadListOfFavoritesStops(false);
		
		// With no transfer the route is one leg from the start stop to the destination stop.
		// Otherwise it has two legs: the start line up to line1Stop, then the destination line
		// from line2Stop onward.
		if (_combination.transfersNeeded == 0)
		{
			//Get the list of stops between origin and destination stops
			mStopList = MapV2Drawer.GetListOfStops(_combination.start.line, _combination.start.stop, _combination.destination.stop);			

			//If the user has set some stop as favorite, show it in a different manner
			favs.setStopsAsFavorites(_combination.start.line.getStops_list());

			mStopsAroundMarkers = MapV2Drawer.drawTransportLine(this.mContext, this.mMap,_combination.start.line,_combination.start.stop,_combination.destination.stop);
			
		}
		else
		{
			//If the user has set some stop as favorite, show it in a different manner
			favs.setStopsAsFavorites(_combination.start.line.getStops_list());
			favs.setStopsAsFavorites(_combination.destination.line.getStops_list());

			mStopsAroundMarkers = MapV2Drawer.drawTransportLine(this.mContext, this.mMap,_combination.start.line,_combination.start.stop,_combination.transferData.line1Stop);
			HashMap <String,Marker> stopsMarkersCombination2 = MapV2Drawer.drawTransportLine(this.mContext, this.mMap,_combination.destination.line,_combination.transferData.line2Stop,_combination.destination.stop);
			// The second leg's markers are merged into the first leg's map. On a duplicate key,
			// the second leg's marker replaces the first.
			if (stopsMarkersCombination2 != null)
			{
				mStopsAroundMarkers.putAll(stopsMarkersCombination2);
			}
			
			//Get the list of stops between origin and destination stops
			mStopList = MapV2Drawer.GetListOfStops(_combination.start.line,_combination.start.stop,_combination.transferData.line1Stop);
			// The stops are kept in travel order, first leg then second leg. The popup adapter
			// below receives this combined list.
			mStopList.addAll(MapV2Drawer.GetListOfStops(_combination.destination.line, _combination.transferData.line2Stop, _combination.destination.stop));
		}
		
		mMap.setInfoWindowAdapter(new MapPopupAdapter (getActivity().getLayoutInflater(),mStopList, mContext,false));		
		mMap.setOnInfoWindowClickListener(this);

		//Center map to the start stop
		LatLng point = new LatLng(
				_combination.start.stop.getLatitude().floatValue(),
				_combination.start.stop.getLongitude().floatValue());

		CameraPosition cameraPosition = new CameraPosition.Builder()
        .target(point)      // Sets the center of the map to the start stop
        .zoom(16)                   // Sets the zoom
        .bearing(0)                // Sets the orientation of the camera to north
        .tilt(60)                   // Sets the tilt of the camera to 60 degrees
        .build();                   // Creates a CameraPosition from the builder
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	
		
		//Set a delayed task to zoom OUT the map 
		mHandler.postDelayed(mZoomOutMapTask,2000);
				
		Log.d(LOG_TAG, "ShowSearchResultInMap: Done");
		
		return true;
	}
	
	
	private Runnable mZoomOutMapTask = new Runnable() {
		@Override
		public void run() {   
	    	zoomOutMap();		        
		}
	};
	
	
	/**
	 * Zoom 14 is used only when both addresses are urban. If either one is not urban, the map
	 * zooms to 12, which shows a wider area.
	 */
	private void zoomOutMap()
	{
		int newZoom = MAP_ZOOMOUT_URBAN_SEARCH;
		if ((!this.mStartPointAddress.isUrbanLocation()) ||
				(!this.mDestinationPointAddress.isUrbanLocation()))
		{
			newZoom = MAP_ZOOMOUT_SUBURBAN_SEARCH;
		}
		MapV2Helper.changeMapZoom(newZoom,this.mMap);		
	}
}
