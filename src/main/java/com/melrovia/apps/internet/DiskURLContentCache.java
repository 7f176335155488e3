package com.melrovia.apps.internet;

import android.content.Context;

import com.melrovia.apps.utils.CryptoUtils;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.SDUtils;
import com.melrovia.apps.utils.StreamUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * File cache of URL contents kept in a urlcache folder under the external cache dir. Files are
 * named by the Base64 MD5 of the URL, and freshness is tracked by URLContentExpirationHelper.
 */
public class DiskURLContentCache {
	
	final static String LOG_TAG = "DiskURLContentCache";	
	final static String CACHE_URL_DIR = "urlcache";
	
	/**
	 * Downloads the URL straight into its cache file. Returns false on any exception or when there
	 * is no external cache.
	 */
	private static boolean SaveURLContent(Context _context, String _url) {
		boolean saved = false;
		
		try {
			//Open a URL Stream
			URL url = new URL(_url);
			InputStream is = url.openConnection().getInputStream();
			
			String filepath = DiskURLContentCache.generateFilePath(_context, _url);
			
			if (filepath == null) {
				Log.e(LOG_TAG, "SaveURLContent: Can't write on external cache!");				
				is.close();
			} else {
				StreamUtils.StreamToFile(is, filepath);
				saved = true;
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "SaveURLContent: Unhandled exception");
			e.printStackTrace();
		}

		
		return saved;
	}
	
	private static String generateFilePath(Context _context, String _url) {
		String urlMD5 = CryptoUtils.CreateMD5Base64(_url);
		
		File dir = SDUtils.getExternalCacheDir(_context);
		String filePath;
		if(dir==null){
			Log.e(LOG_TAG, "generateFilePath: This device doesn't count with an external cache"); 
			filePath = null;
		}	    
		else {			
			File cacheDir = new File(dir, CACHE_URL_DIR);
			if(!cacheDir.exists())
				cacheDir.mkdirs();
			// Each URL maps to exactly one file, so a new download replaces the old content.
			filePath = cacheDir.getAbsolutePath()+"/"+urlMD5;
		}
		
		return filePath;
	}
	
	private static InputStream GetURLContentFromCache(Context _context, String _url) {
		InputStream is = null;
		
		try {
			String filepath = DiskURLContentCache.generateFilePath(_context, _url);
			if (filepath == null) {
				Log.e(LOG_TAG, "GetURLContent: Can't get content from cache");
			} else {
				is = StreamUtils.fileToStream(filepath);
			} 
		} catch (Exception e) {
			Log.e(LOG_TAG, "GetURLContent: Unhandled exception");
			e.printStackTrace();
		}

		return is;		
	}
	
	
	
	public static InputStream GetURLContent(Context _context, String _url) {		
	    InputStream retStream = null;
	    // Without an external cache dir nothing is cached and every call goes to the network.
	    boolean bCacheAvailable = SDUtils.getExternalCacheDir(_context) != null;

	    if (bCacheAvailable) {
	    	String urlKey = CryptoUtils.CreateMD5Base64(_url);
	    	
	    	// Attempt to get the content from cache
	    	if (!URLContentExpirationHelper.isContentExpired(_context, urlKey)) // If content is not expired, attempt to get it from the cache
	    	{
	    		retStream = GetURLContentFromCache(_context, _url);
		    	if (retStream != null) {
		    		Log.d(LOG_TAG, "GetURLContent: Cache hit for " + _url);
		    		return retStream;
		    	}	    		
	    	}
	    	
	    	// At this point no contents found in cache (or they are outdated).
	    	// In any case let's try to pull it down from server
	    	Log.d(LOG_TAG, "getContent: No content for "+_url+" or it's out-of-date");
	    	// If saving fails, a direct download is attempted and returned as it is; the key is not
	    	// marked as updated, so the cache is tried again next time.
	    	if (!DiskURLContentCache.SaveURLContent(_context, _url)) {
	    		Log.e(LOG_TAG, "GetURLContent: Saving to cache has failed for " + _url);
	    		
	    		// Try to pull down the content anyways, just in case it was a temporary failure
	    		InputStream is = DiskURLContentCache.getContentFromInternet(_context, _url);
	    		if (is != null) {
	    			return is;
	    		}
	    	} else {
	    		Log.d(LOG_TAG, "GetURLContent: Content pulled down successfully from server and saved!");
	    		URLContentExpirationHelper.updateContent(_context, urlKey); 
	    	}
	    	
	    	// Try to read from cache again
	    	retStream = GetURLContentFromCache(_context, _url);
	    	
	    	if (retStream != null) {
	    		Log.d(LOG_TAG, "GetURLContent: Content read from cache: " + _url);
	    	} 
	    } else {
    		// This device doesn't support cache, so just get it from the server
    		retStream = DiskURLContentCache.getContentFromInternet(_context, _url);
    		if(retStream==null){
    			Log.e(LOG_TAG, "GetURLContent: Can't pull down content from "+_url);		
    		}
    	}
	    
	    return retStream;
	}
	
	/**
	 * Pulls down the URL content from Internet
	 * 
	 * @param _context
	 *            Application context
	 * @param _url
	 *            String URL from where the content will be pulled down
	 * @return InputStream Stream of data of the pulled down content, or null if
	 *         content couldn't be pulled down
	 */
	private static InputStream getContentFromInternet(Context _context, String _url) {
		// Null on any failure, including a malformed URL.
		InputStream is = null;
		
		try {
			// Open a URL Stream
			URL url = new URL(_url);
			URLConnection conn = url.openConnection();
			is = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return is;
	}

}
