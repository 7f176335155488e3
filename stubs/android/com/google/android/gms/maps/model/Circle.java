// Stand-in for Google Play Services' maps Circle: a circle drawn on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Circle
{
    private final CircleOptions mOptions;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions options)
    {
        mOptions = options;
    }

    /** Centre, radius and colours as they were drawn (not in the real API). */
    public CircleOptions getOptions()
    {
        return mOptions;
    }
}
