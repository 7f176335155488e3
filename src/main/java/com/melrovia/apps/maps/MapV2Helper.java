package com.melrovia.apps.maps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.maps.GeoPoint;
import com.melrovia.apps.QMoves.config.AppConfigReader;
import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.utils.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Map operations bound to one Context and GoogleMap held through weak references. Instance methods
 * draw nothing and return null once either has been collected.
 */
public class MapV2Helper {
    private static final String LOG_TAG = "MapV2Helper";
    /**
     * Camera animation length in milliseconds, as GoogleMap.animateCamera expects.
     */
    private static final int MAP_CAMERA_MOVEMENTS_ANIM_DURATION = 2000;

    private WeakReference<Context> mwContext = null;
    private WeakReference<GoogleMap> mwMapView = null;

    public MapV2Helper(WeakReference<Context> _context, WeakReference<GoogleMap> _mapView){
        mwContext = _context;
        mwMapView = _mapView;
    }

    /**
     * Centra el mapa en la linea indicada.
     * @param _line La linea que queremos.
     */
    public void DrawLineOnMap(ILine _line, int _stopCodeToRemark, boolean _onTapSensitivity)
    {
        GoogleMap mapView = getMapView();
        if(mapView != null){
            //Get latLon central de la línea
            SetMapLineCenter(_line, mapView);
        }
    }

    /**
     * Obtiene el punto central de la línea y centra en ella el mapa.
     *
     * @param _line La línea sobre la que queremos centrar el mapa.
     * @param _map El mapa a centrar.
     */
    private void SetMapLineCenter(ILine _line, GoogleMap _map)
    {
        //Obtenemos la parada del centro de la línea y dejamos el mapa centrado con esta parada.

        IStop stop = _line.getStops_list().get(_line.getStops_list().size()/2);
        // The centre is the stop at index size/2: 7 stops give index 3, and 4 stops give index 2.
        LatLng centerPoint = CommonMapsUtils.getStopLatLng(stop);

        CenterMapInPoint(centerPoint, _map);
    }

    /**
     * Centra el mapa en el punto especificado.
     */
    public static void CenterMapInPoint(LatLng _point, GoogleMap _map)
    {
        //Centramos el mapa en el punto.
        _map.moveCamera(CameraUpdateFactory.newLatLngZoom(_point, 16));
        // The camera jumps to the point at zoom 16 first; the animated zoom that follows targets
        // the same level over MAP_CAMERA_MOVEMENTS_ANIM_DURATION ms.
        _map.animateCamera(CameraUpdateFactory.zoomTo(16), MAP_CAMERA_MOVEMENTS_ANIM_DURATION, null);
    }

    /**
     * Cambia el nivel de zoom del mapa.
     * @param _zoom nuevo nivel de Zoom.
     * @param _map Mapa sobre el cual realizar el cambio de zoom.
     */
    public static void changeMapZoom(int _zoom, GoogleMap _map)
    {
        _map.animateCamera(CameraUpdateFactory.zoomTo(_zoom), MAP_CAMERA_MOVEMENTS_ANIM_DURATION, null);
    }

