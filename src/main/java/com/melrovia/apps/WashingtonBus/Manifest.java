/*
 * Holds the maps-receive permission name as a string constant for code use.
 */
package com.melrovia.apps.WashingtonBus;

public final class Manifest {

    public static final class permission {

        public static final String MAPS_RECEIVE = "com.commonsware.android.mapsv2.popups.permission.MAPS_RECEIVE";
    }
}
