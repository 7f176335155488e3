/*
 * Base for transport lines: holds a line's number, names, direction flag, stops, frequencies and
 * its path as two point lists, one of GeoPoint and one of LatLng, and builds display strings from
 * them. Subclasses supply only the transport type and the resource ids. getTransportType is also
 * how GetTransportTypeNameResId reaches the matching manager through TransportMngFactory. The
 * fields are public, so the setters are not the only way they change.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.QMoves.datamodel.Frequencies.Frequency;

import java.util.ArrayList;

/**
 * abstract generic class for image information / graphical needs. Common cases
 * for all lines. Each class specifies the corresponding resources for an
 * specific line
 * 
 * 
 */
abstract public class GenericLine implements ILine {
    // Members
    protected static String LOG_TAG = "GenericLine";
    public String number;
    public String name;
    /**
     * The list fields start empty, but the setters store whatever list is passed, including null.
     * The getters return the stored list itself, so addStop and any change a caller makes act on
     * the same object.
     */
    public ArrayList<Frequency> frequencies = new ArrayList<Frequency>();
    public ArrayList<IStop> stops_list = new ArrayList<IStop>();
    public ArrayList<GeoPoint> path_points = new ArrayList<GeoPoint>();
    public ArrayList<LatLng> path_pointsMapsv2 = new ArrayList<LatLng>();
    /**
     * true means the towards direction, false the return direction. It picks the label in
     * getLineCompleteName and the "I" or "V" prefix in getTransferLineCode.
     */
    public boolean towards;
    public String extendedInfo;
    public String shortName;

    public int remarkedStopCode; // Stop to display as special
    /**
     * getReverseName splits on this single hyphen, so a hyphen inside a place name also counts as
     * a split point.
     */
    private static final String LINE_NAME_ORIGIN_DESTINATION_SEPARATOR = "-";

    // ///////////////////////////////////////////////////////////

    @Override
    public int getRemarkedStopCode() {
        return remarkedStopCode;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setRemarkedStopCode(int remarkedStopCode) {
        this.remarkedStopCode = remarkedStopCode;
    }

    public ArrayList<GeoPoint> getPath_points() {
        return path_points;
    }

    public void setPath_points(ArrayList<GeoPoint> path_points) {
        this.path_points = path_points;
    }

    public ArrayList<LatLng> getPath_pointsMapsv2() {
        return path_pointsMapsv2;
    }

    public void setPath_pointsMapsv2(ArrayList<LatLng> _path_pointsMapv2) {
        this.path_pointsMapsv2 = _path_pointsMapv2;
    }

    public String getExtendedInfo() {
        return extendedInfo;
    }

    public void setExtendedInfo(String extendedInfo) {
        this.extendedInfo = extendedInfo;
    }

    public boolean isTowards() {
        return towards;
    }

    public void setTowards(boolean towards) {
        this.towards = towards;
    }

    public String getNumber() {
        return number;
    }

    /**
     * parses and get the number of the line, -1 if it is empty
     */
    public int getNumberAsInt() {
        int retVal = -1;

        // number must not be null and must hold only digits. A code such as "A1" makes parseInt
        // throw NumberFormatException; "" gives -1.
        if (number.length() > 0) {
            retVal = Integer.parseInt(number);
        }

        return retVal;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getReverseName() {
        // build-up the name
        String reverseName = name;
        if (name.length() > 0) {
            // parse name & build up correct string for the line
            String[] lineNameParts = name.split(LINE_NAME_ORIGIN_DESTINATION_SEPARATOR);
            if (lineNameParts.length >= 2) {
                reverseName = lineNameParts[1] + " - " + lineNameParts[0];
            }
        } // else we have no line data...

        return reverseName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Frequency> getFrequencies() {
        return frequencies;
    }

    public void setFrequencies(ArrayList<Frequency> freqs) {
        this.frequencies = freqs;
    }

    public ArrayList<IStop> getStops_list() {
        return stops_list;
    }

    public void setStops_list(ArrayList<IStop> stops_list) {
        this.stops_list = stops_list;
    }

    public void addStop(IStop _stop) {
        stops_list.add(_stop);
    }

    public String getLineCompleteName(Context _context) {
        // Build-up line name for display
        StringBuilder lineNameBuild = new StringBuilder();
        lineNameBuild.append(this.getShortName());
        lineNameBuild.append(" - ");
        lineNameBuild.append(this.getName());
        lineNameBuild.append(" (");
        String direction;
        if (towards) {
            direction = _context.getString(R.string.towards_label);
        } else {
            direction = _context.getString(R.string.return_label);
        }
        lineNameBuild.append(direction);
        lineNameBuild.append(")");

        String lineName = lineNameBuild.toString();

        return lineName;
    }

    public String getTransferLineCode() {
        // Example: short name "14" gives "I14" in the towards direction and "V14" in the return
        // direction. GenericStop.getTransferInfoFromCode reads this prefix back.
        return (isTowards() ? "I" : "V") + getShortName();
    }

    public abstract TransportMngFactory.TransportType getTransportType();

    public int GetTransportTypeNameResId(Context _context) {
        // The manager is looked up through the factory on each call and asked for its
        // TRANSPORT_NAME resource; a manager with no case for that kind gives -1.
        ITransportMng transportManager = TransportMngFactory.getTransportMng(this.getTransportType(), _context);
        return transportManager.GetTransportResourceId(ITransportMng.TransportResourceType.TRANSPORT_NAME);
    }

    abstract public int GetGraphicalResourceId(LineGraphicalResType _resource, String lineNumber);
}
