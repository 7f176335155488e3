/*
 * Contract shared by all transport lines: accessors for number, names, direction, stops,
 * frequencies and path points, plus display helpers and graphical resource lookup. GenericLine
 * implements every method and leaves getTransportType and GetGraphicalResourceId to subclasses
 * such as BusLine.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.melrovia.apps.QMoves.datamodel.Frequencies.Frequency;

import java.util.ArrayList;

/**
 * Public methods of a transport line
 * 
 */
public interface ILine {
    public String getNumber();

    public int getNumberAsInt();

    public void setNumber(String number);

    public String getName();

    public void setName(String name);

    public String getReverseName();

    public ArrayList<Frequency> getFrequencies();

    public void setFrequencies(ArrayList<Frequency> freqs);

    public ArrayList<IStop> getStops_list();

    public void setStops_list(ArrayList<IStop> stops_list);

    public void addStop(IStop _stop);

    public ArrayList<GeoPoint> getPath_points();

    public void setPath_points(ArrayList<GeoPoint> path_points);

    public ArrayList<LatLng> getPath_pointsMapsv2();

    public void setPath_pointsMapsv2(ArrayList<LatLng> _path_pointsMapv2);

    public String getExtendedInfo();

    public void setExtendedInfo(String extendedInfo);

    public boolean isTowards();

    public void setTowards(boolean towards);

    public int getRemarkedStopCode();

    public void setRemarkedStopCode(int remarkedStopCode);

    public String getLineCompleteName(Context _context);

    /**
     * Returns the direction letter plus short name, the same form of code that stops keep in their
     * transfer lists.
     */
    public String getTransferLineCode();

    public String getShortName();

    public void setShortName(String shortName);

    public int GetTransportTypeNameResId(Context _context);

    public TransportMngFactory.TransportType getTransportType();

    /**
     * Kinds of image or colour a line can ask for. An implementation returns a resource id for
     * each kind, or -1 when it has none.
     */
    public enum LineGraphicalResType {
        ICON_LINE_NUMBER, COLOR_LINE_PATH, TRANSPORT_ICON, TRANSPORT_COLOR, TRANSPORT_COLOR_DARK, 
        TRANSPORT_COLOR_OVERLAY, TRANSPORT_COLOR_DARK_OVERLAY, 
        TRANSPORT_NIGHT_COLOR_OVERLAY, TRANSPORT_NIGHT_COLOR_DARK_OVERLAY, TRANSPORT_LOW_FONT_COLOR
    }

    /**
     * lineNumber lets an implementation return a different resource for each line; BusLine does
     * not read it.
     */
    public int GetGraphicalResourceId(LineGraphicalResType _resource, String lineNumber);
}
