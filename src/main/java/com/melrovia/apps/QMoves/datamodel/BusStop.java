/*
 * Bus form of a stop: it gives GenericStop the BUS transport type and maps every stop graphical
 * resource kind to a bus drawable or colour id. The transport type also forms the stop's unique id
 * and picks the manager used for the transport name.
 */
package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.R;

import java.util.ArrayList;

/**
 * BusStop
 * 
 */
public class BusStop extends GenericStop {

    public BusStop() {
        // GenericStop leaves lines null, so without this line getLines would return null on a new
        // bus stop. The LOG_TAG written next is a static field shared by all GenericStop
        // subclasses.
        lines = new ArrayList<String>();
        LOG_TAG = "BusStop";
    }

    // /////////////////////////////////////////////////////////////
    // GraphicalData
    @Override
    public TransportMngFactory.TransportType getTransportType() {
        return TransportMngFactory.TransportType.BUS;
    }

    @Override
    public int GetGraphicalResourceId(StopGraphicalResType _resource, String lineNumber) {
        // lineNumber is not read. All eighteen StopGraphicalResType values have a case, so -1 only
        // comes back for a kind added to the enum later.
        int resId = -1;
        switch (_resource) {
        case STOP:
            resId = R.drawable.busstop;
            break;
        case STOP_MENU:
            resId = R.drawable.menu_busstop;
            break;
        case STOP_FAVORITE:
            resId = R.drawable.busstop_favorite;
            break;
        case STOP_LIST_TOP:
            resId = R.drawable.bus_stop_list_top;
            break;
        case STOP_LIST_BOTTOM:
            resId = R.drawable.bus_stop_list_bottom;
            break;
        case STOP_LIST_MIDDLE:
            resId = R.drawable.bus_stop_list_middle;
            break;
        case STOP_LIST_SINGLE:
            resId = R.drawable.bus_stop_list_single;
            break;
        case STOP_TRANSFER_ICON:
            resId = R.drawable.stoplist_bus_transfers;
            break;
        case STOP_FAVORITE_BIG:
            resId = R.drawable.busstop_favorite_big;
            break;
        case STOP_BIG:
            resId = R.drawable.busstop_big;
            break;
        // The transport-level kinds from here down return the same ids that BusLine returns for
        // the matching line kinds, so the bus stop views and the bus line views share icon and
        // colours.
        case TRANSPORT_ICON:
            resId = R.drawable.bus_flat;
            break;
        case TRANSPORT_COLOR:
            resId = R.color.bus_line_list_item_background_low_color;
            break;
        case TRANSPORT_COLOR_DARK:
            resId = R.color.bus_line_list_item_background_high_color;
            break;
        case TRANSPORT_COLOR_FONT_LOW:
            resId = R.color.bus_line_font_low_color;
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
