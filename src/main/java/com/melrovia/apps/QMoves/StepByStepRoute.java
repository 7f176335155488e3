/*
 * Turns a MultiTransportRouteCalculator search combination into an ordered list of itinerary steps
 * and builds localized text for each step. The public constructor builds the list once. It holds a
 * START step with the origin address, a WALK to the boarding stop, one TRANSPORT leg (or two legs
 * joined by a transfer WALK), a WALK from the last stop and a DESTINATION step, giving 5 or 7
 * entries. Ride legs get their stop count and distance along the line by finding both stops by
 * code in the line's stop list. getStepDescription depends on those fixed positions, and the
 * static overload wraps a list from getStepList so it can be described without rebuilding it.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;

import java.util.ArrayList;

public class StepByStepRoute {
	
	/**
	 * Inner class, so instances are tied to a route. START and DESTINATION use address. WALK uses
	 * distance and stop. TRANSPORT uses line, numberStops, distance in meters along the line, and
	 * stop, which is where the rider gets off.
	 */
	public class RouteStep {
		public RouteStepType type;
		public IStop stop;
		public ILine line;
		public String address;
		public int distance;
		public int numberStops;
	};

	public enum RouteStepType {
		START,
		WALK,
		TRANSPORT,
		DESTINATION
	};
	
	/**
	 * Holds 5 entries without a transfer and 7 with one when built by the public constructor. A
	 * list given to the private constructor is not checked until getStepDescription.
	 */
	private ArrayList<RouteStep> mStepList = null;
		
	public StepByStepRoute(MultiTransportRouteCalculator.MultiTransSearchCombination _routeCombination, String _startAddress, String _destinationAdress) {
		mStepList = BuildRouteStepByStep(_routeCombination, _startAddress, _destinationAdress);
	}
	
	private StepByStepRoute(ArrayList<RouteStep> _list) {
		mStepList = _list;
	}
	
	/**
	 * Fills mStepList as it goes and returns that same list, which the constructor assigns again.
	 * The capacity of 7 is the longest route.
	 */
	private ArrayList<RouteStep> BuildRouteStepByStep(MultiTransportRouteCalculator.MultiTransSearchCombination _routeCombination, String _startAddress, String _destinationAdress) {
		mStepList = new ArrayList<RouteStep>(7);
		RouteStep originStep = new RouteStep();
		originStep.type = RouteStepType.START;
		originStep.address = _startAddress;
        
		mStepList.add(originStep);
		
        // Walk to Stop
		RouteStep firstStep = new RouteStep();
		firstStep.type = RouteStepType.WALK;
		firstStep.distance = _routeCombination.start.distance;
		firstStep.stop = _routeCombination.start.stop;
		mStepList.add(firstStep);
		
		// Only 0 gives a single ride on start.line. Any other count builds exactly one transfer,
		// through transferData.
		if (_routeCombination.transfersNeeded == 0) {
			// Ride the line to the destination stop
			RouteStep secondStep = new RouteStep();
			secondStep.type = RouteStepType.TRANSPORT;
			secondStep.line = _routeCombination.start.line;
			
			secondStep.numberStops = GetNumberStopsBetweenStops(secondStep.line.getStops_list(), _routeCombination.start.stop, _routeCombination.destination.stop);
			secondStep.distance = GetTotalDistanceBetweenPoints(secondStep.line.getStops_list(), _routeCombination.start.stop, _routeCombination.destination.stop);
			secondStep.stop = _routeCombination.destination.stop;
			mStepList.add(secondStep);
		} else { // If transferNeeded > 0 then Combine Routes 
			// Ride the first line to the transfer stop
			RouteStep secondStep = new RouteStep();
			secondStep.type = RouteStepType.TRANSPORT;
			
			secondStep.line = _routeCombination.start.line;
			secondStep.numberStops = GetNumberStopsBetweenStops(_routeCombination.start.line.getStops_list(), _routeCombination.start.stop, _routeCombination.transferData.line1Stop);		
		    secondStep.distance = GetTotalDistanceBetweenPoints(_routeCombination.start.line.getStops_list(), _routeCombination.start.stop, _routeCombination.transferData.line1Stop);	
			secondStep.stop = _routeCombination.transferData.line1Stop;  
			mStepList.add(secondStep);
			
			// Add the Walk Step
			RouteStep thirdStep = new RouteStep();
			thirdStep.type = RouteStepType.WALK;
			// The transfer walk ends at line2Stop, where the second line is boarded.
			thirdStep.distance = _routeCombination.transferData.distance;
			thirdStep.stop = _routeCombination.transferData.line2Stop;
			mStepList.add(thirdStep);
			
			// Ride the second line to the destination stop
            RouteStep forthStep  = new RouteStep();	
            forthStep.type = RouteStepType.TRANSPORT;
            forthStep.line = _routeCombination.destination.line;
            forthStep.numberStops = GetNumberStopsBetweenStops(_routeCombination.destination.line.getStops_list(), _routeCombination.transferData.line2Stop, _routeCombination.destination.stop);
			
            forthStep.distance = GetTotalDistanceBetweenPoints(_routeCombination.destination.line.getStops_list(), _routeCombination.transferData.line2Stop, _routeCombination.destination.stop);
            forthStep.stop = _routeCombination.destination.stop;
			mStepList.add(forthStep);
		}
		
        // Walk to Destination
        RouteStep lastStep = new RouteStep();
        lastStep.type = RouteStepType.WALK;
        lastStep.distance = _routeCombination.destination.distance;
        lastStep.stop = _routeCombination.destination.stop;
        mStepList.add(lastStep);
		
		RouteStep destinationStep = new RouteStep();
		destinationStep.type = RouteStepType.DESTINATION;
		destinationStep.address = _destinationAdress;
		mStepList.add(destinationStep);
        
		return mStepList;
	}
	
	public ArrayList<RouteStep> getStepList() {
		return mStepList;
	}
	
	/**
	 * Sums straight-line distances between consecutive stops from one stop to the other along the
	 * list, in whole meters. For a list A, B, C with source C and destination A, the indices 2 and
	 * 0 are swapped to 0 and 2, and the result is A-B plus B-C. The result is 0 when either stop
	 * is missing or both are the same stop.
	 */
	private int GetTotalDistanceBetweenPoints(ArrayList<IStop> stops_list, IStop _srcStop, IStop _dstStop) {
		int totalDistance = 0;
		int stop1Index = -1;
		int stop2Index = -1;
		float[] distance = new float[4];
		
		// Matching is by stop code, ignoring case; if a code appears twice, the first index wins.
		for (int i=0; i<stops_list.size(); i++) {
			if (stops_list.get(i).getCode().equalsIgnoreCase(_srcStop.getCode())) {
				stop1Index = i;
				break;
			}
		}
		if (stop1Index == -1) return 0;
		
		for (int i=0; i<stops_list.size(); i++) {
			if (stops_list.get(i).getCode().equalsIgnoreCase(_dstStop.getCode())) {
				stop2Index = i;
				break;
			}
		}
		if (stop2Index == -1) return 0;
		
		// The swap lets the loop run upward, so the result does not depend on travel direction.
		if (stop1Index > stop2Index) {
			int aux = stop1Index;
			stop1Index = stop2Index;
			stop2Index = aux;
		}
			
		for (int i=stop1Index; i<stop2Index; i++) {
			if (i >= stops_list.size()) break;
			
			// Coordinates pass through GeoPoint microdegrees, so each is cut to six decimal places
			// before the distance is measured.
			GeoPoint stopPoint1 = new GeoPoint((int)(stops_list.get(i).getLatitude().floatValue()*1E6), (int)(stops_list.get(i).getLongitude().floatValue()*1E6));
		    GeoPoint stopPoint2 = new GeoPoint((int)(stops_list.get(i+1).getLatitude().floatValue()*1E6), (int)(stops_list.get(i+1).getLongitude().floatValue()*1E6));
		    
		    Location.distanceBetween(stopPoint1.getLatitudeE6()/1E6, stopPoint1.getLongitudeE6()/1E6, stopPoint2.getLatitudeE6()/1E6, stopPoint2.getLongitudeE6()/1E6, distance);
		    // Each segment is truncated to whole meters before adding, so many short segments can
		    // lose up to nearly a meter each.
		    totalDistance += (int)distance[0]; 
		}	
		if (stop2Index == -1) return 0;
		
		return totalDistance;
	}
	
	/**
	 * Returns how far apart the two stops sit in the list, in either direction. For example,
	 * indices 3 and 7 give 4. A missing stop gives 0.
	 */
	private int GetNumberStopsBetweenStops(ArrayList<IStop> stops_list, IStop _srcStop, IStop _dstStop) {		
		int stop1Index = -1;
		int stop2Index = -1;
		
		for (int i=0; i<stops_list.size(); i++) {
			if (stops_list.get(i).getCode().equalsIgnoreCase(_srcStop.getCode())) {
				stop1Index = i;
				break;
			}
		}
		if (stop1Index == -1) return 0;
		
		for (int i=0; i<stops_list.size(); i++) {
			if (stops_list.get(i).getCode().equalsIgnoreCase(_dstStop.getCode())) {
				stop2Index = i;
				break;
			}
		}
		if (stop2Index == -1) return 0;
		
		return Math.abs(stop1Index - stop2Index);
	}

	/**
	 * Returns an empty string unless the list has 5 or 7 entries and the position is in range. The
	 * text is chosen by position, not by the step's type.
	 */
	public String getStepDescription(Context _context, int stepPosition) {
		String s = "";
		boolean mRouteWithTransfer = false;
		
		// Only the 7-entry transfer layout is longer than 5.
		if (mStepList.size() > 5) mRouteWithTransfer = true;
		
		if (mStepList.size() == 5 || mStepList.size() == 7) { 
			if (stepPosition >= 0 && stepPosition < mStepList.size()) {
				RouteStep stepToShow = mStepList.get(stepPosition);
				
				if (stepPosition == 0) { // Start 
					s = stepToShow.address;
				} else if (stepPosition == 1) { // Walk To Stop
					s = _context.getString(R.string.stepbystep_walk_to_stop);
					s += " " + _context.getString(stepToShow.stop.GetTransportTypeNameResId(_context)) + ": " + stepToShow.stop.getName();
				} else if (stepPosition == 2) { // Get On 
					s = _context.getString(R.string.stepbystep_get_on);
					s += " " + _context.getString(stepToShow.line.GetTransportTypeNameResId(_context));
					s += " " + stepToShow.line.getShortName();
					s += ".\n";
					s += String.format(_context.getString(R.string.stepbystep_number_stops), stepToShow.numberStops);
					s += ", " + _context.getString(R.string.stepbystep_get_off);
					s += " " + stepToShow.stop.getName();
				} else if (stepPosition == 3) { // Walk To Stop
					// With a transfer, position 3 is the walk between lines; without one, it is
					// the final walk.
					if (mRouteWithTransfer) {
						s = _context.getString(R.string.stepbystep_walk_to_stop);
						s += " " + stepToShow.stop.getName();
					} else {
						s = _context.getString(R.string.stepbystep_walk_to_destination);
					}
				} else if (stepPosition == 4) { // Get On
					if (mRouteWithTransfer) {
						s = _context.getString(R.string.stepbystep_get_on);
						s += " " + _context.getString(stepToShow.line.GetTransportTypeNameResId(_context));
						s += " " + stepToShow.line.getShortName();
						s += ".\n";
						s += String.format(_context.getString(R.string.stepbystep_number_stops), stepToShow.numberStops);
						s += ", " + _context.getString(R.string.stepbystep_get_off);
						s += " " + stepToShow.stop.getName();
					} else {
						s = stepToShow.address;
					}
				} else if (stepPosition == 5) { // Walk To Destination
					s = _context.getString(R.string.stepbystep_walk_to_destination);
				} else if (stepPosition == 6) { // Destination
					s = stepToShow.address;
				} 
			}
		}
		
		return s;
	}
		
	/**
	 * Returns null for a null list, unlike the instance method, which returns an empty string for
	 * a bad list or position.
	 */
	public static String getStepDescription(Context _context, ArrayList<RouteStep> _stepList, int stepPosition) {
		if (_stepList == null) return null;
		
		StepByStepRoute obj = new StepByStepRoute(_stepList);
		
		return obj.getStepDescription(_context, stepPosition);
	}
}
