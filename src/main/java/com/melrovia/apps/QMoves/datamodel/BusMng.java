/*
 * Transport manager for buses: the constructor fills in the context, id prefix and type fields
 * inherited from GenericTransportMng, and the overrides supply bus resources and rules for line
 * codes. A code that IsLineSpecialCode accepts can be passed to getLineNumberFromSpecialCode to
 * get a numeric line; both methods cover the same fifteen codes.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.melrovia.apps.QMoves.R;

/**
 * Transports Manager Class for (standard) Bus
 * 
 */
public class BusMng  extends GenericTransportMng {
	public BusMng(Context _context)
	{
		// These three fields are inherited rather than declared here, so this constructor is where
		// their bus values are fixed.
		mContext = _context;
		mTransportIdPrefix = "bus_";
		mTransportType = TransportMngFactory.TransportType.BUS;

	}
	
	// /////////////////////////////////////////////////////////////
	// Common Interface
	@Override
	public int GetTransportResourceId(ITransportMng.TransportResourceType _resource) {
		// Any resource kind without a case returns -1. LINELIST_ICON and LINESTOPS_ICON share one
		// drawable. TRANSPORT_NAME is the kind that GenericLine and GenericStop request in
		// GetTransportTypeNameResId.
		int resId = -1;
		switch (_resource) {
		case NEWS_ICON:
			resId = R.drawable.news_generic;
			break;
		case TAB_SELECTOR:
			resId = R.drawable.tabtransfers_bus_selector;
			break;
		case LINELIST_ICON:
			resId = R.drawable.menu_bus;
			break;
		case LINESTOPS_ICON:
			resId = R.drawable.menu_bus;
			break;
		case TRANSPORT_NAME:
			resId = R.string.transport_name_2;
			break;
		case NEWS_COLOR:
			resId = R.color.news_color_transport_2;
			break;
			
		default:
			break;
		}
		return resId;
	}
	
	@Override
	public boolean HasNightLines() {
		// Reports no night lines, although BusLine and BusStop still map the night overlay
		// colours.
		return false;
	}

	@Override
	public boolean IsLineSpecialCode(String _code) {
		// The match ignores case, so "a1" and "A1" both count; there is no A7. _code must not be
		// null, because equalsIgnoreCase is called on it.
		return _code.equalsIgnoreCase("A1") || _code.equalsIgnoreCase("A2") ||
				_code.equalsIgnoreCase("A3") || _code.equalsIgnoreCase("A4") ||
				_code.equalsIgnoreCase("A5") || _code.equalsIgnoreCase("A6") ||
				_code.equalsIgnoreCase("A8") || _code.equalsIgnoreCase("G1") ||
				_code.equalsIgnoreCase("G2") || _code.equalsIgnoreCase("G3") ||
				_code.equalsIgnoreCase("G4") || _code.equalsIgnoreCase("G5") ||
				_code.equalsIgnoreCase("G6") || _code.equalsIgnoreCase("G7") ||
				_code.equalsIgnoreCase("G8");
	}

	@Override
	public int getLineNumberFromSpecialCode(String _code)
	{
		// Codes not in the table keep -1. The numbers come from a fixed table, not from the digits
		// of the code: "A1" gives 21 but "A2" gives 2, "a3" gives 23 and "G5" gives 95.
		int retNumber = -1;
		if (_code.equalsIgnoreCase("A1")) {
			retNumber = 21;
		}
		else if (_code.equalsIgnoreCase("A2")) {
			retNumber = 2;
		}
		else if (_code.equalsIgnoreCase("A3")) {
			retNumber = 23;
		}
		else if (_code.equalsIgnoreCase("A4")) {
			retNumber = 24;
		}
		else if (_code.equalsIgnoreCase("A5")) {
			retNumber = 25;
		}
		else if (_code.equalsIgnoreCase("A6")) {
			retNumber = 6;
		}
		else if (_code.equalsIgnoreCase("A8")) {
			retNumber = 8;
		}
		else if (_code.equalsIgnoreCase("G1")) {
			retNumber = 91;
		}
		else if (_code.equalsIgnoreCase("G2")) {
			retNumber = 92;
		}
		else if (_code.equalsIgnoreCase("G3")) {
			retNumber = 93;
		}
		else if (_code.equalsIgnoreCase("G4")) {
			retNumber = 94;
		}
		else if (_code.equalsIgnoreCase("G5")) {
			retNumber = 95;
		}
		else if (_code.equalsIgnoreCase("G6")) {
			retNumber = 96;
		}
		else if (_code.equalsIgnoreCase("G7")) {
			retNumber = 97;
		}
		else if (_code.equalsIgnoreCase("G8")) {
			retNumber = 98;
		}		
		return retNumber;
	}
}
