/*
 * Shows the lines one can transfer to at a stop, each with the minutes to its next vehicle.
 * setStopsData must run before the view is created, because onCreateView reads the transport type
 * it sets. The list is drawn at once. For a connected bus or subway stop it is drawn with a
 * progress bar, a real-time request goes out, and onNextArrivalsInfoComplete stores the answer and
 * redraws. In every other case the list is drawn with no progress bar and loading ends at once.
 * mNextRealTimeArrivals carries the latest answer into the time matching, and both paths finish by
 * calling the load listener.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melrovia.apps.QMoves.datamodel.Frequencies.FrequencyFriendly;
import com.melrovia.apps.QMoves.datamodel.Frequencies.ITimeCalculatorFrequency;
import com.melrovia.apps.QMoves.datamodel.Frequencies.TimeCalculatorFrequency;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.LineTransferInfo;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.QMoves.datamodel.realtime.LineRealTime;
import com.melrovia.apps.realtime.IRealTimeListener;
import com.melrovia.apps.realtime.RealTimeMng;
import com.melrovia.apps.realtime.datamodel.DCNextArrivals;
import com.melrovia.apps.realtime.datamodel.INextArrivals;
import com.melrovia.apps.realtime.datamodel.IRealTimeArrivals;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.InternetUtils;
import com.melrovia.apps.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StopDetailFragmentTransferList extends Fragment implements IRealTimeListener
{

    private static final String LOG_TAG = "StopDetailFragmentTransferList";

    /**
     * Created in onCreateView, so real-time requests work only after the view exists.
     */
    RealTimeMng mRealTimeMng;

    /**
     * Built once on the first draw and reused by every redraw; the selected line sits at index 0.
     */
    private ArrayList<ILine> mWholeTransferList = null;
    private List<LineRealTime> mRtLinesList;

    private Context    mContext = null;
    private View       mRootView = null;
    private TransportMngFactory.TransportType mTransportTypeShown = null;
    private ITransportMng mTransportMng = null;

    /**
     * Starts as an empty DCNextArrivals. It is replaced only by an OK, non-empty real-time answer.
     */
    INextArrivals mNextRealTimeArrivals = new DCNextArrivals();

    private IFragmentDataLoadListener mRefreshListener = null;

    /**
     * Height of the action bar; the list gets a top margin of twice this value.
     */
    private int mActionBarSizePixels = 0;

    private IStop mStop;
    private ILine mLine;

    /**
     * _line is dereferenced here, so it must not be null; its transport type picks the manager,
     * the real-time source and the matching rules.
     */
    public void setStopsData(IStop _stops, ILine _line)
    {
        mStop = _stops;
        mLine = _line;
        mTransportTypeShown = _line.getTransportType();
    }

    /**
     * Reruns the whole load into the existing root view, so it needs onCreateView to have run
     * first.
     */
    public void reloadData(IFragmentDataLoadListener _listener)
    {
        mRefreshListener = _listener;

        setupTransferListWithTimes(mRootView);
    }


    /**
     * Only stores the listener; unlike reloadData it starts no load.
     */
    public void setDataLoadEventsListener(IFragmentDataLoadListener _listener)
    {
        mRefreshListener = _listener;
    }

    private void notifyDataLoadFinished()
    {
        if (mRefreshListener != null)
        {
            mRefreshListener.onDataLoadFinished();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The application context is kept rather than the activity, and it is what later draws and
        // real-time calls use.
        mContext = getActivity().getApplicationContext();

        mActionBarSizePixels = Tools.getActionBarSize(getActivity());

        mRealTimeMng = new RealTimeMng(mContext);

        mRootView = inflater.inflate(R.layout.stopdetail_fragment_transfer_list, container, false);

        setupUIFonts(mContext, mRootView);

        // If no manager comes back, mRtLinesList stays null. Subway time matching reads that list.
        mTransportMng = TransportMngFactory.getTransportMng(mTransportTypeShown, getActivity());
        if (mTransportMng != null)
        {
            int lineType = mTransportMng.getLinesFileResId(false);
            mRtLinesList = mTransportMng.getAllLinesWithRtInfo(lineType);
        }

        setupTransferListWithTimes(mRootView);

        return mRootView;
    }

    private void adjustListViewToActionBar(ListView _listview)
    {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _listview.getLayoutParams();
        mlp.setMargins(0, mActionBarSizePixels*2, 0, 0);
    }

    private void setupUIFonts(Context _context, View _view)
    {
        FontTypesTool.setRobotoFont(_context, _view);
    }

    private void setupTransferListWithTimes(View _view)
    {
        boolean realTimeaAvailable = true;

        // Empties the list returned for the previous answer. The draw below reads arrivals through
        // the same getter, so lines start with no time.
        List<IRealTimeArrivals> rtArrivals = mNextRealTimeArrivals.getArrivals();
        if (rtArrivals != null)
        {
            rtArrivals.clear();
        }

        if (InternetUtils.isDeviceConnected(mContext))
        {
            // Draws right away with the progress bar showing while the real-time answer is
            // pending.
            setTransferList(_view, true, false);

            if (mTransportTypeShown == TransportMngFactory.TransportType.BUS)
            {
                List<String> stops = new ArrayList<String>();
                // The request names a single stop by its code as a string; this fragment is the
                // listener that receives the answer.
                stops.add(String.valueOf(mStop.getCode()));
                mRealTimeMng.getNextRealTimeArrivals(TransportMngFactory.TransportType.BUS, stops, this);
            }
            else if (mTransportTypeShown == TransportMngFactory.TransportType.SUBWAY)
            {
                List<String> stations = new ArrayList<String>();
                stations.add(String.valueOf(mStop.getCode()));
                mRealTimeMng.getNextRealTimeArrivals(TransportMngFactory.TransportType.SUBWAY, stations, this);
            }
            else
            {
                // Only bus and subway have a real-time source here.
                realTimeaAvailable = false;
            }
        }
        else
        {
            realTimeaAvailable = false;
        }

        // No callback will arrive in this case, so the list is drawn finished and the listener is
        // told now.
        if (!realTimeaAvailable)
        {
            setTransferList(_view, true, true);
            notifyDataLoadFinished();
        }
    }

    private void setTransferList(View _view, boolean _setNextBusInfo, boolean hideProgressBar)
    {
        // With no stop set, nothing is drawn.
        if (mStop!= null)
        {
            if (mWholeTransferList == null)
            {
                ITransportMng stopMng = TransportMngFactory.getTransportMng(mTransportTypeShown, mContext);
                ArrayList<IStop> stopListRequest = new ArrayList<IStop>();
                stopListRequest.add(mStop);
                // The result map is keyed by stop code, and this stop's lines are looked up by
                // mStop.getCode().
                HashMap<String, ArrayList<ILine>> transferList = stopMng.GetTransferLinesForStops(stopListRequest, true);
                if (transferList.isEmpty())
                {
                    mWholeTransferList = new ArrayList<ILine>();
                }
                else
                {
                    mWholeTransferList = transferList.get(mStop.getCode());
                }

                if (mLine != null)
                {
                    // Putting the selected line first makes the adapter show it in the main row at
                    // position 0.
                    mWholeTransferList.add(0, mLine);
                }
            }

            // The adapter reads each line's time from this list by the line's index, so when filled
            // it must hold one entry per line in the same order.
            ArrayList<LineTransferInfo> transferBusesNextTimeList = new ArrayList<LineTransferInfo>();
            // When false, the times list stays empty and the adapter leaves time fields untouched.
            if (_setNextBusInfo)
            {
                transferBusesNextTimeList = getNextLineListTimes(mWholeTransferList, mStop.getCode());
            }

            ListView lvTransfers = (ListView) _view.findViewById(R.id.ListViewTransferLines);
            // A new adapter is built on each redraw, so its progress and time flags always match
            // this call.
            ArrayAdapter mStopTranfersAdapter = new StopDetailTransferAdapter(mContext,
                    R.layout.stopdetail_transfer_single_item, mWholeTransferList, transferBusesNextTimeList,
                    true, _setNextBusInfo, hideProgressBar);
            lvTransfers.setAdapter(mStopTranfersAdapter);

            adjustListViewToActionBar(lvTransfers);
        }
    }

    /**
     * Produces one entry per line, in the same order, because the adapter reads times by line
     * index.
     */
    private ArrayList<LineTransferInfo> getNextLineListTimes(ArrayList<ILine> _busList, String _stopCode)
    {
        ArrayList<LineTransferInfo> retList = new ArrayList<LineTransferInfo>();

        for (ILine line : _busList)
        {
            LineTransferInfo transferInfo = getNextBusTime(line, _stopCode);
            retList.add(transferInfo);
        }

        return retList;
    }

    /**
     * Returns the minutes to this line's soonest real-time arrival, or -1 with isRealTime false
     * when none matches. An arrival counts only if the answer's stop id contains the stop code,
     * which is a substring test. For bus, the arrival's line code must equal the line's short
     * name, ignoring case. For subway, the code is mapped to a line number and the direction must
     * match isTowards. Negative seconds are skipped. Example: matches at 400 s and 130 s give 130,
     * and 130/60 gives 2 minutes.
     */
    private LineTransferInfo getNextBusTime(ILine bus, String _stopCode)
    {
        int timeNextBus = -1;
        LineTransferInfo lineInfo = new LineTransferInfo();

        if ((mNextRealTimeArrivals.getArrivals() != null) && (!mNextRealTimeArrivals.getArrivals().isEmpty()))
        {
            List<IRealTimeArrivals> rtNextArrivals = mNextRealTimeArrivals.getArrivals();
            int seconds = -1;

            for (IRealTimeArrivals arrival : rtNextArrivals)
            {
                String busLineShortName = bus.getShortName();
                String busLineNumber = bus.getNumber();
                if (mNextRealTimeArrivals.getStopId().contains(_stopCode))
                {
                    boolean isThisStop = false;

                    if (mTransportTypeShown == TransportMngFactory.TransportType.BUS)
                    {
                        if (arrival.getLineCode().equalsIgnoreCase(busLineShortName))
                        {
                            isThisStop = true;
                        }
                    }
                    else if (mTransportTypeShown == TransportMngFactory.TransportType.SUBWAY)
                    {
                        String linecode = getArrivalLineNumber(arrival);

                        if (linecode.equalsIgnoreCase(busLineNumber) || linecode.equalsIgnoreCase(busLineShortName))
                        {
                            if (isRtLineTowards(arrival) == bus.isTowards())
                            {
                                isThisStop = true;
                            }
                        }
                    }

                    if (isThisStop)
                    {
                        if (arrival.getSecondsToNextVehicle() >= 0)
                        {
                            // The first valid match seeds the minimum; continue skips comparing it
                            // against itself.
                            if (seconds == -1)
                            {
                                seconds = arrival.getSecondsToNextVehicle();
                                continue;
                            }

                            if (arrival.getSecondsToNextVehicle() < seconds)
                            {
                                seconds = arrival.getSecondsToNextVehicle();
                            }
                        }
                    }
                }
            }

            if (seconds > -1)
            {
                lineInfo.setIsRealTime(true);
                // Integer division truncates: 179 seconds gives 2 minutes, and 0 to 59 seconds
                // gives 0.
                timeNextBus = seconds / 60;
            }

        }

        if (timeNextBus == -1)
        {
            lineInfo.setIsRealTime(false);
        }

        lineInfo.setNextBusTime(timeNextBus);

        return lineInfo;
    }

    /**
     * Takes the line number of the first real-time line whose short name equals the arrival's line
     * code. It returns "" when none does, and "" matches only a line whose number or short name is
     * empty.
     */
    private String getArrivalLineNumber(IRealTimeArrivals arrival)
    {
        String lineNumber = "";

        for (LineRealTime lineRt : mRtLinesList)
        {
            if (arrival.getLineCode().equalsIgnoreCase(lineRt.getShortName()))
            {
                lineNumber = lineRt.getLineNumber();
                break;
            }
        }

        return lineNumber;
    }

    /**
     * Finds the first real-time line with the arrival's short name and a destination code equal to
     * the arrival's direction, and returns its towards flag. It returns false when none matches or
     * either value is null, so such arrivals count as the false direction.
     */
    private boolean isRtLineTowards(IRealTimeArrivals arrival)
    {
        boolean towards = false;

        for (LineRealTime lineRt : mRtLinesList)
        {
            if (lineRt.getShortName().equalsIgnoreCase(arrival.getLineCode()))
            {
                if (lineRt.getDestinationCode() != null && arrival.getDirection() != null)
                {
                    if (lineRt.getDestinationCode().equalsIgnoreCase(arrival.getDirection()))
                    {
                        towards = lineRt.isTowards();
                        break;
                    }
                }
            }
        }

        return towards;
    }

    private void RefreshInfoWithRealTime(View _view)
    {
        setTransferList(_view, true, true);
    }

    /**
     * Asks the frequency calculator for the shown transport type for the line's timetable minutes
     * to next at this stop and direction.
     */
    private int GetNextTransportTimeInformationByFrequency(int _lineNumber, String _stopCode, boolean _towards)
    {
        ITimeCalculatorFrequency iFreqs = new TimeCalculatorFrequency(mContext, mTransportTypeShown);
        FrequencyFriendly frequency = iFreqs.getLineFrequency(_lineNumber, _stopCode, _towards);

        return frequency.mMinutesToNext;
    }


    /**
     * Every outcome redraws with the progress bar hidden, and the listener is notified afterwards
     * in all cases. Only an OK answer with at least one arrival is stored. Otherwise the arrivals
     * cleared before the request stay empty, so every line shows no time and the offline
     * disclaimer.
     */
    @Override
    public void onNextArrivalsInfoComplete(INextArrivals nextArrivals, RealTimeResult result)
    {
        if ((nextArrivals != null) && (nextArrivals.getArrivals() != null) && (!nextArrivals.getArrivals().isEmpty()))
        {
            if (result == IRealTimeListener.RealTimeResult.OK)
            {
                mNextRealTimeArrivals = nextArrivals;
                RefreshInfoWithRealTime(mRootView);
            }
            else
            {
                setTransferList(mRootView, true, true);
            }
        }
        else
        {
            setTransferList(mRootView, true, true);
        }

        notifyDataLoadFinished();
    }
}
