/*
 * Shows a transport line's stops on a Google map inside a child SupportMapFragment, with a
 * progress view until drawing finishes. The caller hands in the stops, the line and a display mode
 * before the map is set up, or calls reloadData afterwards. onCreateView checks Play Services,
 * onActivityCreated attaches the map fragment, and onResume loads the map once and calls
 * displayStops. Marker taps toggle one open info window at a time, and a tap on an info window
 * opens either the stop detail screen or Street View.
 */
package com.melrovia.apps.QMoves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.maps.MapPopupAdapter;
import com.melrovia.apps.maps.MapV2Drawer;
import com.melrovia.apps.maps.MapV2Helper;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class StopListMapFragment extends Fragment implements GoogleMap.OnInfoWindowClickListener, ActionBar.OnNavigationListener
{
	/**
	 * Static but reassigned by every constructor call, so all instances log under the same
	 * class-name tag.
	 */
	private static String LOG_TAG = "";
	private SupportMapFragment fragment;
	/**
	 * Read in onCreateView and doubled in adjustViewToActionBar.
	 */
	private int mActionBarSizePixels;

	/**
	 * With DISPLAY_NONE, displayStops draws nothing and never hides the progress view on the first
	 * setup.
	 */
	public enum eMapDisplayMode
	{
		DISPLAY_NONE,
		DISPLAY_LINE,
		DISPLAY_STOP
	}

	private LatLng mCurrentLocation;
	private ILine mLine;
	private ArrayList<IStop> mStopList = null; //Stop list set by setStopsData
	private View mFragmentView = null;
	private boolean mGooglePlayServicesAvailable = true;

	private GoogleMap mMap;
	private Context mContext = null;
	private Activity mActivity = null;

	private eMapDisplayMode mDisplayMode = eMapDisplayMode.DISPLAY_NONE;

	public StopListMapFragment()
	{
		LOG_TAG = this.getClass().getName();
		Log.d(LOG_TAG, "Constructor");
	}

	/**
	 * Only stores the references; nothing is drawn until setupMap or reloadData runs displayStops,
	 * and displayStops needs a non-null line in any mode except DISPLAY_NONE.
	 */
	public void setStopsData(ArrayList<IStop> _stops, ILine _line)
	{
		mStopList = _stops;
		mLine = _line;
	}

	public void setDisplayMode(eMapDisplayMode _mode)
	{
		mDisplayMode = _mode;
	}

	public void reloadData()
	{
		// Before the map is loaded this does nothing, because the first setupMap draws whatever
		// data is set by then.
		if (mMap != null)
		{
			displayStops(mStopList);
		}
	}

	public void setCurrentLocation(LatLng _currentLocation)
	{
		mCurrentLocation = _currentLocation;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d(LOG_TAG, "onCreateView");
		// The application context feeds the map helpers, while the activity is kept for intents
		// and Street View.
		mContext = this.getActivity().getApplicationContext();
		mActivity = this.getActivity();
		mActionBarSizePixels = Tools.getActionBarSize(mActivity);

		mFragmentView = inflater.inflate(R.layout.stoplist_fragment_map, container, false);
		// Stays visible until displayStops finishes or a later onResume finds the map already
		// loaded.
		setProgressVisibility(true);
		// Without Play Services onResume skips setupMap, so the map is never used.
		mGooglePlayServicesAvailable = checkGooglePlayServicesAvailability();

		return mFragmentView;
	}

	private void adjustViewToActionBar(View _view)
	{
		// This method adjusts the content layout to prevent being hidden by the ActionBar
		ViewGroup.MarginLayoutParams mlp;
		mlp = (ViewGroup.MarginLayoutParams) _view.getLayoutParams();
		// A 56 px action bar, for example, gives a 112 px top margin.
		int actionbarsize = mActionBarSizePixels * 2;
		mlp.setMargins(0, actionbarsize, 0, 0);
	}

	private void setProgressVisibility(boolean _status)
	{
		Log.d(LOG_TAG, "setProgressVisibility " + _status);
		// The progress view and the content view are always shown in opposite states.
		View ProgressView = mFragmentView.findViewById(R.id.map_progress_view);
		ProgressView.setVisibility(_status ? View.VISIBLE : View.GONE);
		View ContentView = mFragmentView.findViewById(R.id.map_content_view);
		ContentView.setVisibility(!_status ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Log.d(LOG_TAG, "onActivityCreated");
		FragmentManager fm = getChildFragmentManager();
		// Looking up the existing child first reuses a map fragment restored after recreation
		// instead of adding a second one.
		fragment = (SupportMapFragment) fm.findFragmentById(R.id.map);
		if (fragment == null)
		{
			fragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(R.id.map, fragment).commit();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(LOG_TAG, "onResume");
		if (mGooglePlayServicesAvailable)
		{
			setupMap();
		}
	}

	protected boolean checkGooglePlayServicesAvailability()
	{
		Log.d(LOG_TAG, "checkGooglePlayServicesAvailability: checking Play Services availability");
		boolean foundGooglePlayServices = true;
		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mContext);
		if (status != ConnectionResult.SUCCESS)
		{
			if (GooglePlayServicesUtil.isUserRecoverableError(status))
			{
				// A user-recoverable error shows a dialog and any other error shows a toast; both
				// paths return false.
				StartActivity.ErrorDialogFragment.newInstance(status).show(
						this.getActivity().getSupportFragmentManager(), "Error");
			} else
			{
				// No Google Play Services available
				Toast.makeText(this.getActivity(), R.string.no_googleplayservices_available, Toast.LENGTH_LONG)
						.show();
			}
			foundGooglePlayServices = false;
		}
		return foundGooglePlayServices;
	}

	private void setupMap()
	{
		//Load map if necessary
		if (mMap == null)
		{
			Log.d(LOG_TAG, "setupMap: Loading map");
			// The map is fetched and drawn only once; later resumes keep mMap and just hide the
			// progress view, so data set in between needs reloadData.
			mMap = fragment.getMap();
			mMap.getUiSettings().setCompassEnabled(false);
			//Load city center into the map
			MapV2Helper.SetMapPointCityCenter(mMap, mContext);
			displayStops(mStopList);
		} else
		{
			setProgressVisibility(false);
		}
		//Adjust map to not be in the TitleBar
		View rootLayout = mFragmentView.findViewById(R.id.map_content_view);
		// The top margin is applied again on every resume.
		adjustViewToActionBar(rootLayout);
	}

	@Override
	public void onInfoWindowClick(Marker marker)
	{
		//This event is raised when the user clicks on the info window
		//In the case of a line, user is moved to Stop Activity. Else, is Street View
		MapPopupAdapter.StopDetailInfo stopDetail = MapPopupAdapter.getStopCompleteDataFromMarker(marker.getTitle());
		// Only DISPLAY_LINE with a title the popup adapter can parse opens stop details;
		// DISPLAY_STOP or an unparsed title falls through to Street View at the marker position.
		if ((stopDetail != null) && (mDisplayMode == eMapDisplayMode.DISPLAY_LINE))
		{
			LaunchStopDetailActivity(stopDetail.lineNumber, stopDetail.stopCode, stopDetail.towards, stopDetail.transportType);
		} else
		{
			MapV2Helper.LaunchStreetViewInfo(mActivity, marker.getPosition().latitude, marker.getPosition().longitude);
		}

	}

	private void LaunchStopDetailActivity(int _lineNumber, String _stopCode, boolean _towards, TransportMngFactory.TransportType _type)
	{
		Intent intent = new Intent(this.getActivity(), StopDetailActivity.class);
		intent.putExtra("com.melrovia.apps.QMoves.StopNumber", _stopCode);
		intent.putExtra("com.melrovia.apps.QMoves.linenumber", _lineNumber);
		intent.putExtra("com.melrovia.apps.QMoves.towards", _towards);
		// The transport type travels as its toString name.
		intent.putExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype", _type.toString());
		startActivity(intent);
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId)
	{
		// Returning false reports the navigation item as not handled.
		return false;
	}

	/**
	 * Shared by every listener this method returns, since it is a field of the fragment.
	 */
	Marker lastOpened = null;
	public GoogleMap.OnMarkerClickListener getMarkerClickListener()
	{
		return new GoogleMap.OnMarkerClickListener()
		{
			@Override public boolean onMarkerClick(Marker marker)
			{
				// Tapping the open marker again closes it and clears lastOpened; tapping another
				// marker closes the old one and opens the new one. Returning true consumes the
				// tap, so the map's default marker handling is skipped.
				if (lastOpened != null)
				{
					lastOpened.hideInfoWindow();
					if(lastOpened.equals(marker))
					{
						lastOpened = null;
						return true;
					}
				}
				marker.showInfoWindow();
				lastOpened = marker;
				return true;

			}
		};
	}

	/**
	 * This method shows in the map either a line of stops or the surrounding stops for one
	 * specified stop
	 *
	 * @param _stopList List of the stops that should be shown in the map
	 */
	private void displayStops(ArrayList<IStop> _stopList)
	{
		if (mDisplayMode != eMapDisplayMode.DISPLAY_NONE)
		{
			//Stops data
			HashMap<String, String> stopsHashMapData = new HashMap<String, String>();
			String stopTemp;
			// Requires a non-null list; a stop with code "123" maps to "123,1:1".
			for (IStop stop : _stopList)
			{
				stopTemp = stop.getCode();
				stopTemp += ",";
				stopTemp += "1";
				stopTemp += ":";
				stopTemp += "1";
				stopsHashMapData.put(stop.getCode(), stopTemp);
			}

			// Clearing first keeps a reload from stacking new markers on the old ones.
			mMap.clear();

			//User location
			Log.d(LOG_TAG, "Getting user location");
			MapV2Helper maphlp = new MapV2Helper(new WeakReference<Context>(mContext), new WeakReference<GoogleMap>(mMap));
			LatLng userLocation = maphlp.getUserCurrentLocation(mContext);
			if (userLocation != null)
			{
				Log.d(LOG_TAG, "displayStops: User location obtained");
				MapV2Drawer.drawUserLocation(mContext, mMap, userLocation, "");
			} else
			{
				//Couldn't get the user location
				Log.w(LOG_TAG, "displayStops: Couldn't get the user location");
			}
			// The popup adapter receives the line's full stop list rather than _stopList.
			mMap.setInfoWindowAdapter(new MapPopupAdapter(this.getActivity().getLayoutInflater(), mLine.getStops_list(), mContext, false));
			mMap.setOnInfoWindowClickListener(this);

			Log.d(LOG_TAG, "displayStops: Drawing stops");
			// Draws the whole line from its first to its last stop, so the line needs at least one
			// stop; the result is looked up by stop unique id below.
			HashMap<String, Marker> markers = MapV2Drawer.drawTransportLine(mContext, mMap, mLine, mLine.getStops_list().get(0), mLine.getStops_list().get(mLine.getStops_list().size() - 1));

			//Highlights the selected stop
			if (mDisplayMode == eMapDisplayMode.DISPLAY_STOP)
			{
				// In DISPLAY_STOP the first entry of _stopList is the selected stop, so that list
				// must not be empty.
				IStop stopToHighlight = _stopList.get(0);
				if (markers != null)
				{
					Marker stopMarker = markers.get(stopToHighlight.getUniqueId());
					if (stopMarker != null)
					{
						MapV2Drawer.drawStopHighlightedStatus(mContext, stopMarker, stopToHighlight, true);
					}
				}
				//If we are displaying close stops, the map is centered in the selected stop
				LatLng stopLocation = new LatLng(stopToHighlight.getLatitude().floatValue(), stopToHighlight.getLongitude().floatValue());
				MapV2Helper.CenterMapInPoint(stopLocation, mMap);
			} else
			{
				//If we are not displaying close stops, the map is centered in the middle of line
				IStop middleStop = mLine.getStops_list().get(mLine.getStops_list().size() / 2);
				if (middleStop != null)
				{
					MapV2Helper.CenterMapInPoint(new LatLng(middleStop.getLatitude().floatValue(), middleStop.getLongitude().floatValue()), mMap);
					MapV2Helper.changeMapZoom(14, mMap);
				}
			}

			// The selected stop's info window is opened after the camera has been centred.
			if ((markers != null) && (mDisplayMode == eMapDisplayMode.DISPLAY_STOP))
			{
				Marker stopMarker = markers.get(_stopList.get(0).getUniqueId());
				if (stopMarker != null)
				{
					stopMarker.showInfoWindow();
				}
			}
			setProgressVisibility(false);
			Log.d(LOG_TAG, "displayStops: Map completed!");
		}
	}

}
