/*
 * Builds an empty line object for a transport type. Each if is checked in turn and at most one
 * matches. SUBURBAN_BUS or null leaves the result null, so callers must handle null.
 */
package com.melrovia.apps.QMoves.datamodel;

public class TransportLineFactory {
    public static ILine getTransportLine(TransportMngFactory.TransportType _type) {
        ILine lineObj = null;

        if (_type == TransportMngFactory.TransportType.BUS) {
            lineObj = new BusLine();
        }

        if (_type == TransportMngFactory.TransportType.SUBWAY) {
            lineObj = new SubwayLine();
        }

        if (_type == TransportMngFactory.TransportType.TRAM) {
            lineObj = new TramLine();
        }

        if (_type == TransportMngFactory.TransportType.TRAIN) {
            lineObj = new TrainLine();
        }

        return lineObj;
    }
}
