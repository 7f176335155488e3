package com.melrovia.apps.QMoves.config;

/**
 * These are SharedPreferences keys. Renaming one leaves values saved under the old key unread.
 */
public class ConfigItemsIDs {

    // Keys of the data saved as config parameters on sharedPreferences

    public static String URLCONTENT_EXPIRATION_DATA = "com.melrovia.apps.qmoves.lasttimenewsdownloaded";

    // Key for saving the user home address
    public static String USER_HOME_ADDRESS = "com.melrovia.apps.qmoves.userhomeaddress";

    // Key for saving the user work address
    public static String USER_WORK_ADDRESS = "com.melrovia.apps.qmoves.userworkaddress";

    // App Version
    public static String CURRENT_APP_VERSION_CODE = "com.melrovia.apps.qmoves.currentappversioncode";

    // Last known location
    public static String LAST_KNOWN_LOCATION = "com.melrovia.apps.qmoves.lastknownlocation";
}
