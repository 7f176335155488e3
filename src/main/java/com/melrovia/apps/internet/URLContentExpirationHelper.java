/*
 * Tracks when each URL's content was last refreshed and reports it as expired after twelve hours.
 * The times live in one static URLContentExpirationData, loaded lazily from the config store under
 * URLCONTENT_EXPIRATION_DATA and written back whole on each update. Both public methods are
 * synchronized on the class, so their loads and updates of that state do not interleave.
 */
package com.melrovia.apps.internet;

import android.content.Context;
import android.util.Log;

import com.melrovia.apps.QMoves.config.ConfigItemsIDs;
import com.melrovia.apps.QMoves.config.ConfigManager;
import com.melrovia.apps.utils.Tools;

public class URLContentExpirationHelper {
	private static final long TTL_CACHE_CONTENT_SECS = (12 * 3600); // 12 hours to refresh content.
	private static final String LOG_TAG = "URLContentTTL";
	private static URLContentExpirationData mExpirationData = null;
	
	public static synchronized boolean isContentExpired(Context _context, String _url){
		boolean expired = true;
		
		// A failed load leaves the data null, so the load is retried on every call until something
		// is stored.
		if (mExpirationData == null) loadDataFromConfig(_context);
		if (mExpirationData == null) return true;
		
		long lastrefresh = mExpirationData.getKeyLastRefreshTime(_url);
		if (lastrefresh == -1) return true;
		
		long currentTime = Tools.getCurrentTimeEPOCH();
		// Example: refreshed at 1000 and now 44199 gives 43199, under 43200, so not expired; at
		// 44200 it is expired.
		if ((currentTime-lastrefresh) < TTL_CACHE_CONTENT_SECS) return false;
		
		return expired;
	}
	
	public static synchronized void updateContent(Context _context, String _url){
		if (mExpirationData == null) loadDataFromConfig(_context);
		// If nothing could be loaded, a new list is started, and saving it overwrites the stored
		// string.
		if (mExpirationData == null){
			mExpirationData = new URLContentExpirationData();
		}
		
		long currentTime = Tools.getCurrentTimeEPOCH();
		mExpirationData.setKeyLastRefreshTime(_url, currentTime);
		if (!saveDataToConfig(_context)) Log.e(LOG_TAG, "updateContent: error persisting information");
	}
	
	/*********************************************************************************************
	 * Methods to serialize, save and restore information from config 
	 *********************************************************************************************/
	private static boolean loadDataFromConfig(Context _context) {
		boolean loaded = false;
		
		// Any exception, including a number parse failure inside Deserialize, is caught here and
		// leaves the data as it was.
		try{
			ConfigManager cfgman = new ConfigManager(_context);
			String expirationDataStr =  cfgman.getConfigString(ConfigItemsIDs.URLCONTENT_EXPIRATION_DATA,"");
			if (expirationDataStr.length() <=0 ) { 
				Log.w(LOG_TAG, "readDataFromConfig: No expiration data found in config store");
			} else {
				mExpirationData = URLContentExpirationData.Deserialize(expirationDataStr);
				if (mExpirationData != null) loaded = true;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return  loaded;
	}

    private static boolean saveDataToConfig(Context _context){
    	boolean saved = false;
    	if (mExpirationData == null) {
    		Log.e(LOG_TAG, "saveDataToConfig: No data to save!");
    		return saved;
    	}
    	
    	String serializedObject = mExpirationData.Serialize();
    	ConfigManager cfgman = new ConfigManager(_context);
    	saved = cfgman.setConfigString(ConfigItemsIDs.URLCONTENT_EXPIRATION_DATA, serializedObject);
    	return saved;
    }		
}
