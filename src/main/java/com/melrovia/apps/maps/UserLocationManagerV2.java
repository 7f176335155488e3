/*
 * Gets the device position through the Play Services LocationClient and keeps the latest fix as
 * JSON in the app configuration. A Semaphore drained in connect() links callers and callbacks: the
 * connection callbacks and onLocationChanged release it, and GetCurrentUserLocation blocks on it,
 * first for the connection and then for a burst of updates requested on the main thread. The
 * caller then removes the updates, reads the client's last location, stores and converts it, or
 * falls back to the stored copy. Use getInstance, connect(), then queries, and release() when
 * done.
 */
package com.melrovia.apps.maps;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.maps.GeoPoint;
import com.melrovia.apps.QMoves.config.ConfigItemsIDs;
import com.melrovia.apps.QMoves.config.ConfigManager;
import com.melrovia.apps.utils.Log;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLocationManagerV2 implements GooglePlayServicesClient.ConnectionCallbacks,
GooglePlayServicesClient.OnConnectionFailedListener, LocationListener 
{
	
	/**
	 * While false, getInstance builds a new manager on each call and release() disconnects it; the
	 * true branches would share one instance and leave release() doing nothing.
	 */
	private static final boolean INSTANCE_MANAGEMENT_SINGLETON = false;
	private static final long LOCATION_UPDATE_WAIT_TIMEOUT_MS = 30000L;
	
	
	private static final long LOCATION_SERVICES_CONNECT_TIMEOUT_MS = 4000L;
	private static final int LOCATION_NUMBER_OF_UPDATES = 3;
	private static final String LATITUDE = "latitude";
	private static final String LONGITUDE = "longitude";
	private static final String ACCURACY = "accuracy";
	private static final String TIME = "time";
	/**
	 * Static, so every constructor resets this one shared value to the class name.
	 */
	private static String LOG_TAG = "";

	private Context mContext = null;
	private LocationClient mLocationClientInstance = null;
	private boolean mConnected = false;
	private Semaphore mSyncObject = null;

	private static UserLocationManagerV2 mSingletonInstance = null;

	/**
	 * Snapshot of a fix: time from Location.getTime in milliseconds since the epoch, coordinates
	 * in degrees, accuracy in meters; as an inner class it is built from a manager instance.
	 */
	public class LocationData
	{
		public long time;
		public double latitude;
		public double longitude;
		public float accuracy;

	}

	private final static int
	CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	LocationRequest mLocationRequest = null;

	/**
	 * Counts down in onLocationChanged from one below the requested updates: with 3 it starts at
	 * 2, reaches 0 on the second update, and that update wakes the waiting caller.
	 */
	private int mNumUpdatesCounter = LOCATION_NUMBER_OF_UPDATES-1;

	private UserLocationManagerV2(Context _context)
	{
		LOG_TAG = getClass().getName();
		mContext = _context;
	}
	
	/**
	 * Allows retrieving a reference of the instance.
	 * @param _context
	 * @return reference to a UserLocationManagerV2. Call connect() before
	 * requesting the current location.
	 */
	public static synchronized UserLocationManagerV2 getInstance(Context _context)
	{
		if (INSTANCE_MANAGEMENT_SINGLETON)
		{
			if (mSingletonInstance == null)
			{
				mSingletonInstance = new UserLocationManagerV2(_context);			
			}
			return mSingletonInstance;	
		}
		else
		{
			return new UserLocationManagerV2(_context);
		}
		
	}
	
	public synchronized void connect()
	{
		Log.i(LOG_TAG, "Init");
		// A second connect() on an existing client does nothing and keeps the current connection
		// and semaphore.
		if (mLocationClientInstance == null)
		{
			Log.i(LOG_TAG, "Creating and connecting client");
			mLocationClientInstance = new LocationClient(mContext, this, this);
			
			if (mSyncObject == null)
				mSyncObject = new Semaphore(1);
			
			Log.i(LOG_TAG, "Semaphore created available permits " + mSyncObject.availablePermits());
			// Leaves zero permits, so the first wait in GetCurrentUserLocation blocks until a
			// connection callback releases one or 4 s pass.
			mSyncObject.drainPermits();
			Log.i(LOG_TAG, "Semaphore drained available permits " + mSyncObject.availablePermits());
			
			mLocationClientInstance.connect();
			
		}
	}

	public synchronized void release()
	{
		Log.i(LOG_TAG, "Release");
		if (INSTANCE_MANAGEMENT_SINGLETON)
		{
			//TODO:
			
		}
		else
		{
			// Nulling the semaphore stops callbacks from releasing it, while a caller already
			// waiting keeps its own reference.
			if (mLocationClientInstance != null)
			{
				Log.i(LOG_TAG, "Disconnecting client");
				mLocationClientInstance.disconnect();
				mLocationClientInstance = null;
				
				if (mSyncObject != null)
					mSyncObject = null;
				
			}
		}
		

	}

	/**
	 * Reads only the persisted fix, so it never blocks or uses the client.
	 */
	public GeoPoint GetLastStoredLocationGeopoint()
	{
		Log.d(LOG_TAG, "Getting last-stored location in geopoint");
		LocationData location = GetCurrentUserLocation(true);

		// Degrees become integer microdegrees, truncated toward zero: 41.123456789 gives 41123456.
		return location == null ? null : new GeoPoint(
				(int) (location.latitude * 1E6),
				(int) (location.longitude * 1E6));
	}

	/**
	 * Blocks as GetCurrentUserLocation(false) does and returns null in the same cases.
	 */
	public GeoPoint GetCurrentUserLocationGeoPoint()
	{
		Log.d(LOG_TAG, "GetCurrentUserLocationGeoPoint. Refreshing position");
		LocationData location = GetCurrentUserLocation(false);

		return location == null ? null : new GeoPoint(
				(int) (location.latitude * 1E6),
				(int) (location.longitude * 1E6));
	}
	
	/**
	 * Blocks the calling thread for up to 4 s waiting for the connection and, when refreshing, up
	 * to 30 s more for updates. Must not be called on the main thread: the update request is
	 * posted there and could not run until the wait had timed out. Returns null if connect was not
	 * called or the client is not connected. A release() from another thread during the wait makes
	 * it return the stored location.
	 */
	public LocationData GetCurrentUserLocation(boolean _lastStored)
	{
		LocationData data = null;
		
		Log.d(LOG_TAG, "GetCurrentUserLocation. LastStored = " + _lastStored);

		if (_lastStored) {
			Log.e(LOG_TAG, "GetCurrentUserLocation: Returning the saved last position.");
			data = getLastStoredLocation();
		} else {
			// Kept for this call, because release() from another thread drops the field.
			Semaphore syncObject = mSyncObject;
			
			if (mLocationClientInstance == null)
			{
				Log.d(LOG_TAG, "GetCurrentUserLocation: Instance not initialized!");
			}
			else
			{
				
				Log.i(LOG_TAG, "Calling wait");
				// The tryAcquire result is ignored; mConnected alone decides what follows. Each
				// call consumes a permit here, so a later call on a client that is already
				// connected waits until some callback releases one or the 4 s pass.
				try {
					
					//Wait untill fine
					syncObject.tryAcquire(LOCATION_SERVICES_CONNECT_TIMEOUT_MS,TimeUnit.MILLISECONDS);
				
				} catch (InterruptedException e) {
					e.printStackTrace();
					Log.e(LOG_TAG, "GetCurrentUserLocation: Can't adquire sync object to verify that client is connected!");
				}
				Log.i(LOG_TAG, "Finished waiting");
				
				
				
				// A client that never connected, or whose connection failed, leaves data null.
				if (!mConnected)
				{
					Log.d(LOG_TAG, "GetCurrentUserLocation: Instance not connected!");	
				}
				else
				{
				
					Log.i(LOG_TAG, "GetCurrentUserLocation: Ask for a location update to refresh data");
					
					if (isLocationProviderActive())
					{
						Location mapsLoc = null;
						Log.i(LOG_TAG, "Location providers active.  Requesting location update");
		
						// The update request is posted to the main looper's thread, while this
						// thread blocks below until onLocationChanged releases the semaphore.
						Handler mainHandler = new Handler(mContext.getMainLooper());
		
						Runnable myRunnable = new Runnable() {
						public void run() {
							requestLocationUpdates();
							}
						};
		
						// Drops any permit left by earlier callbacks, so only a release made after
						// this point ends the update wait.
						syncObject.drainPermits();
		
						boolean ret = mainHandler.post(myRunnable);
		
						// Handler.post returns false when the main looper is exiting, and data
						// then stays null.
						if (ret) {
		
							boolean finished = false;
							
							// An interrupt restarts a full 30 s wait instead of ending it; only a
							// release or a timeout leaves the loop.
							while (!finished)
							{
								try {
									Log.i(LOG_TAG, "Calling wait");
									syncObject.tryAcquire(LOCATION_UPDATE_WAIT_TIMEOUT_MS,TimeUnit.MILLISECONDS);
									Log.i(LOG_TAG, "Finished waiting");
									finished = true;
								} catch (InterruptedException e) {
									e.printStackTrace();
									Log.i(LOG_TAG, "Interrupted wait");
								}
							}
							
		
		
							Log.i(LOG_TAG, "Removing location updates");
							// Runs even when the wait timed out; skipped when release() has dropped the
							// client meanwhile, which leaves mapsLoc null.
							synchronized (this) {
								if (mLocationClientInstance != null) {
									mLocationClientInstance.removeLocationUpdates(this);
									Log.i(LOG_TAG, "Location updates removed");
		
									//Return the latest location update
									mapsLoc = mLocationClientInstance.getLastLocation();
								}
							}
							
							// A fresh fix is stored as the new last known location before
							// conversion; otherwise the persisted copy is returned, which can be
							// null.
							if (mapsLoc != null)
							{
								Log.d(LOG_TAG, "Play Services returned the location correctly");
								storeLastKnownLocation(mapsLoc);
								data = mapsLocationToLocationData(mapsLoc);
								
								
							}
							else
							{
		
								Log.e(LOG_TAG,"GetCurrentUserLocation: Maps location api has returned null. Returning the saved one.");
								data = getLastStoredLocation();
							}
		
						} else {
							// TODO Manage
							Log.i(LOG_TAG, "Error posting task to main thread");
						}
		
					} else {
		
						// With no provider enabled, no update is requested and the client's cached
						// last location is used directly, falling back to the stored one.
						Location mapsLoc = null;
		
						Log.d(LOG_TAG,"GetCurrentUserLocation: No location providers active");
		
						if (mLocationClientInstance != null)
						{
							mapsLoc = mLocationClientInstance.getLastLocation();
							if (mapsLoc != null) {
								Log.d(LOG_TAG, "Play Services returned the location correctly");
								storeLastKnownLocation(mapsLoc);
								data = mapsLocationToLocationData(mapsLoc);
							} else {
		
								Log.e(LOG_TAG,"GetCurrentUserLocation: Maps location api has returned null. Returning the saved one.");
								data = getLastStoredLocation();
							}
						}
						else
						{
							Log.e(LOG_TAG,"GetCurrentUserLocation: get return the last location because client instance has been destroyed!");
						}
		
					} 
				}
				
			}

		}

		

		return data;

	}

	/**
	 * The release ends the connection wait in GetCurrentUserLocation early instead of after 4 s.
	 */
	@Override
	public void onConnected(Bundle dataBundle) {

		mConnected = true;
		Log.d(LOG_TAG, "Client connected :)");
		
		if (mSyncObject != null)
			mSyncObject.release();

	}

	@Override
	public void onDisconnected() {
		// Also releases the permit, so a caller in either wait wakes early instead of waiting for
		// the timeout.
		mConnected = false;
		Log.e(LOG_TAG, "Client disconnected :(");

		if (mSyncObject != null)
			mSyncObject.release();

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener
	 * #onConnectionFailed(com.google.android.gms.common.ConnectionResult)
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		// With mConnected false and the permit released below, a waiting caller stops early and
		// gets null.
		mConnected = false;
		boolean errorCanBeResolved = connectionResult.hasResolution();

		Log.e(LOG_TAG, "Connection failed :( " + ((errorCanBeResolved) ? "Can " : "Can't") + " be resolved");

		if (mSyncObject != null)
			mSyncObject.release();

		//TODO: Manage correctly this error

	}

	/**
	 * Parses the JSON written by storeLastKnownLocation. A missing setting gives null, and a
	 * missing key or malformed text throws JSONException, which also gives null because allOk
	 * stays false.
	 */
	public LocationData getLastStoredLocation()
	{
		boolean allOk = false;
		LocationData loc = null;

		ConfigManager cfgman = new ConfigManager(mContext);

		if (cfgman != null)
		{
			String strLoc = cfgman.getConfigString(
					ConfigItemsIDs.LAST_KNOWN_LOCATION, null);

			if (strLoc != null)
			{
				try
				{
					loc = new LocationData();
					JSONObject locJson = new JSONObject(strLoc);
					Log.d(LOG_TAG, "getLastStoredLocation: " + strLoc);
					loc.time = locJson.getLong(TIME);
					loc.latitude = locJson.getDouble(LATITUDE);
					loc.longitude = locJson.getDouble(LONGITUDE);
					loc.accuracy = (float) locJson.getDouble(ACCURACY);

					allOk = true;
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}

		}

		Log.d(LOG_TAG, "getLastStoredLocation: "
				+ (allOk ? "Good location retrieved" : "No location saved!!"));
		if (!allOk) loc = null;

		return loc;
	}

	/**
	 * Writes time, longitude, latitude and accuracy under the keys getLastStoredLocation reads and
	 * returns whether ConfigManager accepted them; a JSONException leaves false.
	 */
	private boolean storeLastKnownLocation(Location loc)
	{
		boolean retVal = false;

		JSONObject root = new JSONObject();
		try
		{
			root.put(TIME, loc.getTime());
			root.put(LONGITUDE, loc.getLongitude());
			root.put(LATITUDE, loc.getLatitude());
			root.put(ACCURACY, loc.getAccuracy());

			Log.d(LOG_TAG, "storeLastKnownLocation: " + root.toString());

			ConfigManager cfgman = new ConfigManager(mContext);

			if (cfgman != null)
			{
				retVal = cfgman.setConfigString(
						ConfigItemsIDs.LAST_KNOWN_LOCATION, root.toString());
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return retVal;
	}

	private LocationData mapsLocationToLocationData(Location _mapsLocation) {
		LocationData retLoc = new LocationData();
		retLoc.accuracy = _mapsLocation.getAccuracy();
		retLoc.time = _mapsLocation.getTime();
		retLoc.latitude = _mapsLocation.getLatitude();
		retLoc.longitude = _mapsLocation.getLongitude();

		return retLoc;
	}

	/**
	 * Reads the comma-separated list of enabled providers from secure settings; null, empty or
	 * exactly "0" counts as none, and any other value counts as active.
	 */
	public boolean isLocationProviderActive() {

		boolean retVal = false;

		String providers = Settings.Secure.getString(
				mContext.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		Log.i(LOG_TAG, "Providers allowed: " + providers);

		if (providers == null)
		{
			retVal = false;
		}
		else
		{

			if (providers.length() == 0)
				retVal = false;
			else if (providers.compareTo("0") != 0) retVal = true;
		}

		return retVal;

	}

	/**
	 * Runs on the main thread through the posted Runnable. Asks for up to three high-accuracy
	 * fixes every 5 s, accepting them as often as every 1 s, and resets the countdown to 2 before
	 * registering, so each request starts a fresh cycle.
	 */
	private void requestLocationUpdates() {

		// Create the LocationRequest object
		mLocationRequest = LocationRequest.create();
		// Use high accuracy
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Set the update interval to 5 seconds
		mLocationRequest.setInterval(5000L);
		// Set the fastest update interval to 1 second
		mLocationRequest.setFastestInterval(1000L);

		// Set the numbers of updates until we can get a reliale loc
		mLocationRequest.setNumUpdates(LOCATION_NUMBER_OF_UPDATES);
		// Reset the counter
		mNumUpdatesCounter = LOCATION_NUMBER_OF_UPDATES - 1;

		// release() may have run on this thread since the request was posted.
		if (mLocationClientInstance != null)
			mLocationClientInstance.requestLocationUpdates(mLocationRequest, this);

	}

	/**
	 * Each non-null fix is persisted before the countdown ends. At zero this removes the updates
	 * and releases the permit, which ends the caller's 30 s wait before its own removal and
	 * getLastLocation run.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
		Log.i(LOG_TAG, "onLocationChanged called with " + location);
		
		mNumUpdatesCounter--;

		// Save the last location
		if (location != null)
			storeLastKnownLocation(location);

		if (mNumUpdatesCounter <= 0) {

			if (mLocationClientInstance != null)
				{
					mLocationClientInstance.removeLocationUpdates(this);
					Log.i(LOG_TAG, "Location updates removed");
				}
			if (mSyncObject != null)
				mSyncObject.release();
		}

	}

}
