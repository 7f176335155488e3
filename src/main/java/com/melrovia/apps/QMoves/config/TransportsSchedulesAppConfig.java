package com.melrovia.apps.QMoves.config;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

//Regular time transports have a regular/fixed hour time table and the
//frequency time tables have no predetermined hour on its plan but only a minimal time between consecutive services.
public class TransportsSchedulesAppConfig {

    /**
     * Only BUS and SUBWAY get a schedule type, so any other transport maps to null.
     */
    private static EnumMap<TransportType, ScheduleType> mSchedulesTypes = initialiseSchedules();

    private static List<TransportType> mAvailableRealTimeTransports = initialiseAvailableRealTimeTransports();

    public enum ScheduleType{
        REGULAR_TIME_TABLE,
        FREQUENCY_TIME_TABLE
    }

    /**
     * Assigns the field itself and also returns it. The raw EnumMap return type makes the field
     * assignment unchecked.
     */
    private static EnumMap initialiseSchedules() {

        mSchedulesTypes = new EnumMap<TransportType, ScheduleType>(TransportType.class);

        //todo reading this information from a non application file!!
        mSchedulesTypes.put(TransportType.BUS, ScheduleType.REGULAR_TIME_TABLE);
        mSchedulesTypes.put(TransportType.SUBWAY, ScheduleType.REGULAR_TIME_TABLE);

        return mSchedulesTypes;
    }

    private static List<TransportType> initialiseAvailableRealTimeTransports() {

        mAvailableRealTimeTransports = new ArrayList<TransportType>(Arrays.asList(
                TransportType.BUS,
                TransportType.SUBWAY));

        return mAvailableRealTimeTransports;

    }

    public static ScheduleType getScheduleTypeForThisTransport(TransportType type){

        return mSchedulesTypes.get(type);
    }

    /**
     * Returns the internal list, so changes made by a caller alter what
     * isAvailableRealTimeForThisTransport reports.
     */
    public static List<TransportType> getAvailableRealTimeTransports() {
        return mAvailableRealTimeTransports;
    }

    public static boolean isAvailableRealTimeForThisTransport(TransportType type){
        return (mAvailableRealTimeTransports.contains(type));
    }
}
