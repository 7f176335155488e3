/*
 * Holds one timetable frequency entry as strings (day name, times and headway), each starting
 * empty rather than null.
 */
package com.melrovia.apps.QMoves.datamodel.Frequencies;

public class Frequency {
    public String id;
    public String day;
    public String timeEnd;
    public String timeLast;
    public String timeStart;
    public String frequency;

    public Frequency()
    {
        id = "";
        day = "";
        timeEnd = "";
        timeLast = "";
        timeStart = "";
        frequency = "";
    }
}
