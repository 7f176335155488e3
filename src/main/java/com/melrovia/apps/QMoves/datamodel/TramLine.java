/*
 * Describes a tram line: it reports the TRAM type and maps each line graphic kind to a drawable or
 * colour resource id. TransportLineFactory creates it for TRAM.
 */
package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.R;

public class TramLine extends GenericLine {
    @Override
    public TransportMngFactory.TransportType getTransportType() {
        return TransportMngFactory.TransportType.TRAM;
    }

    /**
     * ICON_LINE_NUMBER and TRANSPORT_ICON give drawables, and COLOR_LINE_PATH and the TRANSPORT_
     * colour kinds give colour ids. The colour ids match those TramStop returns for the kinds with
     * the same names, so tram line rows and tram stop rows share colours.
     */
    @Override
    public int GetGraphicalResourceId(LineGraphicalResType _resource, String lineNumber) {
        // A kind with no case returns -1, and a null kind throws from the switch.
        int resId = -1;

        switch(_resource) {
            case ICON_LINE_NUMBER:
                resId = R.drawable.tram_line_number;
                break;
            case COLOR_LINE_PATH:
                resId = R.color.tram_line_path_color;
                break;
            case TRANSPORT_ICON:
                resId = R.drawable.tram_flat;
                break;
            case TRANSPORT_COLOR:
                resId = R.color.tram_line_list_item_background_low_color;
                break;
            case TRANSPORT_COLOR_DARK:
                resId = R.color.tram_line_list_item_background_high_color;
                break;
            case TRANSPORT_LOW_FONT_COLOR:
                resId = R.color.tram_line_font_low_color;
                break;
            case TRANSPORT_COLOR_OVERLAY:
                resId = R.color.tram_line_list_item_overlay_low_color;
                break;
            case TRANSPORT_COLOR_DARK_OVERLAY:
                resId = R.color.tram_line_list_item_overlay_high_color;
                break;
            case TRANSPORT_NIGHT_COLOR_OVERLAY:
                resId = R.color.tram_night_line_list_item_overlay_low_color;
                break;
            case TRANSPORT_NIGHT_COLOR_DARK_OVERLAY:
                resId = R.color.tram_night_line_list_item_overlay_high_color;
                break;
        }

        return resId;
    }

    /**
     * LOG_TAG is inherited and set here so that log output names this subclass.
     */
    public TramLine() {
        LOG_TAG = "TramLine";
    }
}
