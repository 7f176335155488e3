// Stand-in for Google Play Services' maps Circle: a circle drawn on a stand-in GoogleMap.
package com.google.android.gms.maps.model;

public final class Circle
{
    private final LatLng mCenter;
    private final double mRadius;
    private final int mFillColor;
    private final int mStrokeColor;
    private final float mStrokeWidth;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions options)
    {
        mCenter = options.getCenter();
        mRadius = options.getRadius();
        mFillColor = options.getFillColor();
        mStrokeColor = options.getStrokeColor();
        mStrokeWidth = options.getStrokeWidth();
    }

    public LatLng getCenter()
    {
        return mCenter;
    }

    public double getRadius()
    {
        return mRadius;
    }

    public int getFillColor()
    {
        return mFillColor;
    }

    public int getStrokeColor()
    {
        return mStrokeColor;
    }

    public float getStrokeWidth()
    {
        return mStrokeWidth;
    }
}
