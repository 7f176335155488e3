package com.melrovia.apps.QMoves;

import android.content.Context;

import com.google.android.maps.GeoPoint;
import com.melrovia.apps.QMoves.config.TransportPreferences;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;
import com.melrovia.apps.maps.CityData;
import com.melrovia.apps.maps.RouteCalculator;
import com.melrovia.apps.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Used to calculate the possible routes between 2 points considering all necessary transport types
 *
 */
public class MultiTransportRouteCalculator {
	private static final String LOG_TAG = "MultiTransportRouteCalculator";
	private WeakReference<Context> mwRefContext = null;
	private RouteCalculator mRouteCalculator = null;
	/**
	 * The penalty per intermediate stop is in metres, the same unit as distances, so it adds
	 * directly to the transfer walk.
	 */
	private final int STOP_DISTANCE_PENALTY = 20;

	
	public class ObjectWithDistance {
		public int distance; // in meters
	}
	
	public class MultiTransLinesConnection extends ObjectWithDistance {
		public IStop line1Stop;
		public IStop line2Stop;
		public int efficiency; //the lower, the more efficient
	}
	
	public class MultiTransSearchStopLine extends ObjectWithDistance {
		public IStop stop;
		public ILine line;
	}
	
	/**
	 * A higher weight means a better option, as insertOrdered puts it first. transfersNeeded is 0
	 * for direct trips and 1 when transferData is set.
	 */
	public class MultiTransSearchCombination {
		public MultiTransSearchStopLine start;
		public MultiTransSearchStopLine destination;
		public MultiTransLinesConnection transferData; //set only when transfers are needed
		public int transfersNeeded;
		public int weight; //considering preferences and distance
	}
	
	/**
	 * The context is held weakly so the calculator does not keep it alive. Every lookup that needs
	 * it returns null once it has been cleared.
	 */
	public MultiTransportRouteCalculator(WeakReference<Context> _refContext) {
		mwRefContext = _refContext;				
		mRouteCalculator = new RouteCalculator(_refContext);
	}
	
