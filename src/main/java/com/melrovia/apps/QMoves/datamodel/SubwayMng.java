/*
 * Acts as the transport manager for the subway. The constructor fills the inherited context, the
 * "subway_" id prefix and the SUBWAY type. The overrides declare no night lines and no special
 * line codes, and GetTransportResourceId maps each resource kind to a subway or generic resource.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.melrovia.apps.QMoves.R;

public class SubwayMng extends GenericTransportMng {

    //region Dependencies
    public SubwayMng(Context _context) {
        mContext = _context;
        mTransportIdPrefix = "subway_";
        mTransportType = TransportMngFactory.TransportType.SUBWAY;
    }

    @Override
    public boolean HasNightLines() {
        return false;
    }

    /**
     * Returns -1 for every name, which agrees with IsLineSpecialCode below returning false for
     * every name.
     */
    @Override
    public int getLineNumberFromSpecialCode(String _lineName) {
        return -1;
    }
    //endregion

    //region Transport Specifics
    @Override
    public int GetTransportResourceId(TransportResourceType _resource) {
        // Every TransportResourceType constant has a case, so the -1 default is not returned for
        // any current constant. The list and stops icons share one drawable, and a null argument
        // throws NullPointerException from the switch.
        int retValue = -1;
        switch(_resource) {
            case NEWS_ICON:
                retValue = R.drawable.news_generic;
                break;
            case TAB_SELECTOR:
                retValue = R.drawable.tabtransfers_subway_selector;
                break;
            case LINELIST_ICON:
                retValue = R.drawable.menu_subway;
                break;
            case LINESTOPS_ICON:
                retValue = R.drawable.menu_subway;
                break;
            case TRANSPORT_NAME:
                retValue = R.string.transport_name_0;
                break;
            case NEWS_COLOR:
                retValue = R.color.news_color_transport_0;
                break;
        }
        return retValue;
    }
    //endregion

    @Override
    public boolean IsLineSpecialCode(String _lineName) {
        return false;
    }
}
