/*
 * Builds an empty stop object for a transport type through an else-if chain. SUBURBAN_BUS or null
 * matches nothing and returns null, so callers must check the result before using it.
 */
package com.melrovia.apps.QMoves.datamodel;

public class TransportStopFactory {
    public static IStop getTransportStop(TransportMngFactory.TransportType _type) {
        IStop stopObj = null;

        if (_type == TransportMngFactory.TransportType.BUS)
            stopObj = new BusStop();
        else if (_type == TransportMngFactory.TransportType.SUBWAY)
            stopObj = new SubwayStop();
        else if (_type == TransportMngFactory.TransportType.TRAM)
            stopObj = new TramStop();
        else if (_type == TransportMngFactory.TransportType.TRAIN)
            stopObj = new TrainStop();

        return stopObj;
    }
}
