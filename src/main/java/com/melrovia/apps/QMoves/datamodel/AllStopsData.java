package com.melrovia.apps.QMoves.datamodel;

import java.util.ArrayList;
import java.util.HashMap;

/** 
 * class for loading all the data
 */
public class AllStopsData {
	/**
	 * Public and not initialised here, so it stays null until a loader assigns it.
	 */
	public ArrayList<IStop> stopsList;
	
	/**
	 * Not initialised here either; it is null until assigned.
	 */
	public HashMap<String, String> stopsLineDataMap ;
}
