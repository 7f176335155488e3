package com.melrovia.apps.analytics;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.melrovia.apps.QMoves.QMovesApplication;

/**
 * Static helpers that send Google Analytics hits through the application's APP_TRACKER.
 */
public class QMovesAnalytics {
	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
		GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
		ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
	}
	
	// Screen names
	public final static String GANALYTICS_HOME_SCREEN 			= "Home"; 
	/**
	 * These values are sent verbatim as screen names, so renaming one changes what is reported.
	 */
	public final static String GANALYTICS_NEWS_SCREEN 			= "News";
	public final static String GANALYTICS_AROUND_MAP_SCREEN		= "AroundMap";
	
	public final static String GANALYTICS_FAVORITES_SCREEN 		= "Favorites";

	public final static String GANALYTICS_SEARCH_GENERIC_SCREEN	= "Search_Generic";
	public final static String GANALYTICS_SEARCH_HOME_SCREEN    = "Search_Home";
	public final static String GANALYTICS_SEARCH_WORK_SCREEN    = "Search_Work";
	public final static String GANALYTICS_SEARCH_RESULT_SCREEN  = "Search_Result";
	public final static String GANALYTICS_SEARCH_SETTINGS_SCREEN= "Search_Map_Settings";

	public final static String GANALYTICS_LINES_BUS_SCREEN 		= "Lines_Bus";
	public final static String GANALYTICS_LINES_SUBWAY_SCREEN 	= "Lines_Subway";
	public final static String GANALYTICS_LINES_TRAM_SCREEN 	= "Lines_Tram";
	
	public final static String GANALYTICS_STOPS_BUS_SCREEN 			= "Stops_Bus";
	public final static String GANALYTICS_STOPS_SUBWAY_SCREEN 		= "Stops_Subway";
	public final static String GANALYTICS_STOPS_TRAM_SCREEN 		= "Stops_Tram";
	
	public final static String GANALYTICS_STOPDETAILS_BUS_SCREEN 	= "StopDetails_Bus";
	public final static String GANALYTICS_STOPDETAILS_SUBWAY_SCREEN = "StopDetails_Subway";
	public final static String GANALYTICS_STOPDETAILS_TRAM_SCREEN 	= "StopDetails_Tram";
	
	public final static String GANALYTICS_ABOUT_SCREEN 		= "About";
	
	// Event Categories, TODO: Check if there are standard ones to be used more.
	public final static String EVENT_CATEGORY_BUTTON	= "button";
	
	// Event Actions
	public final static String EVENT_ACTION_TAP	= "tap";

	
	/**
	 * Tracks a view to a particular screen (activity).
	 * @param app Reference to the application.
	 * @param screenName
	 */
	public static void sendScreenHit(Application app, String screenName) {
		// Get tracker.
	    Tracker t = ((QMovesApplication) app).getTracker(TrackerName.APP_TRACKER);
		// Set screen name. Where path is a String representing the screen name.
		t.setScreenName(screenName);
		// The screen name stays set on the tracker, so later hits from this tracker also carry it
		// until it is set again.
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	
	/**
	 * Generic method to use for tracking all button events (click, long click, etc).
	 * TODO: Need to also track taps, if the event is different (specially "tap"?)
	 * @param app
	 * @param categoryId
	 * @param actionId
	 * @param labelId
	 */
	public static void sendButtonEvent (Application app, String categoryId, String actionId, String labelId) {
		// app must be a QMovesApplication, or the cast throws ClassCastException; category, action
		// and label are passed through without checks.
		Tracker t = ((QMovesApplication) app).getTracker(TrackerName.APP_TRACKER);
		// Build and send an Event.
	    t.send(new HitBuilders.EventBuilder()
	        .setCategory(categoryId)
	        .setAction(actionId)
	        .setLabel(labelId)
	        .build());
	}
	
}
