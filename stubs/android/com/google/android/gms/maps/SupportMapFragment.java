// Stand-in for Google Play Services' SupportMapFragment: a support-v4 Fragment showing an empty FrameLayout in place of
// the map; getMap() hands out its one stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment
{
    private GoogleMap mMap;

    public SupportMapFragment()
    {
    }

    public static SupportMapFragment newInstance()
    {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return new FrameLayout(inflater.getContext());
    }

    public GoogleMap getMap()
    {
        if (mMap == null)
            mMap = new GoogleMap();
        return mMap;
    }
}
