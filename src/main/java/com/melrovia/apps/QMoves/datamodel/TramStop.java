/*
 * Describes a tram stop: it starts with an empty line list and its own log tag, and maps each kind
 * of stop graphic to a drawable or colour resource id. TransportStopFactory builds it for TRAM,
 * and callers ask it for an icon or colour by StopGraphicalResType.
 */
package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.R;

import java.util.ArrayList;

public class TramStop extends GenericStop {

    /**
     * The list of line codes starts empty and mutable, so lines can be added later without a null
     * check. lines and LOG_TAG are not declared here, so both are inherited fields.
     */
    public TramStop() {
        lines = new ArrayList<String>();
        LOG_TAG = "TramStop";
    }

    /**
     * TRAM is the value TransportMngFactory uses to choose TramMng and TransportStopFactory uses
     * to build this class.
     */
    @Override
    public TransportMngFactory.TransportType getTransportType() {
        return TransportMngFactory.TransportType.TRAM;
    }

    /**
     * A switch maps the kind to an id. The stop, menu, list and icon kinds give drawable ids, and
     * the TRANSPORT_ colour kinds give colour ids shared with TramLine.
     */
    @Override
    public int GetGraphicalResourceId(StopGraphicalResType _resource, String lineNumber) {
        // Any kind without a case returns -1, so callers must check for it. A null kind makes the
        // switch throw NullPointerException.
        int resId = -1;

        switch(_resource) {
            case STOP:
                resId = R.drawable.tramstop;
                break;
            case STOP_MENU:
                resId = R.drawable.menu_tramstop;
                break;
            case STOP_FAVORITE:
                resId = R.drawable.tramstop_favorite;
                break;
            case STOP_LIST_TOP:
                resId = R.drawable.tram_stop_list_top;
                break;
            case STOP_LIST_BOTTOM:
                resId = R.drawable.tram_stop_list_bottom;
                break;
            case STOP_LIST_MIDDLE:
                resId = R.drawable.tram_stop_list_middle;
                break;
            case STOP_LIST_SINGLE:
                resId = R.drawable.tram_stop_list_single;
                break;
            case STOP_TRANSFER_ICON:
                resId = R.drawable.stoplist_tram_transfers;
                break;
            case STOP_FAVORITE_BIG:
                resId = R.drawable.tramstop_favorite_big;
                break;
            case STOP_BIG:
                resId = R.drawable.tramstop_big;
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
            case TRANSPORT_COLOR_FONT_LOW:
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

}
