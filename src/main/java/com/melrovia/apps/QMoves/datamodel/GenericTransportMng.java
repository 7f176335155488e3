/*
 * Abstract base for transport managers that read lines, stops, paths, timetables and frequencies
 * from Android XML resources, each resource named by mTransportIdPrefix plus a fixed suffix.
 * Line-list resources (day, and night when HasNightLines is true) give one <line> element per line
 * and direction. Per-line resources, named by direction and number, give <marker> stops, <point>
 * path coordinates and <frequency> rows. GetLineByNumberOptimized is the core loader that most
 * lookups call, and it parses the day line list again to find the line name, so most calls re-read
 * several resources. Transfer times come from TimeCalculator and are sorted by minutes to the next
 * arrival.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.melrovia.apps.QMoves.config.AppConfigReader;
import com.melrovia.apps.QMoves.datamodel.Frequencies.Frequency;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;
import com.melrovia.apps.QMoves.datamodel.realtime.LineRealTime;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class GenericTransportMng implements ITransportMng {
	
	/**
	 * Picks the concrete ILine and IStop classes through the factories, and decides whether
	 * transfer lines are found by number (SUBWAY) or by short name.
	 */
	protected TransportType mTransportType;
	
	/**
	 * Used for every resource lookup and parse, so it must be set before any loading method runs;
	 * a null context throws NullPointerException on first use.
	 */
	protected Context mContext;

	protected String mTransportIdPrefix = "_";
	
	@Override
	public abstract boolean HasNightLines();
	
	/**
	 * For each stop, splits its space-separated transfer codes, resolves each code to a line and
	 * direction, and loads that line. A null list gives null. A stop with an empty transfer string
	 * gets no key, and a stop whose codes all fail to resolve gets an empty list. Keys are stop
	 * codes, so a repeated code keeps only the last stop's lines.
	 */
	@Override
	public HashMap<String, ArrayList<ILine>> GetTransferLinesForStops(
			ArrayList<IStop> _stopList, boolean _getTimetable) {
		
		HashMap<String, ArrayList<ILine>> transferLineList;
		if(_stopList == null)
			transferLineList = null;
		else
		{
			transferLineList = new HashMap<String, ArrayList<ILine>>();
			for(int i = 0; i < _stopList.size(); i++)
			{
				String transfers = _stopList.get(i).getTransferLineNumbers();
				if(transfers.length() > 0)
				{
					/* The stops are stored with spaces between line numbers*/
					String [] lineTrans = transfers.split(" ");
					ArrayList <ILine> lineList = new ArrayList<ILine>();
					for(String line : lineTrans)
					{
						IStop.TransferLineInfo tInfo = _stopList.get(i).getTransferInfoFromCode(line);
						if(tInfo != null)
						{
							ILine newLine;
							if(mTransportType == TransportType.SUBWAY)
							{
								// Subway transfer numbers go through Integer.valueOf, so a
								// non-numeric code here throws NumberFormatException.
								newLine = GetLineByNumberOptimized(Integer.valueOf(tInfo.lineNumber), tInfo.lineTowards, false, tInfo.lineNumber, _getTimetable);
							}
							else
							{
								// The direction from the transfer info selects the day or return
								// entry; when no entry matches, the unfilled line from the factory
								// comes back and is still added.
								newLine = GetOneLineByShortNameOptimized(tInfo.lineNumber, false, false, tInfo.lineTowards, _getTimetable);
							}
							if(newLine != null)
							{
								/* Set the towards info returned by tInfo */
								newLine.setTowards(tInfo.lineTowards);
								lineList.add(newLine);								
							}
						}
					}
					transferLineList.put(_stopList.get(i).getCode(), lineList);
				}				
			}
		}
		return transferLineList;
	}

	/**
	 * Loads every day line with its stops once, then for each requested stop scans each line's
	 * stops for a case-insensitive code match. The break after a match lists a line only once per
	 * stop, even if it passes the stop twice. Stops served by no line get no key. Night lines are
	 * not searched.
	 */
	@Override
	public HashMap<String, ArrayList<ILine>> GetTransferLinesForStopsOptimized(ArrayList<IStop> _stopList) {
		// The map is allocated up front and replaced by null only when the input list is null.
		HashMap<String, ArrayList<ILine>> transferLineList = new HashMap<String, ArrayList<ILine>>();
		
		if(_stopList == null)
			transferLineList = null;
		else
		{			
			// GetAllLineListOptimized(true, ...) calls GetLineByNumberOptimized for each line,
			// which parses the line list again for the name, so this step is costly.
			ArrayList<ILine> allLines = GetAllLineListOptimized(true, getLinesFileResId(false));
			for(IStop stop : _stopList)
			{
				for(ILine line : allLines)
				{
					ArrayList<IStop> lineStops;
					lineStops = line.getStops_list();
					for(IStop lineStop : lineStops)
					{
						if(lineStop.getCode().equalsIgnoreCase(stop.getCode()))
						{
							 if(transferLineList.containsKey(stop.getCode()))
							 {
								 ArrayList<ILine> linesForStop = transferLineList.get(stop.getCode());
								 linesForStop.add(line);   
							 }
							 else
							 {
								 ArrayList<ILine> linesForStop = new ArrayList<ILine>();
								 linesForStop.add(line);
								 transferLineList.put(stop.getCode(), linesForStop);								 
							 }
							 break;
						}
					}					
				}
			}
		}		
		return transferLineList;
	}
	
	@Override
	public AllStopsData GetAllStops()
	{
		HashMap <String, String > stopsMap = new HashMap <String, String >();
		ArrayList<IStop> retStopsList = new ArrayList<IStop>();
		ArrayList<ILine> lineList = GetAllLineListOptimized(true, 
				getLinesFileResId(false));
		
		for(int i = 0; i < lineList.size(); i++)
		{
			ArrayList<IStop> stopsList = lineList.get(i).getStops_list();
			for(int j = 0; j < stopsList.size(); j++)
			{				
				String stopCode = stopsList.get(j).getCode();
				if(stopsMap.containsKey(stopCode))
				{
					String stopData = stopsMap.get(stopCode);
					stopData += ",";
					stopData += lineList.get(i).getNumber();
					stopData += ":";
					stopData += lineList.get(i).isTowards();
					stopsMap.put(stopCode, stopData);
				}
				else
				{
					String stopData = lineList.get(i).getNumber();
					stopData += ":";
					stopData += lineList.get(i).isTowards(); 
					stopsMap.put(stopCode,stopData );
					insertOrdered(retStopsList, stopsList.get(j));
				}
			}			

		}
		
		AllStopsData retData = new AllStopsData();
		retData.stopsLineDataMap = stopsMap;
		retData.stopsList = retStopsList;
		
		return retData;
	}

	/**
	 * Inserts before the first entry whose name compares greater than or equal, ignoring case.
	 * With [Alba, Centro], "bosque" goes to index 1. Equal names go before the existing entry.
	 * Each call is a linear scan, so filling a list this way is quadratic.
	 */
	@Override
	public void insertOrdered(ArrayList<IStop> _list, IStop _element)
	{
		String StopNameToInsert = _element.getName();

		for(int i = 0; i < _list.size(); i++)
		{
			String iName=_list.get(i).getName();
			/* Compares by alphabetical order, ignoring case */
			if(iName.compareToIgnoreCase(StopNameToInsert) >= 0)
			{
				_list.add(i, _element);
				return;
			}
		}
		_list.add(_element);
	}
	
	/**
	 * Scans the night line list only when the transport has night lines, and returns true at the
	 * first <line> whose numeric number matches. An empty number is skipped. Parse errors are
	 * printed and give false, because foundLine is never set inside the loop.
	 */
	@Override
	public boolean IsNightLine(int lineNumber)
	{
		boolean foundLine = false;

		if (HasNightLines()) {
			XmlPullParser xml_parser;
			xml_parser = mContext.getResources()
					.getXml(getLinesFileResId(true));
			try {
				// The first next() moves past START_DOCUMENT, so the loop starts on the root
				// element.
				xml_parser.next();
				int event_type = xml_parser.getEventType();
				while (event_type != XmlPullParser.END_DOCUMENT && !foundLine) {
					if (event_type == XmlPullParser.START_TAG) {
						final String xml_tag = xml_parser.getName();
						if (xml_tag.equalsIgnoreCase("line")) {

							String lineStr = xml_parser.getAttributeValue(null,
									"number");
							if (lineStr.length() > 0) {
								int num = Integer.parseInt(lineStr);
								if (num == lineNumber) {
									return true;
								}
							}
						}
					}
					event_type = xml_parser.next();
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return foundLine;		
	}
	
	/* Looks the line up by short name and direction in the day and night line lists */
	@Override
	public ILine GetOneLineByShortNameOptimized(String shortName, boolean getStopsInfo, boolean getPath, boolean towards, boolean getTimeTable)
	{
		// Searches the day list first, then the night list, and returns the first entry whose
		// direction and short name (case-insensitive) both match. With no match, the factory line
		// is returned with nothing set.
		ILine line = TransportLineFactory.getTransportLine(mTransportType);
		ArrayList<Integer> resources = new ArrayList<Integer>();
		resources.add(getLinesFileResId(false));
		if(HasNightLines())
			resources.add(getLinesFileResId(true));
		
		for (Integer resource : resources) {
			{
				XmlPullParser xml_parser;

				xml_parser = mContext.getResources().getXml(resource);

				try {
					xml_parser.next();
					int event_type = xml_parser.getEventType();
					while (event_type != XmlPullParser.END_DOCUMENT) {
						if (event_type == XmlPullParser.START_TAG) {
							final String xml_tag = xml_parser.getName();
							if (xml_tag.equalsIgnoreCase("line")) {
								String lineNumberStr = xml_parser.getAttributeValue(
										null, "nameshort");
								Boolean toward = true;
								String towardsStr = xml_parser.getAttributeValue(null,
										"towards");
								/* A towards attribute of 0 marks the line as not towards */
								if(towardsStr.equalsIgnoreCase("0"))
									toward = false;
								// Entries without a short name are skipped before the comparison.
								if (lineNumberStr != null && lineNumberStr.length() > 0) {
									if(toward == towards && lineNumberStr.equalsIgnoreCase(shortName))
										{				


										line.setNumber(xml_parser.getAttributeValue(null,
												"number"));
										line.setName(xml_parser.getAttributeValue(null,
												"name"));
										line.setTowards(xml_parser.getAttributeValue(null,
												"towards").equalsIgnoreCase("1"));
		
										line.setShortName(xml_parser.getAttributeValue(null,
												"nameshort"));
										
										// Stops and path come from the per-line resource,
										// addressed by the numeric number read from this entry, so
										// a non-numeric number throws here.
										if(getStopsInfo)
										{
											ILine lineStopsInfo = GetLineByNumberOptimized(Integer.parseInt(line.getNumber()), line.isTowards(), getPath, line.getShortName(), getTimeTable);
											if(lineStopsInfo != null)
											{
												line.setStops_list(lineStopsInfo.getStops_list());
												line.setPath_points(lineStopsInfo.getPath_points());
												line.setPath_pointsMapsv2(lineStopsInfo.getPath_pointsMapsv2());
											}
										}
										
										return line;
									}
								}
								
							}
						}
						event_type = xml_parser.next();
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
		}
		return line;
	}

	@Override
	public ILine GetOneLineOptimized(int lineNumber, boolean _towards, boolean getStopsInfo, boolean getPath, boolean getTimeTable)
	{
		ILine line = TransportLineFactory.getTransportLine(mTransportType);
		ArrayList<Integer> resources = new ArrayList<Integer>();
		resources.add(getLinesFileResId(false));
		if(HasNightLines())
			resources.add(getLinesFileResId(true));
		
		for (Integer resource : resources) {
			{
				XmlPullParser xml_parser;

				xml_parser = mContext.getResources().getXml(resource);

				try {
					xml_parser.next();
					int event_type = xml_parser.getEventType();
					while (event_type != XmlPullParser.END_DOCUMENT) {
						if (event_type == XmlPullParser.START_TAG) {
							final String xml_tag = xml_parser.getName();
							if (xml_tag.equalsIgnoreCase("line")) {
								String lineNumberStr = xml_parser.getAttributeValue(
										null, "number");							
								if (lineNumberStr != null && lineNumberStr.length() > 0) {
									// Integer.parseInt throws NumberFormatException for a
									// non-numeric number attribute; the exception is not caught
									// here.
									if (Integer.parseInt(lineNumberStr) == lineNumber) 
										{				
										boolean towards = xml_parser.getAttributeValue(null,
												"towards").equalsIgnoreCase("1");
										if(towards == _towards)
										{
											line.setTowards(towards);
											line.setNumber(xml_parser.getAttributeValue(null,
													"number"));
											line.setName(xml_parser.getAttributeValue(null,
													"name"));
			
											line.setShortName(xml_parser.getAttributeValue(null,
													"nameshort"));
											
											if(getStopsInfo)
											{
												ILine lineStopsInfo = GetLineByNumberOptimized(Integer.parseInt(line.getNumber()), line.isTowards(), getPath, line.getShortName(), getTimeTable);
												if(lineStopsInfo != null)
												{
													line.setStops_list(lineStopsInfo.getStops_list());
													line.setPath_points(lineStopsInfo.getPath_points());
													line.setPath_pointsMapsv2(lineStopsInfo.getPath_pointsMapsv2());
												}
											}
											return line;
										}
									}
								}
								
							}
						}
						event_type = xml_parser.next();
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}
		}
		return line;
	}

	/**
	 * Builds one LineRealTime per <line> in the given resource and copies the real-time code and
	 * destination code. No per-line resource is read.
	 */
	@Override
	public ArrayList<LineRealTime> getAllLinesWithRtInfo(int lineListResource)
	{

		ArrayList<LineRealTime> lines = new ArrayList<LineRealTime>();
		XmlPullParser xml_parser = mContext.getResources().getXml(lineListResource);
		try {
			xml_parser.next();
			int event_type = xml_parser.getEventType();
			while (event_type != XmlPullParser.END_DOCUMENT) {
				if (event_type == XmlPullParser.START_TAG) {
					final String xml_tag = xml_parser.getName();
					if (xml_tag.equalsIgnoreCase("line")) {
						LineRealTime line = new LineRealTime();

						line.setLineNumber(xml_parser.getAttributeValue(
								null, "number"));
						line.setName(xml_parser.getAttributeValue(null, "name"));
						line.setShortName(xml_parser
								.getAttributeValue(null, "nameshort"));
						line.setLineRtCode(xml_parser
								.getAttributeValue(null, "rtcodename"));
						line.setDestinationCode(xml_parser.getAttributeValue(null, "destcode"));
						line.setTowards(xml_parser.getAttributeValue(null,
								"towards").equalsIgnoreCase("1"));
						
						lines.add(line);
					}
				}
				event_type = xml_parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return lines;
	}
	
	/**
	 * Returns lines in document order. With getStopsInfo, each line's stop list is loaded without
	 * path or timetables, which needs a numeric number attribute and parses the day line list
	 * again for each line.
	 */
	@Override
	public ArrayList<ILine> GetAllLineListOptimized(boolean getStopsInfo, int lineListResource) {

		ArrayList<ILine> lines = new ArrayList<ILine>();
		XmlPullParser xml_parser = mContext.getResources().getXml(lineListResource);
		try {
			xml_parser.next();
			int event_type = xml_parser.getEventType();
			while (event_type != XmlPullParser.END_DOCUMENT) {
				if (event_type == XmlPullParser.START_TAG) {
					final String xml_tag = xml_parser.getName();
					if (xml_tag.equalsIgnoreCase("line")) {
						ILine line = TransportLineFactory.getTransportLine(mTransportType);

						line.setNumber(xml_parser.getAttributeValue(
								null, "number"));
						line.setName(xml_parser.getAttributeValue(null, "name"));
						line.setTowards(xml_parser.getAttributeValue(null,
								"towards").equalsIgnoreCase("1"));
						line.setShortName(xml_parser
								.getAttributeValue(null, "nameshort"));
						if (getStopsInfo) {
							ILine lineStopsInfo = GetLineByNumberOptimized(
									Integer.parseInt(line.getNumber()),
									line.isTowards(), false, line.getShortName(),
									false);
							if (lineStopsInfo != null) {
								line.setStops_list(lineStopsInfo.getStops_list());
							}
						}
						lines.add(line);
					}
				}
				event_type = xml_parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return lines;
	}

	/**
	 * Loads a line's stops and frequency rows from its per-line resource. Each stop also records
	 * its frequency id and the seconds taken to reach it. The line name is left unset.
	 */
	@Override
	public ILine getInfoLineWithFrequencies(int _line_number, boolean towards, String shortName) {
		ILine line = TransportLineFactory.getTransportLine(mTransportType);
		XmlPullParser xml_parser = mContext.getResources().getXml(
				GetLineResourceId(_line_number, towards));
		// Number, direction and short name are set before parsing, so the line already carries
		// them when getTransferLineCode is called for each marker.
		line.setNumber(String.valueOf(_line_number));
		line.setTowards(towards);
		line.setShortName(shortName);
		// Created before the loop so that each <frequency> row can be appended in document order.
		line.setFrequencies(new ArrayList<Frequency>());
		try {
			xml_parser.next();
			int event_type = xml_parser.getEventType();
			while (event_type != XmlPullParser.END_DOCUMENT) {
				if (event_type == XmlPullParser.START_TAG) {
					final String xml_tag = xml_parser.getName();
					if (xml_tag.equalsIgnoreCase("marker")) {
						IStop stop = TransportStopFactory.getTransportStop(mTransportType);						
						stop.setCode(xml_parser.getAttributeValue(null, "codigo"));
						stop.setName(xml_parser.getAttributeValue(null, "label"));
						String transfers = xml_parser.getAttributeValue(null,
								"transfers");
						/* Add the current line's code to the list of transfer codes */						
						transfers += " " + line.getTransferLineCode();
						
						stop.setTransferLineNumbers(transfers);
						stop.setFrequenciesId(xml_parser.getAttributeValue(null, "freqid"));
						
						stop.setLatitude(Float.parseFloat(xml_parser.getAttributeValue(null, "lat")));
						stop.setLongitude(Float.parseFloat(xml_parser.getAttributeValue(null,
								"lng")));
						stop.setSecondsToHere(Integer.parseInt(xml_parser.getAttributeValue(null,
								"seconds_to_here")));
						line.addStop(stop);
					} else if (xml_tag.equalsIgnoreCase("frequency")) {
						Frequency freq = new Frequency();
						freq.id = xml_parser.getAttributeValue(null, "id");
						freq.day = xml_parser.getAttributeValue(null, "day");
						freq.timeStart = xml_parser.getAttributeValue(null, "time_start");
						freq.timeEnd = xml_parser.getAttributeValue(null, "time_end");
						freq.frequency = xml_parser.getAttributeValue(null, "freq");
						freq.timeLast = xml_parser.getAttributeValue(null, "time_last");
						line.getFrequencies().add(freq);
					}
				}
				event_type = xml_parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return line;
	}
	
	/* Only returns the basic info: line number, towards, short name and stops */
	@Override
	public ILine GetBasicInfoLineByNumber(int _line_number, boolean towards, String shortName) {
		// Reads only codes, names, transfers and coordinates for each marker. Frequencies,
		// timetables, seconds_to_here and path points are ignored, and the line name stays unset.
		ILine line = TransportLineFactory.getTransportLine(mTransportType);
		XmlPullParser xml_parser = mContext.getResources().getXml(
				GetLineResourceId(_line_number, towards));
		line.setNumber(String.valueOf(_line_number));
		line.setTowards(towards);
		line.setShortName(shortName);
		try {
			xml_parser.next();
			int event_type = xml_parser.getEventType();
			while (event_type != XmlPullParser.END_DOCUMENT) {
				if (event_type == XmlPullParser.START_TAG) {
					final String xml_tag = xml_parser.getName();
					if (xml_tag.equalsIgnoreCase("marker")) {
						IStop stop = TransportStopFactory.getTransportStop(mTransportType);						
						stop.setCode(xml_parser.getAttributeValue(null, "codigo"));
						stop.setName(xml_parser.getAttributeValue(null, "label"));
						String transfers = xml_parser.getAttributeValue(null,
								"transfers");
						/* Add the current line's code to the list of transfer codes */						
						transfers += " " + line.getTransferLineCode();
						
						stop.setTransferLineNumbers(transfers);
						stop.setLatitude(Float.parseFloat(xml_parser.getAttributeValue(null, "lat")));
						stop.setLongitude(Float.parseFloat(xml_parser.getAttributeValue(null,
								"lng")));
						line.addStop(stop);
					} 
				}
				event_type = xml_parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return line;
	}
	
	/**
	 * Gets a line, finding by its number. The stop list loaded from here
	 * will have stops that do not have transfer lines info, transfer codes only.
	 * 
	 * @param _line_number
	 * @param towards
	 * @param getPath If TRUE, the path points of the line are loaded
	 * @param shortName
	 * @param getTimetable If TRUE, the timetables of each loaded stop are retrieved
	 *
	 */
	@Override
	public ILine GetLineByNumberOptimized(int _line_number, boolean towards, boolean getPath, String shortName, boolean getTimetable) {
		ILine line = TransportLineFactory.getTransportLine(mTransportType);
		
		// If no resource has the built name, getIdentifier gives 0 and getXml throws
		// Resources.NotFoundException, which the catch blocks below do not handle.
		XmlResourceParser xml_parser = mContext.getResources().getXml(GetLineResourceId(_line_number, towards));
		line.setNumber(String.valueOf(_line_number));
		line.setTowards(towards);
		line.setShortName(shortName);
		// The name comes from the first day-list entry with this number, whatever its direction,
		// or "" when no entry has the number.
		line.setName(getLineNameFromNumber(_line_number, towards));
		try {
			xml_parser.next();
			int event_type = xml_parser.getEventType();
			while (event_type != XmlPullParser.END_DOCUMENT) {
				if (event_type == XmlPullParser.START_TAG) {
					final String xml_tag = xml_parser.getName();
					if (xml_tag.equalsIgnoreCase("marker")) {
						IStop stop = TransportStopFactory.getTransportStop(mTransportType);							
						stop.setCode(xml_parser.getAttributeValue(null, "codigo"));
						stop.setLatitude(Float.parseFloat(xml_parser.getAttributeValue(null, "lat")));
						stop.setLongitude(Float.parseFloat(xml_parser.getAttributeValue(null,
								"lng")));
						stop.setName(xml_parser.getAttributeValue(null, "label"));
						
						/* Only the transfer codes are put in this field */
						String transfers = xml_parser.getAttributeValue(null,
								"transfers");
						stop.setTransferLineNumbers(transfers);
						
						if(getTimetable)
						{
							// Each timetable field falls back to "" when its attribute is absent,
							// so callers never read null from these five fields.
							String value = xml_parser.getAttributeValue(null,
									"workingday");
							if(value == null)
								value = "";
							stop.setTimeTableWorkingDay(value);
							
							value = xml_parser.getAttributeValue(null,
									"saturday");
							if(value == null)
								value = "";
							stop.setTimeTableSaturday(value);
							
		
							value = xml_parser.getAttributeValue(null,
									"sunday");
							if(value == null)
								value = "";
							stop.setTimeTableSunday(value);
							
							String valueMondayThursday = xml_parser.getAttributeValue(null,
									"mondaythursday");
							String valueFriday = xml_parser.getAttributeValue(null,
									"friday");
		
							if(valueMondayThursday != null)
								stop.setTimeTableMondayToThursday(valueMondayThursday);
							else
								stop.setTimeTableMondayToThursday("");
								
							if(valueFriday != null)
								stop.setTimeTableFridays(valueFriday);
							else
								stop.setTimeTableFridays("");												
						}
						else
						{
							// Without timetables, all five fields are still set to "", so they
							// have the same empty values as when the attributes are absent.
							stop.setTimeTableWorkingDay("");
							stop.setTimeTableSaturday("");
							stop.setTimeTableSunday("");
							stop.setTimeTableMondayToThursday("");
							stop.setTimeTableFridays("");
						}
						line.addStop(stop);													
					} else if (xml_tag.equalsIgnoreCase("point")) {						
						if(getPath)
						{
							float lat;
							float lng;
							lat = Float.parseFloat(xml_parser.getAttributeValue(null, "lat"));
							lng = Float.parseFloat(xml_parser.getAttributeValue(null,
									"lng"));
							
							// GeoPoint takes integer microdegrees: lat 40.416775 becomes 40416775,
							// and the cast truncates toward zero.
							GeoPoint pathPoint = new GeoPoint(
									(int) (lat * 1E6),
									(int) (lng * 1E6));
							
							line.getPath_points().add(pathPoint);
							
							// Both path lists are appended in the same order, so the same index
							// refers to the same point in each.
							LatLng pathPointv2 = new LatLng(lat, lng);								
							
							line.getPath_pointsMapsv2().add(pathPointv2);								
						}
					}
				}
				event_type = xml_parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The parser is closed even when parsing fails.
			xml_parser.close();
		}
		return line;
	}
	
	/**
	 * Parses the whole day line list without stops on each call. The direction argument plays no
	 * part in the match, so both directions of a line get the first entry's name.
	 */
	private String getLineNameFromNumber(int line_number, boolean towards)
	{
		ArrayList<ILine> allLines = GetAllLineListOptimized(false, getLinesFileResId(false));
		String name = "";
		for(ILine line : allLines)
		{
			if(line.getNumber().equalsIgnoreCase(String.valueOf(line_number)))
			{
				name = line.getName();
				break;
			}
		}
		return name;				
	}

	/**
	 * Reads the all-stops resource, one IStop per <stop> element, each with a single line number
	 * in getLines. Boolean.parseBoolean makes only "true" in any case count as towards, so "1"
	 * gives false. The general catch stops parsing on bad numbers and returns the stops read so
	 * far.
	 */
	@Override
	public ArrayList<IStop> GetAllStopsSimple() {
		ArrayList<IStop> stopsList = new ArrayList<IStop>();

		XmlPullParser xml_parser = mContext.getResources().getXml(
				getAllStopsFileResId());
		try {
			xml_parser.next();
			int event_type = xml_parser.getEventType();
			while (event_type != XmlPullParser.END_DOCUMENT) {
				if (event_type == XmlPullParser.START_TAG) {
					final String xml_tag = xml_parser.getName();
					if (xml_tag.equalsIgnoreCase("stop")) {
						IStop stop = TransportStopFactory.getTransportStop(mTransportType);							

						stop.setCode(xml_parser.getAttributeValue(null, "code"));
						stop.setLatitude(Float.parseFloat(xml_parser.getAttributeValue(
								null, "lat")));
						stop.setLongitude(Float.parseFloat(xml_parser.getAttributeValue(
								null, "lng")));
						stop.setName(xml_parser.getAttributeValue(null, "name"));
						stop.getLines().add(xml_parser.getAttributeValue(null, "line"));
						stop.setLineTowards(Boolean.parseBoolean(xml_parser.getAttributeValue(null, "towards")));
						stop.setTransferLineNumbers(xml_parser.getAttributeValue(null, "transfers"));
						
						stopsList.add(stop);
					}
				}
				event_type = xml_parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return stopsList;
	}

	/**
	 * Looks for the stop code in the line's stops in the requested direction, then in the other
	 * direction. If towards is true and the code is only on the return trip, the first pass fails,
	 * towards flips to false, and the second pass finds it. The result is null after two failed
	 * passes. Each pass reloads the whole line with stops, and with timetables when asked.
	 */
	@Override
	public IStop GetStop(int lineNumber, boolean towards, String _stopCode, boolean _getTimetable) {
		IStop retStop = null;
		boolean foundStop = false;		
		boolean exit = false;
		int counter = 0;
		while(!exit)
		{
			counter++;
			ILine line = GetOneLineOptimized(lineNumber, towards, true, false, _getTimetable);	
			if(line != null)
			{
				for(int i = 0; (i < line.getStops_list().size()) && (!foundStop); i++)
				{
					String value = line.getStops_list().get(i).getCode();
					if(value.equalsIgnoreCase(_stopCode))
					{
						retStop = line.getStops_list().get(i);
						foundStop = true;
						exit = true;
					}
				}
				/* Not found: retry once with the other direction */
				if(!foundStop)
				{
					// counter limits the search to two passes: the original direction and its
					// opposite.
					if(counter < 2)
					{
						if(towards)
							towards = false;
						else
							towards = true;
					}
					else
						exit = true;
				}
			}
		}

		return retStop;
	}
	
	private int GetLineResourceId(Integer line, boolean torwards) {
		String identifier = mTransportIdPrefix;
		if (torwards) {
			identifier += "i";
		} else {
			identifier += "v";
		}
		identifier += line.toString();
		int retVal = -1; 
		try
		{
			retVal = mContext.getResources().getIdentifier(identifier, "xml", mContext.getPackageName());
		}
		catch(Exception e)
		{
			
		}
		return retVal;
	}
	
	/**
	 * Resolves "<prefix>line_list" or "<prefix>line_list_night"; both day and night lookups above
	 * rely on this.
	 */
	@Override
	public
	int getLinesFileResId(boolean _nightTimeLines)
	{
		int retVal = -1;
		try
		{
			String s;
			if(_nightTimeLines)
				s = mTransportIdPrefix + "line_list_night";
			else
				s = mTransportIdPrefix + "line_list";
				retVal = mContext.getResources().getIdentifier(s, "xml", mContext.getPackageName());
		}
		catch(Exception e)
		{
			
		}		
		return retVal;
	}
	
	/**
	 * Resolves "<prefix>all_stops", the resource read by GetAllStopsSimple.
	 */
	@Override
	public int getAllStopsFileResId() {
		int retVal = -1; 
		try
		{
			String name = mTransportIdPrefix + "all_stops";
			retVal = mContext.getResources().getIdentifier(name, "xml", mContext.getPackageName());
		}
		catch(Exception e)
		{
			
		}

		return retVal;
	}

	@Override
	public abstract int GetTransportResourceId(TransportResourceType resourceType);

	@Override
	public TransportType GetTransportType() {
		return mTransportType;
	}

	/**
	 * Two-step config lookup: the base value plus the transport id forms the key of the second
	 * lookup. A base value of "news_url_" and id 2 would look up "news_url_2".
	 */
	@Override
	public String getNewsURL(Context _context) {
		int transportId = TransportMngFactory.getTransportId(_context, GetTransportType());
		String NewsURLAppCfgItemName = AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_NEWS_URL_BASE);
		/* append the transport ID to get the right URL */
		NewsURLAppCfgItemName += Integer.toString(transportId);
		String URL = AppConfigReader.GetConfigValue(_context, NewsURLAppCfgItemName);
		return URL;
	}

	/**
	 * The colour id is resolved through the manager that the factory returns for this transport
	 * type.
	 */
	@Override
	public int getNewsBackgroundColorResId(Context _context) {
		ITransportMng TMng = TransportMngFactory.getTransportMng(GetTransportType(), _context);
		return TMng.GetTransportResourceId(TransportResourceType.NEWS_COLOR);
	}

	/**
	 * Wraps the stop in a one-element list to reuse the transfer lookup with timetables. It then
	 * keeps only the transfer lines that have a computed next time, sorted from soonest to latest.
	 * Returns null when the stop has no transfer entry, and an empty list when no line has a time.
	 */
	@Override
	public List<TransfersInfo> getTransferListWithTime(IStop _stop, Context _context) {
		ArrayList<TransfersInfo> retTransferInfo = null;
		/* Creates a new StopList to go through the regular service to look for transport lines */
		ArrayList<IStop> stopListRequest = new ArrayList<IStop>();
		stopListRequest.add(_stop);
		
		HashMap<String, ArrayList<ILine>> transferList = GetTransferLinesForStops(stopListRequest, true);
		if(!transferList.isEmpty())
		{
			ArrayList<ILine> linesList = transferList.get(_stop.getCode());
			if(linesList != null)
			{
				/* Retrieve next estimated time for each transfer toward */
				Map<Integer, Integer> transferLinesNextTimeList = getNextLinesListTimes(linesList, _stop, _context);
				
				/* Add times to the transfer list */
				retTransferInfo = new ArrayList<TransfersInfo>();
				for(int i = 0; i < linesList.size(); i++)
				{
					TransfersInfo tinfo = new TransfersInfo();
					tinfo.line = linesList.get(i);
					if((tinfo.line != null) && (tinfo.line.getNumber() != null))
					{
						/* Safety check to avoid crashes */
						if(transferLinesNextTimeList.containsKey(tinfo.line.getNumberAsInt()))
						{
							tinfo.minutesToNextTransport = transferLinesNextTimeList.get(tinfo.line.getNumberAsInt());
							insertOrdered(retTransferInfo, tinfo);
						}
					}
				}
			}
		}
		
		return retTransferInfo;
	}

	/**
	 * Maps each transfer line number to minutes until its next arrival at the stop, using the
	 * stop's transport type. Null lines and lines without a number are skipped, and a repeated
	 * number keeps the last value.
	 */
	private Map<Integer, Integer> getNextLinesListTimes(
			ArrayList<ILine> _lineList, IStop _stop, Context _context) 
	{
		Map <Integer, Integer> retList = new HashMap<Integer, Integer>();
		TimeCalculator tcalc = new TimeCalculator(_context, _stop.getTransportType());
		
		for(ILine line : _lineList)
		{
			/* Ignore wrong data */
			if(line == null)
				continue;
			if(line.getNumber() == null)
				continue;
			int timeNextBus = tcalc.GetNextLineTimeInMinutes(line.getNumberAsInt(), _stop.getCode(), line.isTowards());
			retList.put(line.getNumberAsInt(), timeNextBus);
		}
		
		return retList;
	}

	/**
	 * Inserts before the first entry with strictly more minutes, so ties go after existing equal
	 * entries. With [3, 7], a 5 goes to index 1 and a 7 goes to the end.
	 */
	private void insertOrdered(List<TransfersInfo> _list, TransfersInfo _transfer) {
		
		if(_list.size() == 0)
		{
			_list.add(_transfer);
		}
		else
		{
			/* Insert before the first which has more time to reach the stop */
			for(int i = 0; i < _list.size(); i++)
			{
				if(_list.get(i).minutesToNextTransport > _transfer.minutesToNextTransport)
				{
					_list.add(i, _transfer);
					return;
				}
			}
			
			/* If none found, add at end of list */
			_list.add(_list.size(), _transfer);
		}
		
	}

	/**
	 * Uses the transport type passed in, not this manager's own type, to build the calculator.
	 */
	@Override
	public int getTimeForNextTransportInMinutes(Context _context, TransportType _transportType,
			int _lineNumber, String _stopCode, boolean _towards) {
		TimeCalculator timeCalc = new TimeCalculator(_context, _transportType);
		int nextBusMinutes = timeCalc.GetNextLineTimeInMinutes(
				_lineNumber,
				_stopCode,
				_towards);
		return nextBusMinutes;
	}

}
