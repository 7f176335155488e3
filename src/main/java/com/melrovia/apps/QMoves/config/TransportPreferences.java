/*
 * Keeps two static, ordered preference lists of transport types, one urban and one suburban, each
 * starting as SUBWAY then BUS. Callers may replace either list. getWeight turns a transport's
 * position in the chosen list into a score, so earlier entries score higher.
 */
package com.melrovia.apps.QMoves.config;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;

import java.util.ArrayList;

public class TransportPreferences {

    //todo: read this info from some persistent medium

    private static ArrayList<TransportType> mPreferredUrbanTransportType = initUrbanTransportPreferences();
    private static ArrayList<TransportType> mPreferredSubUrbanTransportType = initSubUrbanTransportPreferences();

    private static ArrayList<TransportType> initUrbanTransportPreferences() {

        // Default preference order

        ArrayList<TransportType> transportMeans = new ArrayList<>();

        transportMeans.add(TransportType.SUBWAY);
        transportMeans.add(TransportType.BUS);

        return transportMeans;
    }

    private static ArrayList<TransportType> initSubUrbanTransportPreferences() {

        // Default preference order

        ArrayList<TransportType> transportMeans = new ArrayList<>();

        transportMeans.add(TransportType.SUBWAY);
        transportMeans.add(TransportType.BUS);

        return transportMeans;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to it alter
     * the preferences.
     */
    public static void setTransportPreferences(ArrayList<TransportType> _preferences, boolean _subUrban){
        if (_subUrban) {
            mPreferredSubUrbanTransportType = _preferences;
        }
        else{
            mPreferredUrbanTransportType = _preferences;
        }
    }

    /**
     * Returns the live list; changes made by the caller affect later getWeight results.
     */
    public static ArrayList<TransportType> getTransportPreferences(boolean _subUrban){
        if (_subUrban) {
            return mPreferredSubUrbanTransportType;
        }
        else{
            return mPreferredUrbanTransportType;
        }
    }

    // Earlier entries in the preference list weigh more; unlisted transports weigh 0
    public static int getWeight(TransportType _transportType, boolean _subUrban) {

        ArrayList<TransportType> transportPreferences = getTransportPreferences(_subUrban);
        int i;
        // The loop stops at the first match; with no match, i ends equal to the list size.
        for (i = 0; i < transportPreferences.size(); i++) {
            if (transportPreferences.get(i) == _transportType){
                break;
            }
        }

        // With the default urban list [SUBWAY, BUS], SUBWAY gives (2-0)*100 = 200, BUS gives
        // (2-1)*100 = 100, and TRAM gives (2-2)*100 = 0.
        return (transportPreferences.size() - i)*100;
    }
}
