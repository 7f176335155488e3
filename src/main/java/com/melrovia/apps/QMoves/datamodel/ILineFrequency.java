package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.datamodel.Frequencies.Frequency;

import java.util.ArrayList;

/**
 * interface to access frequencies & timetable details for lines
 * all lines can have several frequency times during the day
 * 
 */
public interface ILineFrequency extends ILine {
	
	/**
	 * hour and minutes give a time of day, and towards selects the line direction.
	 */
	public ArrayList<Frequency> getLineFrequencyList (int hour,int minutes, boolean towards);
	
	public Frequency getStopFrequency(int hour,int minutes, boolean towards);
}
