package com.melrovia.apps.QMoves.datamodel.Frequencies;

import android.content.Context;

import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

/*
    Contains the information on the frequencies of a line
 */
public class LineFrequency {

    private Context mContext;

    //TransportType
    private TransportMngFactory.TransportType mTransportType;

    //Constructor
    public LineFrequency(Context context, TransportMngFactory.TransportType
            transportType) {
        // Only stores the context and transport type; neither is changed after construction.
        this.mContext = context;
        this.mTransportType = transportType;
    }

}
