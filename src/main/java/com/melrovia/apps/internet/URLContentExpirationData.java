/*
 * Keeps a list of key and last-refresh-time pairs and turns it into a single string and back.
 * Serialize writes version 1, then each item followed by "::::", and each item writes its own
 * version, key and time joined by ";;;". Deserialize splits on the same separators and rebuilds
 * the items through the version-specific readers. An unknown version, or an item chunk with too
 * few fields, makes the whole result null.
 */
package com.melrovia.apps.internet;

import com.melrovia.apps.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class URLContentExpirationData
{	
	private static final int SERIALIZATION_CURRENT_VERSION = 1;
	private static final String SERIALIZE_SEPARATOR = "::::";
	private static final String LOG_TAG = "URLContentExpirationData";

	
	private int mVersion;
	private List<ExpirationData> mKeyExpirationData = new ArrayList<ExpirationData>();
	
	
	/**************************************************************************************************
	 * Methods and classes to get and set information 
	 **************************************************************************************************/
	
	public long getKeyLastRefreshTime(String _Key)
	{
		// Linear scan that returns the time of the first matching key, or -1 when the key is
		// absent.
		long retval = -1;
		
		for (java.util.Iterator<ExpirationData> it = mKeyExpirationData.iterator(); it.hasNext(); )
		{
			ExpirationData expdata = it.next();
			if (expdata.getKey().compareTo(_Key) == 0)
			{
				retval = expdata.getLastRefresh();
				break;
			}
		}
		
		return  retval;
	}
	
	/**
	 * Updates the first matching key in place or appends a new pair, so this method never adds a
	 * key twice.
	 */
	public boolean setKeyLastRefreshTime(String _Key, long _time)
	{
		boolean retval = false;    // true = key found and updated, false key not found and added new item
		
		for (java.util.Iterator<ExpirationData> it = mKeyExpirationData.iterator(); it.hasNext(); )
		{
			ExpirationData expdata = it.next();
			if (expdata.getKey().compareTo(_Key) == 0)
			{
				expdata.setLastRefresh(_time);
				retval = true;
				break;
			}
		}
		
		if (retval == false)
		{
			ExpirationData newitem = new ExpirationData(_Key,_time);
			mKeyExpirationData.add(newitem);			
		}
		
		return retval;
	}
			
	/**************************************************************************************************
	 * Methods for saving and loading in a single string object
	 **************************************************************************************************/
	public String Serialize()
	{
		// Example: one item with key "a" and time 100 gives "1::::1;;;a;;;100::::". Keys must not
		// contain "::::" or ";;;", or reading would split them apart.
		String buffer = "";
		buffer += ((Integer)SERIALIZATION_CURRENT_VERSION).toString();
		buffer += SERIALIZE_SEPARATOR;
		
		for(ExpirationData obj : mKeyExpirationData )
		{
			String objStr = obj.Serialize();
			buffer += objStr;
			buffer += SERIALIZE_SEPARATOR;
		}
		
		return buffer;
	}
	
	public static URLContentExpirationData Deserialize(String _objectSerialized)
	{
		URLContentExpirationData data = null;
		
		// An empty string logs an error and yields null; a version chunk that is not a number
		// makes Integer.parseInt throw out of this method.
		if (_objectSerialized.length() <= 0)
		{
			Log.e(LOG_TAG,"DeserializeByVersion: Error empty string");
		}
		else
		{
			// String.split drops trailing empty strings, so "1::::1;;;a;;;100::::" yields just "1"
			// and "1;;;a;;;100".
			String[] serializeSplitted = _objectSerialized.split(SERIALIZE_SEPARATOR);
			if (serializeSplitted.length < 1)
			{
				Log.e(LOG_TAG,"DeserializeByVersion: Error no data");
			}
			else
			{
				int version = Integer.parseInt(serializeSplitted[0]);
				data = DeserializeByVersion(version, serializeSplitted);
			}
		}
					
		return data;
	}  
	
	private final static int NUMBER_PARAMETERS_SERIALIZED_VERSION_1 = 2;
	
	private static URLContentExpirationData DeserializeByVersion(int _version,String[] _serializeSplitted)
	{
		URLContentExpirationData data = null;
		URLContentExpirationData object = null;
		
		// Unknown versions leave object null, so null is returned.
		if (_version == 1) 
		{
			// Requires the version plus at least one item, so an empty list, serialized as "1::::"
			// and split to the single chunk "1", reads back as null.
			if (_serializeSplitted.length < NUMBER_PARAMETERS_SERIALIZED_VERSION_1)
			{
				Log.e(LOG_TAG,"DeserializeByVersion: Number of data chunks mismatch.");
				return data;
			}
			
			object = new URLContentExpirationData();
			object.mVersion = _version;

			// Index 0 holds the version, the items follow
			for (int i = 1; i < _serializeSplitted.length; i++)
			{
				String objStr = _serializeSplitted[i];
				ExpirationData obj = ExpirationData.Deserialize(objStr);
				if (obj == null)
				{
					Log.e(LOG_TAG,"DeserializeByVersion: Error deserializing: " + objStr);
					return data;
				}
				
				object.mKeyExpirationData.add(obj);
			}
		}
		
		data = object;
		return data;
	}

	/**
	 * One key with its last refresh time, serialized as version, key and time separated by ";;;".
	 */
	static class ExpirationData
	{
		private static final int SERIALIZATION_CURRENT_VERSION = 1;
		private static final String SERIALIZE_SEPARATOR = ";;;";
		private static final int NUMBER_PARAMETERS_SERIALIZED_VERSION_1 = 3;

		int mVersion = SERIALIZATION_CURRENT_VERSION;
		String mKey = "";
		long mLastRefresh = 0;
		
		public ExpirationData()
		{
			
		}
		
		public ExpirationData(String _key,long _time)
		{
			mKey = _key;
			mLastRefresh = _time;
		}
		
		public String getKey()
		{
			return mKey;
		}
		
		public void setKey(String _Key)
		{
			mKey = _Key;
		}	
		
		public long getLastRefresh()
		{
			return mLastRefresh;
		}

		
		public void setLastRefresh(long _LastRefresh)
		{
			mLastRefresh = _LastRefresh;
		}
		
		public String Serialize()
		{
			String buffer = "";
			buffer += ((Integer)SERIALIZATION_CURRENT_VERSION).toString();
			buffer += SERIALIZE_SEPARATOR;
			buffer += mKey;
			buffer += SERIALIZE_SEPARATOR;
			buffer += ((Long)mLastRefresh).toString();
			return buffer;
		}
		
		public static ExpirationData Deserialize(String _objectSerialized)
		{
			ExpirationData data = null;
			
			if (_objectSerialized.length() > 0)
			{
				// With "1;;;a;;;100" this yields "1", "a" and "100".
				String[] serializeSplitted = _objectSerialized.split(SERIALIZE_SEPARATOR);
				if (serializeSplitted.length >= 1)
				{
					int version = Integer.parseInt(serializeSplitted[0]);
					data = DeserializeByVersion(version, serializeSplitted);
				}
			}
						
			return data;
		}
		
		private static ExpirationData DeserializeByVersion(int _version,String[] _serializeSplitted)
		{
			ExpirationData object = null;
			
			if (_version == 1)
			{
				
				// Fewer than three chunks returns null; for example, "1;;;" splits to the single
				// chunk "1".
				if (_serializeSplitted.length < NUMBER_PARAMETERS_SERIALIZED_VERSION_1)
				{
					
					return null;  // No enough parameters!!
				}
				
				object = new ExpirationData(); 

				object.mVersion = _version;

				object.mKey = _serializeSplitted[1];									
				// Long.parseLong throws on a non-numeric time rather than returning null.
				object.mLastRefresh = Long.parseLong(_serializeSplitted[2]);     
			}
			
			return object;
		}
	}
}
