package com.melrovia.apps.realtime.datamodel;

/**
 * Gson target for one metro prediction; field names must equal the JSON keys. A negative
 * SecondsToNextVehicle means the time is unknown.
 */
public class Train {
    private String LineName;
    private String LocationCode;
    private String DestinationCode;
    private int SecondsToNextVehicle;

    public String getLineName() {
        return LineName;
    }

    public String getLocationCode() {
        return LocationCode;
    }

    public String getDestinationCode() {
        return DestinationCode;
    }

    public int getSecondsToNextVehicle() {
        return SecondsToNextVehicle;
    }
}
