package com.melrovia.apps.QMoves;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrovia.apps.QMoves.config.TransportsSchedulesAppConfig;
import com.melrovia.apps.QMoves.datamodel.Frequencies.FrequencyFriendly;
import com.melrovia.apps.QMoves.datamodel.Frequencies.ITimeCalculatorFrequency;
import com.melrovia.apps.QMoves.datamodel.Frequencies.TimeCalculatorFrequency;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TimeCalculator;
import com.melrovia.apps.QMoves.datamodel.TransportLineFactory;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.QMoves.datamodel.TransportStopFactory;
import com.melrovia.apps.maps.MapV2Helper;
import com.melrovia.apps.maps.SimpleAddress;
import com.melrovia.apps.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the favorites in memory and stores them as one JSON string under FAVORITES_STOPS. The
 * string has the form {"version":"1","items":[...]}.
 */
public class FavoritesStops {

	public final static String LOG_TAG = "FavoritesStop";

    public final static String FAVORITESTOP_SERIALIZE_SEPARATOR_LEVEL1 = ";;;;";

    private Context mContext 			= null;

	private ArrayList<Favorite>	mFavorites = new ArrayList<Favorite>();

	public static final String FAVORITES_STOPS = "FavoritesStops";
    public static final String PREFERENCES_FAVORITES_STOPS_NAME = "FavoritesStopsPref";

    public FavoritesStops(Context _context) {
		mContext = _context;
	}


	/**
	 * Returns the internal list itself. LoadListOfFavoritesStops clears and refills this same
	 * instance.
	 */
	public ArrayList<Favorite> GetListOfFavorites() {
		return mFavorites;
	}

