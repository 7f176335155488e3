package com.melrovia.apps.QMoves;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.QMoves.datamodel.realtime.LineRealTime;
import com.melrovia.apps.realtime.IRealTimeListener;
import com.melrovia.apps.realtime.IRealTimeMng;
import com.melrovia.apps.realtime.RealTimeMng;
import com.melrovia.apps.realtime.datamodel.INextArrivals;
import com.melrovia.apps.realtime.datamodel.IRealTimeArrivals;
import com.melrovia.apps.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the stops passed in through setStopsData and fills in real-time arrivals that come back
 * through onNextArrivalsInfoComplete. StopLineMonitor entries are changed in place and shared with
 * the adapter.
 */
public class AroundMeFragmentList extends Fragment implements AbsListView.OnScrollListener, IRealTimeListener {

	/**
	 * Only non-null, successful responses are applied. Failed ones leave every monitor as it was.
	 */
	@Override
	public void onNextArrivalsInfoComplete(INextArrivals nextRTArrivals, RealTimeResult result) {
		
		if ( nextRTArrivals != null &&
			 result == RealTimeResult.OK) {
			updateAroundMeListWithRealTime(nextRTArrivals, nextRTArrivals.getStopId(), result);
		}
	}
	
	public enum eFragmentViewState {
		LOADING,
		DISPLAY_DATA,
	}

	/**
	 * Static, so every new instance overwrites it in its constructor.
	 */
	private static String LOG_TAG = "";
	
	private View mFragmentView = null;
	private WeakReference<Context> _mWeakRefContext = null;

	private ArrayList<StopLineMonitor> mStopLineList = null;
	private FavoritesStops mFavorites = null;

	private View mStickyHeader = null;
	private int mPreviousFirstVisibleItem = -1;
	private List<String> mRealTimeStopsRequested = new ArrayList<String>();
		
	// Global reference request from rt mng service
	IRealTimeMng mIRealTimeMng;
	
	private AroundMeStopsAdapter mStopsAdapter = null;
	private ListView mListViewStops;
	private boolean mAnimationFlag = true;
	private List<LineRealTime> mRtLinesList;
	
	public AroundMeFragmentList() {
		LOG_TAG = this.getClass().getName(); 
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 

    	Context context = getActivity();
        _mWeakRefContext = new WeakReference<Context>(context);
    	
    	mFragmentView = inflater.inflate(R.layout.aroundme_fragment_list, container, false);

    	ITransportMng mTransportMng = TransportMngFactory.getTransportMng(TransportMngFactory.TransportType.SUBWAY, getActivity());
    	if (mTransportMng != null) {
    		int lineType = mTransportMng.getLinesFileResId(false);
    		// mRtLinesList maps real-time short names to subway line numbers and directions. It is
    		// used when matching subway arrivals.
    		mRtLinesList = mTransportMng.getAllLinesWithRtInfo(lineType);
    	}

    	// Create reference to rt manager for later requests
    	mIRealTimeMng = new RealTimeMng(context); 
    	
        mListViewStops =  (ListView) mFragmentView.findViewById(R.id.aroundMeListView);
        // setStopsData must be called before the view is created. Otherwise the list stays empty
        // and mStopsAdapter is never created.
        if ( mListViewStops != null && mStopLineList != null) {
        	populateListWithStops(mListViewStops);
        }
        else
        	Log.e(LOG_TAG, "onCreateView: No stops around to show in the list!");
        
    	setupStickyHeader();
    
    	return mFragmentView;
    }
        
	// Ask for RT information to off the call.
    // It will update when data is found.
    private void GetAsyncRealTimeForStop(IStop _stop) {
    	//to indicate the worker thread is processing a pending request...
    	mRealTimeStopsRequested.clear();
    	// The pending list is cleared first, so only the most recent bus stop counts as pending.
    	// Each favourite bus stop replaces the one before it.
    	mRealTimeStopsRequested.add(String.valueOf(_stop.getCode()));

    	List<String> stops = new ArrayList<String>();
    	stops.add(String.valueOf(_stop.getCode()));
    	
    	mIRealTimeMng.getNextRealTimeArrivals(_stop.getTransportType(), stops, this); 
    }
    
