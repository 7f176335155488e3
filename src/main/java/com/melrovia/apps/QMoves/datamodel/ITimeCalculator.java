package com.melrovia.apps.QMoves.datamodel;

public interface ITimeCalculator {
    /**
     * The stop is looked up on the given line and direction, and the result is in minutes.
     */
    public int GetNextLineTimeInMinutes(int lineNumber, String stopCode, boolean isTowards);
}
