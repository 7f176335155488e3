/*
 * Supplies the subway stop type: it reports SUBWAY as its transport type and resolves each
 * graphical request for stop markers, stop lists and line colors to an Android resource id.
 * Marker, menu, favorite, transfer and single-item icons are fixed. The top, middle and bottom
 * stop-list pieces and the color requests pass the params string to helpers that parse it as a
 * numeric line code. Each helper maps codes 1001 to 1006 to their own colored variant and falls
 * back to silver when the code is null, not a number or any other value. The color helpers match
 * those on SubwayLine, so a line and its stops resolve a given code to the same color resources.
 */
package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.R;

import java.util.ArrayList;

public class SubwayStop extends GenericStop {

    /**
     * Creates the inherited lines list empty, so a new stop holds a list with no lines rather than
     * null; also sets the log tag.
     */
    public SubwayStop() {
        lines = new ArrayList<String>();
        LOG_TAG = "SubwayStop";
    }

    @Override
    public TransportMngFactory.TransportType getTransportType() {
        return TransportMngFactory.TransportType.SUBWAY;
    }

    /**
     * Returns -1 for any resource type without a case. Only the three stop-list pieces and the
     * color cases read params; TRANSPORT_COLOR_FONT_LOW and the single-item piece use one fixed
     * resource for every line.
     */
    @Override
    public int GetGraphicalResourceId(StopGraphicalResType _resource, String params) {
        int retValue = -1;
        switch (_resource) {
            case STOP:
                retValue = R.drawable.subwaystop;
                break;
            case STOP_MENU:
                retValue = R.drawable.menu_subwaystop;
                break;
            case STOP_FAVORITE:
                retValue = R.drawable.subwaystop_favorite;
                break;
            // The three list pieces are chosen per line code, so one position in the list renders
            // in the color of whichever line params names.
            case STOP_LIST_TOP:
                retValue = getSubwayStopIconTop(params);
                break;
            case STOP_LIST_MIDDLE:
                retValue = getSubwayStopIconMiddle(params);
                break;
            case STOP_LIST_BOTTOM:
                retValue = getSubwayStopIconBottom(params);
                break;
            case STOP_LIST_SINGLE:
                retValue = R.drawable.subway_stop_list_single;
                break;
            case STOP_TRANSFER_ICON:
                retValue = R.drawable.stoplist_subway_transfers;
                break;
            case STOP_FAVORITE_BIG:
                retValue = R.drawable.subwaystop_favorite_big;
                break;
            case STOP_BIG:
                retValue = R.drawable.subwaystop_big;
                break;
            case TRANSPORT_ICON:
                retValue = R.drawable.subway_flat;
                break;
            // Color cases split as on SubwayLine: TRANSPORT_COLOR and the dark overlays take high
            // variants, while TRANSPORT_COLOR_DARK and the plain overlays take low ones. Night
            // overlays resolve the same as day overlays.
            case TRANSPORT_COLOR:
                retValue = getSubwayColorHigh(params); //Used for polyline stop route color
                break;
            case TRANSPORT_COLOR_DARK:
                retValue = getSubwayColorLow(params); //High Contrast Color
                break;
            case TRANSPORT_COLOR_FONT_LOW:
                retValue = R.color.subway_line_font_low_color;
                break;
            case TRANSPORT_COLOR_OVERLAY:
                retValue = getSubwayColorLow(params); //Used en la lista de líneas
                break;
            case TRANSPORT_COLOR_DARK_OVERLAY:
                retValue = getSubwayColorHigh(params);  //High Contrast Color
                break;
            case TRANSPORT_NIGHT_COLOR_OVERLAY:
                retValue = getSubwayColorLow(params); //Used en la lista de líneas
                break;
            case TRANSPORT_NIGHT_COLOR_DARK_OVERLAY:
                retValue = getSubwayColorHigh(params);  //High Contrast Color
                break;
        }
        return retValue;
    }

    /**
     * Picks the bottom stop-list drawable for a line code. For example, "1004" parses to 1004 and
     * returns the red bottom piece, and "1010" parses but has no case, so it keeps the silver
     * default. A null code returns silver without parsing.
     */
    private int getSubwayStopIconBottom(String shortName) {
        //TODO: this switch is duplicated. TODO: Consider move it as function to a common place.
        int retValue = R.drawable.subway_stop_list_bottom_silver;
        if(shortName != null) {
            try {
                // parseInt accepts only a plain decimal with an optional sign, so " 1004" with a
                // leading space, "1004a", or a value beyond the int range throws and is caught
                // below.
                int specialCode = Integer.parseInt(shortName);
                switch (specialCode) {
                    case 1001:
                        retValue = R.drawable.subway_stop_list_bottom_blue;
                        break;
                    case 1002:
                        retValue = R.drawable.subway_stop_list_bottom_green;
                        break;
                    case 1003:
                        retValue = R.drawable.subway_stop_list_bottom_orange;
                        break;
                    case 1004:
                        retValue = R.drawable.subway_stop_list_bottom_red;
                        break;
                    case 1005:
                        retValue = R.drawable.subway_stop_list_bottom_silver;
                        break;
                    case 1006:
                        retValue = R.drawable.subway_stop_list_bottom_yellow;
                        break;
                }
            } catch (Exception ex) {
                // The catch takes any exception, not only NumberFormatException, and gives the
                // same silver piece as the default.
                retValue = R.drawable.subway_stop_list_bottom_silver;
            }
        }
        return retValue;
    }

