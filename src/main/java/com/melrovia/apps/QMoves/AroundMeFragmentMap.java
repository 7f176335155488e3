package com.melrovia.apps.QMoves;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.analytics.QMovesAnalytics;
import com.melrovia.apps.maps.MapPopupAdapter;
import com.melrovia.apps.maps.MapV2Helper;
import com.melrovia.apps.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class AroundMeFragmentMap 	extends Fragment implements   
										GoogleMap.OnInfoWindowClickListener,
										ActionBar.OnNavigationListener{

	private SupportMapFragment fragment;
	private GoogleMap mMap;
	
	private LatLng mCurrentLocation = null;
	private float mRadiusMetersAround = 0;
	private ArrayList<StopLineMonitor> mStopLineList	= null;				
	private ArrayList<IStop> mStopAroundList	= null;				
	private HashMap<String, Marker> mStopsAroundMarkers = null;
	private View mFragmentView = null;
	
	private boolean mGooglePlayServicesAvailable 	= true;
	private WeakReference<Context> _mWeakRefContext	= null;
	private Context mContext = null;
	private static String LOG_TAG = "";
	
	public AroundMeFragmentMap(){
		LOG_TAG = this.getClass().getName();
	}
	
	/**
	 * Must be called before the map first displays, because displayStopsAround iterates this list
	 * without a null check. The radius is in meters and sizes the circle overlay.
	 */
	public void setStopsData(ArrayList<StopLineMonitor> _stopsAroundList, float _radiusMetersAround){
		mStopLineList = _stopsAroundList;
		mRadiusMetersAround = _radiusMetersAround;
	}
	
	public void setCurrentLocation(LatLng _currentLocation){
		mCurrentLocation = _currentLocation;
	}
	
	Marker lastOpened		= null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// Must be set before the availability check below, which reads mContext.
    	mContext = getActivity().getApplicationContext();
		
        mFragmentView = inflater.inflate(R.layout.aroundme_fragment_map, container, false);        
        
        // Check Play Services availability
		if (!checkGooglePlayServicesAvailability()) {
			Log.e(LOG_TAG, "onCreate: Google Play Services not available!!");
			// Makes onResume skip setupMap, so the map is never used when Play Services is
			// missing.
			mGooglePlayServicesAvailable = false;
		}
        return mFragmentView;
    }

	@Override
	public void onStart() {
		super.onStart();

		QMovesAnalytics.sendScreenHit(getActivity().getApplication(), "AroundMap");
	}
	
	private void setProgressVisibility(boolean _status){
		View ProgressView = mFragmentView.findViewById(R.id.map_progress_view);
		ProgressView.setVisibility(_status?View.VISIBLE:View.GONE);
		
		View ContentView = mFragmentView.findViewById(R.id.map_content_view);
		ContentView.setVisibility(_status?View.GONE:View.VISIBLE);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		FragmentManager fm = getChildFragmentManager();
		
		// After recreation the child manager may already hold the map fragment, so it is reused
		// and a second one is not added.
		fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
		
		if(fragment == null){
			fragment = SupportMapFragment.newInstance();
			
			fm.beginTransaction().replace(R.id.map, fragment).commit();
			
		}
	}
	
	
	@Override
	public void onResume(){
		
		super.onResume();
		if (mGooglePlayServicesAvailable){
			setupMap();
		}
	}
	
	/**
	 * Check if Google PlayServices is installed on the device and, if so,
	 * the installed version is enough to run this app correctly
	 * @return TRUE if PlayServices is OK - FALSE otherwise
	 */
	protected boolean checkGooglePlayServicesAvailability() {
		boolean retValue = true;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				// If Google Play services can be enabled, display the
				// appropriate message
				StartActivity.ErrorDialogFragment.newInstance(resultCode).show(
						getActivity().getSupportFragmentManager(), "Error");

			} else {
				Toast.makeText(getActivity(),R.string.no_googleplayservices_available,Toast.LENGTH_LONG).show();
			}

			retValue = false;
		}

		return retValue;
	}
	
	private void setupMap() {
	 
	    // Only the first resume that finds the map created loads it and draws the stops. Later
	    // resumes only swap the progress view for the content view.
	    if (mMap == null) {
	    	Log.i(LOG_TAG, "onResume: Loading map");
	        mMap = fragment.getMap();
	        
	        // Null while the map fragment has not created its map yet; a later resume tries again.
	        if (mMap != null) {
                mMap.getUiSettings().setCompassEnabled(false);
                MapV2Helper.SetMapPointCityCenter(mMap, mContext);
                
                // Needs mMap assigned above, since it clears and draws on it.
                displayStopsAround();
	        }
	    }else{
	    	setProgressVisibility(false);
	    }
	}
	
	
	/**
	 * The marker title encodes the stop data. If it cannot be parsed, the click does nothing.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		// Parse the data from marker
		MapPopupAdapter.StopDetailInfo	stopDetail = MapPopupAdapter.getStopCompleteDataFromMarker(marker.getTitle());
		
		// Check that the data has been correctly parsed
		if (stopDetail!=null){
			// Get the data from the parsed stop detail
			LaunchStopDetailActivity(stopDetail.lineNumber, stopDetail.stopCode, stopDetail.towards, stopDetail.transportType);
		}
	}
	
	/**
	 * These extra keys must match the ones StopDetailActivity reads. The transport type is sent as
	 * its toString text.
	 */
	private void LaunchStopDetailActivity(int _lineNumber, String _stopCode, boolean _towards, TransportMngFactory.TransportType _type){
		Intent i = new Intent(getActivity(), StopDetailActivity.class);
		i.putExtra("com.melrovia.apps.QMoves.StopNumber"		, _stopCode);
		i.putExtra("com.melrovia.apps.QMoves.linenumber"		, _lineNumber);
		i.putExtra("com.melrovia.apps.QMoves.towards"		, _towards);
		i.putExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype", _type.toString());
		startActivity(i);
	}
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Nothing to do since there's no user input in list items nor navigation
		return false;
	}
	
	public GoogleMap.OnMarkerClickListener getMarkerClickListener(){
		return new GoogleMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker clickedMarker) {
				
				// Clicking the open marker again closes it and clears lastOpened. Clicking a
				// different marker closes the old one before opening the new one.
				if (lastOpened != null) {
				    lastOpened.hideInfoWindow();
				    if (lastOpened.equals(clickedMarker)) {
				        lastOpened = null;
				        return true;
				    }
				}
				clickedMarker.showInfoWindow();
				lastOpened = clickedMarker;
				
				// Return true to mark the event as consumed and do not 
				// open the popup (the map does this by default)
				return true; 
			}
		};
	}
	
	
	private void displayStopsAround() {
		
		// Get stops & lines
		mStopAroundList = new ArrayList<IStop>();
		ArrayList<ILine> lineList = new ArrayList<ILine>();
		// Each stop uses its own line if it has one. Otherwise it takes the first transfer line
		// from its transport manager. A stop with no line found adds nothing to lineList.
		for (StopLineMonitor stopMonitor : mStopLineList) {
			mStopAroundList.add(stopMonitor.stop);
			// The line may not be already present.
			// In that case we need to dig-in into the transport manager
			if (stopMonitor.line != null) {
				lineList.add(stopMonitor.line);
			} else {
				ITransportMng transportMng = TransportMngFactory.getTransportMng(stopMonitor.stop.getTransportType(),mContext);
				ArrayList<IStop> tempStopList = new ArrayList<IStop>();
				tempStopList.add(stopMonitor.stop);
				
				// The result is keyed by stop code, which is why the lookup below uses getCode.
				HashMap<String, ArrayList<ILine>> transferList = transportMng.GetTransferLinesForStops(tempStopList,false);
				
				if (transferList != null && transferList.size() > 0) {
					ArrayList<ILine> stopLineList = transferList.get(stopMonitor.stop.getCode());
					if (stopLineList != null && stopLineList.size() > 0)
						lineList.add(stopLineList.get(0)); // Only the first line of the stop is stored
				}
			}
		}
		
		
		// Clear map & markers
		mMap.clear();
		MapV2Helper maphlp = new MapV2Helper(new WeakReference<Context>(mContext),new WeakReference<GoogleMap>(mMap));
		
		// Show center point & radius
		int colorFill	= this.getResources().getColor(R.color.aroundmap_circle_fill_color);		
		int colorStroke	= this.getResources().getColor(R.color.aroundmap_circle_stroke_color);		 
		// The last argument is the circle's stroke width.
		maphlp.DrawCircleOverlay(mCurrentLocation, mRadiusMetersAround, colorFill,colorStroke ,2);// colorFill & colorStroke
		
		// Show stops
		mStopsAroundMarkers = maphlp.DrawStopsOnMap(mStopAroundList, lineList, false, mCurrentLocation);
		
		// Hook adapter and set listener
		mMap.setInfoWindowAdapter(new MapPopupAdapter(getActivity().getLayoutInflater(), mStopAroundList, mContext,false));
		// Info window clicks go to onInfoWindowClick, which opens the stop detail screen.
		mMap.setOnInfoWindowClickListener(this); 
	}
}
