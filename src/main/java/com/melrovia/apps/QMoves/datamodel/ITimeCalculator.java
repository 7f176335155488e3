package com.melrovia.apps.QMoves.datamodel;

public interface ITimeCalculator {
    /**
     * The offset is given in seconds but the result is in minutes.
     */
    public int GetNextLineTimeInMinutes(int secondsOffset, String line, boolean isReverse);
}
