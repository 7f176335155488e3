// Stand-in for the Google Maps v1 add-on's OverlayItem: a point with title, snippet and marker drawable.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem
{
    private final GeoPoint mPoint;
    private final String mTitle;
    private final String mSnippet;
    private Drawable mMarker;

    public OverlayItem(GeoPoint point, String title, String snippet)
    {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getSnippet()
    {
        return mSnippet;
    }

    public void setMarker(Drawable marker)
    {
        mMarker = marker;
    }
}