	/**
	 * Calculates all possible search combinations between 2 points considering all transport types
	 * within the search range. The search range will depend on whether the points are in urban areas
	 *  
	 * @param _startPoint: search start point
	 * @param _destinationPoint: search destination point
	 * @param _startPointIsUrban: whether the start point is in an urban area
	 * @param _destinationPointIsUrban: whether the destination point is in an urban area
	 * @return array of search combinations or null if no lines were found near the points. The array is ordered from the best option to the worst.
	 */
	public ArrayList<MultiTransSearchCombination> calculateSearchCombinations(GeoPoint _startPoint, GeoPoint _destinationPoint, 
			boolean _startPointIsUrban, boolean _destinationPointIsUrban) {
		boolean isSubUrbanSearch;
		// Only when both points are urban is the narrower urban transport set used; otherwise the
		// suburban preferences apply.
		if (_destinationPointIsUrban && _startPointIsUrban)
			isSubUrbanSearch = false;
		else
			isSubUrbanSearch = true;
		
		Context context = mwRefContext.get();
		if (context == null)
			return null;
		
		ArrayList<TransportType> transportTypes = TransportPreferences.getTransportPreferences(isSubUrbanSearch);
		
		ArrayList<IStop> allStopsList = getAllStopsListForTransports(transportTypes);

		int MaxDistanceStartPoint = CityData.getMaxDistanceToStops(context, _startPointIsUrban);
		int GranularityStartPoint = CityData.getDistanceGranularity(context, _startPointIsUrban);
		int MaxDistanceDestPoint = CityData.getMaxDistanceToStops(context, _destinationPointIsUrban);
		int GranularityDestPoint = CityData.getDistanceGranularity(context, _destinationPointIsUrban);
		final int MAX_ATTEMPS = 10;
		
		//calculate closest Stops, Lines and Distance to both points
		ArrayList<MultiTransSearchStopLine> startLines = null;
		int numberOfAttempts = 0;
		int distance = MaxDistanceStartPoint;
		
		//Get the lines associated to the starting point
		while ((startLines == null || startLines.isEmpty()) && numberOfAttempts < MAX_ATTEMPS) {
			startLines = getPointLineList(_startPoint, allStopsList, distance);
			numberOfAttempts ++;
			distance += GranularityStartPoint;
		}
		if (startLines == null || startLines.isEmpty())
			return null;
		
		
		//Get the lines associated to the destination point
		ArrayList<MultiTransSearchStopLine> destinationLines = null;
		numberOfAttempts = 0;
		distance = MaxDistanceDestPoint;
		int noTransferAttempts = 2; //Number of attempts to try to find a connection without transfers
		// Besides retrying while no destination lines are found, the loop keeps widening the
		// radius until the lines found share a line with the start lines. It also stops after two
		// non-empty results fail to do so, and after MAX_ATTEMPS passes in all. noTransferAttempts
		// only drops on non-empty results, so empty passes do not use up the two tries.
		while ((destinationLines == null || destinationLines.isEmpty() || noTransferAttempts > 0) && numberOfAttempts < MAX_ATTEMPS) {
			destinationLines = getPointLineList(_destinationPoint, allStopsList, distance);
			numberOfAttempts ++;
			distance += GranularityDestPoint;
			if (destinationLines != null && !destinationLines.isEmpty()) {
				//if found combination is without transfers
				if (canConnectWithoutTransfers(startLines, destinationLines))
					noTransferAttempts = 0; //don't attempt anymore
				else
					noTransferAttempts --;
			}
		}
		if (destinationLines == null || destinationLines.isEmpty())
			return null;
	
		ArrayList<MultiTransSearchCombination> retList = new ArrayList<MultiTransSearchCombination>();
		
		int MaxTransferDistance = CityData.getMaxTransferDistance(context);
		
		/* All these lists will be excluding each other. This means that if a result was found in a list, the following ones won't be considered */
		
		//Same transport, same line
		ArrayList<MultiTransSearchCombination> filteredList = getFilteredTransportCombinations(startLines, destinationLines, 3000, isSubUrbanSearch, false, false, MaxTransferDistance);
		retList.addAll(filteredList);
		
		// The tiers exclude each other. A later tier runs only when every earlier one produced
		// nothing.
		if (retList.size() <= 0) {
			//Same transport, different line
			filteredList = getFilteredTransportCombinations(startLines, destinationLines, 2000, isSubUrbanSearch, false, true, MaxTransferDistance);
			retList.addAll(filteredList);
		}
		
		if (retList.size() <= 0) {
			//Different transport, different line
			filteredList = getFilteredTransportCombinations(startLines, destinationLines, 1000, isSubUrbanSearch, true, true, MaxTransferDistance);
			retList.addAll(filteredList);
		}

		return retList;
		
	}
	
