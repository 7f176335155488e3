/*
 * Finds transit stops within a distance of a start point and a destination point, then derives
 * routes that use either one direct line or one line change. The constructor loads distance limits
 * and coordinate bounds from the app configuration into static fields, so every instance shares
 * them. Callers set mStartPoint and mEndPoint, then call GetStartClosestStops and
 * GetEndClosestStops to fill the instance stop lists that GetBestRouteLines and
 * GetBestRouteWithLineChanges read. ClearData resets the lists and points between searches. Failed
 * searches record a LastError value, and all distances come from Location.distanceBetween in
 * metres.
 */
package com.melrovia.apps.maps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.melrovia.apps.QMoves.DistanceStopData;
import com.melrovia.apps.QMoves.config.AppConfigReader;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.TransportLineFactory;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class RouteCalculator 
{
	/**
	 * Static, so each constructor that gets a live context overwrites these values for every
	 * instance.
	 */
	private static int mMax_distance_to_urban_Stops=0;
	private static int mDistance_urban_granularity=0;
	private static int mMax_distance_to_Suburban_Stops=0;
	private static int mDistance_Suburban_granularity=0;
	
	/**
	 * Bounds are kept in microdegrees, as GeoPoint uses: the configured degrees times 1E6,
	 * truncated, so 40.4168 becomes 40416800.
	 */
	private static int mMinimum_Urban_Latitude=0;
	private static int mMinimum_Urban_Longitude=0;
	private static int mMaximum_Urban_Latitude=0;
	private static int mMaximum_Urban_Longitude=0;
	private static int mMinimum_Suburban_Latitude=0;
	private static int mMinimum_Suburban_Longitude=0;
	private static int mMaximum_Suburban_Latitude=0;
	private static int mMaximum_Suburban_Longitude=0;
	private static int mMaximum_Transfer_Distance=0;
	
	/**
	 * Bit masks tested against IStop.getFlags() in ArrangeLine.
	 */
	private final int CLOSEST_TO_STARTING_POINT_FLAG=1;
	private final int CLOSEST_TO_DESTINATION_POINT_FLAG=2;
	
	/**
	 * Null until GetStartClosestStops or GetEndClosestStops runs; the route searches read them.
	 */
	private ArrayList<IStop> mStartStopsList=null;
	private ArrayList<IStop> mEndStopsList=null;
	/**
	 * Must be set before the closest-stop searches, because a null point yields an empty stop
	 * list.
	 */
	public GeoPoint mStartPoint=null;
	public GeoPoint mEndPoint=null;
	
	private LastError mLastError=LastError.NO_ERROR;
	/**
	 * Search radius in metres for GetClosestStops; it starts as the configured urban maximum.
	 */
	private int mMaxDistance=0;
	private WeakReference<Context> mwRefContext=null;
	
	
	/**
	 * If the referenced context is already gone, no config is loaded and mMaxDistance stays 0, so
	 * GetClosestStops finds nothing, because no distance is below 0.
	 */
	public RouteCalculator(WeakReference<Context> _mWeakRef)
	{
		mwRefContext=_mWeakRef;
		Context context=mwRefContext.get();
		if(context!=null)
		{
			loadAppConfigData(context);
			mMaxDistance=mMax_distance_to_urban_Stops;
		}
		
	}
	
	/**
	 * A config value that does not parse as a number makes parseInt or parseDouble throw, and the
	 * constructor fails with it.
	 */
	private static void loadAppConfigData(Context _context)
	{
		mMax_distance_to_urban_Stops=Integer.parseInt(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MAX_DISTANCE_URBAN_STOPS));
		mDistance_urban_granularity=Integer.parseInt(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_DISTANCE_URBAN_GRANULARITY));
		
		mMax_distance_to_Suburban_Stops=Integer.parseInt(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MAX_DISTANCE_SUBURBAN_STOPS));
		mDistance_Suburban_granularity=Integer.parseInt(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_DISTANCE_SUBURBAN_GRANULARITY));
		
		mMaximum_Transfer_Distance = Integer.parseInt(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_MAX_TRANSFER_DISTANCE));
		
		Double configDouble=Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MIN_URBAN_LATITUDE));
		mMinimum_Urban_Latitude=(int)(configDouble*1E6);
		configDouble=Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MIN_URBAN_LONGITUDE));
		mMinimum_Urban_Longitude=(int)(configDouble*1E6);
		configDouble=Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MAX_URBAN_LATITUDE));
		mMaximum_Urban_Latitude=(int)(configDouble*1E6);
		configDouble=Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MAX_URBAN_LONGITUDE));
		mMaximum_Urban_Longitude=(int)(configDouble*1E6);
		
		configDouble=Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MIN_SUBURBAN_LATITUDE));
		mMinimum_Suburban_Latitude=(int)(configDouble*1E6);
		configDouble=Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MIN_SUBURBAN_LONGITUDE));
		mMinimum_Suburban_Longitude=(int)(configDouble*1E6);
		configDouble=Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MAX_SUBURBAN_LATITUDE));
		mMaximum_Suburban_Latitude=(int)(configDouble*1E6);
		configDouble=Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_ROUTE_MAX_SUBURBAN_LONGITUDE));
		mMaximum_Suburban_Longitude=(int)(configDouble*1E6);
	}
	
	/**
	 * The lists are cleared rather than dropped, so callers holding the lists returned earlier see
	 * them emptied too.
	 */
	public void ClearData()
	{
		if(mStartStopsList!=null)
		{
			mStartStopsList.clear();
		}
		if(mEndStopsList!=null)
		{
			mEndStopsList.clear();
		}
		mStartPoint=null;
		mEndPoint=null;
		mLastError=LastError.NO_ERROR;
	}
	
	//collects the lines that serve both a stop close to the starting point
	//and a stop close to the destination point, at most one new line per start stop.
	public ArrayList<LineSearchData> GetBestRouteLines()
	{
		ArrayList<LineSearchData> bestlineList=null;
		
		// Returns null, not an empty list, when either stop list is empty.
		if(!mStartStopsList.isEmpty() && !mEndStopsList.isEmpty())
		{
			bestlineList=new ArrayList<LineSearchData>();
			// The break below lets each start stop add at most one new line, while a line already
			// listed lets the scan move on to the next end stop.
			for(int i=0;i<mStartStopsList.size();i++)
			{
				IStop startStop=mStartStopsList.get(i);
				for(int j=0;j<mEndStopsList.size();j++)
				{
					IStop endStop=mEndStopsList.get(j);
					LineSearchData machLine=CheckLineCoincidence(startStop, endStop);
					if(machLine!=null)
					{
						// Lines count as duplicates when their codes match ignoring case and their
						// transport types are equal.
						if(!machLine.containedInto(bestlineList))
						{
							bestlineList.add(machLine);
							break;
						}
					}
				}
			}
		}
		else
		{
			mLastError=LastError.START_OR_END_STOPS_EMPTY;
		}
		return bestlineList;
	}
	
	/**
	 * A two-leg trip: ride firstLine from firstLineStartStop to firstLineDestStop, walk to
	 * secondLineStartStop, then ride secondLine to secondLineDestStop.
	 */
	public static class RouteInfo
	{
		public ILine firstLine;
		public ILine secondLine;
		public IStop firstLineDestStop;
		public IStop secondLineStartStop;
		public IStop firstLineStartStop;
		public IStop secondLineDestStop;
	}
	
	//searchs the best route that implies a line change, starting from the stops closest
	//to the starting and destination points, and finds a transfer point between
	//a line of the starting stop and a line of the destination stop.
	public RouteInfo GetBestRouteWithLineChanges(ArrayList<ILine> _startLineList, ArrayList<ILine> _destinationLineList)
	{
		RouteInfo bestRoute=null;
		
		if(!mStartStopsList.isEmpty() && !mEndStopsList.isEmpty())
		{
			//best matching routes search
			
			TreeMap<Integer, IStop> mapStartStops=GetClosestStopsArrangedByDistance(mStartStopsList, mStartPoint);
			// Keys are whole-metre distances, so firstKey is the nearest stop; stops at the same
			// whole-metre distance overwrite one another.
			TreeMap<Integer, IStop> mapDestStops=GetClosestStopsArrangedByDistance(mEndStopsList, mEndPoint);
			
			// firstKey needs a non-empty map, so both points must be set when this runs.
			IStop startStop=mapStartStops.get(mapStartStops.firstKey());
			IStop destStop=mapDestStops.get(mapDestStops.firstKey());
			
			// Only the lines of the single nearest start stop and the single nearest destination
			// stop are tried.
			bestRoute=FindRouteWithChanges(_startLineList, _destinationLineList, startStop.getLines(), destStop.getLines(), startStop, destStop);
			
		}
		else
		{
			mLastError=LastError.START_OR_END_STOPS_EMPTY;
			bestRoute=null;
		}
		
		return bestRoute;
	}
	
	/**
	 * Returns the first transfer found, not the shortest; null when no pair of lines has stops
	 * within 100 metres of each other.
	 */
	private RouteInfo FindRouteWithChanges(ArrayList<ILine> startList, ArrayList<ILine> destList, 
			ArrayList<String> startStopLines, ArrayList<String> destStopLines, 
			IStop closestStopStartingPoint, IStop closestStopDestPoint)
	{
		RouteInfo bestRoute=null;
		
		for(int x=0;x<startStopLines.size();x++)
		{
			boolean towardsAndReturn=false;
			short counter=0;
			// Keeps only the two-digit line number; "05V" becomes "05", which the loop then tries
			// as "05I" and then "05V".
			String lineTemp=startStopLines.get(x).substring(0, 2);
			
			while(!towardsAndReturn)
			{
				// The first pass appends "I"; the second restores the number, appends "V" and ends
				// the loop after that pass.
				if(counter==0)
				{
					lineTemp+="I";
				}
				else if(counter==1)
				{
					lineTemp=lineTemp.substring(0, 2)+"V";
					towardsAndReturn=true;
				}
				
				ILine firstLine=GetLineByNumber(startList, lineTemp);
				ArrayList<IStop> firstLineStops=firstLine.getStops_list();
				
				// Destination stop line codes are looked up as stored, without the direction
				// rewriting applied to the start lines.
				for(int i=0;i<destStopLines.size();i++)
				{
					ILine secondLine=GetLineByNumber(destList, destStopLines.get(i));
					ArrayList<IStop> secondLineStops=secondLine.getStops_list();
					
					bestRoute=FindClosestStopsBetweenTwoLines(firstLine, secondLine, firstLineStops, secondLineStops, closestStopStartingPoint, closestStopDestPoint);
					if(bestRoute!=null)
					{
						return bestRoute;
					}
				}
				counter++;
			}
		}
		return bestRoute;
	}
	
	/**
	 * Returns the first stop pair in list order that is under 100 metres apart, not the closest
	 * pair.
	 */
	private RouteInfo FindClosestStopsBetweenTwoLines(ILine firstLine, ILine secondLine, ArrayList<IStop> firstLineStops, ArrayList<IStop> secondLineStops, IStop closestStopStartingPoint, IStop closestStopDestPoint)
	{
		RouteInfo routeInfo=new RouteInfo();
		
		for(int i=0;i<firstLineStops.size();i++)
		{
			IStop firstStop=firstLineStops.get(i);
			for(int j=0;j<secondLineStops.size();j++)
			{
				IStop secondStop=secondLineStops.get(j);
				int iDistance;
				float[] distance=new float[4];
				
				// Coordinates are truncated to microdegrees before measuring, so distances use the
				// truncated positions.
				GeoPoint firstStopPoint=new GeoPoint((int)(firstStop.getLatitude()*1E6),(int)(firstStop.getLongitude()*1E6));
				GeoPoint secondStopPoint=new GeoPoint((int)(secondStop.getLatitude()*1E6),(int)(secondStop.getLongitude()*1E6));
				
				Location.distanceBetween(firstStopPoint.getLatitudeE6()/1E6, 
						firstStopPoint.getLongitudeE6()/1E6, 
						secondStopPoint.getLatitudeE6()/1E6, 
						secondStopPoint.getLongitudeE6()/1E6, distance);
				iDistance=(int) distance[0];
				
				// The transfer walking limit here is a fixed 100 metres.
				if(iDistance<100)
				{
					//firstStop to secondStop
					//closestStopStartLine - firstStop tiene que estar en la misma línea
					//closestStopDestLine - secondStop tiene que estar en la misma línea
					routeInfo.firstLine=firstLine;
					routeInfo.secondLine=secondLine;
					routeInfo.firstLineDestStop=firstStop;
					routeInfo.secondLineStartStop=secondStop;
					routeInfo.firstLineStartStop= closestStopStartingPoint;
					routeInfo.secondLineDestStop=closestStopDestPoint;
					
					return routeInfo;
				}
			}
		}
		return null;
	}
	
	/**
	 * The first two characters are parsed as the line number and the third as the direction, where
	 * "I" means isTowards() is true; "05V" gives number 5 and a false direction. Numbers compare
	 * as ints, so "5" and "05" match. The code needs at least three characters, and null is
	 * returned when nothing matches.
	 */
	ILine GetLineByNumber(ArrayList<ILine> lineList, String _line)
	{
		String lineNumberTemp=_line.substring(0, 2);
		int lineNumber=Integer.parseInt(lineNumberTemp);
		boolean towards=_line.substring(2,3).equalsIgnoreCase("I")?true:false;
		
		for(int i=0;i<lineList.size();i++)
		{
			String lineTemp=lineList.get(i).getNumber();
			int line=Integer.parseInt(lineTemp);
			if(lineNumber==line && towards==lineList.get(i).isTowards())
			{
				return lineList.get(i);
			}
		}
		return null;
	}
	
	/**
	 * A non-static inner class, so each instance needs a RouteCalculator, as CheckLineCoincidence
	 * provides.
	 */
	public class LineSearchData
	{
		public String lineCode;
		public TransportMngFactory.TransportType transportType;
		
		public boolean containedInto(ArrayList<LineSearchData> _list)
		{
			boolean found=false;
			
			for(LineSearchData line : _list)
			{
				if(line.lineCode.compareToIgnoreCase(this.lineCode)==0)
				{
					if(line.transportType==this.transportType)
					{
						found=true;
						break;
					}
				}
			}
			
			return found;
		}
	}
	
	/**
	 * Returns the first line code of the start stop, in its own order, that the end stop also
	 * lists. contains() matches case-sensitively, unlike containedInto. The transport type is
	 * taken from the start stop.
	 */
	LineSearchData CheckLineCoincidence(IStop _startStop, IStop _endStop)
	{
		LineSearchData matchedLine=null;
		for(int i=0;i<_startStop.getLines().size();i++)
		{
			String code=_startStop.getLines().get(i);
			if(_endStop.getLines().contains(code))
			{
				matchedLine=new LineSearchData();
				matchedLine.lineCode=code;
				matchedLine.transportType=_startStop.getTransportType();
				break;
			}
		}
		
		return matchedLine;
	}
	
	public ArrayList<IStop> GetStartClosestStops(ArrayList<ILine> _linesList)
	{
		mStartStopsList=GetClosestStops(mStartPoint, _linesList);
		return mStartStopsList;
	}
	
	public ArrayList<IStop> GetEndClosestStops(ArrayList<ILine> _linesList)
	{
		mEndStopsList=GetClosestStops(mEndPoint, _linesList);
		return mEndStopsList;
	}
	
	/**
	 * Scans every stop of every line, keeps stops strictly closer than mMaxDistance, and drops
	 * repeat stop codes, so a stop served by several lines appears once, in first-seen order.
	 */
	private ArrayList<IStop> GetClosestStops(GeoPoint _destPoint, ArrayList<ILine> _linesList)
	{
		ArrayList<IStop> stopsList=new ArrayList<IStop>();
		ArrayList<String> stopsAdded=new ArrayList<String>();
		
		if(_destPoint!=null)
		{
			for(int i=0;i<_linesList.size();i++)
			{
				for(int iter=0;iter<_linesList.get(i).getStops_list().size();iter++)
				{
					int iDistance;
					float[] distance=new float[4];
					
					GeoPoint stopPoint=new GeoPoint((int)(_linesList.get(i).getStops_list().get(iter).getLatitude()*1E6),(int)(_linesList.get(i).getStops_list().get(iter).getLongitude()*1E6));
					
					Location.distanceBetween(_destPoint.getLatitudeE6()/1E6, 
							_destPoint.getLongitudeE6()/1E6, 
							stopPoint.getLatitudeE6()/1E6, 
							stopPoint.getLongitudeE6()/1E6, distance);
					iDistance=(int) distance[0];
					if(iDistance<mMaxDistance)
					{
						IStop stop=_linesList.get(i).getStops_list().get(iter);
						if(!stopsAdded.contains(stop.getCode()))
						{
							stopsList.add(stop);
							stopsAdded.add(stop.getCode());
						}
					}
				}
			}
		}
		return stopsList;
	}
	
	/**
	 * Unlike GetClosestStops, this bound is inclusive (<=), and the result is sorted by ascending
	 * distance.
	 */
	public ArrayList<DistanceStopData> GetClosestStopsArrangedByDistance(ArrayList<IStop> _stopsList, GeoPoint _point, int _maxDistance)
	{
		ArrayList<DistanceStopData> stopsList=new ArrayList<DistanceStopData>();
		
		if(_point!=null)
		{
			for(int i=0;i<_stopsList.size();i++)
			{
				int iDistance;
				float[] distance=new float[4];
				IStop stop=_stopsList.get(i);
				GeoPoint stopPoint=new GeoPoint((int)(stop.getLatitude()*1E6),(int)(stop.getLongitude()*1E6));
				
				Location.distanceBetween(_point.getLatitudeE6()/1E6, 
						_point.getLongitudeE6()/1E6, 
						stopPoint.getLatitudeE6()/1E6, 
						stopPoint.getLongitudeE6()/1E6, distance);
				iDistance=(int) distance[0];
				if(iDistance<=_maxDistance)
				{
					DistanceStopData data=new DistanceStopData();
					data.distance=(int)distance[0];
					data.stop=stop;
					InsertSortedByDistance(stopsList, data); 
				}
				
				
			}
		}
		return stopsList;
	}
	
	/**
	 * Inserts before the first item whose distance is greater than or equal to the new one, so
	 * equal distances put the newest first: inserting 30 into [10, 30] gives [10, new 30, old 30].
	 */
	public static void InsertSortedByDistance(ArrayList<DistanceStopData> _list, DistanceStopData _dataItem)
	{
		for(int i=0;i<_list.size();i++)
		{
			int iDistance=_list.get(i).distance;
			if(iDistance>=_dataItem.distance)
			{
				_list.add(i, _dataItem);
				return;
			}
		}
		_list.add(_dataItem);
	}
	
	/**
	 * No distance limit applies; when two stops round to the same metre, put keeps the later one.
	 */
	public TreeMap<Integer, IStop> GetClosestStopsArrangedByDistance(ArrayList<IStop> _stopsList, GeoPoint _point2)
	{
		TreeMap<Integer, IStop> stopsMap=new TreeMap<Integer, IStop>();

		if(_point2!=null)
		{
			for(int i=0;i<_stopsList.size();i++)
			{
				int iDistance;
				float[] distance=new float[4];
				
				IStop stop=_stopsList.get(i);
				GeoPoint stopPoint=new GeoPoint((int)(stop.getLatitude()*1E6),(int)(stop.getLongitude()*1E6));
				
				Location.distanceBetween(_point2.getLatitudeE6()/1E6, 
						_point2.getLongitudeE6()/1E6, 
						stopPoint.getLatitudeE6()/1E6, 
						stopPoint.getLongitudeE6()/1E6, distance);
				iDistance=(int) distance[0];
				stopsMap.put(iDistance, stop);
			}
		}
		return stopsMap;
	}
	
	/**
	 * Copies a line keeping stops from a start-flagged stop through the next destination-flagged
	 * stop, so A, B(start), C, D(dest), E gives B, C, D. A stop carrying both flags takes the
	 * start branch.
	 */
	private ILine ArrangeLine(ILine linePath)
	{
		ILine arrangedLine=TransportLineFactory.getTransportLine(linePath.getTransportType());
		arrangedLine.setPath_points(linePath.getPath_points());
		arrangedLine.setTowards(linePath.isTowards());
		
		boolean addElements=false;
		for(int i=0;i<linePath.getStops_list().size();i++)
		{
			IStop stop=linePath.getStops_list().get(i);
			if((stop.getFlags() & CLOSEST_TO_STARTING_POINT_FLAG)!=0)
			{
				//found the first elemet
				addElements=true;
				arrangedLine.getStops_list().add(stop);
			}
			else if((stop.getFlags() & CLOSEST_TO_DESTINATION_POINT_FLAG)!=0)
			{
				addElements=false;
				arrangedLine.getStops_list().add(stop);
			}
			else
			{
				if(addElements)
				{
					arrangedLine.getStops_list().add(stop);
				}
			}
		}
		
		return arrangedLine;
	}
	
	public LastError GetLastError(){return mLastError;}
	enum LastError
	{
		START_OR_END_STOPS_EMPTY,
		NO_LINE_FOUND,
		NO_ERROR
	}
	
	/**
	 * Reverse-geocodes at most one result and joins its address lines with a newline when
	 * _formatted, otherwise a space, leaving a trailing separator. Returns "" when there is no
	 * result or an IOException occurs.
	 */
	public static String GetPointAddress(GeoPoint point, Context appContext, boolean _formatted)
	{
		String address="";
		Geocoder geoCoder=new Geocoder(appContext, Locale.getDefault());

		
		try{
			List<Address> addresses=geoCoder.getFromLocation(point.getLatitudeE6()/1E6, point.getLongitudeE6()/1E6, 1);
			if(addresses.size()>0)
			{
				// The comparison is <= because getMaxAddressLineIndex returns the last index and
				// is -1 when there are no lines.
				for(int i=0;i<=addresses.get(0).getMaxAddressLineIndex();i++)
				{
					address+=addresses.get(0).getAddressLine(i)+(_formatted?"\n":" ");
				}
			}
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		
		return address;
	}
	
	public GeoPoint getmStartPoint() {
		return mStartPoint;
	}
	public void setmStartPoint(GeoPoint mStartPoint) {
		this.mStartPoint = mStartPoint;
	}
	public GeoPoint getmEndPoint() {
		return mEndPoint;
	}
	public void setmEndPoint(GeoPoint mEndPoint) {
		this.mEndPoint = mEndPoint;
	}
	public int getmMaxDistance() {
		return mMaxDistance;
	}
	/**
	 * Overrides the configured radius used by the next GetStartClosestStops or GetEndClosestStops
	 * call.
	 */
	public void setmMaxDistance(int mMaxDistance) {
		this.mMaxDistance = mMaxDistance;
	}
}
