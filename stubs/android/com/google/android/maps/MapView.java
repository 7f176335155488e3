// Stand-in for the Google Maps v1 add-on's MapView: only what maps/RouteOverlay compiles against (nothing creates one).
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

public class MapView
{
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();

    public Projection getProjection()
    {
        return null;
    }

    public List<Overlay> getOverlays()
    {
        return mOverlays;
    }
}
