/*
 * Builds the contents of a map marker's info window from a stop list given at construction.
 * getInfoContents parses the colon-separated marker title to find the matching stop, fills in the
 * label and default image, builds a street view thumbnail URL, and records the marker under that
 * URL before asking the server broker for the image with this adapter as listener. When the broker
 * reports that URL in onRemoteOperationCompleted, an OK result hides and reshows the marker's
 * window so the map asks for its contents again, and the entry is removed. mDefaultImage and
 * mNextLinesText are shared state overwritten on each call to setDefaultResourcesForStop.
 */
package com.melrovia.apps.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.internet.IServerBroker;
import com.melrovia.apps.internet.IServerResultListener;
import com.melrovia.apps.internet.ServerBrokerFactory;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements an InfoWindowAdapter class to
 * display custom information in the marker popup
 *
 */
public class MapPopupAdapter implements GoogleMap.InfoWindowAdapter, IServerResultListener
{
	/**
	 * Thumbnail size in pixels passed to composeStreetViewThumbURL, giving "size=196x128" in the
	 * URL.
	 */
	private static final int STREET_VIEW_IMAGE_WIDTH  = 196; 
	private static final int STREET_VIEW_IMAGE_HEIGHT = 128; 

	private static final String LOG_TAG = "MapPopupAdapter";
	
	private LayoutInflater inflater=null;	
	private Drawable mDefaultImage;
	private String mNextLinesText;
	/**
	 * Stops searched by code when a marker's title is parsed; a null list makes every lookup
	 * return null.
	 */
	private List<IStop> mStopsOnMap = null;
	
	
	private List<ITransportMng.TransfersInfo> mStopTransfer = null;
	private Context mContext = null;
	private int mMarkerRefreshCounter = 0;
	
	/**
	 * Keyed by thumbnail URL, which doubles as the request id, so two markers at the same position
	 * share one key and the later save replaces the earlier marker.
	 */
	private final Map<String, MarkerRefreshingData> mRequestListeners = new HashMap<String, MarkerRefreshingData>();
	
	private IServerBroker mServerBroker;

	/**
	 * Fields decoded from a six-field marker title by getStopCompleteDataFromMarker.
	 */
	public static class StopDetailInfo
	{
		public TransportMngFactory.TransportType transportType;
		public int lineNumber;
		public boolean towards;
		public String stopCode;
	}
	
	/**
	 * This class holds data about marker refresh due to request completion
	 */
	private class MarkerRefreshingData
	{
		public MarkerRefreshingData()
		{
		}
		
		public Marker marker = null;
	}
	
	
	/**
	 * This class is in charge of show in the infoWindoAdapter data specific to our application
	 * map views.
	 * @param inflater
	 * @param _stops
	 * @param _context
	 * @param _prefetchStreetViewImages
	 */
	
	public MapPopupAdapter(LayoutInflater inflater, List<IStop> _stops, 
			               Context _context, boolean _prefetchStreetViewImages) { 
		
		this.inflater=inflater; 
		mStopsOnMap = _stops;
		mContext = _context;
		
		mServerBroker = ServerBrokerFactory.getServerBroker();
		
		if (_prefetchStreetViewImages)
			prefetchStopsStreetViewImages(_stops);
	} 
	
	/**
	 * Requests each stop's thumbnail up front into a throwaway ImageView; no entry is saved in
	 * mRequestListeners, so a completion for these URLs only logs an error unless getInfoContents
	 * has saved the same URL meanwhile.
	 */
	private void prefetchStopsStreetViewImages(List<IStop> _list) {
		Log.d(LOG_TAG, "prefetchStopsStreetViewImages: Prefetching streetview images for " + _list.size() + "  stops");
		ImageView dummy = new ImageView(mContext);
		
		String imageURL;
		
		for (IStop s : _list) {
			imageURL = CommonMapsUtils.composeStreetViewThumbURL(CommonMapsUtils.getStopLatLng(s), 
                    STREET_VIEW_IMAGE_WIDTH, 
                    STREET_VIEW_IMAGE_HEIGHT);
			mServerBroker.getRemoteImage(imageURL, dummy, mDefaultImage, s.getName(), mContext, false, this);
		}		
	}
	
