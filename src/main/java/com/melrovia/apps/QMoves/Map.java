/*
 * Shared constants for the map screen: the actions it can perform, the ways a point can be chosen,
 * the message codes it handles, and the intent extra keys and parameter names used to pass data to
 * it. LineListFragment uses this class, for example, to start the map with SHOW_LINE under
 * KEY_ACTION_PARAM together with the line number, direction and name. The class only holds these
 * values and has no state.
 */
package com.melrovia.apps.QMoves;

/**
 * Holds constant values and has no members other than static finals.
 */
public class Map {

	
	/**
	 * Action codes are sent as a short under KEY_ACTION_PARAM. A reader has to fetch a short, not
	 * an int, to get them back.
	 */
	public static final short SHOW_LINE=1;
	public static final short SHOW_ALL_LINES=2;
	public static final short SHOW_SEARCH_IN_MAP=3;
	public static final short SHOW_SEARCH_BY_ADDRESS=4;
	public static final short STOP_INFO=5;
	
	/**
	 * Codes for how a map point was chosen. 0 means none.
	 */
	public static final int POINT_METHOD_NONE=0;
	public static final int POINT_METHOD_POINTED_MAP=1;
	public static final int POINT_METHOD_MY_LOCATION=2;
	public static final int POINT_METHOD_ADDRESS=3;

	//Constants related to intent parameters and messages
	public static final int MESSAGE_CURRENT_LOCATION_FINISHED_OK = 0xB000000A;
	/**
	 * The message codes are distinct, so one handler can switch on all of them without ambiguity.
	 */
	public static final int MESSAGE_CURRENT_LOCATION_FINISHED_ERR = 0xB000000B;
	public static final int MESSAGE_SHOW_LINE_PATH_OK = 0xB0000009;
	public static final int MESSAGE_SHOW_LINE_STOPS_OK = 0xB0000008;
	public static final int MESSAGE_SHOW_ALL_STOPS_FINISHED = 0xB0000007;
	public static final int MESSAGE_DISMISS_PROGRESS = 0xB0000006;
	public static final int MESSAGE_NEXT_BUSES_INFO_OK = 0xB0000004;
	public static final int MESSAGE_NEXT_BUSES_INFO_ERROR = 0xB0000005;
	public static final int MESSAGE_START_NEW_SEARCH = 0xB0000003;
	public static final int MESSAGE_SEARCH_FINISHED_ROUTE_FOUND = 0xB0000001;
	public static final int MESSAGE_SEARCH_FINISHED_ROUTE_NOT_FOUND = 0xB0000002;
	
	/**
	 * Keys for intent extras. Sender and receiver must use the same constant for each value.
	 */
	public static final String KEY_ACTION_PARAM = "com.melrovia.apps.QMoves.actionparam";
	public static final String KEY_TOWARDS = "com.melrovia.apps.QMoves.towards";
	public static final String KEY_LINENAME = "com.melrovia.apps.QMoves.linename";
	public static final String KEY_COORDS = "com.melrovia.apps.QMoves.coords";
	public static final String KEY_NEXT_BUSES_INFO = "com.melrovia.apps.QMoves.NextBusesInfo";
	public static final String KEY_LINENUMBER = "com.melrovia.apps.QMoves.linenumber";
	public static final String KEY_STOPNUMBER = "com.melrovia.apps.QMoves.StopNumber";
	public static final String KEY_STOPNAME = "com.melrovia.apps.QMoves.StopName";
	public static final String KEY_SHOW_SPLASH = "com.melrovia.apps.QMoves.NotShowSplash";
	public static final String KEY_DISTANCE = "com.melrovia.apps.QMoves.Distance";
	public static final String KEY_STOP_LINES_NEXT_TRANSPORTS = "com.melrovia.apps.QMoves.StopsLinesNextTransports";
	public static final String KEY_REMARK_STOP = "com.melrovia.apps.QMoves.RemarkStop";
	public static final String KEY_SHOW_ALL_LINES_INFO = "com.melrovia.apps.QMoves.ShowAllLinesInfo";


	/**
	 * Fixed parameter strings that are kept apart from the extra keys.
	 */
	public static final String PARAM_STOPINFO = "STOPINFO";
	public static final String PARAM_STOP_DETAIL_INFO = "_STOP_DETAIL_INFO";
	
}
