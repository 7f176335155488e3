/*
 * Computes display-ready frequency information for one line, stop and direction.
 */
package com.melrovia.apps.QMoves.datamodel.Frequencies;

public interface ITimeCalculatorFrequency {

    public FrequencyFriendly getLineFrequency(int lineNumber, String stopCode, boolean towards);
}
