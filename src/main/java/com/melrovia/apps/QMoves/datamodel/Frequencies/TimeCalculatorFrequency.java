/*
 * Builds the frequency text shown for one stop of a line. getLineFrequency loads the line from the
 * transport manager picked by the stored transport type and finds the stop by code. It keeps only
 * the stop's frequencies that apply to today's weekday, then fills the minutes to the next
 * arrival, up to three next arrival times and a per-day summary. Times are read as "HH:mm" by
 * fixed character positions, and headways are read as seconds. Every result is written into the
 * one FrequencyFriendly made in the constructor, and that same object is returned on each call.
 */
package com.melrovia.apps.QMoves.datamodel.Frequencies;

import android.content.Context;
import android.text.format.Time;

import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeCalculatorFrequency implements ITimeCalculatorFrequency {

    //Application context
    private Context mContext;

    //TransportType
    private TransportMngFactory.TransportType mTransportType;

    //Frequency result
    FrequencyFriendly mFrequency;

    //Constructor
    public TimeCalculatorFrequency(Context context, TransportMngFactory.TransportType
            transportType){
        this.mContext = context;
        this.mTransportType = transportType;
        // This object is reused across calls, so any field a later call does not reach keeps the
        // value from an earlier call.
        this.mFrequency = new FrequencyFriendly();
    }

    /**
     * Get the next availables frequencies and the information to show in the text view on the interface
     * */
    @Override
    public FrequencyFriendly getLineFrequency(int lineNumber, String stopCode, boolean towards) {

        //Get the corresponding transport manager
        ITransportMng transportMng = TransportMngFactory.getTransportMng(mTransportType,mContext);

        // When the factory gives null, the reused result comes back unchanged, which means all
        // fields are empty on a first call.
        if( transportMng != null) {

            //Get the information about the line
            ILine lineInfo = transportMng.getInfoLineWithFrequencies(lineNumber,towards,"");

            //Get requested Stop
            IStop requestedStop = null;
            // Stop codes are compared ignoring case, and the first matching stop wins.
            for (IStop stop : lineInfo.getStops_list()) {
                if (stop.getCode().equalsIgnoreCase(stopCode)) {
                    requestedStop = stop;
                    break;
                }
            }

            // With no matching stop, nothing is set and the previous result is returned.
            if (requestedStop != null) {

                //Get the current day
                Calendar calendar = Calendar.getInstance();
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
                int dayNumber = calendar.get(Calendar.DAY_OF_WEEK);

                //Get the today frequencies for the specified stop
                ArrayList<Frequency> frequenciesToday = new ArrayList<Frequency>();

                for (Frequency frequency : lineInfo.getFrequencies()) {
                    // A frequency counts only if its id appears in the stop's list of frequency
                    // ids.
                    if (requestedStop.getFrequenciesId().contains(frequency.id)) {

                        // "daily" entries apply Monday through Friday, so on a Friday both
                        // "friday" and "daily" entries are kept, in list order; any other day name
                        // is never kept.
                        if (frequency.day.equalsIgnoreCase("sunday") && dayNumber == Calendar.SUNDAY ) {
                            frequenciesToday.add(frequency);
                        } else if (frequency.day.equalsIgnoreCase("saturday") && dayNumber == Calendar.SATURDAY) {
                            frequenciesToday.add(frequency);
                        } else if (frequency.day.equalsIgnoreCase("friday") && dayNumber == Calendar.FRIDAY) {
                            frequenciesToday.add(frequency);
                        } else if (frequency.day.equalsIgnoreCase("daily") &&
                                dayNumber != Calendar.SUNDAY &&
                                dayNumber != Calendar.SATURDAY) {
                            frequenciesToday.add(frequency);
                        }
                    }
                }

                //Get the minutes to the next frequency
                int timeToNextFrequency = getNextFrequencyTimeInMinutes(frequenciesToday, requestedStop);
                // The value is -1 when no kept frequency's window contains the current time.
                mFrequency.setMinutesToNext(timeToNextFrequency);

                // Get the string containing the information about the next 'n' frequencies
                for (Frequency frequency : frequenciesToday) {
                    // The first kept frequency whose window contains now supplies the text; if
                    // none does, the next-frequencies field is left as it was.
                    String nextFrequencies = getNextFrequenciesString(frequency, 3, requestedStop);
                    if (!nextFrequencies.isEmpty()) {
                        mFrequency.setNextFrequencies(nextFrequencies);
                        break;
                    }
                }

                //Get a summary with the frequencies for this stop
                ArrayList<Frequency> frequenciesSummary = new ArrayList<Frequency>();
                // The summary uses every frequency of the stop, whatever its day, and
                // generateFrequencyString later splits it by day name.
                for (Frequency frequency : lineInfo.getFrequencies()) {
                    if (requestedStop.getFrequenciesId().contains(frequency.id)) {
                        frequenciesSummary.add(frequency);
                    }
                }

                mFrequency.setFrequenciesSummary(getFrequenciesSummary(frequenciesSummary));
            }

        }

        return this.mFrequency;

    }

    /**
     * Obtain a summary about the frequencies of this stop
     * */
    private String getFrequenciesSummary(ArrayList<Frequency> listOfFrequencies)
    {
        // Sections come in this order: working day (the "daily" entries), then Friday only when it
        // has entries, then Saturday and Sunday, whose labels are written even when they have no
        // entries.
        StringBuilder frequenciesSummary = new StringBuilder(mContext.getString(R.string.workingDay_label));
        frequenciesSummary.append("\n");
        frequenciesSummary.append(generateFrequencyString(listOfFrequencies,"daily"));

        String frequenciesFriday = generateFrequencyString(listOfFrequencies, "friday");
        // generateFrequencyString returns an empty string rather than null, so the emptiness test
        // decides whether the section appears.
        if (frequenciesFriday != null && !frequenciesFriday.isEmpty())
        {
            frequenciesSummary.append("\n");
            frequenciesSummary.append(mContext.getString(R.string.friday_label));
            frequenciesSummary.append("\n");
            frequenciesSummary.append(frequenciesFriday);
        }

        frequenciesSummary.append("\n");
        frequenciesSummary.append(mContext.getString(R.string.saturday_label));
        frequenciesSummary.append("\n");
        frequenciesSummary.append(generateFrequencyString(listOfFrequencies, "saturday"));
        frequenciesSummary.append("\n");

        frequenciesSummary.append(mContext.getString(R.string.sunday_label));
        frequenciesSummary.append("\n");
        frequenciesSummary.append(generateFrequencyString(listOfFrequencies, "sunday"));

        return frequenciesSummary.toString();
    }

    /**
     * Generate the string with the frequencies for the specified day. Example: Saturday
     * */
    private String generateFrequencyString(ArrayList<Frequency> listOfFrequencies, String day)
    {
        StringBuilder finalText = new StringBuilder();

        for (Frequency frequency : listOfFrequencies){
            if (frequency.day.equalsIgnoreCase(day)) {
                // Each entry adds one line; for example, start "07:00", end "22:00" and headway
                // "600" give "07:00 - 22:00 <every> 10 <min>".
                finalText.append(frequency.timeStart + " - " + frequency.timeEnd +" "  +  mContext.getString(R.string.frequency_every));
                // The headway in seconds is turned into whole minutes by integer division, so
                // "630" shows as 10, and a non-numeric string throws NumberFormatException.
                int minutes = (Integer.valueOf(frequency.frequency))/60;
                finalText.append(" " + minutes  + " ");
                finalText.append(mContext.getString(R.string.minutes_shortform));
                finalText.append("\n");
            }
        }

        return finalText.toString();
    }

    /**
     * Get an string with the next frequencies (time)
     * */
    private String getNextFrequenciesString(Frequency frequency, int numberOfFreqToShow, IStop stop)
    {
        String nextFrequenciesLabel = "";
        // All three calendars start at the current date and time, and only the hour and minute are
        // replaced below, so seconds and milliseconds keep their current values.
        Calendar startTime = new GregorianCalendar();
        Calendar endTime = new GregorianCalendar();
        Calendar nowTime = new GregorianCalendar();

        // Only timeStart is checked for emptiness here; an empty one gives an empty label.
        if (frequency.timeStart.isEmpty()== false)
        {
            startTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(frequency.timeStart.substring(0, 2)));
            startTime.set(Calendar.MINUTE,Integer.valueOf(frequency.timeStart.substring(3, 5)));

            endTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(frequency.timeEnd.substring(0, 2)));
            endTime.set(Calendar.MINUTE, Integer.valueOf(frequency.timeEnd.substring(3, 5)));

            //Now
            if (nowTime.before(startTime) || nowTime.after(endTime)) {
                // When now is outside the window, the empty label tells the caller to try the next
                // frequency.
                return nextFrequenciesLabel;
            }
            // The stop's seconds are added once, then each step adds the headway; e.g. 600 s and
            // 120 s from 07:00 gives 07:02, then 07:12, as getNextFrequencyTimeInMinutes counts.
            startTime.add(Calendar.SECOND, stop.getSecondsToHere());
            // Stepping stops at the first arrival that is not before now.
            while(startTime.before(nowTime))
            {
                startTime.add(Calendar.SECOND, Integer.valueOf(frequency.frequency));

            }

            // For example, with now 07:05, start 07:00, 120 s to the stop and a 600 s headway, the
            // loop reaches 07:12 and the label becomes "7:12, 7:22, 7:32"; %s leaves the hour
            // unpadded.
            for (int index = 0; index < numberOfFreqToShow;index++){
                nextFrequenciesLabel += String.format("%s:%02d", startTime.get(Calendar.HOUR_OF_DAY) , startTime.get(Calendar.MINUTE));
                startTime.add(Calendar.SECOND, Integer.valueOf(frequency.frequency));
                // The break comes before the separator, so an arrival past the window end adds no
                // trailing comma.
                if (startTime.after(endTime)) {
                    break;
                }

                // A comma goes only between entries, never after the last of numberOfFreqToShow.
                if (index < numberOfFreqToShow -1){
                    nextFrequenciesLabel += ", ";
                }
            }
        }

        return nextFrequenciesLabel;
    }

    /**
     * Get the time to the next frequency in minutes
     * */
    private int getNextFrequencyTimeInMinutes(ArrayList<Frequency> listOfFrequencies, IStop stop)
    {
        // The value stays -1 unless some frequency's window contains now.
        int timeToNextFrequency = -1;
        // All three are set to now first so their date fields are today; Time.set takes second,
        // minute, hour, monthDay, month and year, in that order.
        Time timeStart = new Time();
        timeStart.setToNow();
        Time timeEnd = new Time();
        timeEnd.setToNow();
        Time timeNow = new Time();
        timeNow.setToNow();

        for (Frequency frequency : listOfFrequencies){

            // All three strings must be non-empty here, unlike getNextFrequenciesString, which
            // checks only timeStart.
            if (frequency.timeStart.isEmpty()== false &&
                    frequency.timeEnd.isEmpty()== false &&
                    frequency.frequency.isEmpty()== false)
            {
                // Seconds are set to 0 here, whereas the Calendar version keeps the current
                // seconds.
                timeStart.set(0,
                        Integer.valueOf(frequency.timeStart.substring(3, 5)),
                        Integer.valueOf(frequency.timeStart.substring(0, 2)),
                        timeStart.monthDay, timeStart.month, timeStart.year);

                timeEnd.set(0,
                        Integer.valueOf(frequency.timeEnd.substring(3, 5)),
                        Integer.valueOf(frequency.timeEnd.substring(0, 2)),
                        timeStart.monthDay, timeStart.month, timeStart.year);

                // Windows that do not contain now are skipped; the first one that does gives the
                // result and ends the loop.
                if (timeNow.before(timeStart) || timeNow.after(timeEnd)) {
                    continue;
                }

                // addSecondsToTime changes and returns the Time it is given, so stepping is done
                // on this separate object.
                Time timeTemp = new Time();
                timeTemp.setToNow();
                timeTemp.set(0,
                        Integer.valueOf(frequency.timeStart.substring(3, 5)),
                        Integer.valueOf(frequency.timeStart.substring(0, 2)),
                        timeStart.monthDay, timeStart.month, timeStart.year);

                timeTemp = addSecondsToTime(timeTemp,stop.getSecondsToHere());
                //TODO: Make the right time, adding 'secondsToHere' and the stop change time.
                long secondsFrequency = Integer.valueOf(frequency.frequency);
                while (timeTemp.before(timeNow))
                {
                    timeTemp = addSecondsToTime(timeTemp, secondsFrequency);
                }

                // The difference is taken in whole seconds and then cut down to minutes; for
                // example, 07:12:00 minus 07:05:30 is 390 s, which gives 6.
                int diffTimeInSeconds = (int)(timeTemp.toMillis(true)/1000) - (int)(timeNow.toMillis(true) / 1000);

                timeToNextFrequency = diffTimeInSeconds / 60;
                break;
            }
        }

        return timeToNextFrequency;
    }

    private Time addSecondsToTime(Time timeT, long timeToAdd)
    {
        // The time goes to epoch milliseconds, the offset is added and the result is set back, so
        // fields roll over hour and day boundaries correctly.
        long milliseconds = timeT.toMillis(true);
        milliseconds += timeToAdd * 1000;

        timeT.set(milliseconds);

        return timeT;
    }


    /**
     * Get the filename of the xml where the xml file is stored y terms of the line and transporttype
     *
     * */
    private String getTimesXmlFileName(int lineNumber, TransportMngFactory.TransportType transportType, boolean towards)
    {
        String lineName = "";
        switch (transportType)
        {
            case BUS:
                lineName = "bus_";
                break;
            case SUBWAY:
                lineName = "subway_";
                break;
            case TRAM:
                lineName = "tram_";
                break;
            case SUBURBAN_BUS:
                lineName = "suburbanbus_";
                break;

        }

        if (towards)
        {
            lineName += "i";
        } else
        {
            lineName += "v";
        }

        lineName += lineNumber;
        lineName += ".xml";

        return lineName;
    }

}
