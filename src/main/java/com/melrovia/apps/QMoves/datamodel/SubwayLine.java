/*
 * Supplies the subway version of a line: it reports SUBWAY as its transport type and maps each
 * graphical resource request to an Android resource id. Fixed requests, such as the line-number
 * icon or the path color, return one resource for every line. The color requests pass the params
 * string to two helpers that parse it as a numeric line code and pick a color for that line. One
 * helper returns low variants and the other high variants, and both fall back to silver when the
 * code is missing, not a number or unknown.
 */
package com.melrovia.apps.QMoves.datamodel;

import com.melrovia.apps.QMoves.R;

public class SubwayLine extends GenericLine {

    /**
     * Sets only the inherited log tag; no other state is set up here.
     */
    public SubwayLine() {
        LOG_TAG = "SubwayLine";
    }

    @Override
    public TransportMngFactory.TransportType getTransportType() {
        return TransportMngFactory.TransportType.SUBWAY;
    }

    /**
     * Returns -1 for any resource type without a case. Only the color cases read params.
     * TRANSPORT_COLOR and the two dark overlays go to the high helper, while TRANSPORT_COLOR_DARK
     * and the two plain overlays go to the low one.
     */
    @Override
    public int GetGraphicalResourceId(LineGraphicalResType _resource, String params) {
        int retValue = -1;
        switch (_resource) {
            case ICON_LINE_NUMBER:
                retValue = R.drawable.subway_line_number;
                break;
            case TRANSPORT_LOW_FONT_COLOR:
                retValue = R.color.subway_line_font_low_color;
                break;
            case COLOR_LINE_PATH:
                retValue = R.color.subway_line_path_color;
                break;
            case TRANSPORT_ICON:
                retValue = R.drawable.subway_flat;
                break;
            case TRANSPORT_COLOR:
                retValue = getSubwayColorHigh(params); //Used for polyline stop route color
				break;
			case TRANSPORT_COLOR_DARK:
                retValue = getSubwayColorLow(params); //High Contrast Color
                break;
            case TRANSPORT_COLOR_OVERLAY:
                retValue = getSubwayColorLow(params); //Used en la lista de líneas
                break;
            case TRANSPORT_COLOR_DARK_OVERLAY:
                retValue = getSubwayColorHigh(params);  //High Contrast Color
                break;
            // Night overlays resolve exactly like the day overlays, so subway lines get no
            // separate night color.
            case TRANSPORT_NIGHT_COLOR_OVERLAY:
                retValue = getSubwayColorLow(params); //Used en la lista de líneas
                break;
            case TRANSPORT_NIGHT_COLOR_DARK_OVERLAY:
                retValue = getSubwayColorHigh(params);  //High Contrast Color
                break;
			default:
				break;
        }
        return retValue;
    }

    /**
     * Maps a line code to its low background color. For example, "1003" parses to 1003 and gives
     * orange, while "1007" parses but matches no case and keeps the silver default. A null code
     * skips parsing and also stays silver.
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
                // A non-numeric code such as "L1" makes parseInt throw, and the exception is
                // caught here so the method yields silver instead of failing.
                retValue = R.color.subway_line_list_item_background_low_color_silver;
            }
        }
        return retValue;
    }

    /**
     * Same lookup as getSubwayColorLow, but codes 1001 to 1006 return high variants; for example,
     * "1002" gives the green high color. Null, unknown and unparseable codes keep the silver
     * resource set on the first line.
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
                retValue = R.color.subway_line_list_item_background_low_color_silver;
            }
        }
        return retValue;
    }

}
