// Stand-in for Google Play Services' maps BitmapDescriptorFactory: wraps a drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory
{
    public static BitmapDescriptor fromResource(int resourceId)
    {
        return new BitmapDescriptor(resourceId);
    }
}
