/*
 * Holds a next-arrival time paired with a flag telling whether it came from real-time data; the
 * fields start as 0 and false, never null.
 */
package com.melrovia.apps.QMoves.datamodel;

public class LineTransferInfo {
    private Integer _nextBusTime = 0;
    private Boolean _isRealTime = false;
    public Integer getNextBusTime() {
        return _nextBusTime;
    }
    public void setNextBusTime(Integer _nextBusTime) {
        this._nextBusTime = _nextBusTime;
    }
    public Boolean getIsRealTime() {
        return _isRealTime;
    }
    public void setIsRealTime(Boolean _isRealTime) {
        this._isRealTime = _isRealTime;
    }
}
