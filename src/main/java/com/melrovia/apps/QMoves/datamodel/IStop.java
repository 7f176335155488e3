/*
 * Contract for a stop: accessors for code, name, coordinates, timetables, flags, served lines,
 * frequencies id and travel seconds, plus transfer-code parsing, a unique id, a favourite flag and
 * resource lookup. GenericStop implements it, and subclasses such as BusStop add the transport
 * type and the resource ids.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import java.util.ArrayList;

/**
 * Stop abstract representation. contains timetables, code and name of the
 * stop.
 * 
 */
public interface IStop {
	public ArrayList<String> getLines();

	public void setLines(ArrayList<String> line);

	public boolean isLineTowards();

	public void setLineTowards(boolean lineTowards);

	public Integer getFlags();

	public void setFlags(Integer flag);

	public String getTimeTableWorkingDay();

	public void setTimeTableWorkingDay(String timeTableWorkingDay);

	public String getTimeTableSaturday();

	public void setTimeTableSaturday(String timeTableSaturday);

	public String getTimeTableSunday();

	public void setTimeTableSunday(String timeTableSunday);

	public String getTimeTableMondayToThursday();

	public void setTimeTableMondayToThursday(String timeTableMondayToThursday);

	public String getTimeTableFridays();

	public void setTimeTableFridays(String timeTableFridays);

	public String getCode();

	public void setCode(String code);

	public String getName();

	public void setName(String name);

	public Float getLongitude();

	public void setLongitude(Float grid_longitude);

	public Float getLatitude();

	public void setLatitude(Float grid_latitude);

	public String getTransferLineNumbers();

	public void setTransferLineNumbers(String transfersString);

	public abstract TransportMngFactory.TransportType getTransportType();

	/**
	 * Result of decoding one transfer code: the line number text and whether it runs towards. The
	 * fields are package-private, so code outside this package cannot read them.
	 */
	public class TransferLineInfo {
		String lineNumber;
		boolean lineTowards;
	}

	public TransferLineInfo getTransferInfoFromCode(String _transferCode);

	/**
	 * Returns the distinct line numbers, separated by spaces with a trailing space, with the
	 * direction dropped.
	 */
	public String getTransferNumbersFromTransfersCodeList(
			String _transferCodeList);

	/**
	 * May return null rather than an empty list.
	 */
	public ArrayList<String> getTransferListAsArray();

	public int GetTransportTypeNameResId(Context _context);

	public String getFrequenciesId();

	public void setFrequenciesId(String frequenciesId);

	public int getSecondsToHere();

	public void setSecondsToHere(int secondsToHere);

	public String getUniqueId();

	public boolean isFavorite();

	public void setFavoriteFlag(Boolean _enable);

	/**
	 * The TRANSPORT_ entries mirror ILine.LineGraphicalResType, with TRANSPORT_COLOR_FONT_LOW in
	 * place of TRANSPORT_LOW_FONT_COLOR; the stop-image kinds have no counterpart there.
	 */
	public enum StopGraphicalResType {
		STOP, 
		STOP_MENU, 
		STOP_FAVORITE,
		STOP_LIST_TOP,
		STOP_LIST_BOTTOM,
		STOP_LIST_MIDDLE,
		STOP_LIST_SINGLE,
		STOP_TRANSFER_ICON,
		STOP_FAVORITE_BIG,
		STOP_BIG,
		TRANSPORT_ICON,
		TRANSPORT_COLOR,
		TRANSPORT_COLOR_DARK,
		TRANSPORT_COLOR_OVERLAY,
		TRANSPORT_COLOR_DARK_OVERLAY,
		TRANSPORT_COLOR_FONT_LOW,
		TRANSPORT_NIGHT_COLOR_OVERLAY,
		TRANSPORT_NIGHT_COLOR_DARK_OVERLAY
	}

	public int GetGraphicalResourceId(StopGraphicalResType _resource, String lineNumber);
}