	/**
	 * A null stop gives the bus stop drawable and the bus lines text; otherwise the drawable comes
	 * from the stop and SUBWAY or TRAM pick their own lines text, with every other type keeping
	 * the bus text.
	 */
	private void setDefaultResourcesForStop(IStop _stop) {
		int resId				   = R.drawable.busstop;
		int nextLinesResId         = R.string.map_marker_next_bus_lines;
		TransportMngFactory.TransportType transType = TransportMngFactory.TransportType.BUS;
		
		if (_stop != null) {
			resId = _stop.GetGraphicalResourceId(IStop.StopGraphicalResType.STOP_MENU, null);
			transType = _stop.getTransportType();
		}
		
		mDefaultImage = mContext.getResources().getDrawable(resId);
		
		if (transType == TransportMngFactory.TransportType.SUBWAY)
			nextLinesResId = R.string.map_marker_next_subway_lines;
		else if (transType == TransportMngFactory.TransportType.TRAM)
			nextLinesResId = R.string.map_marker_next_tram_lines;
		
		mNextLinesText = mContext.getString(nextLinesResId);		
	}
	
	@Override 
	public View getInfoWindow(Marker marker) { 
		// Returning null keeps the map's default window frame, so only getInfoContents supplies
		// the inner view.
		return(null); 
	}
	
	private void setupUIFonts(View _popup) {
    	FontTypesTool.setRobotoFont(mContext, _popup);
	}
	
	@Override 
	public View getInfoContents(Marker marker) { 
		String requestId = "";
		
		Log.d(LOG_TAG, "getInfoContents: Showing content of marker: " + marker.getTitle());
		View popup = inflater.inflate(R.layout.map_popup_stop, null);
		
		setupUIFonts(popup);
		
        // First try to get a street view image of this location
        // The service url is like this one:
        // http://maps.googleapis.com/maps/api/streetview?size=800x200&location=40.41730553,-3.70867935&fov=110&heading=130&pitch=5&sensor=false 	
        
		IStop stopClicked = getStopDataFromMarker(marker.getTitle());

		// Null when no stop code in the list matches or the title could not be parsed, for example
		// a marker for the user's position; the title is then shown as-is and the thumbnail uses
		// the marker's own position.
		if (stopClicked == null) {
			Log.w(LOG_TAG, "getInfoContents: Can't get data of stop " + marker.getTitle() + " maybe is a position of a user");
			setDefaultResourcesForStop(null);
			TextView tv = ((TextView)popup.findViewById(R.id.stopData));
			tv.setText(marker.getTitle());
			requestId = CommonMapsUtils.composeStreetViewThumbURL(marker.getPosition(), 
		                                                          STREET_VIEW_IMAGE_WIDTH, 
		                                                          STREET_VIEW_IMAGE_HEIGHT);
		}
		else {
			setDefaultResourcesForStop(stopClicked);
			((TextView)popup.findViewById(R.id.stopData)).setText(stopClicked.getCode() + ": " + stopClicked.getName());
			requestId = CommonMapsUtils.composeStreetViewThumbURL(CommonMapsUtils.getStopLatLng(stopClicked), 
                                                                  STREET_VIEW_IMAGE_WIDTH, 
                                                                  STREET_VIEW_IMAGE_HEIGHT);
		}
		
		MarkerRefreshingData request = new MarkerRefreshingData();
		request.marker = marker;
		
		// Saved before the request is issued so that a completion arriving at once can still find
		// the marker.
		saveRequestData(requestId, request);		
		
		ImageView streetViewImage = ((ImageView)popup.findViewById(R.id.popup_stopStreetImage));
        
		mServerBroker.getRemoteImage(requestId, streetViewImage, mDefaultImage, marker.getTitle(), mContext, true, this);

		return (popup);
	} 
	
