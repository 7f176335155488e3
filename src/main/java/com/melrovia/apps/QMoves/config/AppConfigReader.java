/*
 * Reads the app's XML resource named appconfig once, turns each param element's name and value
 * attributes into a string map, and serves values by key. The map lives in a static field shared
 * by all callers: GetConfigValue calls Load on first use, Load resolves the resource id and hands
 * it to LoadConfigData, and the parsed map is stored for every later call. If loading fails the
 * field stays null, so the next lookup tries the whole load again. Lookups for absent keys or
 * after a failed load return null and log an error.
 */
package com.melrovia.apps.QMoves.config;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.melrovia.apps.utils.Log;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppConfigReader {

    /**
     * Each KEY_ constant below is matched against the name attribute of a param element in the
     * appconfig XML and passed as the key to GetConfigValue.
     */
    public static String KEY_GENERAL_NUMBER_OF_TRANSPORTS = "number_of_transports";

    public static String KEY_GENERAL_TRANSPORT_STRINGS_BASENAME = "transport_base_name_strings_file";

    public static String KEY_GENERAL_TRANSPORT_ID_SUBWAY = "transport_id_subway";

    public static String KEY_GENERAL_TRANSPORT_ID_TRAM = "transport_id_tram";

    public static String KEY_GENERAL_TRANSPORT_ID_BUS = "transport_id_bus";

    public static String KEY_GENERAL_TRANSPORT_ID_TRAIN = "transport_id_train";

    /** Config keys for languages */
    public static String KEY_LANGUAGE_SPANISH = "lang_spanish";
    public static String KEY_LANGUAGE_ENGLISH = "lang_english";
    public static String KEY_LANGUAGE_GERMAN = "lang_german";
    public static String KEY_LANGUAGE_FRENCH = "lang_french";
    public static String KEY_LANGUAGE_PORTUGUESE = "lang_portuguese";
    public static String KEY_LANGUAGE_EUSKERA = "lang_euskera";

    /** Route Plans */
    public static String KEY_ROUTE_MIN_URBAN_LATITUDE = "min_urban_latitude";
    public static String KEY_ROUTE_MIN_URBAN_LONGITUDE = "min_urban_longitude";
    public static String KEY_ROUTE_MAX_URBAN_LATITUDE = "max_urban_latitude";
    public static String KEY_ROUTE_MAX_URBAN_LONGITUDE = "max_urban_longitude";

    public static String KEY_ROUTE_MIN_SUBURBAN_LATITUDE = "min_suburban_latitude";
    public static String KEY_ROUTE_MIN_SUBURBAN_LONGITUDE = "min_suburban_longitude";
    public static String KEY_ROUTE_MAX_SUBURBAN_LATITUDE = "max_suburban_latitude";
    public static String KEY_ROUTE_MAX_SUBURBAN_LONGITUDE = "max_suburban_longitude";

    public static String KEY_ROUTE_DISTANCE_URBAN_GRANULARITY = "distance_urban_granularity";
    public static String KEY_ROUTE_MAX_DISTANCE_URBAN_STOPS = "max_distance_to_urban_stops";
    public static String KEY_ROUTE_DISTANCE_SUBURBAN_GRANULARITY = "distance_suburban_granularity";
    public static String KEY_ROUTE_MAX_DISTANCE_SUBURBAN_STOPS = "max_distance_to_suburban_stops";

    public static String KEY_ROUTE_MAX_DISTANCE_PATH_STOP = "drawpath_max_distance_path_stop";

    /** Max transfer distance */
    public static String KEY_MAX_TRANSFER_DISTANCE = "max_transfer_distance";


    /** Map consts */
    public static String KEY_MAP_CITY_CENTER_LATITUDE = "city_center_latitude";
    public static String KEY_MAP_CITY_CENTER_LONGITUDE = "city_center_longitude";

    /** Address suggestion */
    public static String KEY_MAP_ADDRESS_SUGGESTION_TERM = "address_suggestion_refine_term";

    /** News */
    public static String KEY_NEWS_URL_BASE = "news_url_transport_basename";
    public static String KEY_NEWS_COLOR_BASE = "news_color_transport_basename";

    /** App Related keys */
    public static String KEY_APP_GOOGLE_PLAY_URL = "google_play_url";

    /** Transports with realtime schedules available */
    public static String KEY_REALTIME_TRANSPORTS_AVAILABLE = "realtime_transports_available";

    /** Application Configuration data */
    private static HashMap<String, String> mAppConfigValues = null;


    private static final String LOG_TAG = "AppConfigReader";


    /**
     * Returns true when the shared map is available, loading it only if it is still null, so
     * repeated calls after a success cost just the null check.
     */
    private static boolean Load(Context _context) {

        boolean retVal = false;
        if (mAppConfigValues != null)
        {
            retVal = true;
        }
        else {

            int fileResId;
            try {
                String packageName = _context.getPackageName();
                // Looks up res/xml/appconfig by name at runtime rather than through a generated R
                // field, so the resource name "appconfig" must match the file name exactly.
                fileResId = _context.getResources().getIdentifier("appconfig", "xml", packageName);
            }
            catch (Exception e) {
                Log.e(LOG_TAG, "Load: Error while getting appconfig resId");
                return false;
            }

            // Assigning even a null result keeps the field null after a parse failure, which lets
            // a later call retry the load.
            mAppConfigValues = LoadConfigData(_context, fileResId);
            if (mAppConfigValues != null) {
                retVal = true;
            }

            if (!retVal) {
                Log.e(LOG_TAG, "Load: Can't load appConfig data!!");
            }

        }

        return retVal;
    }


    /**
     * Returns a fresh map of every param element's name to value, or null if the parser reports an
     * XML or IO error partway through, so a partly read file is never returned.
     */
    private static HashMap<String, String> LoadConfigData(Context _context, int _fileResId)
    {
        XmlResourceParser xml_parser = _context.getResources().getXml(_fileResId);

        HashMap<String, String> retConfigHashMap = new HashMap<String, String>();

        try {
            // Advances from the document start so the loop below sees the first real event.
            xml_parser.next();
            int event_type = xml_parser.getEventType();
            while (event_type != XmlPullParser.END_DOCUMENT){
                if(event_type == XmlPullParser.START_TAG){

                    // The tag test ignores case, so "Param" or "PARAM" also count; every other
                    // element is skipped, though its children are still visited.
                    if (xml_parser.getName().equalsIgnoreCase("param")){

                        String configKeyName = xml_parser.getAttributeValue(null, "name");
                        String configKeyValue = xml_parser.getAttributeValue(null, "value");

                        // A missing name or value attribute stores null, and a repeated name
                        // overwrites the earlier value, so the last occurrence in the file wins.
                        retConfigHashMap.put(configKeyName, configKeyValue);
                    }

                }
                event_type = xml_parser.next();
            }

        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
            retConfigHashMap = null;
        }
        catch (IOException e) {
            e.printStackTrace();
            retConfigHashMap = null;
        }
        finally {
            // Closing in finally releases the parser whether parsing finished or threw.
            xml_parser.close();
        }

        return retConfigHashMap;

    }


    /**
     * Returns null both when the key is absent and when the config cannot be loaded; each case
     * writes its own error log.
     */
    public static String GetConfigValue(Context _context, String _configKeyName)
    {
        String value = null;

        // The short-circuit skips Load once the map exists; when the map is null, Load runs and
        // fills it before the map is read below.
        if (mAppConfigValues != null || Load(_context)) {
            // containsKey separates a key that was never configured, which is logged, from one
            // configured without a value, which quietly returns null.
            if (mAppConfigValues.containsKey(_configKeyName)) {
                value = mAppConfigValues.get(_configKeyName);
            }
            else {
                Log.e(LOG_TAG, "GetConfigValue: Key " + _configKeyName + " does not exists");
            }
        }
        else {
            Log.e(LOG_TAG, "GetConfigValue: AppConfig data can`t be loaded!!");
        }

        return value;
    }


}
