package com.melrovia.apps.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.melrovia.apps.QMoves.datamodel.IStop;

/**
 * 
 * This class is in charge of provide several functions common to more
 * than one maps class
 * 
 */
public class CommonMapsUtils 
{
	
	/**
	 * Composes a Google Maps API request url for obtaining 
	 * a street view thumb of a location
	 * @param _location
	 * @param _width
	 * @param _height
	 * @return
	 */
	public static String composeStreetViewThumbURL(LatLng _location, int _width, int _height)
	{
		String url = "http://maps.googleapis.com/maps/api/streetview";
				
		url += "?size=" + Integer.toString(_width) + "x" + Integer.toString(_height);
		// "%20" is an encoded space after the comma. Coordinates are written with Double.toString.
		url += "&location=" + Double.toString(_location.latitude) + ",%20" + Double.toString(_location.longitude);
		url += "&fov=110&heading=30&pitch=5&sensor=false";
			
		return url;		
	}
	
	/**
	 * Returns the LatLng object of a stop
	 * @param _stop
	 * @return
	 */
	public static LatLng getStopLatLng(IStop _stop)
	{
        // Coordinates pass through float, keeping about seven significant digits. For example,
        // 40.41730553 becomes about 40.417305.
        return new LatLng(_stop.getLatitude().floatValue(),_stop.getLongitude().floatValue());
	}
	
	/**
	 * Converts a GeoPoint into a LatLng
	 * @param _geopoint
	 * @return
	 */
	public static LatLng geopoint2LatLng(GeoPoint _geopoint)
	{
		// The division is in double, so 40417305 becomes 40.417305.
		double convLatitude = _geopoint.getLatitudeE6()/1E6;
		double convLongitude = _geopoint.getLongitudeE6()/1E6;
 
        LatLng ret = new LatLng(convLatitude, convLongitude);
		
		
		return ret;
		
	}
	
	/**
	 * Converts a LatLng into a GeoPoint
	 * @param _latlngpoint
	 * @return
	 */
	public static GeoPoint LatLng2geopoint(LatLng _latlngpoint)
	{
		// The cast truncates toward zero: -3.7086799 becomes -3708679.
		int convLatitude = (int)(_latlngpoint.latitude*1e6);
		int convLongitude = (int)(_latlngpoint.longitude*1e6);
 
        GeoPoint ret = new GeoPoint(convLatitude,convLongitude);
		
		return ret;
		
	}
}
