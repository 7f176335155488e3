package com.melrovia.apps.maps;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.melrovia.apps.QMoves.config.AppConfigReader;

/**
 * @class CityData
 * 
 * This class represents data about the city maps whose stops has been loaded.
 * 
 */

public class CityData 
{
	// Distance control variables
	//
	private static int mMax_distance_to_urban_Stops = 0;
	/**
	 * Distances and granularities are whole integers taken from the app configuration.
	 */
	private static int mDistance_urban_granularity = 0;
	private static int mMax_distance_to_Suburban_Stops = 0;
	private static int mDistance_Suburban_granularity = 0;
	
	// Range control variables (stored as degrees * 1E6)
	//
	private static int mMinimum_Urban_Latitude = 0;
	private static int mMinimum_Urban_Longitude = 0;
	private static int mMaximum_Urban_Latitude = 0;
	private static int mMaximum_Urban_Longitude = 0;
	
	private static int mMinimum_Suburban_Latitude  = 0;
	private static int mMinimum_Suburban_Longitude = 0;
	private static int mMaximum_Suburban_Latitude  = 0;
	private static int mMaximum_Suburban_Longitude = 0;
	
	// Transfer control variables
	private static int mMaximum_Transfer_Distance = 0; 
	
	// Address suggestion refine term
	//
	private static String mAddressSuggestionRefineTerm = "";
	