	/**
	 * On failure, only the first monitor whose stop code matches is marked as not real-time. On
	 * success, the monitors of the stops in this response are rebuilt from it. A monitor whose
	 * line has no arrival in it gets time -1 and isRealTime false.
	 */
	private void updateAroundMeListWithRealTime(INextArrivals _nextBusRealTime, String _stopCode, RealTimeResult _result) {
				
		if ( _nextBusRealTime == null ||
			 _result != RealTimeResult.OK) {
			//Se busca el stopcode. Y se desactiva en los stopLineMonitor que lo utilicen ("isRealTime")
			for 	( int i = 0; i < mStopLineList.size(); i++ ) {
				StopLineMonitor stopMonitor = mStopLineList.get(i);
				if (String.valueOf(stopMonitor.stop.getCode()).equalsIgnoreCase(_stopCode)) {
					mStopLineList.get(i).timeUpdated = true;
					mStopLineList.get(i).isRealTime = false;
					mStopLineList.get(i).stopAnimation = true;
					break;
				}
			}
		}
		else {
			for (StopLineMonitor monitor : mStopLineList) {
				if (!Arrays.asList(_stopCode.split(",")).contains(monitor.stop.getCode())) continue;
            	StopLineMonitor stopMonitor = getTransportNextTime(_nextBusRealTime, monitor.line, monitor.stop.getCode());

            	monitor.timeUpdated = true;        		
            	monitor.isRealTime = stopMonitor.isRealTime;
            	monitor.timeNextTransport = stopMonitor.timeNextTransport;
			}
		}			
		UpdateAroundMeListView(mStopLineList);
		
		// Removes one matching entry. A code that is not pending is ignored.
		mRealTimeStopsRequested.remove(_stopCode);
		
		if (mRealTimeStopsRequested.isEmpty()) {
			// No more pending requests, animation should stop
			checkIfAnyFavoriteIsStillWaiting();
		}
	}
	
	/**
	 * Returns a new monitor holding the smallest non-negative wait among matching arrivals, in
	 * whole minutes by integer division: 125 s gives 2, 59 s gives 0. -1 means no matching
	 * arrival. Only arrivals at the given stop count; of those, matching uses the stop code when
	 * there is no line, the short name for BUS, and the number or short name plus direction for
	 * SUBWAY.
	 */
	private StopLineMonitor getTransportNextTime(INextArrivals mNextRealTimeArrivals, ILine line, String _stopCode) {

		int timeNextBus = -1;
    	StopLineMonitor lineInfo = new StopLineMonitor();

		if ( mNextRealTimeArrivals.getArrivals() != null  &&
			 !mNextRealTimeArrivals.getArrivals().isEmpty()) {     
    		List<IRealTimeArrivals> rtNextArrivals = mNextRealTimeArrivals.getArrivals();

    		//TODO: Now, a station can have several fav lines. Find the way to visualize it properly!!!
                		
    		int seconds = -1;
        	for (IRealTimeArrivals arrival: rtNextArrivals) {
        		// Only the arrivals at this stop count; a subway answer holds those of several stations.
        		if (_stopCode.equalsIgnoreCase(arrival.getStopCode())) {

        			boolean isThisStop = false;
    
    				//TODO Check the correct lines. We currently have only BUS lines in RT, so we may not have lines info here.
        			if (line == null) {
                		if (_stopCode.equalsIgnoreCase(arrival.getStopCode())) {
                			isThisStop = true;
                		}
                	}
        			else { // It is a line. We check if it is same CODE and Number
                		String busLineShortName = line.getShortName();
                		String busLineNumber = line.getNumber();
                		
        				if (line.getTransportType() == TransportMngFactory.TransportType.BUS &&
        					arrival.getLineCode().equalsIgnoreCase(busLineShortName)) {
        					isThisStop = true;
        				}
        				else if (line.getTransportType() == TransportMngFactory.TransportType.SUBWAY) {
        					// Empty when no real-time line has this short name. An empty code then
        					// matches only an empty line number or short name.
        					String linecode = getArrivalLineNumber(arrival);
        					if ((linecode.equalsIgnoreCase(busLineNumber) || linecode.equalsIgnoreCase(busLineShortName)) &&
        							isRtLineTowards(arrival) == line.isTowards())     {
                    			isThisStop = true;
        					}
                		}
        			}
        		  
        			if (isThisStop &&
        				arrival.getSecondsToNextVehicle() >= 0) {
        				if (seconds == -1)
            						seconds = arrival.getSecondsToNextVehicle();
            					else {
            						if (arrival.getSecondsToNextVehicle() < seconds)
            							seconds = arrival.getSecondsToNextVehicle();
            					}
        			}
        		}
        	}
        	if (seconds > -1) {
        		lineInfo.isRealTime = true;
        		timeNextBus = seconds/60;
        	}
        		
		}
    	if (timeNextBus == -1)
    		lineInfo.isRealTime = false;
		
    	lineInfo.timeNextTransport = timeNextBus;
		lineInfo.stopAnimation = true;
		lineInfo.timeUpdated = true;
		lineInfo.line = line;
	
		return lineInfo;
	}
	