	private ArrayList<MultiTransSearchCombination> getFilteredTransportCombinations(ArrayList<MultiTransSearchStopLine> _startLines,
			ArrayList<MultiTransSearchStopLine> _destLines, int _weightBase, boolean _subUrban, boolean _allowDifferentTransportation,
			boolean _allowDifferentLines, int _maxDistanceTransferConnection) {
		ArrayList<MultiTransSearchCombination> retList = new ArrayList<MultiTransSearchCombination>();
		for (MultiTransSearchStopLine startStopLine : _startLines) {
			for (MultiTransSearchStopLine destStopLine : _destLines) {
				boolean sameTransport = (startStopLine.line.getTransportType() == destStopLine.line.getTransportType());
				boolean sameLine = startStopLine.line.getNumber().equalsIgnoreCase(destStopLine.line.getNumber()) &&
    					startStopLine.line.isTowards() == destStopLine.line.isTowards() &&
    					startStopLine.line.getTransportType() == destStopLine.line.getTransportType();
				
				if ((sameTransport || _allowDifferentTransportation) && (sameLine || _allowDifferentLines)) {
					// A same-line pair is only kept when the line runs from the start stop toward
					// the destination stop. A different-line pair is only kept when a transfer
					// stop within range exists.
					if (sameLine) {
						//Check Line Direction
						if (IsLineDirectionRight(startStopLine.line, startStopLine.stop, destStopLine.stop)) {
							// Add the combination
							MultiTransSearchCombination combination = new MultiTransSearchCombination();
							combination.start = startStopLine;
							combination.destination = destStopLine;
							combination.transfersNeeded = 0;
							combination.transferData = null;
							combination.weight = getCombinationWeight(combination, _weightBase, _subUrban);
							insertOrdered(retList, combination);
						}
					}
					else {
						//Different line
						MultiTransSearchCombination combination = new MultiTransSearchCombination();
						combination.start = startStopLine;
						combination.destination = destStopLine;
						MultiTransLinesConnection transConnection = searchTransferBetweenLines(startStopLine, destStopLine, _maxDistanceTransferConnection);
						if (transConnection != null) {
							combination.transferData = transConnection;
							combination.transfersNeeded = 1;
							combination.weight = getCombinationWeight(combination, _weightBase, _subUrban);
							insertOrdered(retList, combination);
						}
					}
				}
			}
		}
		return retList;
	}
	
	
	
	private MultiTransLinesConnection searchTransferBetweenLines(MultiTransSearchStopLine _startStopLine, 
            MultiTransSearchStopLine _destinationStopLine, int _maxDistance) {
        ILine startLine = _startStopLine.line;
        ArrayList<IStop> startLine_stopsList = _startStopLine.line.getStops_list();
        
        //Only consider stop that are placed after the start point
        int indexStartStop = getIndexOfTheStop(startLine, _startStopLine.stop);
        if (indexStartStop == -1) //trouble
            return null;
        
        ILine destinationLine = _destinationStopLine.line;
        ArrayList<IStop> destinationLine_stopsList = _destinationStopLine.line.getStops_list();
        
        //Only consider stops that are placed before the destination stop
        int indexDestinationStop = getIndexOfTheStop(destinationLine, _destinationStopLine.stop);
        
        if (indexDestinationStop == -1) //trouble
            return null;
        
        ArrayList<IStop> destStopListToCheck = new ArrayList<IStop>();
        
        //Populate stops list
        for (int i =0 ; i < indexDestinationStop; i++) {
            destStopListToCheck.add(destinationLine_stopsList.get(i));
        }
        
        
        
        ArrayList<MultiTransLinesConnection> stopsList = new ArrayList<MultiTransLinesConnection>();
        
        
        
        //getting all stops that could be a connection between the 2 lines at a certain distance
        for (int i = indexStartStop ; i < startLine_stopsList.size(); i++) {
            IStop startLineStop = startLine_stopsList.get(i);
            DistanceStopData connectionStop = searchConnectionStop(startLineStop,  _maxDistance, destStopListToCheck);
            if (connectionStop != null) {
                //found a connection stop
                MultiTransLinesConnection connObj = new MultiTransLinesConnection();
                connObj.line1Stop = startLineStop;
                connObj.line2Stop = connectionStop.stop;
                connObj.distance = connectionStop.distance;
                //Calculate efficiency of the transfer: distance between the 2 stops + penalty for stops between the general start point and the starting point
                connObj.efficiency = connectionStop.distance + ((i-indexStartStop) * STOP_DISTANCE_PENALTY);
                InsertSortedByEfficiency(stopsList, connObj);
            }
        }
        MultiTransLinesConnection retObj  = null;
        // Only the most efficient connection is returned. The result is null when no start-line
        // stop has a destination-line stop within _maxDistance.
        if (stopsList.size() > 0)
            retObj  = stopsList.get(0);
        return retObj ;
    }
	
	
	private <T extends ObjectWithDistance> void InsertSortedByDistance(ArrayList<T> _list, T _dataItem) {
		int iDistance;

		for (int i=0; i<_list.size(); i++) {
			iDistance = _list.get(i).distance;
			// The new item goes before the first item with equal or greater distance, keeping the
			// list ascending.
			if (iDistance >= _dataItem.distance) {
				_list.add(i, _dataItem);
				return;
			}
		}
    	_list.add(_dataItem);
    }
	
