/*
 * Shows a stop's schedule for one line, as a frequency summary or as per-day departure lists.
 * setStopsData stores the stop and line and at once computes the next-arrival data; on the
 * frequency path the result is kept in mFrequency. onCreateView then calls setSchedule, which
 * picks the text source by the line's schedule type, colors the background for day or night lines
 * and pushes the layout below the action bar. setStopsData must come before onCreateView, because
 * setSchedule reads mLine and mStop, and reloadData needs the mRootView that onCreateView builds.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrovia.apps.QMoves.config.TransportsSchedulesAppConfig;
import com.melrovia.apps.QMoves.datamodel.Frequencies.FrequencyFriendly;
import com.melrovia.apps.QMoves.datamodel.Frequencies.ITimeCalculatorFrequency;
import com.melrovia.apps.QMoves.datamodel.Frequencies.TimeCalculatorFrequency;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITimeCalculator;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TimeCalculator;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.dialog.ProgressDialog;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.Tools;

public class StopDetailFragmentTimetable extends Fragment
{
	private static final String LOG_TAG = "StopDetailFragmentTimetable";
	
	private ILine mLine;
    
    /** Member holding the action bar size in pixels */
    private int mActionBarSizePixels;
    private ProgressDialog mProgressDialog = null;
    private Boolean mLoadingData = false;
    private Context mContext = null;
    private View mRootView = null;
    
	private IStop mStop = null;
	/**
	 * Set only on the frequency path, and read later by setScheduleByFrequency.
	 */
	private FrequencyFriendly mFrequency;
	private TransportMngFactory.TransportType mTransportTypeShown = null;
	
	public void setStopsData(Context _context, IStop _stop, ILine _line)
	{
		mContext = _context;
		mStop = _stop;
		mLine = _line;
		// The transport type here comes from the stop, while the schedule type comes from the
		// line.
		mTransportTypeShown = _stop.getTransportType();
		// Only the frequency branch keeps a result (mFrequency), which the view reads later.
		GetNextTransportTimeInformation();
	}

    
	/**
     * Adjusts the view to the action bar being shown
     */
    private void adjustViewToActionBar(View _view)
    {
        // Layout params must be MarginLayoutParams, or the cast throws ClassCastException.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)_view.getLayoutParams();
        
        // The top margin is twice the bar height, e.g. a 48 px bar gives a 96 px margin, and the
        // other margins are 0.
        final int actionbarsize = mActionBarSizePixels * 2;
        mlp.setMargins(0,actionbarsize,0,0);
    }
    
    private void GetNextTransportTimeInformation()
    {
    	TransportsSchedulesAppConfig.ScheduleType scheduleType = TransportsSchedulesAppConfig.getScheduleTypeForThisTransport(mLine.getTransportType());
    	if (scheduleType == TransportsSchedulesAppConfig.ScheduleType.FREQUENCY_TIME_TABLE)
			GetNextTransportTimeInformationByFrequency();
    	else
    		GetNextTransportTimeInformationByTimetable();

    }
    
    
    
    private int GetNextTransportTimeInformationByFrequency()
    {
    	int nextTimeInTime = 0;
		
    	ITimeCalculatorFrequency iFreqs = new TimeCalculatorFrequency(mContext, mTransportTypeShown);
    	mFrequency = iFreqs.getLineFrequency(mLine.getNumberAsInt(), mStop.getCode(), mLine.isTowards());
		
    	// Minutes until the next vehicle, taken from the frequency record.
    	nextTimeInTime = mFrequency.mMinutesToNext;
		
		return nextTimeInTime;
    }
    
    private int GetNextTransportTimeInformationByTimetable()
    {
    	int nextTimeInTime = 0;
    	
		ITimeCalculator iTimeCalculator = new TimeCalculator(mContext, mTransportTypeShown);
		// Minutes to the next departure, computed from the timetable for this line, stop and
		// direction.
		nextTimeInTime = iTimeCalculator.GetNextLineTimeInMinutes(mLine.getNumberAsInt(),
				mStop.getCode(), mLine.isTowards());
		
		return nextTimeInTime;
    }
    
    /**
     * Always rebuilds the text from the stop's timetable strings, whatever the schedule type, into
     * the view created by onCreateView.
     */
    public void reloadData()
    {
    	SetScheduleByTimetable(mRootView);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {	
    	 // The context from setStopsData is replaced by the application context here.
    	 mContext = getActivity().getApplicationContext();
    	 
    	 // Let's get the action bar size to adapt the view dynamically
    	 mActionBarSizePixels = Tools.getActionBarSize(getActivity());

    	 // Inflate the timetable layout
    	 mRootView = inflater.inflate(R.layout.stopdetail_fragment_timetable,container,false);
    	 
         // Reads mLine and mStop, so setStopsData must already have run.
         setSchedule(mRootView);
         // Font setting
         setupUIFonts(mContext, mRootView);
         	         
         return mRootView;

    }

	private void setupUIFonts(Context _context, View _view)
	{
		// Let's set Roboto as main text font
        FontTypesTool.setRobotoFont(_context, _view);

	}
    
	private void setSchedule(View _view)
	{
		// Let's check if it is timetable based or frequency based
		TransportsSchedulesAppConfig.ScheduleType scheduleType = TransportsSchedulesAppConfig.getScheduleTypeForThisTransport(mLine.getTransportType());
		if (scheduleType == TransportsSchedulesAppConfig.ScheduleType.FREQUENCY_TIME_TABLE)
			setScheduleByFrequency(_view);
		else
			SetScheduleByTimetable(_view);
		
		// Set the background
		View rootLayout = _view.findViewById(R.id.scheduleLayout);
		ITransportMng transportMng = TransportMngFactory.getTransportMng(mLine.getTransportType(), mContext);
		// Night lines get the night overlay color, other lines the normal one.
		boolean isNightLine = transportMng.IsNightLine(mLine.getNumberAsInt());
		rootLayout.setBackgroundResource(mLine
				.GetGraphicalResourceId(isNightLine ? ILine.LineGraphicalResType.TRANSPORT_NIGHT_COLOR_OVERLAY : ILine.LineGraphicalResType.TRANSPORT_COLOR_OVERLAY, mLine.getNumber()));

    	adjustViewToActionBar(rootLayout);
	}
	
	private void setScheduleByFrequency(View _view)
	{
		// With no frequency data the text view is left empty.
		String scheduleSummary = "";
		if (mFrequency != null)
			scheduleSummary = mFrequency.getFrequenciesSummary();
		
		// Create the text views
		TextView stopScheduleText = ((TextView) _view.findViewById(R.id.stopdetail_schedule));
		stopScheduleText.setMovementMethod(new ScrollingMovementMethod()); // scrollbar to text view
		stopScheduleText.setText(scheduleSummary);
	}
	   
	/**
	 * Each day's string is a comma-separated list of times. The sections are added in the order
	 * working day, Monday to Thursday, Friday, Saturday, Sunday, and a blank line follows every
	 * section except Sunday. A null mStop leaves the view untouched.
	 */
	private void SetScheduleByTimetable(View _view)
	{
		if (mStop != null)
		{
			final String [] workingdaySplited;
			final String [] saturdaySplited;
			final String [] sundaySplited;
			final String [] modayThursdaySplited;
			final String [] fridaysSplited;

			workingdaySplited = mStop.getTimeTableWorkingDay().split(",");
			saturdaySplited = mStop.getTimeTableSaturday().split(",");
			sundaySplited = mStop.getTimeTableSunday().split(",");
			modayThursdaySplited = mStop.getTimeTableMondayToThursday().split(",");
			fridaysSplited = mStop.getTimeTableFridays().split(",");

			StringBuilder schedule = new StringBuilder();
			// A string of 0 or 1 characters counts as no schedule, and its section is left out.
			if (mStop.getTimeTableWorkingDay().length() > 1)
			{
				schedule.append(getString(R.string.workingDay_label))
						.append("\n");
	
				for (int i = 0; i < workingdaySplited.length; i++)
				{
					// Like the other days, hours of 24 or more are converted. Every entry, the last
					// included, is followed by " - ".
					schedule.append(GetTimeAfter24inFriendlyFormat(workingdaySplited[i])).append(" - ");
				}
				
				schedule.append("\n\n");
			}
			
			if (mStop.getTimeTableMondayToThursday().length() > 1)
			{
				schedule.append(getString(R.string.mondayThursday_label))
				.append("\n");
	
				for (int i = 0; i < modayThursdaySplited.length; i++)
				{
					schedule.append(GetTimeAfter24inFriendlyFormat(modayThursdaySplited[i])).append(" - ");
				}
		
				schedule.append("\n\n");
			
			}
			
			if (mStop.getTimeTableFridays().length() > 1)
			{
				schedule.append(getString(R.string.friday_label))
				.append("\n");
	
				for (int i = 0; i < fridaysSplited.length; i++)
				{
					schedule.append(GetTimeAfter24inFriendlyFormat(fridaysSplited[i])).append(" - ");
				}
		
				schedule.append("\n\n");
			
			}
			
			if (mStop.getTimeTableSaturday().length() > 1)
			{
				schedule.append(getString(R.string.saturday_label))
				.append("\n");
	
				for (int i = 0; i < saturdaySplited.length; i++)
				{
					schedule.append(GetTimeAfter24inFriendlyFormat(saturdaySplited[i])).append(" - ");
				}
		
				schedule.append("\n\n");
			
			}
			
			if (mStop.getTimeTableSunday().length() > 1)
			{
				schedule.append(getString(R.string.sunday_label))
				.append("\n");
	
				for (int i = 0; i < sundaySplited.length; i++)
				{
					schedule.append(GetTimeAfter24inFriendlyFormat(sundaySplited[i])).append(" - ");
				}
			}

			// Create the text views
			TextView stopScheduleText = ((TextView) _view.findViewById(R.id.stopdetail_schedule));
			stopScheduleText.setMovementMethod(new ScrollingMovementMethod()); // scrollbar to text view
			stopScheduleText.setText(schedule);
		}
		
	}
	
	/**
	 * Convert time with hours > 24 to a real format
	 * @param time
	 * @return
	 */
	private String GetTimeAfter24inFriendlyFormat(String time)
	{
		// The hour is the text before the first colon, and hours of 24 or more lose 24: "25:10"
		// becomes "1:10", "24:05" becomes "0:05", and "23:59" and "" are unchanged. A non-empty
		// entry without a colon, or with spaces around the hour, throws
		// StringIndexOutOfBoundsException or NumberFormatException.
		if (time.length() > 0)
		{
			int timeValue = Integer.parseInt(time.substring(0, time.indexOf(":")));
			
			if (timeValue >= 24)
			{
				String newTime = String.valueOf(timeValue - 24);
				return newTime + time.substring(time.indexOf(":"), time.length());
			}
		}
		return time;
	}
}
