/*
 * Fetches real-time arrival predictions over HTTP and hands them to an IRealTimeListener as
 * INextArrivals results. getNextRealTimeArrivals picks a path by transport type: each bus stop
 * gets its own GET, while subway stations are joined into one comma-separated GET. Each request is
 * queued on the application's Volley manager. Its success handler parses the JSON with Gson into a
 * provider model, an adapt method copies that into a DCNextArrivals of RealTimeArrivals entries,
 * and the listener gets OK. On a parse or network failure the listener gets null arrivals with
 * GENERIC_ERROR. URLs are built from string resources.
 */
package com.melrovia.apps.realtime;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.melrovia.apps.QMoves.QMovesApplication;
import com.melrovia.apps.QMoves.R;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.realtime.datamodel.DCBusNextArrivals;
import com.melrovia.apps.realtime.datamodel.DCMetroNextArrivals;
import com.melrovia.apps.realtime.datamodel.DCNextArrivals;
import com.melrovia.apps.realtime.datamodel.INextArrivals;
import com.melrovia.apps.realtime.datamodel.IRealTimeArrivals;
import com.melrovia.apps.realtime.datamodel.Predictions;
import com.melrovia.apps.realtime.datamodel.RealTimeArrivals;
import com.melrovia.apps.realtime.datamodel.Train;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RealTimeMng implements IRealTimeMng {
    private Context mContext;
    private Gson mGson;
    private VolleyManager mVolleyMng;

    /**
     * The application context must be a QMovesApplication, otherwise the cast throws
     * ClassCastException. The request queue is that application's shared Volley manager, not one
     * created here.
     */
    public RealTimeMng(Context context){
        mContext = context;
        mGson = new Gson();
        QMovesApplication app = (QMovesApplication)mContext.getApplicationContext();
        mVolleyMng = app.getVolleyManager();
    }

    @Override
    public void getNextRealTimeArrivals(TransportMngFactory.TransportType type, List<String> listTransport, IRealTimeListener listener) {
        // Only BUS and SUBWAY issue requests. Any other type gets one GENERIC_ERROR call with null
        // arrivals, if the listener is non-null. The network callbacks call the listener without a
        // null check, so BUS and SUBWAY need a listener.
        if (type==TransportMngFactory.TransportType.BUS){
            // Each stop gets its own request and its own callback. Three stops give three listener
            // calls, in whatever order the responses arrive, and an empty list gives none.
            for (String stopCode : listTransport) {
                getNextBusArrivalsByStop(stopCode, listener);
            }
        } else if (type==TransportMngFactory.TransportType.SUBWAY) {
            // The stop codes are copied and later joined into one query, so all stations share a
            // single request and a single callback.
            List<String> stations =new ArrayList<String>();
            for (String stopCode : listTransport) {
                stations.add(stopCode);
            }
            getNextMetroArrivalsByStations(stations, listener);
        }
        else if (listener!=null) {
            listener.onNextArrivalsInfoComplete(null, IRealTimeListener.RealTimeResult.GENERIC_ERROR);
        }
    }

    /**
     * Builds the bus URL for one stop and queues a GET. Volley then calls either onResponse or
     * onErrorResponse for it.
     */
    private void getNextBusArrivalsByStop(final String stopId, final IRealTimeListener listener) {
        String url = getDCBusPredictionUrl(stopId);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        INextArrivals rtArrivals = null;
                        IRealTimeListener.RealTimeResult result = IRealTimeListener.RealTimeResult.GENERIC_ERROR;
                        try {
                            DCBusNextArrivals dcArrivals = mGson.fromJson(jsonObject.toString(), DCBusNextArrivals.class);
                            Log.e("dc_bus_arrivals", jsonObject.toString());
                            // If the Predictions list is absent, the result stays GENERIC_ERROR
                            // with null arrivals. An exception while parsing or adapting, such as
                            // from a null Minutes value, is caught and reported the same way.
                            if ((dcArrivals!=null) && (dcArrivals.getPredictions()!=null)) {
                                rtArrivals = adaptBusRealTimeArrivalsObject(dcArrivals, stopId);
                                // The adapter fills only the arrivals list, so the container's
                                // stop id and transport type are set here.
                                rtArrivals.setStopId(stopId);
                                rtArrivals.setTransporType(TransportMngFactory.TransportType.BUS);
                                result = IRealTimeListener.RealTimeResult.OK;
                            }
                        } catch (Exception ex) {
                            result = IRealTimeListener.RealTimeResult.GENERIC_ERROR;
                        }
                        listener.onNextArrivalsInfoComplete(rtArrivals, result);
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures reach the listener as GENERIC_ERROR with null
                        // arrivals, just like parse failures.
                        listener.onNextArrivalsInfoComplete(null, IRealTimeListener.RealTimeResult.GENERIC_ERROR);

                    }
                });
        mVolleyMng.addToRequestQueue(jsObjRequest);
    }

    private void getNextMetroArrivalsByStations(List<String> stationList, final IRealTimeListener listener) {
        String stations = getTrainStationsInStringFormat(stationList);
        // A null or empty station list gives an empty string. In that case no request is queued
        // and the listener is never called.
        if (!stations.isEmpty()) {
            String url = getDCMetroPredictionUrl(stations);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest
                    (Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            IRealTimeListener.RealTimeResult result = IRealTimeListener.RealTimeResult.GENERIC_ERROR;
                            INextArrivals rtArrivals = null;
                            try {
                                DCMetroNextArrivals dcArrivals = mGson.fromJson(jsonObject.toString(), DCMetroNextArrivals.class);
                                Log.e("dc_metro_arrivals", jsonObject.toString());
                                if ((dcArrivals!=null) && (dcArrivals.getTrains() !=null)) {
                                    // Here OK is set before adapting, so the catch below must
                                    // reset both the arrivals and the result if the adapter
                                    // throws.
                                    result = IRealTimeListener.RealTimeResult.OK;
                                    rtArrivals = adaptSubwayRealTimeArrivalsObject(dcArrivals);
                                    rtArrivals.setTransporType(TransportMngFactory.TransportType.SUBWAY);
                                }
                            } catch (Exception ex) {
                                rtArrivals = null;
                                result = IRealTimeListener.RealTimeResult.GENERIC_ERROR;
                            }
                            listener.onNextArrivalsInfoComplete(rtArrivals, result);
                        }

                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listener.onNextArrivalsInfoComplete(null, IRealTimeListener.RealTimeResult.GENERIC_ERROR);

                        }
                    });
            mVolleyMng.addToRequestQueue(jsObjRequest);
        }
    }

    /**
     * Maps each bus prediction to a RealTimeArrivals entry. The route id serves as both line name
     * and line code, and direction is left unset. If dcArrivals or its predictions are null, the
     * DCNextArrivals is returned with null arrivals.
     */
    private INextArrivals adaptBusRealTimeArrivalsObject(DCBusNextArrivals dcArrivals, String stopCode) {
        INextArrivals arrivals = new DCNextArrivals();
        if (dcArrivals!=null && dcArrivals.getPredictions()!=null) {
            List<IRealTimeArrivals> rtArrivals = new ArrayList<IRealTimeArrivals>();
            List<Predictions> predictions = dcArrivals.getPredictions();
            for (Predictions pred : predictions) {
                IRealTimeArrivals arr = new RealTimeArrivals();
                arr.setTransportType(TransportMngFactory.TransportType.BUS);
                arr.setLineName(pred.getRouteID());
                // Whole minutes become seconds: Minutes 7 becomes 420. A fractional value is
                // truncated by intValue before the multiply, so 2.5 gives 120.
                arr.setSecondsToNextVehicle(pred.getMinutes().intValue() * 60);
                arr.setLineCode(pred.getRouteID());
                arr.setStopCode (stopCode);
                rtArrivals.add(arr);
            }
            arrivals.setArrivals(rtArrivals);
        }
        return arrivals;
    }

    /**
     * Maps every train to one entry. The entry takes the train's line name as both line code and
     * name, its location code as stop code, and its destination code as direction.
     */
    private INextArrivals adaptSubwayRealTimeArrivalsObject(DCMetroNextArrivals metroDC) {
        INextArrivals dcNextArrivals = new DCNextArrivals();
        // Starting the stop id as an empty string keeps it non-null when metroDC is null.
        // Otherwise it is replaced below.
        dcNextArrivals.setStopId("");
        if (metroDC!=null){
            List<IRealTimeArrivals> rtArrivals = new ArrayList<IRealTimeArrivals> ();
            String stopsIds = "";
            List<Train> trains = metroDC.getTrains();
            for (Train train : trains) {
                IRealTimeArrivals nextArrivals = new RealTimeArrivals();
                nextArrivals.setLineName(train.getLineName());
                nextArrivals.setLineCode(train.getLineName());
                nextArrivals.setSecondsToNextVehicle(train.getSecondsToNextVehicle());
                nextArrivals.setStopCode(train.getLocationCode());
                nextArrivals.setDirection(train.getDestinationCode());
                nextArrivals.setTransportType(TransportMngFactory.TransportType.SUBWAY);
                // The stop id collects each train's location code plus a comma, in train order
                // with repeats kept. Trains at A01, A01 and B02 give "A01,A01,B02,".
                stopsIds+=train.getLocationCode()+",";
                rtArrivals.add(nextArrivals);
            }
            dcNextArrivals.setArrivals(rtArrivals);
            dcNextArrivals.setStopId(stopsIds);
        }
        return dcNextArrivals;
    }

    /**
     * Joins station codes with commas and no trailing separator, so ["A01","B02"] gives "A01,B02".
     * Null or empty input gives an empty string.
     */
    private String getTrainStationsInStringFormat(List<String> stations) {
        StringBuilder stationsWSeparator = new StringBuilder("");
        if (stations!=null && !stations.isEmpty()){
            for (int i=0; i<stations.size(); i++){
                // separator only between stations
                if (i > 0)
                    stationsWSeparator.append(',');
                stationsWSeparator.append(stations.get(i));
            }
        }
        return stationsWSeparator.toString();
    }

    private String getDCMetroPredictionUrl(String stations){
        String strUrl = mContext.getString(R.string.rt_metro_url);
        String strPrd = mContext.getString(R.string.rt_prd_metro);
        String strKy = mContext.getString(R.string.rt_ky);

        // The URL is the base, then the prediction path, then the station list. A query opened
        // with '?' sends the same key under both api_key and subscription-key.
        String formatted = String.format("%s%s%s?api_key=%s&subscription-key=%s", strUrl, strPrd, stations, strKy, strKy);
        return formatted;
    }

    private String getDCBusPredictionUrl(String stopId){
        String strUrl = mContext.getString(R.string.rt_bus_url);
        String strPrd = mContext.getString(R.string.rt_prd_bus);
        String strKy = mContext.getString(R.string.rt_ky);

        // Same layout as the metro URL, except the key parameters follow the stop id after '&'
        // instead of '?'.
        String formatted = String.format("%s%s%s&api_key=%s&subscription-key=%s", strUrl, strPrd, stopId, strKy, strKy);
        return formatted;
    }
}
