/*
 * Gson target for one entry of a bus prediction response, with field names that match the JSON
 * keys. Minutes is a Number, so the JSON value may be whole or fractional. RealTimeMng reads only
 * RouteID and Minutes.
 */
package com.melrovia.apps.realtime.datamodel;

public class Predictions {
    private String DirectionNum;
    private String DirectionText;
    /**
     * Null when the key is absent. The bus adapter then throws on intValue, and the whole response
     * is reported as GENERIC_ERROR.
     */
    private Number Minutes;
    private String RouteID;
    private String TripID;
    private String VehicleID;

    public String getDirectionNum() {
        return DirectionNum;
    }

    public void setDirectionNum(String directionNum) {
        DirectionNum = directionNum;
    }

    public String getDirectionText() {
        return DirectionText;
    }

    public void setDirectionText(String directionText) {
        DirectionText = directionText;
    }

    public Number getMinutes() {
        return Minutes;
    }

    public void setMinutes(Number minutes) {
        Minutes = minutes;
    }

    public String getRouteID() {
        return RouteID;
    }

    public void setRouteID(String routeID) {
        RouteID = routeID;
    }

    public String getTripID() {
        return TripID;
    }

    public void setTripID(String tripID) {
        TripID = tripID;
    }

    public String getVehicleID() {
        return VehicleID;
    }

    public void setVehicleID(String vehicleID) {
        VehicleID = vehicleID;
    }
}