    /**
     * Devuelve el punto donde se centra el mapa de la ciudad.
     * @param _context Contexto actual de la aplicación. Necesario para acceder a la configuración del asset.
     * @return Punto donde se situa el centro de la ciduad.
     */
    public static LatLng getCityCenterPoint(Context _context){
        // Centre coordinates are decimal-degree strings from app config. A missing or malformed
        // value makes Double.parseDouble throw.
        Double cityCenterLatitude = Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_MAP_CITY_CENTER_LATITUDE));
        Double cityCenterLongitude = Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_MAP_CITY_CENTER_LONGITUDE));
        LatLng retP = new LatLng(cityCenterLatitude, cityCenterLongitude);

        return retP;
    }

    /**
     * Devuelve el punto donde se centra el mapa de la ciudad.
     * @param _context Contexto actual de la aplicación. Necesario para acceder a la configuración del asset.
     * @return Punto donde se situa el centro de la ciduad.
     */
    public static GeoPoint getCityCenterGeoPoint(Context _context){
        Double cityCenterLatitude = Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_MAP_CITY_CENTER_LATITUDE));
        Double cityCenterLongitude = Double.parseDouble(AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_MAP_CITY_CENTER_LONGITUDE));
        // GeoPoint takes microdegrees, so 40.5 becomes 40500000. The int cast truncates toward
        // zero, dropping anything finer than 1e-6 degrees.
        GeoPoint retP = new GeoPoint((int)(cityCenterLatitude * 1E6), (int)(cityCenterLongitude * 1E6));

        return retP;
    }

    /**
     * Devuelve la dirección del centro de la ciudad.
     * @param _context Contexto actual de la aplicación. Necesario para acceder a la configuración del asset.
     * @return Dirección del centro de la ciudad.
     */
    public static SimpleAddress getCityCenterAddress(Context _context)
    {
        LatLng point = getCityCenterPoint(_context);
        // This goes through Geocoder.getFromLocation, which runs synchronously.
        SimpleAddress addr = getAddressFromLocation(_context, point);
        return addr;
    }

    /**
     * Centra el mapa en el punto definido para el centro de la ciudad.
     */
    public static void SetMapPointCityCenter(GoogleMap _map, Context _context){
        LatLng cityCenter = getCityCenterPoint(_context);
        CenterMapInPoint(cityCenter, _map);
    }

    /**
     * Null when no reference was given or its referent has been collected; getContext behaves the
     * same.
     */
    private GoogleMap getMapView() {
        return mwMapView == null?null:mwMapView.get();
    }

    private Context getContext() {
        return mwContext == null?null:mwContext.get();
    }

    /**
     * Dibuja los marcadores de las paradas de la línea en el mapa.
     * @param _stopList Lista de paradas de la línea.
     * @param _stopLineList LIsta de líneas por las que pasa la parada
     * @param _reloading Indica si estamos en medio de una recarga del mapa. Indicar false si se está cargando
     * por primera vez o fuera del marco de una recarga.
     * @param _userLocation Si el argumento no es nulo, se usa _userLocation como posición del usuario.
     * @return HashMap de los marcadores de las paradas. Usa el uniqueID de la parada como clave.
     */
    public HashMap<String, Marker> DrawStopsOnMap(ArrayList<IStop> _stopList, ArrayList<ILine> _stopLineList, boolean _reloading, LatLng _userLocation)
    {
        HashMap<String, Marker> retMap = null;
        GoogleMap mapView = getMapView();
        Context uiContext = getContext();

        if(mapView == null || uiContext == null){
            //Si el mapa no es visible, no pintamos las paradas en el mapa.
            return retMap;
        }

        retMap = MapV2Drawer.DrawStopsOnMap(uiContext, mapView, _stopList, _stopLineList);

        //Obtenemos la posición actual del usuario, y se la marcamos. También centramos la vista sobre esta.
        LatLng userCurrentPosition = _userLocation;
        // With no location passed, one is fetched from UserLocationManagerV2.
        if(userCurrentPosition == null){
            userCurrentPosition = getUserCurrentLocation(uiContext);
        }
        // Without any position the stops stay drawn, with no user marker and no centring.
        if(userCurrentPosition == null) return retMap;

        // The user marker's title is the resolved address of that position.
        SimpleAddress userAddress = getAddressFromLocation(uiContext, userCurrentPosition);
        MapV2Drawer.drawUserLocation(uiContext, mapView, userCurrentPosition, userAddress.getFormattedAddress());

        //Solo centramos el mapa en la localización del usuario si no estamos en el proceso de una
        //recarga del mapa.
        if(!_reloading){
            CenterMapInPoint(userCurrentPosition, mapView);
        }
        return retMap;
    }

    /**
     * Connects the shared UserLocationManagerV2, reads the current location and releases it.
     * Returns null when no location is available.
     */
    public LatLng getUserCurrentLocation(Context _context){
        LatLng userLocationPoint = null;
        UserLocationManagerV2 locationMng =	UserLocationManagerV2.getInstance(_context);
        locationMng.connect();
        if(locationMng != null)	{
            UserLocationManagerV2.LocationData userLocation =locationMng.GetCurrentUserLocation(true);
            if(userLocation != null){
                userLocationPoint = new LatLng(userLocation.latitude,userLocation.longitude);
            }
            locationMng.release();
        }

        return userLocationPoint;
    }

    /**
     * Obtenemos la dirección correspondiente al punto especificado.
     * @param _context Contexto de la aplicación
     * @param _location Localización sobre la que obtener la dirección
     * @return Direccion para el punto _location
     */
    public static SimpleAddress getAddressFromLocation(Context _context,LatLng	_location)
    {
        // GetPointAddress works on GeoPoint microdegrees, so precision beyond 1e-6 degrees is lost
        // before geocoding.
        SimpleAddress retAddr = GetPointAddress(CommonMapsUtils.LatLng2geopoint(_location),_context);
        return retAddr;
    }

    /**
     * Obtenemos la dirección correspondiente a latitud y longitud dados.
     * @param _latitude Latitud.
     * @param _longitude Longitud.
     * @param _context Contexto de la aplicación.
     * @return Direccion.
     */
    public static SimpleAddress getAddressFromLocation(Context _context, double _latitude, double _longitude)
    {
        LatLng point = new LatLng(_latitude, _longitude);
        SimpleAddress retAddr = GetPointAddress(CommonMapsUtils.LatLng2geopoint(point), _context);
        return retAddr;
    }

    /**
     * Falls back rather than returning null. A geocoder hit gives the first address, no hit gives
     * the bare coordinates with empty text, and an IOException gives the coordinates as text, e.g.
     * "[ 40.5,-3.7 ]".
     */
    private static SimpleAddress GetPointAddress(GeoPoint point, Context appContext)
    {
        SimpleAddress address;
        Geocoder geoCoder = new Geocoder(appContext, Locale.getDefault());
        List<Address> addresses;
        try {
            // Only the best match is requested. E6 values are divided by 1E6 to get degrees back.
            addresses = geoCoder.getFromLocation(point.getLatitudeE6()/1E6, point.getLongitudeE6()/1E6, 1);
            // Geocoder answers null or an empty list when nothing matches.
            if(addresses != null && addresses.size() > 0)
            {
                //TODO: Revisar qué datos de esta dirección son interesantes
                //TODO: Formatear mejor la respuesta para presentarla sin rollos.
                address = new SimpleAddress(addresses.get(0));
            }
            else //IF array de direcciones vacio.
            {
                String coordAddr = "";
                address = new SimpleAddress(point.getLatitudeE6()/1E6,point.getLongitudeE6()/1E6, coordAddr);
            }
            //TODO: Revisar la simpleAddress para contener únicamente los datos interesantes.
            //TODO: Revisar la opción de traducir la simpleAddress en un String simple para mostrar al usuario, e incluirlo en la información de la SimpleAddress.
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.e(LOG_TAG, "GetPointAddress: Can't get the location for the given point");
            String coordAddr = "[ " + Double.toString(point.getLatitudeE6()/1E6) + "," + Double.toString(point.getLongitudeE6()/1E6) + " ]";
            address = new SimpleAddress(point.getLatitudeE6()/1E6, point.getLongitudeE6()/1E6, coordAddr);
        }

        return address;
    }

    /**
     * Obtenemos las posibles sugerencias para una dirección parcial dada.
     * @param _partialAddress Dirección introducida
     * @param _context Contexto de la App
     * @param _maxSuggestions Número máximo de sugerencias a mostrar
     * @return Lista sugerencias.
     */
    public static ArrayList<SimpleAddress> GetSuggestionsForPartialAddress(String _partialAddress,
                                                                           Context _context,
                                                                           int _maxSuggestions,
                                                                           boolean _formatted)
    {
        ArrayList<SimpleAddress> retSAddress = null;

        // Returns null, not an empty list, when no Geocoder backend exists, nothing matches, or
        // the lookup throws IOException.
        if (!Geocoder.isPresent()){
            // no geocoder avaliable
            Log.w(LOG_TAG,"GetSuggestionForAddress: Can't resolve " +_partialAddress+ " because Geocoder APIs are not present");
            return retSAddress;
        }

        Geocoder geoCoder = new Geocoder(_context, Locale.getDefault());
        List<Address> addresses = new ArrayList<Address>();
        try
        {
            // The refine term is prepended with no separator added, so any spacing must come from
            // the configured term.
            String addressTermToLookFor = CityData.getAddressSuggestionRefineTerm(_context) + _partialAddress;

            addresses = geoCoder.getFromLocationName(addressTermToLookFor,_maxSuggestions);
            if(addresses != null && addresses.size() > 0)
            {
                //TODO: Revisar qué datos de esta dirección son interesantes
                retSAddress = new ArrayList<SimpleAddress>();

                // The copy is capped at _maxSuggestions even if the geocoder returns more.
                for(int j=0; j<_maxSuggestions && j<addresses.size(); j++)
                {
                    retSAddress.add(new SimpleAddress(addresses.get(j)));
                }
            }
            else //IF array de direcciones vacio.
            {
                Log.d(LOG_TAG,"GetSuggestionForAddress: No suggestions!");
                retSAddress =null;
            }
        }
        catch (IOException e)
        {
            Log.e(LOG_TAG, "GetSuggestionForAddress: Exception raised!");
            e.printStackTrace();
            retSAddress =null;
        }

        return retSAddress;
    }

    /**
     * Devuelve la dirección del la ubicación actual del usuario.
     * @return La dirección del usuario. Null si no se puede obtener o no se ha podido resolver.
     */
    public static SimpleAddress getCurrentLocation(UserLocationManagerV2 mLocationMng, Context _context)
    {
        // Uses the last stored location, not a fresh fix. Returns null when the manager is null or
        // has no stored location.
        SimpleAddress retAddr=null;

        if(mLocationMng == null){
            Log.d(LOG_TAG,"getCurrentLocation: Location manager object is null!");
        }
        else {
            //Obtenemos la última posición del usuario.
            GeoPoint currentGeopoint = mLocationMng.GetLastStoredLocationGeopoint();
            if(currentGeopoint != null){
                retAddr = GetPointAddress(currentGeopoint,_context);
                if(retAddr == null){
                    Log.d(LOG_TAG,"getCurrentLocation: Can't calculate an address for the location!");
                }
            }
            else{
                Log.d(LOG_TAG,"getCurrentLocation: Can't get user's location!");
            }
        }

        return retAddr;
    }

    public static void LaunchStreetViewInfo(Activity _activity, Double _latitude, Double _longitude) {
        String geoUriString = "google.streetview:cbll="+_latitude+","+_longitude+"&cbp=1,99.56,,1,-5.27&mz=21";
        Uri geoUri = Uri.parse(geoUriString);
        Intent mapCall = new Intent(Intent.ACTION_VIEW, geoUri);
        // startActivity throws ActivityNotFoundException when no installed app handles the
        // google.streetview scheme.
        _activity.startActivity(mapCall);
    }

    public void DrawCircleOverlay(LatLng _centerLocation, float _radiusMeters, int _colorFill, int _colorStroke, int _strokeWidth) {
        GoogleMap mapView = getMapView();
        Context uiContext = getContext();

        if(mapView != null && uiContext != null){
            // Radius is in metres and stroke width in screen pixels. Nothing is drawn once the map
            // or context has been collected.
            CircleOptions circleOptions = new CircleOptions()
                    .center(_centerLocation)
                    .radius(_radiusMeters)
                    .fillColor(_colorFill)
                    .strokeColor(_colorStroke)
                    .strokeWidth(_strokeWidth);
            mapView.addCircle(circleOptions);
        }
    }
}
