package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.melrovia.apps.QMoves.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * TimeCalculator is an implementation of the ITimeCalculator interface to calculate the wait time or the next line
 */
public class TimeCalculator implements ITimeCalculator
{
	//region Fields
	private Context mContext = null;
	/**
	 * Used in GetNextLineTimeInMinutes to obtain the manager whose stop timetable is read.
	 */
	private TransportMngFactory.TransportType mTransportType;
	//endregion

	//region Dependencies
	public TimeCalculator(Context _context, TransportMngFactory.TransportType _transportType){
		mContext = _context;
		mTransportType = _transportType;
	}
	//endregion

	//region Public interface
	public static int GetSecondsToNextLine(String[] lineTimes)
	{
		// Entries must be "H:mm" with no spaces, in ascending order, because the first later time
		// wins. At 10:05, {"10:00","10:20"} gives about 900 s. The result is -1 if no entry is
		// later, or if any entry fails to parse, as no information. A leading space such as
		// " 10:20" makes parseInt throw.
		int retVal = -1;
		Calendar auxData = Calendar.getInstance();
		Calendar currentData = Calendar.getInstance();
		// Only hours and minutes are overwritten, so the seconds and milliseconds of the current
		// time stay in the comparison.
		Date auxdate = new Date();

		Long diffInSeconds = -1L;

		try {
			for (String line : lineTimes) {
				 int auxHour = Integer.parseInt(line.substring(0, line.indexOf(":")));
				 int auxMinutes = Integer.parseInt(line.substring(line.indexOf(":") + 1));
				 auxdate.setHours(auxHour);
				 auxdate.setMinutes(auxMinutes);
				 auxData.setTime(auxdate);
				if (currentData.before(auxData)) {
					diffInSeconds = auxData.getTimeInMillis() - currentData.getTimeInMillis();
					diffInSeconds = diffInSeconds / 1000;
					retVal = (int)(long) diffInSeconds;
					break;
				} else {
					if (currentData.after(auxData)) {
						continue;
					} else {
						retVal = -1;
						break;
					}

				}
			}
		}
		catch(NumberFormatException ex)
		{
			retVal = -1;
		}
		catch(IndexOutOfBoundsException ex1)
		{
			// An entry without ':' makes substring(0, -1) throw, which is caught here.
			retVal = -1;
		}
		return retVal;
	}

	/**
	 * Picks today's comma-separated timetable. All five timetable getters must return non-null
	 * text. Splitting an empty string gives length 1, so "length > 2" means at least three times.
	 */
	public static String[] GetTodaySchedule(IStop stopObj, boolean isNightLine)
	{
		String[] todaySchedule = null;
		Calendar calendar = new GregorianCalendar();
		String[] workingDaySplited = stopObj.getTimeTableWorkingDay().split(",");
		String[] saturdaySplited =stopObj.getTimeTableSaturday().split(",");
		String[] sunday = stopObj.getTimeTableSunday().split(",");
		String[] mondayToThursdaySplited = stopObj.getTimeTableMondayToThursday().split(",");
		String[] fridaySplited = stopObj.getTimeTableFridays().split(",");

		int todayday = calendar.get(Calendar.DAY_OF_WEEK); //TODO: carefull with spanish liberia (Monday is 1 while java monday is 2)
		int auxhour = calendar.get(Calendar.HOUR_OF_DAY);
		int jdayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		// For night lines, Saturday from 08:00 through Sunday 07:59 counts as Saturday.
		if(isNightLine){
            //Sunday at 00:00 h e is considered still
            // Saturday, and up to 8:00 am
            if (todayday == Calendar.SATURDAY && auxhour > 7) {
                todaySchedule = saturdaySplited;
            }
            else if (todayday == Calendar.SUNDAY && auxhour < 8 && auxhour >= 0) {
                todaySchedule = saturdaySplited;
            }
            else {
                //Friday schedule
                if (todayday == Calendar.FRIDAY) {
                    //becareful special case
                    if (workingDaySplited.length < 2 && fridaySplited.length > 2) {
                        todaySchedule = fridaySplited;
                    }
                    else
                        todaySchedule = workingDaySplited;
                }
                //Monday to Thursday day schedule
                else if (jdayOfWeek >= Calendar.MONDAY && jdayOfWeek <= Calendar.THURSDAY && mondayToThursdaySplited.length > 2) {
                    todaySchedule = mondayToThursdaySplited;
                }
                else //in other case like sunday
                    todaySchedule = workingDaySplited;
            }
		}
		else {
			if (todayday == Calendar.SATURDAY) {
				todaySchedule = saturdaySplited;
			} else if (todayday == Calendar.SUNDAY) {
				todaySchedule = sunday;
			} else //Friday schedule
				if (todayday == Calendar.FRIDAY && fridaySplited.length > 2) {
					todaySchedule = fridaySplited;
				}
				else //Monday to Thursday day schedule
				if (jdayOfWeek >= Calendar.MONDAY && jdayOfWeek <= Calendar.THURSDAY && mondayToThursdaySplited.length > 2) {
					todaySchedule = mondayToThursdaySplited;
				}
				else //in other case
					todaySchedule = workingDaySplited;
		}

		return todaySchedule;
	}
	//endregion

	@Override
	public int GetNextLineTimeInMinutes(int _lineNumber, String _stopCode, boolean _isTowards)
	{
		// The result is -1 when there is no manager, no stop, no later departure or an entry
		// that fails to parse. Seconds are truncated to minutes, so 119 s gives 1.
		int retVal = -1;
		ITransportMng transportMng = TransportMngFactory.getTransportMng(mTransportType, mContext);
		if (transportMng != null) {
			boolean isNightLine = transportMng.IsNightLine(_lineNumber);
			IStop stopObj = transportMng.GetStop(_lineNumber, _isTowards, _stopCode, true);
			if (stopObj != null) {
				mContext.getString(R.string.noinfo_label);
				String[] todaySchedule = GetTodaySchedule(stopObj, isNightLine);
				if (todaySchedule != null) {
					int lineSeconds = GetSecondsToNextLine(todaySchedule);
					if (lineSeconds != -1)
						retVal = lineSeconds/60;
				}
			}
		}
		return retVal;
	}

	/**
	 * 0 gives "0", 1–99 gives the number, and anything above 99 or negative gives "-". Null throws
	 * on unboxing.
	 */
	public static String getLineTimeMinutesToFriendlyString(Context _context, Integer minutesForNextLine)
	{
		String retValue = "-";
		if (minutesForNextLine == 0)
			retValue = "0"; //Just arriving
		else if(minutesForNextLine > 99)
			retValue = "-";
		else if (minutesForNextLine > 0)
			retValue = minutesForNextLine.toString();
		else if (minutesForNextLine < 0)
			retValue = "-";
		return retValue;
	}
}
