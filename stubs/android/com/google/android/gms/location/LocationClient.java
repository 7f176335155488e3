// Stand-in for Google Play Services' LocationClient: hands on to Android's own LocationManager (GPS and network
// providers); it connects at once and passes each platform fix to the registered gms LocationListener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient
{
    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final LocationManager mLocationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private final Map<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<LocationListener, android.location.LocationListener>();

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
            GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener)
    {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mCallbacks = callbacks;
    }

    public void connect()
    {
        mCallbacks.onConnected(null);
    }

    public synchronized void disconnect()
    {
        for (android.location.LocationListener platformListener : mListeners.values())
            mLocationManager.removeUpdates(platformListener);
        mListeners.clear();
    }

    public Location getLastLocation()
    {
        for (String provider : PROVIDERS)
        {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null)
                return location;
        }
        return null;
    }

    public synchronized void requestLocationUpdates(LocationRequest request, final LocationListener listener)
    {
        // A new request for the same listener replaces the old one.
        removeLocationUpdates(listener);
        android.location.LocationListener platformListener = new android.location.LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras)
            {
            }

            @Override
            public void onProviderEnabled(String provider)
            {
            }

            @Override
            public void onProviderDisabled(String provider)
            {
            }
        };
        mListeners.put(listener, platformListener);
        for (String provider : PROVIDERS)
        {
            try
            {
                mLocationManager.requestLocationUpdates(provider, 0L, 0f, platformListener, Looper.getMainLooper());
            }
            catch (IllegalArgumentException e)
            {
                // The device has no such provider.
            }
        }
    }

    public synchronized void removeLocationUpdates(LocationListener listener)
    {
        android.location.LocationListener platformListener = mListeners.remove(listener);
        if (platformListener != null)
            mLocationManager.removeUpdates(platformListener);
    }
}
