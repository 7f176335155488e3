/*
 * Plain holder pairing an alias, line and stop with display state: real-time flag, next time,
 * distance, animation and update flags.
 */
package com.melrovia.apps.QMoves;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;

public class StopLineMonitor
{
    String alias;
    ILine line;
    IStop stop;

    boolean isRealTime;
    Integer timeNextTransport;
    boolean stopAnimation;
    boolean timeUpdated;
    Integer distance;


}
