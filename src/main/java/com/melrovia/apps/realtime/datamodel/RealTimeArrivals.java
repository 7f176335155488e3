/*
 * Plain mutable holder implementing IRealTimeArrivals. Each getter returns exactly what its setter
 * last stored, with no validation or conversion. RealTimeMng creates one per bus prediction or
 * subway train.
 */
package com.melrovia.apps.realtime.datamodel;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

public class RealTimeArrivals implements IRealTimeArrivals {
    private TransportMngFactory.TransportType mTransportType;
    private String mStopCode;
    private boolean mIsTowards;
    private String mLineCode;
    private String mLineName;
    /**
     * Null for bus entries, because the bus adapter never sets it.
     */
    private String mDirection;
    /**
     * Defaults to 0 until set, so an entry whose time was never set reads as an arrival due now.
     */
    private int mSecondsToNextVehicle;

    @Override
    public TransportMngFactory.TransportType getTransportType() {
        return mTransportType;
    }

    @Override
    public String getStopCode() {
        return mStopCode;
    }

    @Override
    public String getLineCode() {
        return mLineCode;
    }

    @Override
    public String getLineName() {
        return mLineName;
    }

    @Override
    public String getDirection() {
        return mDirection;
    }

    @Override
    public int getSecondsToNextVehicle() {
        return mSecondsToNextVehicle;
    }

    @Override
    public void setTransportType(TransportMngFactory.TransportType type) {
        mTransportType=type;
    }

    @Override
    public void setStopCode(String code) {
        mStopCode=code;
    }

    @Override
    public void setLineCode(String code) {
        mLineCode=code;
    }

    @Override
    public void setLineName(String name) {
        mLineName=name;
    }

    @Override
    public void setDirection(String dir) {
        mDirection=dir;
    }

    @Override
    public void setSecondsToNextVehicle(int seconds) {
        mSecondsToNextVehicle=seconds;
    }
}
