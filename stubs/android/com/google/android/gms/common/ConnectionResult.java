// Stand-in for Google Play Services' ConnectionResult: the SUCCESS code; there is never a resolution.
package com.google.android.gms.common;

public final class ConnectionResult
{
    public static final int SUCCESS = 0;

    public boolean hasResolution()
    {
        return false;
    }
}
