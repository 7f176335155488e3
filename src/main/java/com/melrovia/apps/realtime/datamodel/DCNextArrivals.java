/*
 * Mutable INextArrivals holder that RealTimeMng fills for both bus and subway results. Each field
 * stays null until its setter runs, and setArrivals keeps the caller's list reference.
 */
package com.melrovia.apps.realtime.datamodel;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.List;

public class DCNextArrivals implements  INextArrivals {
    private TransportMngFactory.TransportType mType;
    private List<IRealTimeArrivals> mRtArrivals;
    private String mStopId;

    @Override
    public TransportMngFactory.TransportType getTransportType() {
        return mType;
    }

    @Override
    public String getStopId() {
        return mStopId;
    }

    @Override
    public List<IRealTimeArrivals> getArrivals() {
        return mRtArrivals;
    }

    @Override
    public void setTransporType(TransportMngFactory.TransportType type) {
        mType=type;
    }

    @Override
    public void setStopId(String id) {
        mStopId=id;
    }

    @Override
    public void setArrivals(List<IRealTimeArrivals> realTimeArrivals) {
        mRtArrivals = realTimeArrivals;
    }
}
