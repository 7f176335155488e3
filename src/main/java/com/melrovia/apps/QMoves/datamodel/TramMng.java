/*
 * Sets up the tram transport manager. The constructor stores the context, the "tram_" id prefix
 * and the TRAM type in inherited fields. The overrides supply tram resources and report that there
 * are no night lines and no special line codes. TransportMngFactory builds it for TRAM.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.melrovia.apps.QMoves.R;

public class TramMng extends GenericTransportMng {

    public TramMng(Context _context) {
        mContext = _context;
        mTransportIdPrefix = "tram_";
        mTransportType = TransportMngFactory.TransportType.TRAM;
    }

    @Override
    public int GetTransportResourceId(TransportResourceType _resource) {
        int resId = -1;

        // LINELIST_ICON and LINESTOPS_ICON share one drawable, and any kind without a case leaves
        // -1.
        switch (_resource) {
            case NEWS_ICON:
                resId = R.drawable.news_generic;
                break;
            case TAB_SELECTOR:
                resId = R.drawable.tabtransfers_tram_selector;
                break;
            case LINELIST_ICON:
                resId = R.drawable.menu_tram;
                break;
            case LINESTOPS_ICON:
                resId = R.drawable.menu_tram;
                break;
            case TRANSPORT_NAME:
                resId = R.string.transport_name_1;
                break;
            case NEWS_COLOR:
                resId = R.color.news_color_transport_1;
                break;
        }
        return resId;
    }

    @Override
    public boolean HasNightLines() {
        return false;
    }

    /**
     * No code counts as special, so getLineNumberFromSpecialCode returning -1 for every input
     * stays consistent with this.
     */
    @Override
    public boolean IsLineSpecialCode(String _code) {
        return false;
    }

    @Override
    public int getLineNumberFromSpecialCode(String _code) {
        return -1;
    }
}
