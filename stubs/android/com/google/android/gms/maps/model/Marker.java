// Stand-in for Google Play Services' maps Marker: a marker on a stand-in GoogleMap (title, position, icon,
// info-window flag); remove() takes it off its map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker
{
    private final List<Marker> mOwnerList;
    private final LatLng mPosition;
    private final String mTitle;
    private BitmapDescriptor mIcon;
    private boolean mInfoWindowShown;

    /** Made by GoogleMap.addMarker; ownerList is the map's marker list. */
    public Marker(MarkerOptions options, List<Marker> ownerList)
    {
        mOwnerList = ownerList;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mIcon = options.getIcon();
    }

    public String getTitle()
    {
        return mTitle;
    }

    public LatLng getPosition()
    {
        return mPosition;
    }

    public BitmapDescriptor getIcon()
    {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon)
    {
        mIcon = icon;
    }

    public void showInfoWindow()
    {
        mInfoWindowShown = true;
    }

    public void hideInfoWindow()
    {
        mInfoWindowShown = false;
    }

    public boolean isInfoWindowShown()
    {
        return mInfoWindowShown;
    }

    public void remove()
    {
        mOwnerList.remove(this);
    }
}
