/*
 * Stores and reads app settings in one private SharedPreferences file, keeping every value as a
 * string. Typed setters convert ints, longs and booleans with toString before writing, and typed
 * getters read the string back and parse it, returning the caller's default when the key was never
 * written. Every write goes through writeToSharedPrefs, which commits synchronously and reports
 * success.
 */
package com.melrovia.apps.QMoves.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.melrovia.apps.utils.Log;

public class ConfigManager {

    public static final String APPLICATION_PREFERENCES_NAME = "com.melrovia.apps.qmoves";

    public final static String LOG_TAG = "ConfigManager";

    SharedPreferences m_sharedPref;

    Context m_Context;

    public ConfigManager(Context _context){

        // Both this instance and any other that uses the same name share one backing file.
        m_sharedPref = _context.getSharedPreferences(APPLICATION_PREFERENCES_NAME, Context.MODE_PRIVATE);
        m_Context = _context;
    }

    private boolean writeToSharedPrefs(String item, String value){

        boolean retVal = false;

        SharedPreferences.Editor editor = m_sharedPref.edit();
        if (editor != null) {
            editor.putString(item, value);
            // commit writes synchronously and returns false if the write fails; the method also
            // returns false when no editor is obtained.
            retVal = editor.commit();
        }

        return retVal;
    }

    private String readFromSharedPrefs(String item){
        // Null marks an absent key; the typed getters rely on it to choose the default.
        return m_sharedPref.getString(item, null);
    }

    public boolean setConfigInt(String item, int value){

        // For example, setConfigInt(k, 42) stores "42", which getConfigInt(k, 0) later parses back
        // to 42.
        String strValue = Integer.toString(value);

        return setConfigValue(item, strValue);

    }

    public boolean setConfigLong(String item, long value){

        String strValue = Long.toString(value);

        return setConfigValue(item, strValue);

    }

    public boolean setConfigBool(String item, boolean value){

        String strValue = Boolean.toString(value);

        return setConfigValue(item, strValue);

    }

    public boolean setConfigString(String item, String value){

        return setConfigValue(item, value);

    }

    public boolean setConfigValue(String item, String value){

        boolean retVal = false;

        retVal = writeToSharedPrefs(item, value);

        return retVal;
    }

    public String getConfigValue(String item){

        String retVal = null;

        retVal = readFromSharedPrefs(item);

        // Every read is logged with its value, including the typed reads below.
        Log.i(LOG_TAG, "Get shared pref default config for " + item + " value " + retVal);

        return retVal;
    }


    public boolean getConfigBoolean(String item, boolean defValue){

        String val = getConfigValue(item);

        if (val != null){

            Log.i(LOG_TAG, "Return boolean value " + val);

            // parseBoolean yields true only for "true" in any letter case; any other stored string
            // becomes false rather than the default.
            defValue = Boolean.parseBoolean(val);
        }
        else{

            Log.i(LOG_TAG, "Return default boolean value " + defValue);
        }

        return defValue;
    }


    public int getConfigInt(String item, int defValue){

        String val = getConfigValue(item);

        if (val != null){

            Log.i(LOG_TAG, "Return integer value " + val);

            // A stored string that is not a decimal int, such as "5000000000" written by
            // setConfigLong, makes parseInt throw NumberFormatException.
            defValue = Integer.parseInt(val);
        }
        else{

            Log.i(LOG_TAG, "Return default integer value " + defValue);
        }

        return defValue;
    }


    public String getConfigString(String item, String defValue){

        String val = getConfigValue(item);

        if (val != null){

            Log.i(LOG_TAG, "Return string value " + val);
        }
        else{

            Log.i(LOG_TAG, "Return default string value " + defValue);

            // A key present in the file is returned as stored, so the default applies only to
            // absent keys.
            val = defValue;
        }

        return val;
    }


    public long getConfigLong(String item, long defValue){

        String val = getConfigValue(item);

        if (val != null){

            Log.i(LOG_TAG, "Return long value " + val);

            defValue = Long.parseLong(val);
        }
        else{

            Log.i(LOG_TAG, "Return default long value " + defValue);
        }

        return defValue;
    }

}
