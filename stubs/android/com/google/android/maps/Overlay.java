// Stand-in for the Google Maps v1 add-on's Overlay: a layer drawn over a MapView (draws nothing itself).
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay
{
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
    }
}
