package com.melrovia.apps.realtime;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.List;

/**
 * Interface for a class capable to provide real time data from transportation providers
 */
public interface IRealTimeMng {
    /**
     * Method invoked to request real time information for a given transport type + list of transports stop
     * @param type type of the requested transportation type
     * @param listTransport list of the transports stop for which real time information is required
     * @param listener class callback with response for the request operation (on complete)
     */
    void getNextRealTimeArrivals(TransportMngFactory.TransportType type, List<String> listTransport, IRealTimeListener listener);
}