    private String getArrivalLineNumber(IRealTimeArrivals arrival) {
    	String lineNumber = "";
    	
    	for(LineRealTime lineRt : mRtLinesList) {
			if (arrival.getLineCode().equalsIgnoreCase(lineRt.getShortName()) == true) {
				lineNumber = lineRt.getLineNumber();
				break;
			}
		}
    	return lineNumber;
    }
    
    private boolean isRtLineTowards(IRealTimeArrivals arrival) {
    	boolean towards = false;
    	
    	for(LineRealTime lineRt : mRtLinesList) {
			if (lineRt.getShortName().equalsIgnoreCase(arrival.getLineCode()) == true &&
				lineRt.getDestinationCode() != null &&
				arrival.getDirection() != null &&
				lineRt.getDestinationCode().equalsIgnoreCase(arrival.getDirection())) {
				towards = lineRt.isTowards();
				break;
			}
		}
    	return towards;
    }
    
    /**
     * Stops the spinner on every monitor, not only on the stops of the last response.
     */
    private void checkIfAnyFavoriteIsStillWaiting() {
		//stop refresh spin animation if no longer necessary
		for (StopLineMonitor stopMon : mStopLineList) {
	    	        stopMon.stopAnimation = true;
	    	}
		UpdateAroundMeListView(mStopLineList);
    }
  
	/**
	 * Requires the adapter created in populateListWithStops.
	 */
	private void UpdateAroundMeListView(ArrayList<StopLineMonitor> stops) {
		mStopsAdapter.updateAroundMeAdapter(stops);
		mStopsAdapter.notifyDataSetChanged();
    	
    }

	/**
	 * Only the time of day of the RFC 3339 string is kept and put on today's date. Arrival
	 * 20:15:30 with now at 20:10:00 gives 330000 ms, which is 5 minutes. Arrival 00:10 with now at
	 * 23:50 is in the past and gives -1.
	 */
	private int CalculateMinutesToArrival(String arrivalTime) {
		//If the date provided is wrong (Hour < currentTime or smaller (5:30 < 20:00), it will return -1
		int nextBus = -1;
		
		Time timeArrival = new Time();
		if (timeArrival.parse3339(arrivalTime)) {
			// Converted to the device time zone before hour, minute and second are read.
			timeArrival.switchTimezone (Time.getCurrentTimezone());
		
			Calendar arrival = Calendar.getInstance();
			arrival.set(Calendar.HOUR_OF_DAY, timeArrival.hour);
			arrival.set(Calendar.MINUTE, timeArrival.minute);
			arrival.set(Calendar.SECOND, timeArrival.second);

			Calendar now = Calendar.getInstance();
		
			long diffMills = arrival.getTimeInMillis() - now.getTimeInMillis();
			if (diffMills > 0) {
				long diffminutes = diffMills/1000/60;
				nextBus = (int)diffminutes;
            }
		}
		
		return nextBus;
	}