	/**
	 * True only when the title splits into exactly six colon-separated fields, e.g. "a:b:c:d:e:f".
	 */
	private boolean lineInformationIsIncluded(String _markerInfo) {
		boolean isInfoInclude = false;
		
		String stopCodeInfo[] = _markerInfo.split(":");
		
		if ((stopCodeInfo != null) && (stopCodeInfo.length == 6))
			isInfoInclude = true;
		
		return isInfoInclude;
	}
	
	/**
	 * Gets the stop corresponding to the given marker
	 * @param _markerContent
	 * @return
	 */
	private IStop getStopDataFromMarker(String _markerContent)
	{
		IStop retStop = null;
		String stopCode = "";
		
		try
		{
			// The stop code is the second field, e.g. "x:1234:BUS:5" gives "1234"; a title with
			// fewer than four fields throws here, the catch below logs it and null is returned.
			String stopCodeInfo[] = _markerContent.split(":");
			
			if (stopCodeInfo != null) {
				stopCode = stopCodeInfo[1];
				String transpType = stopCodeInfo[2];
				String lineNum = stopCodeInfo[3];
			}
			
			if (mStopsOnMap != null) {
				for(IStop s : mStopsOnMap) {
					// Codes compare ignoring case and the first match in list order wins.
					if(s.getCode().equalsIgnoreCase(stopCode)) {
						retStop = s;
						Log.d(LOG_TAG, "getStopDataFromMarker: Stop with code " + stopCode + " found!");
						break;
					}
				}
			}
			else {
				Log.e(LOG_TAG, "getStopDataFromMarker: The stoplist is null!!");
				retStop = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(LOG_TAG, "getStopDataFromMarker: Exception not handled!!");	
		}
		  
		return retStop;
	}
	
	public static StopDetailInfo getStopCompleteDataFromMarker(String _markerContent)
	{
		StopDetailInfo retData = null;
		
		try
		{
			String stopCodeInfo[] = _markerContent.split(":");
			
			if ((stopCodeInfo != null) && (stopCodeInfo.length == 6)) {
				retData = new StopDetailInfo();
				retData.stopCode = stopCodeInfo[1];
				String stopTransportType = stopCodeInfo[3]; 
				retData.transportType = TransportMngFactory.TransportType.valueOf(stopTransportType);
				retData.lineNumber = Integer.valueOf(stopCodeInfo[4]); 
				// Boolean.valueOf yields true only for "true" in any case; any other text gives
				// false.
				retData.towards = Boolean.valueOf(stopCodeInfo[5]);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(LOG_TAG, "getStopDataFromMarker: Exception not handled!!");	
		}
		  
		return retData;
	}
	
	/**
	 * These three are synchronized on the adapter so saves, lookups and removals on the shared map
	 * do not interleave.
	 */
	private synchronized void saveRequestData(String _id, MarkerRefreshingData _requestData) {
		mRequestListeners.put(_id, _requestData);
	}
	
	private synchronized MarkerRefreshingData getRequestData(String _id) {
		return mRequestListeners.get(_id);
	}
	
	private synchronized void clearRequest(String _id) {
		mRequestListeners.remove(_id);
	}	

	@Override
	public void onRemoteOperationCompleted(String _url, BrokerResult _result) {
		MarkerRefreshingData request = null;
		
        // The URL reported by the broker is the same string saved as the id in getInfoContents.
        request = getRequestData(_url);
			
		if (request == null) 
			Log.e(LOG_TAG, "No marker data for request " + _url);
		else {
			if (request.marker == null)
				Log.e(LOG_TAG, "No marker was saved for " + _url);
			else {
				// Doing this will cause the popup to be refreshed with the
				// new state of the view (hopefully with the street view image loaded)
				if (_result == BrokerResult.OK) {
					// Hiding then showing the window makes the map rebuild its contents, this time
					// with whatever the image view now holds.
					request.marker.hideInfoWindow();
		       		request.marker.showInfoWindow();                   	
				}
				
				// Removed whatever the result, so a later completion for the same URL finds no
				// entry and only logs an error.
				clearRequest(_url);
			}
		}	        	
	}	
	
	
}
