package com.melrovia.apps.QMoves;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.maps.GeoPoint;
import com.melrovia.apps.utils.Log;

/** This class provides methods and functionality to get the user location
 *
*/
public class UserLocationMng
{
  private Context appContext = null;
  LocationListener locationListener = null;
  Handler mainViewHandler=null;
  private LocationManager locationManager;

  private GeoPoint currentUserLocationGeoPoint = null;
  private Location currentUserLocationLocation = null;

  /** MESSAGES TO EXTERNAL CALLER  */
  public static final int	MESSAGE_LOCATION_BY_NETWORK = 0xA0000001;
  public static final int	MESSAGE_LOCATION_BY_GPS	= 0xA0000002;
  public static final int	MESSAGE_UPDATE_USERLOCATION = 0xA0000003;
  private static final String LOG_TAG = "UserLocationMng";

  /**
   * 120000 ms.
   */
  private static final int TWO_MINUTES = 1000 * 60 * 2;

  public UserLocationMng(Context _appContext, Handler mapViewHandler)
  {
    super();
    this.appContext = _appContext;
    mainViewHandler=mapViewHandler;
    locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * After this call, IsGpsEnabled and GetUserLocation must not be used, because locationManager is
   * null.
   */
  public void FinalizeLocationManager()
  {
    if (locationManager != null)
    {
      if (locationListener != null)
      {
        locationManager.removeUpdates(locationListener);
        locationListener = null;
      }
      locationManager = null;
    }
  }

  public boolean IsGpsEnabled()
  {
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  public Location getUserLastKnownLocation()
  {
    Location location = null;
    if (locationManager != null)
    {
      location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
    return location;
  }

  public GeoPoint GetUserLastKnownLocationGeoPoint()
  {
    // Null when there is no last known network fix.
    Location lastKnownPos = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    if (lastKnownPos == null) return null;
    double tempLat = lastKnownPos.getLatitude();
    double tempLong = lastKnownPos.getLongitude();
    // Microdegrees truncated toward zero, e.g. 40.4167759 becomes 40416775.
    GeoPoint lastKnownPosition = new GeoPoint((int) (tempLat * 1E6), (int) (tempLong * 1E6));
    return lastKnownPosition;
  }


  /** Method that should be called to start searching user location. The android manager will notify us when a new position is available*/
  public void GetUserLocation()
  {
    // A last known network fix, when there is one, is the location until updates come in.
    // Updates are requested either way; the first one is taken when there was no fix.
    currentUserLocationLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    if (currentUserLocationLocation != null)
    {
      double tempLat = currentUserLocationLocation.getLatitude();
      double tempLong = currentUserLocationLocation.getLongitude();
      currentUserLocationGeoPoint = new GeoPoint((int) (tempLat * 1E6), (int) (tempLong * 1E6));
    }

      locationListener = new LocationListener()
      {
        public void onLocationChanged(Location location)
        {
          // A new location update is received.
          if (isBetterLocation(location, currentUserLocationLocation))
          {
            //Update the location
            currentUserLocationLocation = location;
            currentUserLocationGeoPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
            String provider = location.getProvider();
            //Notify about the new location
            if (mainViewHandler != null)
            {
              // Fixes from other providers update the stored position but post no message.
              if (provider.compareToIgnoreCase(LocationManager.NETWORK_PROVIDER) == 0)
              {
                mainViewHandler.sendEmptyMessage(MESSAGE_LOCATION_BY_NETWORK);
              }
              else
              {
                if (provider.compareToIgnoreCase(LocationManager.GPS_PROVIDER) == 0)
                {
                  mainViewHandler.sendEmptyMessage(MESSAGE_LOCATION_BY_GPS);
                }
              }
            }
          }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {}
        public void onProviderEnabled(String provider) {}
        public void onProviderDisabled(String provider) {}
      };
      // Zero time and distance thresholds deliver every update from both providers to the same
      // listener.
      locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
      locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locationListener);
  }

  public GeoPoint GetCurrentUserLocationGeoPoint() { return currentUserLocationGeoPoint;  }

  public Location GetCurrentUserLocation()
  {
    Location locat = null;
    if (currentUserLocationLocation == null)
    {
      Log.e(LOG_TAG,"No current location");
      locat = null;
    }
    else
    {
      // Time, accuracy and provider come from the stored fix. Latitude and longitude come from the
      // GeoPoint, so they are truncated to 1e-6 degrees.
      locat = new Location(currentUserLocationLocation);
      locat.setLatitude(currentUserLocationGeoPoint.getLatitudeE6()/1E6);
      locat.setLongitude(currentUserLocationGeoPoint.getLongitudeE6()/1E6);
    }
    return locat;
  }

  /** Determines whether one Location reading is better than the current Location fix
   * @param location  The new Location that you want to evaluate
   * @param currentBestLocation  The current Location fix, to which you want to compare the new one
   */
  protected boolean isBetterLocation(Location location, Location currentBestLocation)
  {
    boolean result;
    if (currentBestLocation == null)
    {
      // A new location is always better than no location
      result = true;
    }
    else
    {
      // Check whether the new location fix is newer or older
      long timeDelta = location.getTime() - currentBestLocation.getTime();
      boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
      boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
      boolean isNewer = timeDelta > 0;

      // If it's been more than two minutes since the current location, use the new location
      // because the user has likely moved
      if (isSignificantlyNewer)
      {
        result = true;
        // If the new location is more than two minutes older, it must be worse
      }
      else if (isSignificantlyOlder)
      {
        result = false;
      }
      else
      {
        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate)
        {
          result = true;
        }
        else if (isNewer && !isLessAccurate)
        {
          result = true;
        }
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
        {
          result = true;
        } else result = false;
      }
    }
    return result;
  }

  /** Checks whether two providers are the same */
  private boolean isSameProvider(String provider1, String provider2)
  {
    // Two null providers count as the same.
    if (provider1 == null)
    {
      return provider2 == null;
    }
    return provider1.equals(provider2);
  }

}/*UserLocationMng*/
