/*
 * One predicted vehicle arrival, timed in seconds. RealTimeMng fills line code and line name with
 * the same value, and sets direction only for subway entries.
 */
package com.melrovia.apps.realtime.datamodel;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

public interface IRealTimeArrivals{
    public TransportMngFactory.TransportType getTransportType();
    public String getStopCode();
    public String getLineCode();
    public String getLineName();
    public String getDirection();
    public int getSecondsToNextVehicle();

    public void setTransportType(TransportMngFactory.TransportType type);
    public void setStopCode(String code);
    public void setLineCode(String code);
    public void setLineName(String name);
    public void setDirection(String dir);
    public void setSecondsToNextVehicle(int seconds);
}
