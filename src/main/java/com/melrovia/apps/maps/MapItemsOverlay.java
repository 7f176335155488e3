package com.melrovia.apps.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.melrovia.apps.QMoves.StopDetailActivity;

import java.util.ArrayList;

/**
 * @class MapItemsOverlay
 * 
 * This class implements an ItemizedOverlay class to
 * draw points (markers) in a MapsView
 *
 */
public class MapItemsOverlay extends ItemizedOverlay
{
	/**
	 * The base class reads this list through size() and createItem(). Every change must be
	 * followed by populate().
	 */
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private boolean mOnTapSensitive = true;
	private Context mContext;
	boolean isPinch = false;
	
	/**
	 * Constructor (provided to be used when it needs to extend ItemizedOverlay
	 * @param defaultMarker
	 * @param context
	 */
	public MapItemsOverlay(Drawable defaultMarker, Context context) 
	{
		  // boundCenterBottom anchors the bottom centre of the marker image on the point.
		  super(boundCenterBottom(defaultMarker));		  
		  mContext = context;
	}
 
	/**
	 * Detect if a tap has been done in a map marker and react to it depending on
	 * the type of marker the tap was made
	 */
	@Override
	protected boolean onTap(int index) 
	{   
	  // The title is dereferenced in each branch, so an item with a null title throws here.
	  OverlayItem item = mOverlays.get(index);
	  
	  // Check if an stop item has been hit
	  if(item.getTitle().equalsIgnoreCase("_STOP_DETAIL_INFO"))
	  {
		  if(mOnTapSensitive)
		  {
			  ShowToast(item.getSnippet());			  
		  }
	  }
	  else if(item.getSnippet() != null && item.getTitle().contains("STOPINFO"))
	  {
		  if(mOnTapSensitive)
		  {
			  LaunchGetNextBusesActivity(item.getTitle(), item.getSnippet());
		  }
	  }
	  else
	  {
	      if(item.getTitle().length() > 0)
	      {
	    	  if(mOnTapSensitive)
	    	  {
	    		  LaunchStopDetailActivity(item.getTitle());
	    	  }
	      }
	  }
		  
      // Taps are always consumed, even when tap sensitivity is off.
      return (true);
	}
 
	/**
	 * Helper method: shows a toast message
	 * @param _snippet String value to show
	 */
	private void ShowToast(String _snippet)
	{
	  // A marker contains valid, readable information
	  Toast toast = Toast.makeText(mContext, _snippet,
			  Toast.LENGTH_SHORT);
	  toast.setGravity(Gravity.BOTTOM , 0, 0);
	  toast.show();	  
	}
  
	/**
	 * Helper method: placeholder for launching the next buses activity, currently does nothing
	 * @param _title
	 * @param _snippet
	 */
	private void LaunchGetNextBusesActivity(String _title, String _snippet)
	{
	}
  
	/**
	 * Helper method: launches the stop detail activity
	 * @param _title
	 */
  private void LaunchStopDetailActivity(String _title)
  {
      // The title must be "stop,line,towards,type", for example "1234,5,true,BUS". Any other field
      // count is ignored. A non-numeric stop or line throws NumberFormatException.
      String parameters[] = _title.split(",");
                    
      if(parameters != null)
      {
          if(parameters.length == 4)
          {
      		  // Get info for this marker item and send it to the parent activity
      		  //
      		  Intent intent = new Intent(mContext, StopDetailActivity.class);
      		  intent.putExtra("com.melrovia.apps.QMoves.StopNumber", Integer.parseInt(parameters[0]));
      		  intent.putExtra("com.melrovia.apps.QMoves.linenumber", Integer.parseInt(parameters[1]));
      		  // Anything other than "true", ignoring case, counts as false.
      		  boolean towards = parameters[2].equalsIgnoreCase("true");
      		  intent.putExtra("com.melrovia.apps.QMoves.towards", towards);
      		  intent.putExtra("com.melrovia.apps.QMoves.StopDetailActivity.transporttype", parameters[3]);
      		  mContext.startActivity(intent);
          }
      }
  }
  
	/**
	 * Adds a new overlay marker to the list of map markers
	 * @param overlay Overlay marker to be added
	 */
	public void addOverlay(OverlayItem overlay) 
	{
	    mOverlays.add(overlay);
	    // populate() lets the base class pick up the new item.
	    populate();
	}
 
	@Override
	protected OverlayItem createItem(int i) 
	{
	  return (mOverlays.get(i));
	}
 
	/**
	 * Returns the number of markers in this overlay
	 */
	@Override
	public int size() 
	{
	  return(mOverlays.size());
	}
  
  
	/**
	 * Removes an marker overlay from the list of markers
	 * @param overlay Item to be removed
	 */
	public void removeOverlay(OverlayItem overlay) 
	{
	      mOverlays.remove(overlay);
	      // populate() refreshes the base class after removal, with the remembered focus cleared
	      // rather than left past the shorter list. Removing an item not in the list changes nothing.
	      setLastFocusedIndex(-1);
	      populate();      
	}
  
	/**
	 * Sets the tap sensitivity. When disabled, taps on markers are ignored
	 * @param _value
	 */
	public void setTapSensitivity(boolean _value)
	{
		mOnTapSensitive = _value;
	}
  
  
}
