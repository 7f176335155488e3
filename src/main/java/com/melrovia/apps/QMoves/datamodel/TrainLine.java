/*
 * Supplies the train version of a line: it reports TRAIN as its transport type and maps each
 * graphical resource request to one fixed Android resource. The params argument is never read, so
 * every train line gets the same icon, path color and overlay colors. Resource types without a
 * case return -1.
 */
package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.R;

public class TrainLine extends GenericLine {

    /**
     * Sets only the inherited log tag; no other state is set up here.
     */
    public TrainLine() {
        LOG_TAG = "TrainLine";
    }

    @Override
    public TransportMngFactory.TransportType getTransportType() {
        return TransportMngFactory.TransportType.TRAIN;
    }

    /**
     * Unlike the subway version, the night overlays here have their own resources, separate from
     * the day overlays. TRANSPORT_COLOR takes the low background, and TRANSPORT_COLOR_DARK takes
     * the high one.
     */
    @Override
    public int GetGraphicalResourceId(LineGraphicalResType _resource, String params) {
        int retValue = -1;
        switch (_resource) {
            case ICON_LINE_NUMBER:
                retValue = R.drawable.tram_line_number;
                break;
            case COLOR_LINE_PATH:
                retValue = R.color.tram_line_path_color;
                break;
            case TRANSPORT_ICON:
                retValue = R.drawable.tram_flat;
                break;
            case TRANSPORT_COLOR:
                retValue = R.color.tram_line_list_item_background_low_color;
                break;
            case TRANSPORT_COLOR_DARK:
                retValue = R.color.tram_line_list_item_background_high_color;
                break;
            case TRANSPORT_LOW_FONT_COLOR:
                retValue = R.color.tram_line_font_low_color;
                break;
            case TRANSPORT_COLOR_OVERLAY:
                retValue = R.color.tram_line_list_item_overlay_low_color;
                break;
            case TRANSPORT_COLOR_DARK_OVERLAY:
                retValue = R.color.tram_line_list_item_overlay_high_color;
                break;
            case TRANSPORT_NIGHT_COLOR_OVERLAY:
                retValue = R.color.tram_night_line_list_item_overlay_low_color;
                break;
            case TRANSPORT_NIGHT_COLOR_DARK_OVERLAY:
                retValue = R.color.tram_night_line_list_item_overlay_high_color;
                break;
        }
        return retValue;
    }

}