    /**
     * Follows the same rule as getSubwayStopIconBottom for the top piece; for example, "1002"
     * gives the green top drawable and "x2" is caught and gives silver.
     */
    private int getSubwayStopIconTop(String shortName) {
        //TODO: this switch is duplicated. TODO: Consider move it as function to a common place.
        int retValue = R.drawable.subway_stop_list_top_silver;
        if(shortName != null) {
            try {
                int specialCode = Integer.parseInt(shortName);
                switch (specialCode) {
                    case 1001:
                        retValue = R.drawable.subway_stop_list_top_blue;
                        break;
                    case 1002:
                        retValue = R.drawable.subway_stop_list_top_green;
                        break;
                    case 1003:
                        retValue = R.drawable.subway_stop_list_top_orange;
                        break;
                    case 1004:
                        retValue = R.drawable.subway_stop_list_top_red;
                        break;
                    case 1005:
                        retValue = R.drawable.subway_stop_list_top_silver;
                        break;
                    case 1006:
                        retValue = R.drawable.subway_stop_list_top_yellow;
                        break;
                }
            } catch (Exception ex) {
                retValue = R.drawable.subway_stop_list_top_silver;
            }
        }
        return retValue;
    }

    /**
     * Follows the same rule for the middle piece; for example, "1006" gives the yellow middle
     * drawable, and null or "1000" stays silver.
     */
    private int getSubwayStopIconMiddle(String shortName) {
        //TODO: this switch is duplicated. TODO: Consider move it as function to a common place.
        int retValue = R.drawable.subway_stop_list_middle_silver;
        if(shortName != null) {
            try {
                int specialCode = Integer.parseInt(shortName);
                switch (specialCode) {
                    case 1001:
                        retValue = R.drawable.subway_stop_list_middle_blue;
                        break;
                    case 1002:
                        retValue = R.drawable.subway_stop_list_middle_green;
                        break;
                    case 1003:
                        retValue = R.drawable.subway_stop_list_middle_orange;
                        break;
                    case 1004:
                        retValue = R.drawable.subway_stop_list_middle_red;
                        break;
                    case 1005:
                        retValue = R.drawable.subway_stop_list_middle_silver;
                        break;
                    case 1006:
                        retValue = R.drawable.subway_stop_list_middle_yellow;
                        break;
                }
            } catch (Exception ex) {
                retValue = R.drawable.subway_stop_list_middle_silver;
            }
        }
        return retValue;
    }

    /**
     * Returns the low background color for a line code; for example, "1001" gives blue. Code 1005
     * maps to the same silver resource as the default, so 1005, unknown, unparseable and null
     * codes all look the same.
     */
    private int getSubwayColorLow(String shortName) {
        //TODO: this switch is duplicated. TODO: Consider move it as function to a common place.
        int retValue = R.color.subway_line_list_item_background_low_color_silver;
        if(shortName != null) {
            try {
                int specialCode = Integer.parseInt(shortName);
                switch (specialCode) {
                    case 1001:
                        retValue = R.color.subway_line_list_item_background_low_color_blue;
                        break;
                    case 1002:
                        retValue = R.color.subway_line_list_item_background_low_color_green;
                        break;
                    case 1003:
                        retValue = R.color.subway_line_list_item_background_low_color_orange;
                        break;
                    case 1004:
                        retValue = R.color.subway_line_list_item_background_low_color_red;
                        break;
                    case 1005:
                        retValue = R.color.subway_line_list_item_background_low_color_silver;
                        break;
                    case 1006:
                        retValue = R.color.subway_line_list_item_background_low_color_yellow;
                        break;
                }
            } catch (Exception ex) {
                retValue = R.color.subway_line_list_item_background_low_color_silver;
            }
        }
        return retValue;
    }

    /**
     * Returns the high variant for codes 1001 to 1006; for example, "1003" gives the orange high
     * color. Null, unknown and unparseable codes keep the silver resource set on the first line.
     */
    private int getSubwayColorHigh(String shortName) {
        //TODO: this switch is duplicated. TODO: Consider move it as function to a common place.
        int retValue = R.color.subway_line_list_item_background_low_color_silver;
        if(shortName != null) {
            try {
                int specialCode = Integer.parseInt(shortName);
                switch (specialCode) {
                    case 1001:
                        retValue = R.color.subway_line_list_item_background_high_color_blue;
                        break;
                    case 1002:
                        retValue = R.color.subway_line_list_item_background_high_color_green;
                        break;
                    case 1003:
                        retValue = R.color.subway_line_list_item_background_high_color_orange;
                        break;
                    case 1004:
                        retValue = R.color.subway_line_list_item_background_high_color_red;
                        break;
                    case 1005:
                        retValue = R.color.subway_line_list_item_background_high_color_silver;
                        break;
                    case 1006:
                        retValue = R.color.subway_line_list_item_background_high_color_yellow;
                        break;
                }
            } catch (Exception ex) {
                // Reached when parsing fails, for example with an empty string or "A1"; the result
                // is the same silver resource as the default.
                retValue = R.color.subway_line_list_item_background_low_color_silver;
            }
        }
        return retValue;
    }

}
