// Stand-in for Google Play Services' maps UiSettings: records the compass flag.
package com.google.android.gms.maps;

public final class UiSettings
{
    private boolean mCompassEnabled = true;

    public void setCompassEnabled(boolean enabled)
    {
        mCompassEnabled = enabled;
    }

    public boolean isCompassEnabled()
    {
        return mCompassEnabled;
    }
}
