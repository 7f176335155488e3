package com.melrovia.apps.QMoves;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;
import com.melrovia.apps.maps.SimpleAddress;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialize writes only the codes, names, towards, transport type, address and alias. Icon ids,
 * colours, times, isRealTime and stopAnimation are lost on a round trip and come back at their
 * defaults.
 */
public class Favorite {
    public final static String CURRENT_VERSION_FAVORITES_FORMAT = "1";
    public static final String LIST_TAG_VERSION = "version";
    public static final String LIST_TAG_ITEMS = "items";
    private static final String ITEM_TAG_FAVORITE_CODE = "favorite_code";
    private static final String ITEM_TAG_LINE_NUMBER = "line_number";
    private static final String ITEM_TAG_STOP_CODE = "stop_code";
    private static final String ITEM_TAG_LINE_NAME = "line_name";
    private static final String ITEM_TAG_STOP_NAME = "stop_name";
    private static final String ITEM_TAG_LINE_NAME_SHORT = "line_name_short";
    private static final String ITEM_TAG_TOWARDS = "towards";
    private static final String ITEM_TAG_TRANSPORT_TYPE = "transport_type";
    private static final String ITEM_TAG_ADDRESS = "address";
    private static final String ITEM_TAG_ALIAS = "alias_name";
    public String favoriteCode;
    public int lineNumber;
    public String stopCode;
    public TransportType transportType;
    public boolean towards;

    // Name of the line
    public String lineName;
    public String lineNameShort;

    public int lineIconResId;  // Resource id for a graphical transport icon
    public int lineTransportColorResId;
    public String stopName; // Name of the stop
    public int stopIconResId;  // Resource id for a graphical stop icon

    public int lineTextColor;
    public int minutesForNextTransport;
    public String minutesForNextTransportAsString;
    public Boolean isRealTime;
    public Boolean stopAnimation;

    public SimpleAddress address;

    // Alias name of the favorite
    public String aliasName;

    /**
     * transportType and address must be non-null. They are dereferenced here and the
     * NullPointerException is not caught.
     */
    public JSONObject Serialize() {
        JSONObject fav = new JSONObject();
        try {
            // org.json drops a key when put is given null. A null field is therefore omitted, and
            // Deserialize later rejects the whole record, unless it is the alias, which may be absent.
            fav.put(ITEM_TAG_FAVORITE_CODE, favoriteCode);
            fav.put(ITEM_TAG_LINE_NUMBER, lineNumber);
            fav.put(ITEM_TAG_STOP_CODE, stopCode);
            fav.put(ITEM_TAG_LINE_NAME, lineName);
            fav.put(ITEM_TAG_STOP_NAME, stopName);
            fav.put(ITEM_TAG_LINE_NAME_SHORT, lineNameShort);
            fav.put(ITEM_TAG_TOWARDS, towards);
            fav.put(ITEM_TAG_TRANSPORT_TYPE, transportType.toString());
            fav.put(ITEM_TAG_ADDRESS, address.Serialize());
            fav.put(ITEM_TAG_ALIAS, aliasName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return fav;
    }

    /**
     * Returns null for an empty object, a missing key or an unparsable value, so one bad field
     * drops the whole favorite. A missing alias only leaves aliasName null. A null argument throws
     * before the try.
     */
    public static Favorite Deserialize(JSONObject _favSerialized) {
        Favorite fav = null;

        if (_favSerialized.length() > 0) {
            fav = new Favorite();
            try {
                String data = "";
                data = _favSerialized.getString(ITEM_TAG_FAVORITE_CODE);
                fav.favoriteCode = data;

                // getString turns the stored int into text, so "12" parses back to 12.
                data = _favSerialized.getString(ITEM_TAG_LINE_NUMBER);
                fav.lineNumber = Integer.parseInt(data);

                data = _favSerialized.getString(ITEM_TAG_STOP_CODE);
                fav.stopCode = data;

                data = _favSerialized.getString(ITEM_TAG_LINE_NAME);
                fav.lineName = data;

                data = _favSerialized.getString(ITEM_TAG_STOP_NAME);
                fav.stopName = data;

                data = _favSerialized.getString(ITEM_TAG_LINE_NAME_SHORT);
                fav.lineNameShort = data;

                data = _favSerialized.getString(ITEM_TAG_TOWARDS);
                fav.towards = Boolean.parseBoolean(data);

                data = _favSerialized.getString(ITEM_TAG_TRANSPORT_TYPE);
                // valueOf needs the exact constant name. An unknown name throws, and the favorite
                // becomes null.
                fav.transportType = TransportType.valueOf(data);

                // Read back as a string, whatever form Serialize stored it in.
                data = _favSerialized.getString(ITEM_TAG_ADDRESS);
                fav.address = SimpleAddress.Deserialize(data);

                data = _favSerialized.optString(ITEM_TAG_ALIAS, null);
                fav.aliasName = data;
            } catch (Exception e) {
                e.printStackTrace();
                fav = null;
            }
        }
        return fav;
    }
}