	/**
	 * Loads all the data from the app configuration
	 * @param _context
	 */
	private static void loadAppConfigData(Context _context)
	{
		// Load distance control variables
		mMax_distance_to_urban_Stops = Integer.parseInt(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MAX_DISTANCE_URBAN_STOPS)); 
		// Integer.parseInt throws NumberFormatException for a missing or non-integer value. Every
		// public method reloads, so such an error surfaces from any of them.
		mDistance_urban_granularity = Integer.parseInt(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_DISTANCE_URBAN_GRANULARITY));
		mMax_distance_to_Suburban_Stops = Integer.parseInt(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MAX_DISTANCE_SUBURBAN_STOPS)); 
		mDistance_Suburban_granularity = Integer.parseInt(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_DISTANCE_SUBURBAN_GRANULARITY));
		
		// Transfer variables
		mMaximum_Transfer_Distance = Integer.parseInt(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_MAX_TRANSFER_DISTANCE));
		
		// Load urban range variables
		mMinimum_Urban_Latitude = (int)(Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MIN_URBAN_LATITUDE)) * 1E6);
		// Casting to int truncates toward zero, so -3.7086799 degrees is stored as -3708679
		// micro-degrees.
		mMinimum_Urban_Longitude = (int)(Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MIN_URBAN_LONGITUDE)) * 1E6);
		mMaximum_Urban_Latitude = (int)(Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MAX_URBAN_LATITUDE)) * 1E6);
		mMaximum_Urban_Longitude = (int)(Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MAX_URBAN_LONGITUDE)) * 1E6);
		
		// Load suburban range variables
		mMinimum_Suburban_Latitude = (int)(Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MIN_SUBURBAN_LATITUDE)) * 1E6);
		mMinimum_Suburban_Longitude = (int)(Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MIN_SUBURBAN_LONGITUDE)) * 1E6);
		mMaximum_Suburban_Latitude = (int)(Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MAX_SUBURBAN_LATITUDE)) * 1E6);
		mMaximum_Suburban_Longitude = (int)(Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MAX_SUBURBAN_LONGITUDE)) * 1E6);
		
		// Load Address refine term
		mAddressSuggestionRefineTerm = AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_MAP_ADDRESS_SUGGESTION_TERM);		
	}
	
	/**
	 * Returns true if the given point is within the maps area
	 * @param point The point to check
	 * @param _context The application context
	 * @return boolean Indicating if the point is within the map range or not.
	 */
	public static boolean IsThisPointInUrbanMapRange(Context _context, LatLng point)
	{
		// The LatLng is truncated to whole micro-degrees before the range check.
		return IsThisPointInUrbanMapRange(_context, CommonMapsUtils.LatLng2geopoint(point));
	}

	
	/**
	 * Returns true if the given point is within the maps area
	 * @param point The point to check
	 * @param _context The application context
	 * @return boolean Indicating if the point is within the map range or not.
	 */
	public static boolean IsThisPointInUrbanMapRange(Context _context, GeoPoint point)
	{
		boolean ret = false;
		
		// The configuration is read again on every call. The static bounds only hold valid values
		// after this line, so it must run before they are compared.
		loadAppConfigData(_context);
		
		// The comparison is in integer micro-degrees, matching the stored bounds. Both ends are
		// inclusive. A box whose minimum is above its maximum matches no point.
		int pointLatitude = point.getLatitudeE6();
		int pointLongitude = point.getLongitudeE6();

		// Check if the point lies within the configured range
		if( (pointLatitude >= mMinimum_Urban_Latitude) &&
		    (pointLongitude >= mMinimum_Urban_Longitude) &&
		    (pointLatitude <= mMaximum_Urban_Latitude)   &&
		    (pointLongitude <= mMaximum_Urban_Longitude))
		{
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Returns true if the given point is within the maps area
	 * @param point The point to check
	 * @param _context The application context
	 * @return boolean Indicating if the point is within the map range or not.
	 */
	public static boolean IsThisPointInSubUrbanMapRange(Context _context, LatLng point)
	{
		// The LatLng is truncated to whole micro-degrees before the range check.
		return IsThisPointInSubUrbanMapRange(_context, CommonMapsUtils.LatLng2geopoint(point));
	}

	
	/**
	 * Returns true if the given point is within the maps area
	 * @param point The point to check
	 * @param _context The application context
	 * @return boolean Indicating if the point is within the map range or not.
	 */
	public static boolean IsThisPointInSubUrbanMapRange(Context _context, GeoPoint point)
	{
		boolean ret = false;
		
		// The configuration is read again so the suburban bounds are set before use.
		loadAppConfigData(_context);
		
		int pointLatitude = point.getLatitudeE6();
		int pointLongitude = point.getLongitudeE6();

		// Check if the point lies within the configured range
		if( (pointLatitude >= mMinimum_Suburban_Latitude) &&
		    (pointLongitude >= mMinimum_Suburban_Longitude) &&
		    (pointLatitude <= mMaximum_Suburban_Latitude)   &&
		    (pointLongitude <= mMaximum_Suburban_Longitude))
		{
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Returns the max distance to the stops by searching algorithm 
	 * @param _context
	 * @return
	 */
	public static int getMaxDistanceToStops(Context _context, boolean _urban)
	{
		loadAppConfigData(_context);
		// Only the flag chooses between the urban and the suburban value. Units are whatever the
		// configuration holds.
		return _urban ? mMax_distance_to_urban_Stops : mMax_distance_to_Suburban_Stops; 
	}
	
	/**
	 * Returns the maximum transfer distance
	 * @param _context
	 * @return
	 */
	public static int getMaxTransferDistance(Context _context)
	{
		loadAppConfigData(_context);
		return mMaximum_Transfer_Distance; 
	}
	
	/**
	 * Returns the distance granularity for urban or suburban searches
	 * @param _context
	 * @param _urban
	 * @return
	 */
	public static int getDistanceGranularity(Context _context, boolean _urban)
	{
		loadAppConfigData(_context);
		// Each call reloads the configuration first, like every other getter here.
		return _urban ? mDistance_urban_granularity : mDistance_Suburban_granularity; 
	}
	
	/**
	 * Returns the Max suburban longitude searchable by address
	 * @param _context
	 * @return (decimal long value)
	 */
	public static double getSuburbanMaxLongitude(Context _context)
	{
		loadAppConfigData(_context);
		// The division is done in double, so the fraction survives: -3708679 becomes -3.708679.
		// Precision below one micro-degree was already lost on load.
		return (mMaximum_Suburban_Longitude / 1E6);
	}
	
	/**
	 * Returns the Min suburban longitude searchable by address
	 * @param _context
	 * @return (decimal long value)
	 */	
	public static double getSuburbanMinLongitude(Context _context)
	{
		loadAppConfigData(_context);
		return (mMinimum_Suburban_Longitude / 1E6);
	}
	
	/**
	 * Returns the Max suburban latitude searchable by address
	 * @param _context
	 * @return (decimal long value)
	 */
	public static double getSuburbanMaxLatitude(Context _context)
	{
		loadAppConfigData(_context);
		return (mMaximum_Suburban_Latitude / 1E6);
	}
	
	/**
	 * Returns the Min suburban latitude searchable by address
	 * @param _context
	 * @return (decimal long value)
	 */	
	public static double getSuburbanMinLatitude(Context _context)
	{
		loadAppConfigData(_context);
		return (mMinimum_Suburban_Latitude / 1E6);
	}
	
	/**
	 * Returns the term used to refine address suggestions
	 * @param _context
	 * @return
	 */
	public static String getAddressSuggestionRefineTerm(Context _context)
	{
		loadAppConfigData(_context);
		return mAddressSuggestionRefineTerm;
	}
}
