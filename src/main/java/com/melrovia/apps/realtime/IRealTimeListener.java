package com.melrovia.apps.realtime;

import com.melrovia.apps.realtime.datamodel.INextArrivals;

/**
 * Notification interface for a caller that wants to be aware
 * of the provided real time arrivals of the given transport stops
 */
public interface IRealTimeListener {
    /**
     * In RealTimeMng, OK always comes with non-null arrivals, and every failure, whether network
     * or parsing, is reported as GENERIC_ERROR.
     */
    public enum RealTimeResult{
        OK,
        ERROR_COMMUNICATION_BREAKDOWN,
        GENERIC_ERROR,
    }

    /**
     * Callback method that will handle the result of the invocation to IRealTimeMng
     * @param arrivals real time arrivals for the given transportation stops
     * @param result the service result for the request
     */
    void onNextArrivalsInfoComplete(INextArrivals arrivals, RealTimeResult result);
}