	private void InsertSortedByEfficiency(ArrayList<MultiTransLinesConnection> _list, MultiTransLinesConnection _dataItem) {
		int iDistance;

		for (int i=0; i<_list.size(); i++) {
			iDistance = _list.get(i).efficiency;
			// The list is ascending by efficiency, with ties placed before existing items. Element
			// 0 is therefore the cheapest transfer.
			if (iDistance >= _dataItem.efficiency) {
				_list.add(i, _dataItem);
				return;
			}
		}
    	_list.add(_dataItem);
    }
	
	/**
     * Get the closest stop in the _stopListToCheck list associated to the _stop provided conditioned by max distance
     * @param _stop : stop to search
     * @param _maxDistance : max distance to search
     * @param _stopListToCheck : list of stops to consider
     * @return the DistanceStopData if found or null 
     */
    private DistanceStopData searchConnectionStop(IStop _stop, int _maxDistance, ArrayList<IStop> _stopListToCheck) {
        DistanceStopData data  = null;
        
        if (mRouteCalculator != null) {
            //search the closest stop in the destination list bounded by the _maxDistance provided
            GeoPoint stopGeoPoint = new GeoPoint((int)(_stop.getLatitude().floatValue() * 1E6),(int)(_stop.getLongitude().floatValue() * 1E6));
            
            ArrayList<DistanceStopData> pointClosestStops = mRouteCalculator.GetClosestStopsArrangedByDistance(_stopListToCheck, stopGeoPoint, _maxDistance);
	    	
            // Take the closest valid stop
            if (!pointClosestStops.isEmpty()) {
                // The first non-null entry is taken. Null stops in the result are skipped rather
                // than ending the search.
                for (DistanceStopData stopItem: pointClosestStops) {
                    IStop stopObj = stopItem.stop;
                    int distance = stopItem.distance;
                    
                    if (stopObj != null) {
                        //found closest stop
                        data = new DistanceStopData();
                        data.distance = distance;
                        data.stop = stopObj;
                        break;
                    }
                }
            }
        }
        return data ;
    }
    
	
	/**
	 * Get the index of _stop inside _line
	 * @param _line: Line
	 * @param _stop: Stop to search
	 * @return the index of _stop inside _line, -1 on error
	 */
	private int getIndexOfTheStop(ILine _line, IStop _stop) {
	    ArrayList<IStop> startLine_stopsList = _line.getStops_list();
        int index = 0; 
        boolean found = false;
        while (index < startLine_stopsList.size()) {
            // Stops are matched by code, ignoring case. The first match gives the index, and the
            // result is -1 when the stop is not on the line.
            if (startLine_stopsList.get(index).getCode().equalsIgnoreCase(_stop.getCode())) {
                found = true;
                break;
            }
            index ++;
        }
        if (!found)
            return -1;
        else
            return index;
	}
	
	/**
	 * Make sure the origin stop is before the destination stop in the same line
	 * @param line : ILine to check
	 * @param _originStop: Origin stop
	 * @param _destinationStop: Destination stop
	 * @return True if all is correct
	 */
	private boolean IsLineDirectionRight(ILine line, IStop _originStop, IStop _destinationStop) {
		boolean isRightDirection = false;
		ArrayList<IStop> lineStops = line.getStops_list();
		// Whichever of the two codes appears first in the stop list decides the result. If the
		// destination comes first or neither is present, the answer is false. If both stops share
		// a code, the origin wins.
		for (IStop stop: lineStops) {
			if (stop.getCode().equalsIgnoreCase(_originStop.getCode())) {
				isRightDirection = true;
				break;
			}
			else if (stop.getCode().equalsIgnoreCase(_destinationStop.getCode())) {
				isRightDirection = false;
				break;
			}
		}
		
		return isRightDirection;
	}
	
