/*
 * Supplies the bus-specific parts of a line: the BUS transport type and a lookup from each
 * graphical resource kind to a bus drawable or colour resource id. Names, stops, direction and
 * transfer codes come from GenericLine, which calls getTransportType to reach the matching
 * transport manager.
 */
package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.R;

/**
 * BusLine
 * 
 */
public class BusLine extends GenericLine {
    public BusLine() {
        // LOG_TAG is a static field of GenericLine, so this assignment changes the tag for every
        // line object, not only this one.
        LOG_TAG = "BusLine";
    }

    // /////////////////////////////////////////////////////////////
    // GraphicalData
    @Override
    public TransportMngFactory.TransportType getTransportType() {
        return TransportMngFactory.TransportType.BUS;
    }

    @Override
    public int GetGraphicalResourceId(LineGraphicalResType _resource, String lineNumber) {
        // The lineNumber argument is not read, so every bus line gets the same resources. Each
        // LineGraphicalResType value has a case here, so -1 only comes back if a kind is added to
        // the enum without being added here.
        int resId = -1;
        switch (_resource) {
        case ICON_LINE_NUMBER:
            resId = R.drawable.bus_line_number;
            break;
        case TRANSPORT_LOW_FONT_COLOR:
            resId = R.color.bus_line_font_low_color;
            break;
        case COLOR_LINE_PATH:
            resId = R.color.bus_line_path_color;
            break;
        case TRANSPORT_ICON:
            resId = R.drawable.bus_flat;
            break;
        case TRANSPORT_COLOR:
            resId = R.color.bus_line_list_item_background_low_color;
            break;
        case TRANSPORT_COLOR_DARK:
            resId = R.color.bus_line_list_item_background_high_color;
            break;
        case TRANSPORT_COLOR_OVERLAY:
            resId = R.color.bus_line_list_item_overlay_low_color;
            break;
        case TRANSPORT_COLOR_DARK_OVERLAY:
            resId = R.color.bus_line_list_item_overlay_high_color;
            break;
        case TRANSPORT_NIGHT_COLOR_OVERLAY:
            resId = R.color.bus_night_line_list_item_overlay_low_color;
            break;
        case TRANSPORT_NIGHT_COLOR_DARK_OVERLAY:
            resId = R.color.bus_night_line_list_item_overlay_high_color;
            break;
        default:
            break;
        }

        return resId;
    }
}
