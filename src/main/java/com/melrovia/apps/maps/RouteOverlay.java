/*
 * Draws a route on a MapView as one overlay per segment: each RouteOverlay stores two GeoPoints
 * and, on every draw, projects them to screen pixels and draws a semi-transparent line between
 * them. DrawPath adds an overlay for each consecutive pair of path points. DrawPathFromStartToDest
 * adds them only along the stretch of the path between the first and last stops of a stop list,
 * walking the path in either direction. Both helpers add overlays to the map view without removing
 * any.
 */
package com.melrovia.apps.maps;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.melrovia.apps.QMoves.datamodel.IStop;

import java.util.ArrayList;

public class RouteOverlay extends Overlay 
{
	private GeoPoint gp1;
	private GeoPoint gp2;
	private int color;
	/**
	 * Distance in metres at which a path point counts as reaching a stop.
	 */
	private static final int DRAWPATH_MAX_DISTANCE_PATH_STOP=50;
	
	public RouteOverlay(GeoPoint gp1,GeoPoint gp2, int _color){
		this.gp1=gp1;
		this.gp2=gp2;
		this.color=_color;
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow){
		// The projection is fetched on each draw so the line follows panning and zooming.
		Projection projection=mapView.getProjection();
		Paint paint=new Paint();
		Point point=new Point();
		projection.toPixels(gp1, point);
		paint.setColor(color);
		Point point2=new Point();
		projection.toPixels(gp2, point2);
		paint.setStrokeWidth(3);
		// setAlpha must come after setColor, because setColor also replaces the alpha.
		paint.setAlpha(120);
		canvas.drawLine(point.x, point.y, point2.x, point2.y, paint);
		
		super.draw(canvas, mapView, shadow);
	}
	
	public static void DrawPath(ArrayList<GeoPoint> pointList, int color, MapView mMapView01)
	{
		// Pairs with a null point are skipped; fewer than two points draw nothing.
		for(int i=0;i<pointList.size()-1;i++)
		{
			GeoPoint point1=pointList.get(i);
			GeoPoint point2=pointList.get(i+1);
			if(point1!=null && point2!=null)
				mMapView01.getOverlays().add(new RouteOverlay(point1, point2, color));
		}
	}
	
	/**
	 * stopList must not be empty. Drawing starts at the first path point within 50 metres of the
	 * first stop, or else of the last stop, which draws the path backwards, and stops after the
	 * segment whose start point is within 50 metres of the other end stop.
	 */
	public static void DrawPathFromStartToDest(ArrayList<IStop> stopList, ArrayList<GeoPoint> pointList, int color, MapView mMapView01)
	{
		float[] startDistance;
		float[] destDistance;
		boolean startDrawing=false, startDrawingBack=false, stopDrawing=false;
		int lastIndex=stopList.size()-1;
		GeoPoint firstPoint=new GeoPoint((int)(stopList.get(0).getLatitude()*1E6),(int)(stopList.get(0).getLongitude()*1E6));
		GeoPoint lastPoint=new GeoPoint((int)(stopList.get(lastIndex).getLatitude()*1E6),(int)(stopList.get(lastIndex).getLongitude()*1E6));
		
		for(int i=0;i<pointList.size()-1;i++)
		{
			GeoPoint point1=pointList.get(i);
			GeoPoint point2=pointList.get(i+1);
			
			if(point1!=null && point2!=null)
			{
				startDistance=new float[4];
				destDistance=new float[4];
				
				Location.distanceBetween(firstPoint.getLatitudeE6()/1E6, 
										 firstPoint.getLongitudeE6()/1E6, 
										 point1.getLatitudeE6()/1E6, 
										 point1.getLongitudeE6()/1E6, 
										 startDistance);
				
				Location.distanceBetween(lastPoint.getLatitudeE6()/1E6,
										lastPoint.getLongitudeE6()/1E6,
										point1.getLatitudeE6()/1E6,
										point1.getLongitudeE6()/1E6, destDistance);
				
				// The direction is chosen only once, and the first stop wins when a point is near
				// both.
				if(!startDrawing && !startDrawingBack && (int)(startDistance[0])<DRAWPATH_MAX_DISTANCE_PATH_STOP) startDrawing=true;
				else if(!startDrawing && !startDrawingBack && (int)(destDistance[0])<DRAWPATH_MAX_DISTANCE_PATH_STOP)
					startDrawingBack=true;
				
				if(startDrawing)
				{
					mMapView01.getOverlays().add(new RouteOverlay(point1, point2, color));
					// That segment is added before the loop breaks, so the final segment reaches
					// just past the end stop.
					if((int)(destDistance[0])<DRAWPATH_MAX_DISTANCE_PATH_STOP)
						stopDrawing=true;
				}
				else if(startDrawingBack)
				{
					mMapView01.getOverlays().add(new RouteOverlay(point1, point2, color));
					if((int)(startDistance[0])<DRAWPATH_MAX_DISTANCE_PATH_STOP)
						stopDrawing=true;
				}
					
				if(stopDrawing) break;
			}
		}
	}

}
