// Stand-in for Google Play Services' maps PolylineOptions: a plain holder of a line's points, width and colour.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions
{
    private final List<LatLng> mPoints = new ArrayList<LatLng>();
    private float mWidth = 10.0f;
    private int mColor = 0xff000000;
    private boolean mGeodesic;

    public PolylineOptions add(LatLng point)
    {
        mPoints.add(point);
        return this;
    }

    public PolylineOptions width(float width)
    {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color)
    {
        mColor = color;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic)
    {
        mGeodesic = geodesic;
        return this;
    }

    public List<LatLng> getPoints()
    {
        return mPoints;
    }

    public float getWidth()
    {
        return mWidth;
    }

    public int getColor()
    {
        return mColor;
    }
}
