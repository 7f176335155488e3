package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.melrovia.apps.QMoves.datamodel.realtime.LineRealTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is the base interface that every transport manager data provider must implement
 */
public interface ITransportMng {
	/**
	 * Returns the address of the news page for this transport type, resolved with the given
	 * context.
	 */
	public String getNewsURL(Context _context);
	public TransportMngFactory.TransportType GetTransportType();
    public int getNewsBackgroundColorResId(Context context);
    /**
     * The night flag selects which lines file is read. Providers without night lines can receive
     * true here too.
     */
    public int getLinesFileResId(boolean _isNightLine);
    public int getAllStopsFileResId();

	/**
	 * Helper function which returns the time to the next transport
	 * @param _context current context
	 * @param _transportType type of transport
	 * @param lineNumber number of the line
	 * @param stopId stop identifier
	 * @param _isTowards line direccion
	 * @return the next transport time the closest one in minutes
	 */
	public int getTimeForNextTransportInMinutes(Context _context, TransportMngFactory.TransportType _transportType, int lineNumber, String stopId, boolean _isTowards);


    /**
    * Returns the list of lines which transfer at stop. This list is returned without the real time data
    * @param stopList stops from which the lines should be get
    * @param loadTimetable true to load the timetables of the stops of each line
    * @return map of lines
     * Important: this function has been created to be used only from transport managers of a DIFERENT transport type
     * (for example from the bus manager to get transferences of a tram), but not for getting the files of the own
    * manager, so it's internal code doesn't check about that.
    * If you try to use it from the own transport manager, you may create a loop.
    **/
    public HashMap<String, ArrayList<ILine>> GetTransferLinesForStops(ArrayList<IStop> stopList, boolean loadTimetable);

    /**
     * This function returns a list of tranfer lines from the stops sent. This is the optimized version of the function.
     * It just read the files of the passed transport MNG, match the lines with the stop, but real time data, and basic info is not set.
     * @param stopList list of stops to search the lines
     * @return A map of ILine lists
     */
    public HashMap<String, ArrayList<ILine>> GetTransferLinesForStopsOptimized(ArrayList<IStop> stopList);

    /**
     * Returns the line passed with basic information
     * @param linenumber Line number
     * @param isTowards direction
     * @param shortName short name of the line
     * @return an ILine of the same type of the transport manager
     */
    public ILine GetBasicInfoLineByNumber(int linenumber, boolean isTowards, String shortName);

    /**
     * Tells if a transport provider can have night lines.
     * @return true if the provider has night lines, in other case false;
     */
    boolean HasNightLines();

    /**
     * Tells if a line is a special night line
     * @param _line line number
     * @return true if the selected line is a special night line for that transport provider, in other case false
     */
    public boolean IsNightLine(int _line);

    /**
     * Returns AllStopsData with all information for the stops of an transport manager
     * @return AllStopsData object with stop list
     */
    public AllStopsData GetAllStops();

	/**
	 * This function returns the lines listed for a specific transport
	 * @param _loadStops true to load the stops of each line
	 * @return line list full of info
	 */
    public ArrayList<ILine> GetAllLineListOptimized(boolean _loadStops, int _fileResId);

    /**
     * Tells if the given line code is a special code for the transport provider
     * @return true if the code is a special code, otherwise false
     */
    public boolean IsLineSpecialCode(String _lineNum);

    /**
     * Returns an ILine implementation if the line is found in a stop within all the possible lines for the stop
     * Problem: If the stop is not gathered at least one of the lines it passes through them the line itself is not found
     * @param lineNumber line number
     * @param isTowards line direction
     * @param shortName short name of the line
     * @return ILine implementation
     */
    public ILine getInfoLineWithFrequencies(int lineNumber, boolean isTowards, String shortName);

    /**
     * Returns an ILine implementation with all the information for the line_stop
     * @param lineNumber line number
     * @param isTowards Direction of the line
     * @param loadPath true to load the path points of the line
     * @param shortName short name of the line
     * @param loadTimetable true to load the timetables of the stops
     * @return an ILine implementation with all the information for the line_stop
     */
    public ILine GetLineByNumberOptimized(int lineNumber, boolean isTowards, boolean loadPath, String shortName, boolean loadTimetable);

    /**
     * Returns an IStop implementation for a stop identifier
     * @param lineNumber line number
     * @param isTowards line direction
     * @param stopCode specialcode for the algorithm
     * @param loadTimetable true to load the timetables of the stop
     * @return IStop implementation for a stop identifier
     */
    public IStop GetStop(int lineNumber, boolean isTowards, String stopCode, boolean loadTimetable);

    /**
     * Returns a simplified array list of all the stops of the current transport provider
     * @return a simplified array list of all the stops of the current transport provider
     */
    public ArrayList<IStop> GetAllStopsSimple();

    /**
     * The flags control how much is filled in. Stops are loaded only when asked for, and with them
     * the path points and the timetables when those flags are set.
     */
    public ILine GetOneLineOptimized(int lineNumber, boolean isTowards, boolean loadStops, boolean loadPath, boolean loadTimetable);

    /**
     * One entry of getTransferListWithTime: a line that transfers at the stop, paired with the
     * minutes until its next arrival.
     */
    class TransfersInfo {
        public int minutesToNextTransport;
        public ILine line;
    }

    /**
     * Builds the transfer entries for one stop. The context is used to resolve the data behind
     * each arrival time.
     */
    public List<TransfersInfo> getTransferListWithTime(IStop stop, Context context);

    /**
     * Adds _new into the caller's _list in place rather than returning a new list.
     */
    public void insertOrdered(ArrayList<IStop> _list, IStop _new);

    /**
     * Returns the line number for a special line short name
     * @param _lineName special line short name
     * @return the line number for the special code
     */
    public int getLineNumberFromSpecialCode(String _lineName);


    /**
     * Looks a line up by its short name instead of its number. The same flags as
     * GetOneLineOptimized decide whether stops, path points and timetables are loaded.
     */
    public ILine GetOneLineByShortNameOptimized(String shortName, boolean loadStops, boolean loadPath, boolean isTowards, boolean loadTimetable);

    /**
     * Reads every line from the given file resource together with its real-time information.
     */
    ArrayList<LineRealTime> getAllLinesWithRtInfo(int _fileResId);

    /**
     * Keys for GetTransportResourceId. The implementations shown return -1 for any key they do not
     * handle.
     */
    enum TransportResourceType {
        NEWS_ICON, TAB_SELECTOR, LINELIST_ICON, LINESTOPS_ICON, TRANSPORT_NAME, NEWS_COLOR
    }
    /**
     * Maps a resource key to an Android resource id for this transport type, or -1 when the key is
     * not handled.
     */
    public int GetTransportResourceId(TransportResourceType _resource);
}