	@SuppressWarnings("unused")
	private ArrayList<MultiTransSearchCombination> getSameTransportDifferentLine(ArrayList<MultiTransSearchStopLine> _startLines,
			ArrayList<MultiTransSearchStopLine> _destLines, int _weightBase, boolean _subUrban) {
		ArrayList<MultiTransSearchCombination> retList = new ArrayList<MultiTransSearchCombination>();
		for (MultiTransSearchStopLine startStopLine : _startLines) {
			for (MultiTransSearchStopLine destStopLine : _destLines) {
				if (startStopLine.line.getTransportType() == destStopLine.line.getTransportType() 
						&& !startStopLine.line.getNumber().equalsIgnoreCase(destStopLine.line.getNumber())) {
					MultiTransSearchCombination combination = new MultiTransSearchCombination();
					combination.weight = TransportPreferences.getWeight(startStopLine.line.getTransportType(), _subUrban) + _weightBase;
					combination.start = startStopLine;
					combination.destination = destStopLine;
					insertOrdered(retList, combination);
				}
			}
		}
		return retList;
	}
	
	/**
	 * Get the list of lines for a point considering all stops
	 * @param _point: point to search
	 * @param _stopListToConsider: stop list to consider
	 * @param _MaxDistance: max bounded distance to search
	 * @return list of near lines sorted by distance from the point, or null if no stops were found
	 */
	private ArrayList<MultiTransSearchStopLine> getPointLineList(GeoPoint _point, ArrayList<IStop> _stopListToConsider, int _MaxDistance) {
		ArrayList<MultiTransSearchStopLine> retLineList = null;
		
		Context context = mwRefContext.get();
		if (context == null)
			return null;
    	ArrayList<DistanceStopData> pointClosestStops = mRouteCalculator.GetClosestStopsArrangedByDistance(_stopListToConsider, _point, _MaxDistance);
    	
    	// Create Multi-trans search stop line objects
    	if (!pointClosestStops.isEmpty()) {
    		retLineList = new ArrayList<MultiTransSearchStopLine>();
    		for (DistanceStopData stopItem: pointClosestStops) {
    			IStop stopObj = stopItem.stop;
    			
    			//Get Line associated
        		ArrayList<String> linesNumbers = stopObj.getTransferListAsArray();
        		ArrayList<ILine> lineList = getAssociatedLines(stopObj.getTransportType(), linesNumbers);
        		if (lineList != null) {
        			for (ILine line : lineList) {
        				MultiTransSearchStopLine dataItem = new MultiTransSearchStopLine();
        				dataItem.stop = stopObj;
        				dataItem.distance = stopItem.distance;
        				dataItem.line = line;

				    	
				    	// The first entry seen for a line wins. When stops arrive closest first,
				    	// the kept stop is the nearest one on that line. Lines match by number,
				    	// direction and transport type.
				    	if (!isDuplicated(retLineList, dataItem))
				    		InsertSortedByDistance(retLineList, dataItem);

        			}
        		}

    		}
    	}
    	
    	return retLineList;
	}
	
