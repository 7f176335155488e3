/*
 * Draws transit lines, stop markers and user or search markers on a GoogleMap, as static helpers
 * with no shared state. drawTransportLine is the main path: it checks the line, picks either the
 * whole stored path or a stretch trimmed between two stops, draws it as a polyline, then hands the
 * stops between the same two stops to DrawStopsOnMap. DrawStopsOnMap and the marker builders
 * create MarkerOptions whose titles and icons come from the stop and line data.
 * drawStopHighlightedStatus later swaps the icon of a marker that was returned earlier.
 */
package com.melrovia.apps.maps;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapV2Drawer 
{
    private static final String LOG_TAG = "MapV2Drawer";
    /**
     * Radius in metres within which a path point counts as reaching a stop; it is compared with
     * the metre distance from Location.distanceBetween, cut to an int.
     */
    private static final int DRAWPATH_MAX_DISTANCE_PATH_STOP = 50;

    /**
     * Returns the stops from source to destination inclusive, in travel order, matching stops by
     * code case-insensitively at their first occurrence; a null end stands for the line's first or
     * last stop, and an unknown code gives null. For stops A,B,C,D with source D and destination
     * B, the walk runs from index 3 down to 1 and gives D,C,B. With a null source or destination
     * and an empty stop list, get(0) or get(-1) throws.
     */
    public static ArrayList<IStop> GetListOfStops(ILine _line, IStop _srcStop, IStop _dstStop){
        ArrayList<IStop> stops_list = _line.getStops_list();
        ArrayList<IStop> retListStops = new ArrayList<IStop>();

        IStop beginStop = _srcStop;
        IStop endStop = _dstStop;

        if(beginStop == null) beginStop = stops_list.get(0);
        if(endStop == null) endStop = stops_list.get(stops_list.size()-1);

        int stop1Index=-1;
        int stop2Index=-1;

        int i=0;
        for(i=0; i<stops_list.size(); i++)
        {
            if((stops_list.get(i).getCode().equalsIgnoreCase(beginStop.getCode())))
            {
                stop1Index= i;
                break;
            }
        }

        if(stop1Index==-1) return null;

        for(i=0; i<stops_list.size(); i++)
        {
            if((stops_list.get(i).getCode().equalsIgnoreCase(endStop.getCode())))
            {
                stop2Index= i;
                break;
            }
        }

        if(stop2Index == -1) return null;

        // The bounds of the walk are kept in ascending order so one loop condition works for both
        // directions.
        int beginIndex	= (stop1Index<stop2Index)?stop1Index:stop2Index;
        int EndIndex	= (stop1Index<stop2Index)?stop2Index:stop1Index;

        // Source and destination resolve to the same stop.
        if(beginIndex == EndIndex)
        {
            //Solo tenemos una parada en la lista.
            retListStops.add(stops_list.get(EndIndex));
            return retListStops;
        }

        //Recorremos desde la parada origen hacia la parada destino.
        for(i=stop1Index; i <= EndIndex && i>=beginIndex; i += (stop1Index<stop2Index)?1:-1)
        {
            if(i>=stops_list.size()) break; //Seguridad, en caso de que se metiera un indice superior y se salga de rango.

            retListStops.add(stops_list.get(i));
        }

        if(retListStops.isEmpty()) retListStops=null;

        return retListStops;
    }

    /**
     * Trims the line's stored path to the stretch between two stops by scanning points in order:
     * drawing starts at the first point within 50 m of either stop and ends, inclusive, at the
     * first later point within 50 m of the other. The path may therefore be travelled in either
     * direction. If no point comes near either stop, the list is empty. The last point of the path
     * is only read as p2, so it is never added.
     */
    private static List<LatLng> getLatLngPath(ILine _line, IStop _srcStop, IStop _dstStop){
        List<LatLng> retList = new ArrayList<LatLng>();
        List<IStop> stopList = MapV2Drawer.GetListOfStops(_line,_srcStop,_dstStop);
        ArrayList<LatLng> pointList = _line.getPath_pointsMapsv2();
        boolean startDrawing=false, stopDrawing=false, startDrawingBack=false;

        IStop beginStop = _srcStop;
        IStop endStop = _dstStop;

        // stopList is only read when an end is null; it supplies the same first or last stop that
        // GetListOfStops used.
        if(beginStop == null) beginStop = stopList.get(0);
        if(endStop == null) endStop = stopList.get(stopList.size()-1);

        // Coordinates go through float, so the stop positions keep only float precision before the
        // distances are measured.
        LatLng firstPoint = new LatLng(beginStop.getLatitude().floatValue(),beginStop.getLongitude().floatValue());
        LatLng lastPoint = new LatLng(endStop.getLatitude().floatValue(), endStop.getLongitude().floatValue());

        for(int i=0; i<pointList.size()-1; i++)
        {
            LatLng p1 = pointList.get(i);
            LatLng p2 = pointList.get(i+1);
            if(p1 == null || p2 == null)
            {
                continue;
            }

            // distanceBetween writes the distance in metres to index 0 and bearings to the later
            // slots.
            float []startDistance = new float[4];
            float []destDistance = new float[4];

            //Results[0] Distancia en metros
            Location.distanceBetween(firstPoint.latitude, firstPoint.longitude, p1.latitude, p1.longitude, startDistance);
            Location.distanceBetween(lastPoint.latitude, lastPoint.longitude, p1.latitude, p1.longitude, destDistance);

            // Forward is tried first, so a point within 50 m of both stops starts forward drawing.
            // The end test below then also passes on the same point, which yields a single-point
            // path.
            if(!startDrawing && !startDrawingBack && ((int)startDistance[0] < DRAWPATH_MAX_DISTANCE_PATH_STOP)){
                startDrawing =true;
            }
            else if (!startDrawing && !startDrawingBack && ((int)destDistance[0] < DRAWPATH_MAX_DISTANCE_PATH_STOP)){
                startDrawingBack =true;
            }

            // The point that triggers the stop is added before the break, so both ends of the
            // stretch are kept.
            if(startDrawing){
                retList.add(p1);

                if (((int)destDistance[0] < DRAWPATH_MAX_DISTANCE_PATH_STOP)){
                    stopDrawing = true;
                }
            }else if(startDrawingBack){
                retList.add(p1);

                if (((int)startDistance[0] < DRAWPATH_MAX_DISTANCE_PATH_STOP)){
                    stopDrawing = true;
                }
            }

            if(stopDrawing) break;
        }

        return retList;
    }


    //Dibuja el path especificado para la linea y la lista de paradas.
    public static HashMap<String, Marker> drawTransportLine (Context _context, GoogleMap _map, ILine _line, IStop _srcStop, IStop _dstStop)
    {
        // Returns null when the line or map is unusable or no trimmed path is found; otherwise it
        // returns the stop markers keyed by the stop's unique id.
        HashMap<String, Marker> resMarkers = null;
        if(_line == null || _line.getPath_pointsMapsv2() == null || _line.getStops_list()==null)
        {
            Log.e(LOG_TAG, "Line object is null or invalid!");
            return null;
        }

        if(_map == null)
        {
            Log.e(LOG_TAG, "Map is null!");
            return null;
        }

        List<LatLng> linePointList = null;
        //Obtenemos la lista de puntos que componen el path.
        if(( _srcStop == null || (_line.getStops_list().get(0).getCode().equalsIgnoreCase(_srcStop.getCode()))) &&
                (_dstStop == null || (_line.getStops_list().get(_line.getStops_list().size()-1).getCode()).equalsIgnoreCase(_dstStop.getCode()))
            ){
            // When the stops are the line's first and last (or null), the whole stored path is
            // drawn untrimmed.
            linePointList = _line.getPath_pointsMapsv2();
        }
        else{
            // The trimmed path is used whenever either given stop is not the corresponding end of
            // the line.
            linePointList = getLatLngPath(_line,_srcStop,_dstStop);
            if(linePointList == null || linePointList.isEmpty())
            {
                Log.e(LOG_TAG, "Can't get the line path!");
                return null;
            }
        }

        //Dibujamos los puntos que se usarán para definir la línea.
        if(linePointList != null){
            PolylineOptions polyline = getLineStyle(_context, _line);
            drawListPoints(_map, linePointList,polyline);
        }

        //Dibujamos todas las paradas de la Línea.
        ArrayList<IStop> stopList = GetListOfStops(_line,_srcStop,_dstStop);
        ArrayList<ILine> lineList = new ArrayList<ILine>();
        if(_line != null)
        {
            lineList.add(_line);
        }
        resMarkers = DrawStopsOnMap(_context, _map, stopList, lineList);
        return resMarkers;
    }

    /**
     * Adds points to the options object the caller passed in. The polyline is created only when
     * options are given, so null options draw nothing.
     */
    private static void drawListPoints(GoogleMap _map, List<LatLng> _listPoints, PolylineOptions _polyline)
    {
        if(_polyline != null)
        {
            for (LatLng point : _listPoints) {
                _polyline.add(point);
            }

            _map.addPolyline(_polyline);
        }
    }

    /**
     * Style for a line path: 8 px wide, coloured from the line's path-colour resource, and
     * geodesic, so segments follow great circles.
     */
    private static PolylineOptions getLineStyle(Context _context, ILine _line)
    {
        PolylineOptions options = new PolylineOptions();

        options.width(8);
        options.color(_context.getResources().getColor(_line.GetGraphicalResourceId(ILine.LineGraphicalResType.COLOR_LINE_PATH,_line.getNumber())));
        options.geodesic(true);

        return options;
    }



    /**
     * Dibuja el marcador de la posicion del usuario.
     * @param _location Location del usuario.
     */
    public static void drawUserLocation(Context _context, GoogleMap _map, LatLng _location, String _title)
    {
        if(_location == null)
        {
            Log.w(LOG_TAG, "paintUserLocation: User position is null!");
            return;
        }

        MarkerOptions usermarker = createMapMarkerForItemPosition(_location, _context, MarkerType.USER, _title);

        _map.addMarker(usermarker);
    }

    /**
     * Crea un marcador para una parada dada una línea.
     * @param _stop Parada sobre la que se crea el marcador.
     * @param _line Linea de transporte de la que queremos información.
     * @return Marcador creado sobre la guia de red de esa parada.
     */
    static MarkerOptions createMapMarkerFromStop(IStop _stop, ILine _line)
    {
        MarkerOptions markerOpts = new MarkerOptions();

        LatLng position = new LatLng(_stop.getLatitude().floatValue(),_stop.getLongitude().floatValue());

        markerOpts.position(position);

        String title="STOPINFO";
        title += ":";
        title += _stop.getCode();
        title += ":";
        title += _stop.getName();
        title += ":";
        title += _stop.getTransportType().toString();

        if(_line != null)
        {
            title += ":";
            title += _line.getNumber();
            title += ":";
            title += Boolean.toString(_line.isTowards());
        }
        markerOpts.title(title);
        // Favourite stops get the favourite icon; all other stops get the plain stop icon.
        int stopIconRes = -1;
        if(_stop.isFavorite()){
            stopIconRes = _stop.GetGraphicalResourceId(IStop.StopGraphicalResType.STOP_FAVORITE, null);
        }
        else{
            stopIconRes = _stop.GetGraphicalResourceId(IStop.StopGraphicalResType.STOP, null);
        }
        markerOpts.icon(BitmapDescriptorFactory.fromResource(stopIconRes));

        return markerOpts;
    }

    /**
     * Builds a marker centred on the position. The two search types are draggable so the user can
     * move them. Since MarkerType has only these three constants, the final else branch is reached
     * only for a null type, which gets the subway-stop icon.
     */
    private static MarkerOptions createMapMarkerForItemPosition(LatLng _userPosition, Context _context, MarkerType _itemType, String _title)
    {
        MarkerOptions markerOpts = new MarkerOptions();
        markerOpts.position(_userPosition);

        markerOpts.title(_title);

        markerOpts.anchor(0.5f, 0.5f); //Icono centrado sobre la posición.

        int resourceIcon ;

        if(_itemType == MarkerType.USER) {
            resourceIcon = R.drawable.person;
        }
        else if(_itemType == MarkerType.SEARCH_START) {
            resourceIcon = R.drawable.route_start;
            markerOpts.draggable(true);
        }
        else if(_itemType == MarkerType.SEARCH_DESTINATION) {
            resourceIcon = R.drawable.route_destination;
            markerOpts.draggable(true);
        }
        else
            resourceIcon = R.drawable.subwaystop;

        markerOpts.icon(BitmapDescriptorFactory.fromResource(resourceIcon));

        return markerOpts;
    }

    /**
     * Kinds of position marker that createMapMarkerForItemPosition knows how to style.
     */
    public static enum MarkerType {
        USER,
        SEARCH_START,
        SEARCH_DESTINATION,
    }

    /**
     * Dibuja los marcadores de las paradas de la línea en el mapa.
     */
    static HashMap<String, com.google.android.gms.maps.model.Marker> DrawStopsOnMap(Context _context, GoogleMap _map, ArrayList<IStop> _stopList, ArrayList<ILine> _lineList)
    {
        if(_stopList == null)
            return null;

        HashMap<String, com.google.android.gms.maps.model.Marker> retMap= new HashMap<String, com.google.android.gms.maps.model.Marker>();

        for(int i=0; i< _stopList.size(); i ++){
            ILine lineForStop = null;
            // The line for each stop is chosen by count. One line is shared by every stop; a list
            // as long as the stops is read in parallel by index; any other size, or a null list,
            // leaves the stop without line fields in its title.
            if(_lineList != null){
                if(_lineList.size() == 1){
                    lineForStop = _lineList.get(0);
                }
                else
                if(_lineList.size() == _stopList.size()){
                    lineForStop = _lineList.get(i);
                }
            }
            IStop stopToAdd = _stopList.get(i);

            MarkerOptions markerOpt =  createMapMarkerFromStop(stopToAdd,lineForStop);
            com.google.android.gms.maps.model.Marker marker = _map.addMarker(markerOpt);

            retMap.put(stopToAdd.getUniqueId(), marker);
        }

        return retMap;
    }

    /**
     * Adds a draggable start marker when _from is true, otherwise a destination marker. It returns
     * the Marker so the caller can move or remove it later, or null when the location is null.
     */
    public static Marker DrawSearchFromToMarker(Context _context, GoogleMap _map, boolean _from, LatLng _location, String _title){

        if(_location == null)
        {
            Log.w(LOG_TAG, "paintUserLocation: User position is null!");
            return null;
        }

        MarkerOptions usermarker = createMapMarkerForItemPosition(_location, _context, _from?MarkerType.SEARCH_START:MarkerType.SEARCH_DESTINATION, _title);

        Marker retMarker = _map.addMarker(usermarker);

        return retMarker;
    }

    /**
     * Devuelve la parada seleccionada a los colores por defecto, o la destaca según el valor de _highlighted.
     */
    public static void drawStopHighlightedStatus(Context _context, Marker _marker, IStop _stop, boolean _highlighted)
    {
        if(_marker == null)
        {
            Log.w(LOG_TAG, "drawStopHighlightedStatus: provided marker is null!");
            return;
        }

        int newIcon = -1;
        if(_stop.isFavorite())
        {
            newIcon = _stop.GetGraphicalResourceId(_highlighted?IStop.StopGraphicalResType.STOP_FAVORITE_BIG:IStop.StopGraphicalResType.STOP_FAVORITE, null);
        }
        else
        {
            newIcon = _stop.GetGraphicalResourceId(_highlighted?IStop.StopGraphicalResType.STOP_BIG:IStop.StopGraphicalResType.STOP, null);
        }

        _marker.setIcon(BitmapDescriptorFactory.fromResource(newIcon));
    }
}