    /**
     * Loads the list of favorites from the shared preferences file
     *
     * @param _getTimeData  If TRUE, after loading the favorite stop it will query the information for
     *                      the time remaining for the next transport
     */
	public synchronized void LoadListOfFavoritesStops (boolean _getTimeData)
	{
        boolean needToMigrateOldFavorites = false;
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES_FAVORITES_STOPS_NAME, Context.MODE_PRIVATE);
		String listPreference = preferences.getString(FAVORITES_STOPS, "");
		// Cleared before parsing, so every early return below leaves an empty list rather than
		// stale entries.
		mFavorites.clear();
		if (listPreference.length() == 0) {
            // this is the normal behaviour for new app installations. The first time the user marks a favorite then
            // we will have something stored in the config.
            Log.e(LOG_TAG, "LoadListOfFavoritesStops:  No favs found in the store!");
		}
		else
		{
            JSONObject jsonObj = null;
            String jsonVersion = null;
            try
            {
                // check if we are on the old version of favorites (text with separated lines) or the new, JSON format.
                // If we are on the old version, we will try to migrate the favorites to the new format
                jsonObj = new JSONObject(listPreference);
                // A missing "version" key also throws. Valid JSON without that key therefore takes
                // the migration path, the same as old comma-separated text.
                jsonVersion = jsonObj.getString("version");
            }
            catch (Exception _preparseEx)
            {
                // On success, migrateOldFavorites has already written the JSON to preferences. It
                // returns false for empty input or any parse error.
                if (migrateOldFavorites(listPreference))
                {
                    needToMigrateOldFavorites = true;
                }
                else
                {
                    Log.e(LOG_TAG, "LoadListOfFavoritesStops; Unknown favs format. Wiping config item to start from scratch");

                    // The unreadable value is erased so the next load starts from an empty store
                    // instead of failing again.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(FAVORITES_STOPS, "");
                    editor.commit();
                    return;
                }
            }

            // Migration only writes to preferences, so the stored JSON must be read back here to
            // set jsonObj.
            if (needToMigrateOldFavorites)
            {
                // Try to read again the configuration file after the migration
                listPreference = preferences.getString(FAVORITES_STOPS, "");
                mFavorites.clear();

                // Now re-read the migrated favorites. In theory, this deserialization should not fail.
                try {
                    jsonObj     = new JSONObject(listPreference);
                    jsonVersion = jsonObj.getString("version");
                }
                catch (Exception _e)
                {
                    // this should never happen. Just in case, stops this method if anything fails during re-parsing
                    Log.w(LOG_TAG, "Exception while loading favorites!");
                    _e.printStackTrace();
                    mFavorites.clear();
                    return;
                }
            }

            try
            {
                // Only version "1" is accepted, compared case-insensitively. Any other version
                // erases the stored favorites.
                if (!jsonVersion.equalsIgnoreCase("1"))
                {
                    // Unknown version, we can't restore the favorites and reset them.
                    Log.e(LOG_TAG, "LoadListOfFavoritesStops: Incompatible version number. Expected = 1 Found = " + jsonVersion);

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(FavoritesStops.FAVORITES_STOPS, "");
                    editor.commit();
                    return;
                }

                JSONArray jsonFavList = jsonObj.getJSONArray("items");
                int size = jsonFavList.length();
                for (int i = 0; i < size; i++)
                {
                    // A favorite that can't be deserialized is logged and skipped; the others
                    // still load.
                    Favorite currentFavorite = Favorite.Deserialize(jsonFavList.getJSONObject(i));
                    if (currentFavorite == null) {
                        Log.e(LOG_TAG, "Can't deserialize favorite " + Integer.toString(i));
                    }
                    else
                    {
                        // Resource ids are reassigned from the transport type and line number on
                        // every load, replacing whatever was deserialized.
                        ILine       transportLine = TransportLineFactory.getTransportLine(currentFavorite.transportType);
                        IStop       transportStop = TransportStopFactory.getTransportStop(currentFavorite.transportType);

                        currentFavorite.lineTextColor               = transportLine.GetGraphicalResourceId(ILine.LineGraphicalResType.TRANSPORT_COLOR, String.valueOf(currentFavorite.lineNumber));
                        currentFavorite.lineIconResId               = transportLine.GetGraphicalResourceId(ILine.LineGraphicalResType.TRANSPORT_ICON, String.valueOf(currentFavorite.lineNumber));
                        currentFavorite.stopIconResId               = transportStop.GetGraphicalResourceId(IStop.StopGraphicalResType.STOP, transportLine.getNumber());
                        currentFavorite.lineTransportColorResId     = transportLine.GetGraphicalResourceId(ILine.LineGraphicalResType.TRANSPORT_COLOR_OVERLAY, String.valueOf(currentFavorite.lineNumber));
                        // Real-time and animation flags always start as false after a load.
                        currentFavorite.isRealTime                  = false;
                        currentFavorite.stopAnimation               = false;

                        // This part will only be executed in the specific case that the caller is requesting additional information
                        // for the favorite, namely the time remaining for the next transport
                        if (_getTimeData)
                        {
                            TransportsSchedulesAppConfig.ScheduleType scheduleType =
                                    TransportsSchedulesAppConfig.getScheduleTypeForThisTransport(currentFavorite.transportType);

                            // The way we get the time is different if we use a real schedule or a frequency timetable
                            if (scheduleType == TransportsSchedulesAppConfig.ScheduleType.FREQUENCY_TIME_TABLE)
                                currentFavorite.minutesForNextTransport = GetNextTransportTimeInformationByFrequency(currentFavorite);
                            else
                                currentFavorite.minutesForNextTransport = getTimeForNextBusInMinutes(currentFavorite);

                            currentFavorite.minutesForNextTransportAsString=TimeCalculator.getLineTimeMinutesToFriendlyString(mContext, currentFavorite.minutesForNextTransport);
                        }
                        mFavorites.add(currentFavorite);
                    }
                }
			}
			catch (Exception e)
			{
                // if we can't parse this file at all, just clear the in-memory favorites list
                Log.w(LOG_TAG, "Exception while loading favorites!");
                e.printStackTrace();

                mFavorites.clear();
			}
		}
	}

    /**
     * Returns the minutes until the next transport for the requested favorite stop. This time will be calculated
     * when possible using the time frequency (as opposed to real time transport information)
     *
     * @param fav Favorite object for which we want to get the time information
     * @return  Minutes for the next transport to arrive to this stop
     */
    private int GetNextTransportTimeInformationByFrequency(Favorite fav)
    {
        // Frequency-based estimate: the minutes come from the line's frequency at this stop and
        // direction.
        ITimeCalculatorFrequency iFreqs = new TimeCalculatorFrequency(mContext, fav.transportType);
        FrequencyFriendly freq = iFreqs.getLineFrequency(fav.lineNumber, fav.stopCode, fav.towards);
        return freq.mMinutesToNext;
    }

	/**
	 * Holds the line and stop details looked up when building a Favorite.
	 */
	private class FavExtendedData
	{
		String 	lineName;
		String 	lineNameShort;
		boolean lineTowards;
		String	stopName;
		int		linePathColor;
		int		lineTextColor;
        int     lineIconResId;
		int     stopIconResId;
		double 	latitude;
		double  longitude;
	}


    /**
     * Gets additional information for a given stop, such as the line name, color, etc.
     *
     * @param lineNumber    Number of the line to which this stop belongs
     * @param _stopCode     Code of the stop
     * @param _transportType Type of transport corresponding to this line and stop
     *
     * @return  An instance of the object FavExtendedData that containsall the desired
     *          favorite information.
     */
	private FavExtendedData GetFavoriteExtendedData(int lineNumber, String _stopCode, TransportMngFactory.TransportType _transportType)
	{
		// Callers get these defaults when the line or stop isn't found: an empty stop name and
		// towards = true.
		FavExtendedData exData 	 = new FavExtendedData();
        exData.stopName = "";
		exData.lineTowards = true;

		ITransportMng transportMng = TransportMngFactory.getTransportMng(_transportType, mContext);
		if (transportMng != null) {
			boolean lineIsLoaded = false;
			// Tries the lower-numbered direction first, then the higher one, so there are at most
			// two lookups. The direction whose stop list contains the code becomes lineTowards.
			boolean lowerNumberedLineLoaded = true;
			boolean quitLoops = false;
            ILine line = null;
			while (!lineIsLoaded && !quitLoops) {
				line = transportMng.GetOneLineOptimized(lineNumber, lowerNumberedLineLoaded, true, false, true);
				if (line != null) {
					exData.lineName = line.getName();
					exData.lineNameShort = line.getShortName();
					exData.lineIconResId = line.GetGraphicalResourceId(ILine.LineGraphicalResType.TRANSPORT_ICON, String.valueOf(lineNumber));
					exData.lineTextColor = line.GetGraphicalResourceId(ILine.LineGraphicalResType.TRANSPORT_COLOR, String.valueOf(lineNumber));
					exData.linePathColor = line.GetGraphicalResourceId(ILine.LineGraphicalResType.TRANSPORT_COLOR_OVERLAY, String.valueOf(lineNumber));

					// Stop codes are compared case-insensitively, and the first match ends the
					// search.
					for (int i = 0; i < line.getStops_list().size() && !lineIsLoaded; i++) {
						IStop inlinestop = line.getStops_list().get(i);
						String stopCode = inlinestop.getCode();
						if (stopCode.equalsIgnoreCase(_stopCode)) {
							exData.stopName = String.valueOf(inlinestop.getName());
							exData.lineTowards = lowerNumberedLineLoaded;
							exData.stopIconResId = inlinestop.GetGraphicalResourceId(IStop.StopGraphicalResType.STOP, line.getNumber());
							// Coordinates pass through floatValue, so they keep only float
							// precision.
							exData.latitude = inlinestop.getLatitude().floatValue();
							exData.longitude = inlinestop.getLongitude().floatValue();
							lineIsLoaded = true;
						}
					}
				}

				// When the first direction has no matching stop, a second pass overwrites the line
				// fields with the other direction's values.
				if (!lineIsLoaded) {
					// Try again loading the other 'towards'.
					if (lowerNumberedLineLoaded) {
						lowerNumberedLineLoaded = false;
					} else
						quitLoops = true;
				}
			}
		}

		return exData;
	}

    /**
     * Verifies if a given stop exists in the favorites list
     *
     * @param   line    Code which identifies the line this stop belongs to
     * @param   code    Code identifying this stop
     * @param   towards If TRUE: the line is represented with the lower number (90, 2-90, 82-90, etc)
     *                  If FALSE: the line is represented with the higher number.
     * @param   _transportType   Transport type to which this line/stop belongs to
     *
     * @return  TRUE if the given stop exists in the favorites list
     */
    public boolean IsThisStopInFavoriteList(String line, String code, boolean towards, TransportMngFactory.TransportType _transportType)
	{
        // Converting line to int will help homogenizing different possible ways of calling this function
        int lineNumber = Integer.parseInt(line);
        // Integer.parseInt throws on non-numeric text. It maps "07" and "7" to 7, so both match
        // the same favorite.
        return (getFavorite(lineNumber, code, towards, _transportType) != null);
    }

    /**
     * Retuns the Favorite object for a given stop if it exists in the favorites list.
     *
     * @param   line    Code which identifies the line this stop belongs to
     * @param   code    Code identifying this stop
     * @param   towards If TRUE: the line is represented with the lower number (90, 2-90, 82-90, etc)
     *                  If FALSE: the line is represented with the higher number.
     * @param   _transportType   Transport type to which this line/stop belongs to
     *
     * @return  An instance of the favorites object if exists.
     *          Null if this stop is not present in the favorites list.
     */
	public Favorite getFavorite(int line, String code, boolean towards, TransportMngFactory.TransportType _transportType) {
        // Matches on the full composite code from buildFavoriteCode, ignoring case.
        String favCode = buildFavoriteCode(line, code, towards, _transportType);

        for (Favorite favorite : mFavorites) {
            if (favorite.favoriteCode.equalsIgnoreCase(favCode)) {
                return favorite;
            }
        }

        return null;
    }

	/**
	 * Matches on stop code alone, ignoring line, direction and transport type. A favorite on any
	 * line at this stop counts.
	 */
	public boolean IsThisStopInFavoriteList (String _stopCode)
	{
		boolean retVal = false;
		for (Favorite favoriteItem : mFavorites)
		{
			if (favoriteItem.stopCode.equalsIgnoreCase(_stopCode))
			{
				retVal = true;
				break;
			}
		}
		
		return retVal;
	}

    /**
     * Adds a stop as a favorite, adds it to the favorites list and stores it in the shared preferences.
     *
     * @param _lineNumber   Number of the line to which this stop belongs
     * @param _code         Code of the stop
     * @param _towards      If TRUE: the line is represented with the lower number (90, 2-90, 82-90, etc)\n
     *                      If FALSE: the line is represented with the higher number.\n
     * @param _transportType        Type of transport to which this stop belongs
     */
    public synchronized void AddStopToFavorites(int _lineNumber, String _code, boolean _towards, TransportMngFactory.TransportType _transportType)
    {
        Favorite favor  = new Favorite();
        favor.stopCode      = _code;
        favor.lineNumber    = _lineNumber;
        favor.transportType = _transportType;
        favor.towards       = _towards;
        // Starts as the stop code. Below it is replaced by code + "::" + stop name.
        favor.aliasName     = _code;

        FavExtendedData exData = GetFavoriteExtendedData(_lineNumber, _code, _transportType);
        // GetFavoriteExtendedData always returns an object, so this block always runs.
        if (exData != null)
        {
            favor.lineName    = exData.lineName;
            favor.lineNameShort = exData.lineNameShort;
            favor.stopName    = exData.stopName;
            favor.lineIconResId = exData.lineIconResId;
            favor.stopIconResId = exData.stopIconResId;
            favor.lineTransportColorResId = exData.linePathColor;
            favor.lineTextColor = exData.lineTextColor;
            favor.address = getFavoriteAddress(mContext, exData.latitude, exData.longitude);
            // "::" marks the alias as generated. The adapter then shows stopName instead. For
            // example, code "A12" and name "Plaza" give "A12::Plaza".
            favor.aliasName = favor.stopCode + "::" + exData.stopName;
            favor.favoriteCode = buildFavoriteCode(_lineNumber, _code, _towards, _transportType);
            favor.isRealTime                    = false;
            favor.stopAnimation                 = false;
        }

        // Appended without checking for an entry that has the same favoriteCode.
        mFavorites.add(favor);

        // Store the list of favorites in the configuration file
        SaveFavoritesToPreferences(mFavorites);
    }


    /**
     * Store the passed favorite list in the Shared Preferences, replacing any existing favorite list
     *
     * @param _favoriteList Array of Favorite objects to store
     */
    private synchronized void SaveFavoritesToPreferences(ArrayList<Favorite> _favoriteList)
    {
        if (_favoriteList == null)
            Log.e(LOG_TAG, "No favorites object!");
        else
        {
            try
            {
                JSONArray     jsonFavsArray  = new JSONArray();

                for (int i = 0; i < _favoriteList.size(); i++)
                {
                    JSONObject fav = _favoriteList.get(i).Serialize();
                    if (fav != null)
                    {
                        jsonFavsArray.put(fav);
                    }
                    else
                        Log.e(LOG_TAG, "Error serializing favorite: " + _favoriteList.get(i).favoriteCode);
                }

                JSONObject  favsList = new JSONObject();
                favsList.put("version", "1");
                favsList.put("items", jsonFavsArray);

                SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES_FAVORITES_STOPS_NAME, Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(FAVORITES_STOPS, favsList.toString());
                // commit writes synchronously, blocking the caller until the value is stored.
                editor.commit();
            }
            catch (Exception _e)
            {
                Log.e(LOG_TAG, "Error while saving favorites to config");
                _e.printStackTrace();
            }
        }
    }

    /**
     * Removes a stop from the favorites list
     *
     * @param lineNumber   Number of the line to which this stop belongs
     * @param code         Code of the stop
     * @param _towards     If TRUE: the line is represented with the lower number (90, 2-90, 82-90, etc)\n
     *                      If FALSE: the line is represented with the higher number.\n
     * @param _transportType        Type of transport to which this stop belongs
     */
    public synchronized void RemoveStopOfFavorites(int lineNumber, String code, boolean _towards, TransportMngFactory.TransportType _transportType)
    {
        int favoritePositionInList = -1;

        String favCode = buildFavoriteCode(lineNumber, code, _towards, _transportType);

        // The loop keeps the last match, so if codes repeat only the last entry is removed. The
        // list is saved even when nothing matched.
        for (int i = 0; i < mFavorites.size() ; i++)
        {
            if (mFavorites.get(i).favoriteCode.equalsIgnoreCase(favCode))
            {
                favoritePositionInList = i;
            }
        }

        if (favoritePositionInList != -1)
        {
            mFavorites.remove(favoritePositionInList);
        }

        // Modificamos el objeto de preferencias, guardando el array de paradas favoritos como una unica
        // cadena en formato JSON y guardandola como una variable 'String' en los mismos
        SaveFavoritesToPreferences(mFavorites);
    }

    private int getTimeForNextBusInMinutes(Favorite _favStop)
    {
        ITransportMng transportMng = TransportMngFactory.getTransportMng(_favStop.transportType, mContext);
        // Schedule-based estimate, used when the transport has no frequency timetable.
        return transportMng.getTimeForNextTransportInMinutes(mContext, _favStop.transportType,_favStop.lineNumber, _favStop.stopCode, true);
    }


    /**
     * Builds a code that uniquely identifies a favorite stop given the stop data
     *
     * @param   _lineCode   Code which identifies the line this stop belongs to
     * @param   _stopCode   Code identifying this stop
     * @param   _towards    If TRUE: the line is represented with the lower number (90, 2-90, 82-90, etc)\n
     *                      If FALSE: the line is represented with the higher number.\n
     * @param   _transportType   Transport type to which this line/stop belongs to
     */
    public static String buildFavoriteCode(int _lineCode, String _stopCode, boolean _towards, TransportMngFactory.TransportType _transportType)
    {
        // Format is line:stop:towards:type. For example, 5, "A12", true gives "5:A12:true:"
        // followed by the transport type's string.
        String favCode = String.valueOf(_lineCode);
        favCode = favCode + ":";
        favCode =  favCode +_stopCode;
        favCode = favCode + ":";
        favCode = favCode + Boolean.toString(_towards);
        favCode = favCode + ":";
        favCode = favCode + _transportType.toString();
        return favCode;
    }

    private SimpleAddress getFavoriteAddress(Context _context, double _lat, double _lng)
    {
        return MapV2Helper.getAddressFromLocation(_context, _lat, _lng);
    }

    /**
     * Checks a given list of stops against the list of favorites and marks as favorite whatever stops
     * in the list have been set as favorites by the user.
     *
     * @param _stops    List of stops
     *
     * @return          Number of stops from the list marked as favorites.
     */
    public int setStopsAsFavorites(List<IStop> _stops)
    {
        int nStopsAsFavorites = 0;
        // Matches by stop code only. This only sets flags to true; stops already flagged are never
        // cleared.
        for (IStop stop : _stops)
        {
            if (IsThisStopInFavoriteList(stop.getCode()))
            {
                stop.setFavoriteFlag(true);
                nStopsAsFavorites++;
            }
        }

        return nStopsAsFavorites;
    }


    /**
     * Changes the alias name for a given favorite stop
     *
     * @param   lineNumber   Number of the line to which this stop belongs
     * @param   code         Code of the stop
     * @param   _towards     If TRUE: the line is represented with the lower number (90, 2-90, 82-90, etc)\n
     *                      If FALSE: the line is represented with the higher number.\n
     * @param   _transportType    Type of transport to which this stop belongs
     * @param   _newAliasName       Alias name to use for this stop
     *
     * @return  TRUE on success: Alias changed. The UI should refresh as soon as possible to reflect it.
     *          FALSE on error: Alias couldn't be updated. ¿Stop removed from favorites list?
     */
    public synchronized boolean setStopAlias(int lineNumber, String code, boolean _towards, TransportMngFactory.TransportType _transportType, String _newAliasName)
    {
        boolean retVal = false;

        ArrayList<Favorite> favList = GetListOfFavorites();

        if (favList == null)
        {
            LoadListOfFavoritesStops(false);
            favList = GetListOfFavorites();
            if (favList == null)
            {
                return retVal;
            }
        }

        Favorite fav = getFavorite(lineNumber, code, _towards, _transportType);
        if (fav == null)
        {
            // Stop not found between the favorites list.
            return retVal;
        }

        // Stored as given. An empty alias, or one containing "::", makes the adapter show the stop
        // name instead.
        fav.aliasName = _newAliasName;

        // Persists the favorites list
        SaveFavoritesToPreferences(mFavorites);

        retVal = true;
        return retVal;
    }

    /**
     * Converts a favorites list stored in the old format (LINE_CODE:STOP_CODE,LINE_CODE:STOP_CODE,...)
     * to the JSON format and stores it in the shared preferences.
     *
     * @param _oldSerializedFavList Serialized favorites list in the old format.
     *
     * @return  TRUE if the favorites were migrated and stored.
     */
    private boolean migrateOldFavorites (String _oldSerializedFavList)
    {
        boolean retVal = true;
        try
        {
            if (_oldSerializedFavList.length() == 0)
            {
                Log.e(LOG_TAG, "migrateOldFavorites: No favs to migrate");
                retVal = false;
            }
            else
            {
                ArrayList<Favorite> favoritesList = new ArrayList<Favorite>();

                // The format used to store the favorites is as follows:
                //      LINE1CODE:STOP1CODE,LINE2CODE:STOP2CODE,
                String  favorites[] =   _oldSerializedFavList.split(",");
                int     index=0;

                for (int i=0; i < favorites.length; i++)
                {
                    // We use indexOf to get the split point between line and stop.
                    index = favorites[i].indexOf(":");
                    String favoriteLine =  favorites[i].substring(0, index);
                    String favoriteStop =  favorites[i].substring(index + 1);

                    Favorite favor  	= new Favorite();
                    favor.favoriteCode  = favoriteLine;
                    favor.favoriteCode = favor.favoriteCode + ":";
                    favor.favoriteCode = favor.favoriteCode + favoriteStop;

                    favor.stopCode      = favoriteStop;
                    // A non-numeric line code throws here and also aborts the whole migration.
                    favor.lineNumber    = Integer.parseInt(favoriteLine);
                    // On the old version of the favorites storage, we always assumed that the transport type was a bus
                    favor.transportType = TransportMngFactory.TransportType.BUS;

                    // The old format had no direction, so both directions of the line are searched
                    // to find the stop.
                    FavExtendedData exData = GetFavoriteExtendedData(favor.lineNumber, favor.stopCode, favor.transportType);
                    if (exData != null)
                    {
                        favor.towards       = exData.lineTowards;
                        favor.lineName      = exData.lineName;
                        favor.lineNameShort = exData.lineNameShort;
                        favor.stopName 		= exData.stopName;
                        favor.lineIconResId = exData.lineIconResId;
                        favor.stopIconResId = exData.stopIconResId;
                        favor.lineTransportColorResId = exData.linePathColor;
                        favor.lineTextColor = exData.lineTextColor;
                        favor.address 		= getFavoriteAddress(mContext, exData.latitude, exData.longitude);
                        favor.aliasName     = favor.stopCode + "::" + exData.stopName;
                        favor.favoriteCode  = buildFavoriteCode(favor.lineNumber, favor.stopCode, favor.towards, favor.transportType);
                        favor.isRealTime            = false;
                        favor.stopAnimation         = false;
                    }
                    favoritesList.add(favor);
                }

                // Store the list of favorites in the configuration file
                SaveFavoritesToPreferences(favoritesList);
            }

        }
        catch (Exception _e)
            {
            Log.e(LOG_TAG, "Can't migrate old-version favs: " + _oldSerializedFavList);
            _e.printStackTrace();
            retVal = false;

        }

        return retVal;
    }
}
