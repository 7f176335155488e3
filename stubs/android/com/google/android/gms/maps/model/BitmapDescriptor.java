// Stand-in for Google Play Services' maps BitmapDescriptor: keeps the drawable resource id of a marker icon.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor
{
    private final int mResourceId;

    BitmapDescriptor(int resourceId)
    {
        mResourceId = resourceId;
    }

    public int getResourceId()
    {
        return mResourceId;
    }
}
