/*
 * Common shape of one real-time result: a transport type, a stop id and its arrival entries, with
 * setters that an implementation may ignore.
 */
package com.melrovia.apps.realtime.datamodel;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.List;

public interface INextArrivals {
    public TransportMngFactory.TransportType getTransportType();
    public String getStopId();
    public List<IRealTimeArrivals> getArrivals();

    void setTransporType(TransportMngFactory.TransportType type);

    void setStopId(String id);

    void setArrivals(List<IRealTimeArrivals> realTimeArrivals);
}
