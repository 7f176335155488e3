/*
 * Plain mutable record pairing a stop with its distance.
 */
package com.melrovia.apps.QMoves;

import com.melrovia.apps.QMoves.datamodel.IStop;

public class DistanceStopData {
    public int distance;
    public IStop stop;
}