	private boolean isDuplicated(ArrayList<MultiTransSearchStopLine> _list, MultiTransSearchStopLine _itemToCheck) {
		boolean isDuplicated = false;
		for (int i=0; i<_list.size(); i++) {
			MultiTransSearchStopLine listItem = _list.get(i);
			if (listItem.line.getNumberAsInt() ==  _itemToCheck.line.getNumberAsInt() &&
			    listItem.line.isTowards() ==  _itemToCheck.line.isTowards() &&
			    listItem.line.getTransportType() ==  _itemToCheck.line.getTransportType()) {
				isDuplicated = true;
				break;
			}
			
		}
		return isDuplicated;
	}
	
	
	/**
	 * Inserts in the list the element provided ordered by weight and distance
	 * 
	 * @param _list : list to insert the element
	 * @param _element : element to insert
	 */
	private void insertOrdered(ArrayList<MultiTransSearchCombination> _list, MultiTransSearchCombination _element) {
	    //Order criteria: 1) Weight   2) distance
		int elementToInsertWeight = _element.weight;
		int itemWeight = 0;
		
		for (int i=0; i<_list.size(); i++) {
			itemWeight = _list.get(i).weight;
			
			//Order conditions: 
			//if item weight is lower than the new element weight then insert
			//if same weight, both with transfers, and the item transfer distance is not shorter then insert
			//if same weight, both without transfers, and the item start distance is not shorter then insert
			if (itemWeight <= elementToInsertWeight && (itemWeight != elementToInsertWeight || 
                    _list.get(i).transfersNeeded <= 0 || _element.transfersNeeded <= 0 || _list.get(i).transferData.distance >= _element.transferData.distance) &&
                    (itemWeight != elementToInsertWeight || _list.get(i).transfersNeeded != 0 || _element.transfersNeeded != 0 || _list.get(i).start.distance >= _element.start.distance)) {
                _list.add(i, _element);
                return;
            }
		}
    	_list.add(_element);
	}
	
	/**
	 * Method to get an ArrayList of lines from a transport type
	 * 
	 * @param _transType : transport type to perform the search
	 * @param _linesNumbers : ArrayList of line numbers
	 * @return an array list of the founded lines or null if none
	 */
	private ArrayList<ILine> getAssociatedLines(TransportType _transType, ArrayList<String> _linesNumbers) {
		ArrayList<ILine> lineList = null;
		
		Context context = mwRefContext.get();
		if (context == null)
			return null;
		
		if (_linesNumbers == null)
			Log.e(LOG_TAG, "getAssociatedLines: Null line numbers provided!");
		else {
			ITransportMng transportMng = TransportMngFactory.getTransportMng(_transType, context);
			lineList = new ArrayList<ILine>() ;
			for (String lineCompleteNumber : _linesNumbers) {
			    if (lineCompleteNumber != null) {
			        try {
			            //Ascertain if line is towards or outwards
			            boolean towards;
			            // The first character gives the direction: "I", in either case, means
			            // towards, and any other letter does not. The rest is either a special
			            // code or a plain integer. An empty or malformed code throws and is logged
			            // and skipped, so one bad entry does not drop the others.
			            towards = lineCompleteNumber.substring(0, 1).equalsIgnoreCase("I");
			            String lineCodeNumberTemp = lineCompleteNumber.substring(1);
			            int lineNumber;
			            if (transportMng.IsLineSpecialCode(lineCodeNumberTemp))
			                lineNumber = transportMng.getLineNumberFromSpecialCode(lineCodeNumberTemp);
			            else
			                lineNumber = Integer.parseInt(lineCodeNumberTemp);
			            
		    		    ILine line = transportMng.GetOneLineOptimized(lineNumber, towards, true, true, false);
		    		    lineList.add(line);
			        }
			        catch (Exception e) {
			            Log.e(LOG_TAG, "getAssociatedLines: Exception while getting line from code " + lineCompleteNumber);
			        }
			    }
	        }
		}
		return lineList;
	}
	
	/**
	 * Get the list of all stops provided in the transport types list
	 * 
	 * @param _transportTypeList Transport types array
	 * @return stops list
	 */
	private ArrayList<IStop> getAllStopsListForTransports(ArrayList<TransportType> _transportTypeList) {
		Context context = mwRefContext.get();
		if (context == null)
			return null;

		ArrayList<IStop> allStopsList = new ArrayList<IStop>();
		
		for (TransportType transType : _transportTypeList) {
			ITransportMng transportMng = TransportMngFactory.getTransportMng(transType, context);
			ArrayList<IStop> transportStopList = transportMng.GetAllStopsSimple();
			if (transportStopList != null)
				allStopsList.addAll(transportStopList);
		}
		
		return allStopsList;
	}
	
