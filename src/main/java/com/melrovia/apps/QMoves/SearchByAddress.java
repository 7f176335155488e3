/*
 * Looks up addresses from free text with Android's Geocoder, returning at most five matches found
 * inside a fixed latitude and longitude box.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

public class SearchByAddress
{
    // The results of this are tuned to Madrid Area //
    private Context appContext = null;
    private static final int MAX_ADDRESS_SEARCH_RESULTS = 5;
    
    SearchByAddress(Context context)
    {
        appContext = context;
    }
    
    public List<Address> SearchAddress(String addressToFind) throws IOException
    {
        // A new Geocoder is made on each call; the lookup throws IOException when the geocoding
        // service or the network fails, and the caller has to handle it.
        Geocoder geocoder = new Geocoder(appContext);
        // Bounding box: lower-left lat/lon, upper-right lat/lon //
        List<Address> addressList = geocoder.getFromLocationName(addressToFind.toString(),
                MAX_ADDRESS_SEARCH_RESULTS, 
                40.279, 
                -3.998,
                40.588, 
                -3.324);
        return addressList;
    }
}
