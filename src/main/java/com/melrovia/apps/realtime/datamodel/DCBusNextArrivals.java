/*
 * Gson target for a bus prediction response. The field names match the JSON keys exactly, because
 * Gson maps fields by name unless configured otherwise. It also implements INextArrivals with a
 * fixed BUS type and the stop code as stop id. RealTimeMng, however, reads only getPredictions
 * from it and builds its result in a DCNextArrivals.
 */
package com.melrovia.apps.realtime.datamodel;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.ArrayList;
import java.util.List;

public class DCBusNextArrivals implements INextArrivals{
    private String StopName;
    private String StopCode;
    private List<Predictions> Predictions;

    /**
     * Returns a raw List, so callers iterate it as Predictions elements without a type check. It
     * is null when the response has no Predictions value.
     */
    public List getPredictions() {
        return Predictions;
    }

    public void setPredictions(List<Predictions> predictions) {
        Predictions = predictions;
    }

    public String getStopName() {
        return StopName;
    }

    public void setStopName(String stopName) {
        StopName = stopName;
    }

    public String getStopCode() {
        return StopCode;
    }

    public void setStopCode(String stopCode) {
        StopCode = stopCode;
    }

    @Override
    public TransportMngFactory.TransportType getTransportType() {
        return TransportMngFactory.TransportType.BUS;
    }

    @Override
    public String getStopId() {
        return StopCode;
    }

    @Override
    public List<IRealTimeArrivals> getArrivals() {
        List<IRealTimeArrivals> realTimeArrivals = new ArrayList<IRealTimeArrivals>();
        if (Predictions!=null && !Predictions.isEmpty()) {
            for (Predictions pred : Predictions) {
                new RealTimeArrivals();
            }
        }
        return realTimeArrivals;
    }

    @Override
    public void setTransporType(TransportMngFactory.TransportType type) {
        //TODO: Do not support for this provider
    }

    @Override
    public void setStopId(String id) {
        //TODO: Do not support for this provider

    }

    @Override
    public void setArrivals(List<IRealTimeArrivals> realTimeArrivals) {
        //TODO: Do not support for this provider
    }
}
