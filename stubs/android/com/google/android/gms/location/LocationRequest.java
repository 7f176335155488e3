// Stand-in for Google Play Services' LocationRequest: a plain holder of the requested priority, intervals and count.
package com.google.android.gms.location;

public final class LocationRequest
{
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int mPriority;
    private long mInterval;
    private long mFastestInterval;
    private int mNumUpdates = Integer.MAX_VALUE;

    public static LocationRequest create()
    {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority)
    {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis)
    {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis)
    {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates)
    {
        mNumUpdates = numUpdates;
        return this;
    }
}
