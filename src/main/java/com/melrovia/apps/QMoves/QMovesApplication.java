package com.melrovia.apps.QMoves;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.melrovia.apps.analytics.QMovesAnalytics;
import com.melrovia.apps.realtime.VolleyManager;

import java.util.HashMap;

/**
 * Application class of the app. Holds one analytics Tracker per tracker name and the shared
 * VolleyManager, each created on first use.
 */
public class QMovesApplication extends Application {

	private HashMap<QMovesAnalytics.TrackerName, Tracker> mTrackers = new HashMap<QMovesAnalytics.TrackerName, Tracker>();
	private VolleyManager mVolleyManager = null;

	public synchronized Tracker getTracker(QMovesAnalytics.TrackerName _trackerId) {
		Tracker tracker = mTrackers.get(_trackerId);
		if (tracker == null) {
			tracker = new Tracker();
			mTrackers.put(_trackerId, tracker);
		}
		return tracker;
	}

	public synchronized VolleyManager getVolleyManager() {
		if (mVolleyManager == null)
			mVolleyManager = new VolleyManager(this);
		return mVolleyManager;
	}
}