	private void setupStickyHeader() {
		mStickyHeader = mFragmentView.findViewById(R.id.stickyHeaderLayout);
		
		View stickyHint = mFragmentView.findViewById(R.id.scrollupHintLeft);
		stickyHint.setVisibility(View.INVISIBLE); // TODO: change by GONE if we finally don't use it

		stickyHint = mFragmentView.findViewById(R.id.scrollupHintRight);
		stickyHint.setVisibility(View.INVISIBLE); // TODO: change by GONE if we finally don't use it
	}
	
	
	public void setStopsData(ArrayList<StopLineMonitor> _stopsItems) {
		// Keeps the caller's list. Later updates change its elements in place.
		mStopLineList = _stopsItems;
	}
	
	public void setAnimationState(boolean _activated) {
		mAnimationFlag = _activated;
	}

	private void populateListWithStops(ListView _listview) {

		Context ctxt = _mWeakRefContext.get();
		if (ctxt != null) {
	    	loadFavorites();	
	    	
			// Update information manually from favorites.
			updateStopMonitorListInformation(mStopLineList);
		
			// The adapter receives the same list that the real-time updates change.
			mStopsAdapter = new AroundMeStopsAdapter(ctxt, R.layout.aroundme_list_stop, mStopLineList, mAnimationFlag);
	        _listview.setAdapter(mStopsAdapter);

	        _listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        		// when we receive an item event, we have to decrement the position by 3 since
	        		// extra top views are added at the beginning of the list: top list view,
	       			// sticky header element, and a desplaced list view.
	    			LaunchStopDetailActivity(position - AroundMeStopsAdapter.LIST_NUMBER_ELEMENTS_BEFORE_STOPS);
	    		}
	    	});
	        _listview.setOnScrollListener(this);
		}
	}
	
	private void populateNextBusTimeForStops(ArrayList<StopLineMonitor> _stopsItems) {
		Context ctxt = _mWeakRefContext.get();
		if (ctxt != null) {
		
			for (StopLineMonitor stop : _stopsItems) {
		        	ITransportMng transportMng = TransportMngFactory.getTransportMng(stop.line.getTransportType(), ctxt);
					int timeForNextTransport = transportMng.getTimeForNextTransportInMinutes(ctxt, stop.line.getTransportType(), stop.line.getNumberAsInt(), stop.stop.getCode(), stop.line.isTowards());
            		stop.timeNextTransport = timeForNextTransport;
			}
		}
	}
		
	private void loadFavorites() {
    	mFavorites = new FavoritesStops(getActivity());
    	mFavorites.LoadListOfFavoritesStops(false);
	}
	
	private void LaunchStopDetailActivity(int position) {
		Context ctxt = _mWeakRefContext.get();
		if (ctxt != null) {
	    	Intent intent = new Intent(getActivity(), StopDetailActivity.class);
	    	
	    	// TODO: adapt item selected to work with individual StopLineMonitor, and not with the entire StopLineMonitor.Only if necessary
	    	StopLineMonitor itemSelected = mStopLineList.get(position);
	    	
	    	if ( itemSelected != null ) {
	    		
	    		intent.putExtra("com.melrovia.apps.QMoves.StopNumber", itemSelected.stop.getCode());
	       		intent.putExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype",itemSelected.stop.getTransportType().toString());
	    		
	    		ILine line = itemSelected.line;
	    		
	    		// With no line stored, the first transfer line of the stop is used. If there is
	    		// none, nothing is launched.
	    		if (itemSelected.line == null) { //If no line stored, we retrieve the first line to show by default

		    		ITransportMng stopMng = TransportMngFactory.getTransportMng(itemSelected.stop.getTransportType(), ctxt);
		    		// 1) Get remote transfers
		    		ArrayList<IStop> listStops = new ArrayList<IStop>();
		    		listStops.add(itemSelected.stop);
		    		HashMap<String, ArrayList<ILine>> mapListTransfers = stopMng.GetTransferLinesForStops(listStops, false);
	    		
		    		// TODO Now, just consider a stop with just ONE line. Probably this should be splitted in different elements, and avoid LIST (header you know)
		    		ArrayList<ILine> tranferList = mapListTransfers.get(itemSelected.stop.getCode());
		    		
		    		if (tranferList == null || tranferList.size() == 0) {
		    			Log.e(LOG_TAG, "Can't get the list of transfers!!");
		    			return;
		    		}
		    		else {  // Now, just consider a stop with just one line
		    			line = tranferList.get(0);
		    		}
	    		}
	    		
	    		// TODO: Add here as well launch type of activity depending on line type!!!
	    		intent.putExtra("com.melrovia.apps.QMoves.linenumber", line.getNumberAsInt());
	    		intent.putExtra("com.melrovia.apps.QMoves.towards", line.isTowards());
	    		
	    		startActivity(intent);
	    	}
		}
	}
		
	/**
	 * Clears the real-time, updated and animation flags on every monitor. Only favourite stops get
	 * real-time requests: one request per bus stop right away, and all subway stations together in
	 * one request after the loop.
	 */
	private void updateStopMonitorListInformation(ArrayList<StopLineMonitor> _stopsItems) {
		Context ctxt = _mWeakRefContext.get();
		if (ctxt != null) {
			if (_stopsItems == null) {
				Log.e(LOG_TAG, "setupTransportMessages: No stops around!");
			}
			else {   
				//If it is a metro station, we will return all station stops in one array and  make just one RT call. that is the reason for array
				List<String> subwayStations = new ArrayList<String>(); 
				
				for (StopLineMonitor stopMon : _stopsItems) {
					IStop stop = stopMon.stop;

					// No real time
					stopMon.isRealTime = false;
					// No Updated
					stopMon.timeUpdated = false;
					// No animation
					stopMon.stopAnimation = false;
					ITransportMng stopMng = TransportMngFactory.getTransportMng(stop.getTransportType(), ctxt);
					
					// If station is favorite stop, then return (Transfer lines and Real time) all lines for a stop. Mobibus API does not offer any method now to get the exact lines
					if (stopMon.stop.isFavorite()) { 
						// If BUS station, then get RT for all lines
						if (stopMon.stop.getTransportType() == TransportMngFactory.TransportType.BUS) {
							GetAsyncRealTimeForStop(stopMon.stop);
						}
						//If SUBWAY station, we will have all RT in just one call later
						else if (stopMon.stop.getTransportType() == TransportMngFactory.TransportType.SUBWAY) {
							subwayStations.add(String.valueOf(stopMon.stop.getCode()));
						}
						
						List<ITransportMng.TransfersInfo> tranferList = stopMng.getTransferListWithTime(stop, ctxt); // Get all lines (and transfers) for a stop		
						
						for (ITransportMng.TransfersInfo transfer : tranferList) {
				    		// Looked up by line number, stop code, direction and transport type.
				    		// When several transfer lines match, the last match sets line and
				    		// time.
				    		Favorite fav = mFavorites.getFavorite(transfer.line.getNumberAsInt(), stop.getCode(), transfer.line.isTowards(), stop.getTransportType());
				    		if (fav != null) {
				    			
				    			String nameToShow = fav.aliasName;
				    			if (nameToShow == null || nameToShow.length() <= 0)
				    				nameToShow = fav.stopCode + ":" + fav.stopName;
				    			
		    					// A generated alias ("code::name") shows the stop name, as on the favourites screen.
		    					stopMon.alias = nameToShow.contains("::") ? fav.stopName : nameToShow;
		    					stopMon.line = transfer.line;
				    			stopMon.timeNextTransport = transfer.minutesToNextTransport;
				    		}
						}
					}
				}
				
				if (subwayStations.isEmpty() == false) {
			    	mIRealTimeMng.getNextRealTimeArrivals(TransportMngFactory.TransportType.SUBWAY, subwayStations, this);
				}
			}
		}
	}
	
	
	private String getFavoriteLineNumberFriendly(int lineNumber, String lineShortName) {
    	String favLineNumberStr = String.valueOf(lineNumber);
    	if (favLineNumberStr.length() == 1)
    		favLineNumberStr = "0" + favLineNumberStr;
    	return favLineNumberStr;
    }

	
	/**
	 * Resource 0 removes the background.
	 */
	private void setStickyHeaderVisibility(boolean _visible) {
		mStickyHeader.setVisibility(_visible?View.VISIBLE:View.GONE);
		// set as well the background only when the sticky header is visible
		if (_visible)
			mStickyHeader.setBackgroundResource(R.color.black);
		else
			mStickyHeader.setBackgroundResource(0);
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Shown only when the first visible item moves up to 1 from a lower index, and hidden only
		// when it returns to 0 from a higher one. The start value of -1 lets a first callback at 1
		// show it. A jump from 0 straight to 3 does not show it.
		if (firstVisibleItem == 1 && mPreviousFirstVisibleItem < firstVisibleItem) {
			setStickyHeaderVisibility(true);
		}
		else if (firstVisibleItem == 0 && mPreviousFirstVisibleItem > firstVisibleItem) {
			setStickyHeaderVisibility(false);
		}
		mPreviousFirstVisibleItem = firstVisibleItem;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
    private void UpdateFavoritesWithRealTime(INextArrivals nextArrivals, RealTimeResult _result) {
    	List<Favorite> mListOfFavorites = mFavorites.GetListOfFavorites();
    	
		if ( nextArrivals == null ||
			 _result != RealTimeResult.OK ||
			 nextArrivals.getArrivals() != null && nextArrivals.getArrivals().isEmpty() ) {
			//Se busca el stopcode. Y se desactiva en los stopLineMonitor que lo utilicen ("isRealTime")
			for 	( int i = 0; i < mListOfFavorites.size(); i++ ) {
				Favorite fav = mListOfFavorites.get(i);
				
				if (nextArrivals != null && nextArrivals.getStopId().contains(fav.stopCode) == true ) {
					mListOfFavorites.get(i).isRealTime = false;
		        	// update stop animation value
					mListOfFavorites.get(i).stopAnimation = true;
					break;
				}
			}
		}
		else {
			List<IRealTimeArrivals> rtArrivals = nextArrivals.getArrivals();
			
			HashMap<Favorite, Integer> fastArrivals = new HashMap<Favorite, Integer>(); 
			
    		for (int i = 0; i < mListOfFavorites.size(); i++ ) {
				Favorite fav = mListOfFavorites.get(i);
    			
    			int seconds = -1;
				for (int j = 0; j < rtArrivals.size(); j++ ) {
					IRealTimeArrivals rtArrival = rtArrivals.get(j);
					
					if (fav.stopCode.equalsIgnoreCase(rtArrival.getStopCode()) &&
						fav.lineNameShort.equalsIgnoreCase(rtArrival.getLineName())) {
						if (seconds == -1)
							seconds = rtArrival.getSecondsToNextVehicle();
						else {
							if (rtArrival.getSecondsToNextVehicle() < seconds)
								seconds = rtArrival.getSecondsToNextVehicle();
						}
					}
				}
				
				if (seconds != -1) {
					mListOfFavorites.get(i).isRealTime = true;
					mListOfFavorites.get(i).stopAnimation = true;
					mListOfFavorites.get(i).minutesForNextTransportAsString = minutesToArrival(String.valueOf(seconds));
				}
    		}
    	
		}
    }
	
	private String minutesToArrival(String arrivalTime) {
		
		String nextBus = "-";
		if (arrivalTime != null && !arrivalTime.isEmpty()) {
			
			int minutes = Integer.valueOf(arrivalTime)/60;			
			
			nextBus = String.valueOf(minutes);
		}
		return nextBus;
	}
	
}
