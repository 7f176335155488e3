// Stand-in for Google Play Services' maps CameraUpdate: the target and/or zoom a camera move goes to (null = unchanged).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate
{
    final LatLng mTarget;
    final Float mZoom;

    CameraUpdate(LatLng target, Float zoom)
    {
        mTarget = target;
        mZoom = zoom;
    }
}
