// Stand-in for Google Play Services' maps MarkerOptions: a plain holder of what a marker is made from.
package com.google.android.gms.maps.model;

public final class MarkerOptions
{
    private LatLng mPosition;
    private String mTitle;
    private BitmapDescriptor mIcon;
    private float mAnchorU = 0.5f;
    private float mAnchorV = 1.0f;
    private boolean mDraggable;

    public MarkerOptions position(LatLng latlng)
    {
        mPosition = latlng;
        return this;
    }

    public MarkerOptions title(String title)
    {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        mIcon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v)
    {
        mAnchorU = u;
        mAnchorV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable)
    {
        mDraggable = draggable;
        return this;
    }

    public LatLng getPosition()
    {
        return mPosition;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public BitmapDescriptor getIcon()
    {
        return mIcon;
    }
}
