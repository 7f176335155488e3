/*
 * Acts as the transport manager for the train. The constructor fills the inherited context, the
 * "train_" id prefix and the TRAIN type. The overrides report no night lines and no special line
 * codes, with getLineNumberFromSpecialCode returning -1 for any name, and GetTransportResourceId
 * maps each resource kind to a fixed resource.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.melrovia.apps.QMoves.R;

public class TrainMng extends GenericTransportMng {

    //region Dependencies
    public TrainMng(Context _context) {
        mContext = _context;
        mTransportIdPrefix = "train_";
        mTransportType = TransportMngFactory.TransportType.TRAIN;
    }

    @Override
    public boolean HasNightLines() {
        return false;
    }

    @Override
    public int getLineNumberFromSpecialCode(String _lineName) {
        return -1;
    }
    //endregion

    //region Transport Specifics
    @Override
    public int GetTransportResourceId(TransportResourceType _resource) {
        // All six TransportResourceType constants have a case, so -1 is not returned for any
        // current constant. The list and stops icons share one drawable, and a null argument
        // throws NullPointerException from the switch.
        int retValue = -1;
        switch(_resource) {
            case NEWS_ICON:
                retValue = R.drawable.news_generic;
                break;
            case TAB_SELECTOR:
                retValue = R.drawable.tabtransfers_tram_selector;
                break;
            case LINELIST_ICON:
                retValue = R.drawable.menu_tram;
                break;
            case LINESTOPS_ICON:
                retValue = R.drawable.menu_tram;
                break;
            case TRANSPORT_NAME:
                retValue = R.string.transport_name_1;
                break;
            case NEWS_COLOR:
                retValue = R.color.news_color_transport_1;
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
