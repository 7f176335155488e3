// Stand-in for Google Play Services' GoogleMap: draws nothing; it keeps what the app adds (markers, polylines, circles,
// camera target and zoom, adapter and listeners) so that a run can read back what the screen would show.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap
{
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    private final List<Circle> mCircles = new ArrayList<Circle>();
    private final UiSettings mUiSettings = new UiSettings();
    private LatLng mCameraTarget;
    private float mZoom;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapClickListener mOnMapClickListener;

    GoogleMap()
    {
    }

    public UiSettings getUiSettings()
    {
        return mUiSettings;
    }

    public void clear()
    {
        mMarkers.clear();
        mPolylines.clear();
        mCircles.clear();
    }

    public void moveCamera(CameraUpdate update)
    {
        if (update.mTarget != null)
            mCameraTarget = update.mTarget;
        if (update.mZoom != null)
            mZoom = update.mZoom;
    }

    public void animateCamera(CameraUpdate update)
    {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback)
    {
        moveCamera(update);
        if (callback != null)
            callback.onFinish();
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options)
    {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options)
    {
        Circle circle = new Circle(options);
        mCircles.add(circle);
        return circle;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter)
    {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
    {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener)
    {
        mOnMapClickListener = listener;
    }

    // Read-back getters (not in the real API).

    public List<Marker> getMarkers()
    {
        return mMarkers;
    }

    public List<Polyline> getPolylines()
    {
        return mPolylines;
    }

    public List<Circle> getCircles()
    {
        return mCircles;
    }

    public LatLng getCameraTarget()
    {
        return mCameraTarget;
    }

    public float getZoom()
    {
        return mZoom;
    }

    public InfoWindowAdapter getInfoWindowAdapter()
    {
        return mInfoWindowAdapter;
    }

    public OnInfoWindowClickListener getOnInfoWindowClickListener()
    {
        return mOnInfoWindowClickListener;
    }

    public OnMapClickListener getOnMapClickListener()
    {
        return mOnMapClickListener;
    }

    public interface InfoWindowAdapter
    {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener
    {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener
    {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationChangeListener
    {
        void onMyLocationChange(Location location);
    }

    public interface CancelableCallback
    {
        void onFinish();

        void onCancel();
    }
}