	/**
	 * Get the weight of the combination considering the transfers and global distance needed
	 * @param _combination
	 * @param _baseWeight
	 * @param _subUrban
	 * @return Final weight of the combination
	 */
	private int getCombinationWeight(MultiTransSearchCombination _combination, int _baseWeight, boolean _subUrban) {
	    int weight = _baseWeight;
	    if (_combination.transfersNeeded == 0)
	        //no transfers needed
	        weight += TransportPreferences.getWeight(_combination.start.line.getTransportType(), _subUrban);
	    else
	        weight += ((TransportPreferences.getWeight(_combination.start.line.getTransportType(), _subUrban) + 
	                TransportPreferences.getWeight(_combination.destination.line.getTransportType(), _subUrban)) / 2f);
	    
	    //Now check the distance (Max weight for distance will be 100)
	    int walkingFactor = 100; 
	    // The walk is the start walk plus the destination walk plus the transfer walk, if any. For
	    // example, 200 m + 150 m + 0 gives 350, so tmp is 35 and the walking factor is 65. From
	    // 1000 m upward the factor is 0. A fractional tmp is truncated: 100 - 35.5 leaves 64.
	    int distance = _combination.start.distance + _combination.destination.distance + 
	            (_combination.transfersNeeded > 0 ? _combination.transferData.distance : 0);
	    float tmp = (float)distance/10f;
	    if (tmp >= 100) //don't consider more than 1000 m
	        walkingFactor = 0;
	    else
	        walkingFactor -= tmp;
	    
	    weight += walkingFactor;
	    
	    return weight;
	}
	
	/**
	 * Checks if both routes share a line with the same number and transport type
	 * 
	 * @param _startLines : line list to consider as start routes
	 * @param _endLines : line list to consider as end routes
	 * @return True if they can connect directly
	 */
	private boolean canConnectWithoutTransfers(ArrayList<MultiTransSearchStopLine> _startLines, ArrayList<MultiTransSearchStopLine> _endLines) {
	    boolean connected = false;
	    
	    if (_startLines == null || _startLines.isEmpty() || _endLines == null || _endLines.isEmpty())
	        return false;
	    
	    connected = false;
	    loop_line:
	    for (MultiTransSearchStopLine startline: _startLines) {
	        for (MultiTransSearchStopLine destline: _endLines) {
	            // Direction is not compared here, so a line serving both points only in opposite
	            // directions still counts as direct. The later sameLine check does require the
	            // same direction.
	            if (startline.line.getTransportType() == destline.line.getTransportType() && startline.line.getNumberAsInt() == destline.line.getNumberAsInt()) {
	                //the same line has been found!
	                connected = true;
	                break loop_line;
	            }
	        }
	    }
	    return connected;
	}



    /**
     * Get all the stops around a point
     * @param _context: The context
     * @param _point: Point to consider
     * @param _rangeDistanceMeter: Range distance in meters
     * @return list of DistanceStopData (Stop and distance)
     */
    public static ArrayList<DistanceStopData> getStopsAroundPoint(Context _context, GeoPoint _point, int _rangeDistanceMeter) {
        //populate stops list
        ArrayList<TransportType> transportTypes = TransportPreferences.getTransportPreferences(false);
        ArrayList<IStop> allStopsList = new ArrayList<IStop>();
        for (TransportType transType : transportTypes) {
            ITransportMng transportMng = TransportMngFactory.getTransportMng(transType, _context);
            ArrayList<IStop> transportStopList = transportMng.GetAllStopsSimple();
            if (transportStopList != null)
                allStopsList.addAll(transportStopList);
        }
        
        // A fresh calculator is built here because this method is static and has no instance to
        // borrow.
        RouteCalculator routeCalc = new RouteCalculator(new WeakReference<Context>(_context));
        ArrayList<DistanceStopData> retList = routeCalc.GetClosestStopsArrangedByDistance(allStopsList, _point, _rangeDistanceMeter);
        
        return retList;
        
    }
}
