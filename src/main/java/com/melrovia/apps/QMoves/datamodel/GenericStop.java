/*
 * Base for stops: stores a stop's code, name, coordinates, served lines, timetable strings for
 * each kind of day, flags, direction and a space-separated string of transfer codes, and adds
 * parsing for those codes. Each transfer code is a direction letter followed by a line number.
 * getTransferInfoFromCode decodes one code, and getTransferNumbersFromTransfersCodeList builds on
 * it to list the distinct line numbers. Subclasses give the transport type, which also forms the
 * unique id and selects the manager for the transport name.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.melrovia.apps.utils.Log;

import java.util.ArrayList;

/**
 * Stop class abstract representation. contains timetables, code and name of
 * the stop.
 */
abstract public class GenericStop implements IStop {
    protected static String LOG_TAG = "GenericStop";
    // Members
    public ArrayList<String> lines; // for now numbers
    /**
     * The boxed Integer and Float fields start as null, so getFlags, getLongitude and getLatitude
     * return null until set, and unboxing such a value throws.
     */
    public Integer flags; // to store specific flags about stop
    public String timeTableWorkingDay;
    public String timeTableSaturday;
    public String timeTableSunday;
    public String timeTableMondayToThursday;
    public String timeTableFridays;
    public String code;
    public String name;
    public Float longitude;
    public Float latitude;
    /**
     * Holds space-separated transfer codes such as "I14 V14"; getTransferListAsArray splits this
     * string.
     */
    private String transferBusLineNumbers;
    public boolean lineTowards;
    private String frequenciesId;
    private int secondsToHere;
    /**
     * setFavoriteFlag unboxes its Boolean argument into this field, so passing null throws
     * NullPointerException.
     */
    private boolean isFavorite = false;

    // ///////////////////////////////

    public void setFrequenciesId(String freqsId) {
        this.frequenciesId = freqsId;
    }

    public String getFrequenciesId() {
        return frequenciesId;
    }

    public int getSecondsToHere() {
        return secondsToHere;
    }

    public void setSecondsToHere(int secondsToHere) {
        this.secondsToHere = secondsToHere;
    }

    public ArrayList<String> getLines() {
        return lines;
    }

    public void setLines(ArrayList<String> lines) {
        this.lines = lines;
    }

    public boolean isLineTowards() {
        return lineTowards;
    }

    public void setLineTowards(boolean lineTowards) {
        this.lineTowards = lineTowards;
    }

    public Integer getFlags() {
        return flags;
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
    }

    public String getTimeTableWorkingDay() {
        return timeTableWorkingDay;
    }

    public void setTimeTableWorkingDay(String timeTableWorkingDay) {
        this.timeTableWorkingDay = timeTableWorkingDay;
    }

    public String getTimeTableSaturday() {
        return timeTableSaturday;
    }

    public void setTimeTableSaturday(String timeTableSaturday) {
        this.timeTableSaturday = timeTableSaturday;
    }

    public String getTimeTableSunday() {
        return timeTableSunday;
    }

    public void setTimeTableSunday(String timeTableSunday) {
        this.timeTableSunday = timeTableSunday;
    }

    public String getTimeTableMondayToThursday() {
        return timeTableMondayToThursday;
    }

    public void setTimeTableMondayToThursday(String timeTableMondayToThursday) {
        this.timeTableMondayToThursday = timeTableMondayToThursday;
    }

    public String getTimeTableFridays() {
        return timeTableFridays;
    }

    public void setTimeTableFridays(String timeTableFridays) {
        this.timeTableFridays = timeTableFridays;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public String getTransferLineNumbers() {
        return transferBusLineNumbers;
    }

    public void setTransferLineNumbers(String transferBusLineNumbers) {
        this.transferBusLineNumbers = transferBusLineNumbers;
    }

    public TransferLineInfo getTransferInfoFromCode(String _transferCode) {
        TransferLineInfo ret = null;
        // At least two characters are needed so that a direction letter and a line number remain.
        // null or a lone "I" logs an error and returns null.
        if (_transferCode != null && _transferCode.length() > 1) {
            // parse correctly the transfer line number part
            boolean Towards;
            if (_transferCode.startsWith("I") || _transferCode.startsWith("i")) {
                Towards = true;
            } else if (_transferCode.startsWith("V") || _transferCode.startsWith("v")) {
                Towards = false;
            } else {
                Log.e(LOG_TAG, "Tranfer code has no towards prefix!!");
                return ret;
            }
            // Everything after the letter is taken unchecked, so "IA1" yields "A1" and "I 5"
            // yields " 5".
            String LineNumber = _transferCode.substring(1);

            if (getTransportType() == TransportMngFactory.TransportType.SUBWAY) {
            }

            // The fields of TransferLineInfo are package-private, so only classes in this package
            // can read this result.
            ret = new TransferLineInfo();
            ret.lineTowards = Towards;
            ret.lineNumber = LineNumber;
        } else {
            Log.e(LOG_TAG, "Tranfer code has less than two characters or is null!!");
        }

        return ret;
    }

    /**
     * Returns numbers separated by spaces, with a trailing space, or "" for a null or
     * one-character list. Duplicates are checked against the whole numbers built so far, and
     * unparsable tokens are skipped. Example: "I14 V14 I4" → "14 4 ".
     */
    public String getTransferNumbersFromTransfersCodeList(String _transferCodeList) {
        String retString = "";
        if (_transferCodeList != null && _transferCodeList.length() > 1) {
            // parse correctly the transfer line number part
            String[] lineTrans = _transferCodeList.split(" ");
            for (String line : lineTrans) {
                // we parse both towards & return to write only unique line
                // numbers
                IStop.TransferLineInfo transferInfo = getTransferInfoFromCode(line);
                if (transferInfo != null) {
                    // The space added in front lets the first number match too. Without it, " 14 "
                    // would never be found in "14 4 ".
                    if (!(" " + retString).contains(" " + transferInfo.lineNumber + " ")) {
                        // no duplicates
                        retString += transferInfo.lineNumber + " ";
                    }
                }
            }
        } // else empty string...
        return retString;
    }

    public ArrayList<String> getTransferListAsArray() {
        ArrayList<String> retArray = null;
        // Fewer than two characters, or null, gives null rather than an empty list, so callers
        // must check for null.
        if (transferBusLineNumbers != null && transferBusLineNumbers.length() > 1) {
            // parse correctly the transfer line number part
            retArray = new ArrayList<String>();
            String[] lineTrans = transferBusLineNumbers.split(" ");
            for (String line : lineTrans) {
                // The tokens are the raw codes with the direction letter kept, so "I14 V14"
                // becomes ["I14", "V14"]. Empty tokens from doubled spaces are kept as well.
                retArray.add(line);
            }
        } // else we got nothing
        return retArray;
    }

    public abstract TransportMngFactory.TransportType getTransportType();

    public int GetTransportTypeNameResId(Context _context) {
        ITransportMng transportManager = TransportMngFactory.getTransportMng(this.getTransportType(), _context);
        return transportManager.GetTransportResourceId(ITransportMng.TransportResourceType.TRANSPORT_NAME);
    }

    public String getUniqueId() {
        // for the stop, the code is unique for a transport type
        String UniqueId = this.getTransportType().toString() + "-" + this.getCode();
        return UniqueId;
    }

    @Override
    public boolean isFavorite() {
        return isFavorite;
    }

    @Override
    public void setFavoriteFlag(Boolean _enable) {
        this.isFavorite = _enable;
    }

    abstract public int GetGraphicalResourceId(StopGraphicalResType _resource, String lineNumber);
}
