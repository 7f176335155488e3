// Stand-in for Google Play Services' maps Polyline: a line drawn on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Polyline
{
    private final PolylineOptions mOptions;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options)
    {
        mOptions = options;
    }

    /** Points, width and colour as they were drawn (not in the real API). */
    public PolylineOptions getOptions()
    {
        return mOptions;
    }
}
