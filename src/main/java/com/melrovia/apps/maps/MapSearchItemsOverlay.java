package com.melrovia.apps.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * @class MapSearchItemsOverlay
 * 
 * This class implements an ItemizedOverlay class to
 * draw search result items in a MapsView
 *
 */
public class MapSearchItemsOverlay extends ItemizedOverlay<OverlayItem>
{
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	private Context appContext = null;

	public MapSearchItemsOverlay(Drawable defaultMarker, Context context) 
	{
		  super(boundCenterBottom(defaultMarker));	
		  appContext = context;
		  
		  // populate() runs on the empty list so the base class has a consistent state before any
		  // item is added.
		  populate();
	}

	@Override
	protected boolean onTap(int index) 
	{
	  // A null snippet would throw below. Only non-empty snippets are shown, and the tap is always
	  // consumed.
	  OverlayItem item = items.get(index);
	  
	  // Show the snippet of the tapped item, if any
	  if(item.getSnippet().length() > 0)
	  {
	      // A marker contains valid, readable information
	      CharSequence text = item.getSnippet();
	      Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
	  }
		  
      return (true);
	}
  
	
	/**
	 * ADds a new item to the overlay layer of the map
	 * @param location Location of the new item
	 * @param marker Icon of the overlay item
	 * @param markerText Label of the item
	 * @param snippet Any additional info for the item
	 */
	public void AddNewItem(GeoPoint location, Drawable marker, String markerText, String snippet)
	{
        OverlayItem overlayItem = new OverlayItem(location, markerText, 
                snippet);

        // This marker replaces the overlay default for this item only.
        overlayItem.setMarker(marker);
                
	    items.add(overlayItem);
	    
	    populate();
	}
  
	/**
	 * Removes an item from the map view
	 * @param index Index of the item to be removed
	 */
	public void removeItem(int index) 
	{
	      // An out-of-range index throws IndexOutOfBoundsException. Later items shift down one
	      // index, so the remembered focus is cleared rather than left past the shorter list.
	      items.remove(index);
	      setLastFocusedIndex(-1);
	      populate();      
	}
  
	@Override
	protected OverlayItem createItem(int i) 
	{
	    return (items.get(i));
	}
 
	/**
	 * Returns the number of overlay items in the MapView
	 */
	@Override
	public int size() 
	{
	    return(items.size());
	}  
}
