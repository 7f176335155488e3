/*
 * Renders each home or work address setting as a list row. getView inflates the row layout only
 * when no recycled view is given, applies the Roboto font and caches the child views in a
 * ViewHolder kept as the view's tag. It then fills the title, icon and address text from the item
 * at that position.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrovia.apps.utils.FontTypesTool;

import java.util.List;

public class SettingsAdapter extends ArrayAdapter
{	
	private int mViewResId = -1;
	private Context mContext = null;
	private List<SettingsActivity.SettingItemAddress> items = null;
	private SettingsActivity mSettingProvider = null;
	
	/**
	 * Caches child lookups so recycled rows skip findViewById; any field is null when the layout
	 * lacks that id, which is why getView checks each one.
	 */
	private static class ViewHolder {
        TextView title;
        TextView value;
        ImageView itemIcon;
        ImageView actionIcon;
    }
	
	/**
	 * The same list goes to the superclass, so the row count and the position lookup in getView
	 * use one list.
	 */
	public SettingsAdapter(Context _context, SettingsActivity _settingProvider, int itemViewLayoutResId, List<SettingsActivity.SettingItemAddress> _items) {
		super(_context,  itemViewLayoutResId, _items);
		
		items = _items;
		mContext = _context;
		mViewResId = itemViewLayoutResId;
		mSettingProvider = _settingProvider;
	}
	
	private void setupUIFonts(Context _context, View _view) {
		FontTypesTool.setRobotoFont(_context, _view);
	}
	
	@Override
	public View getView(int position, View _view, ViewGroup parent) {
	    View v = _view;
	    
	    ViewHolder holder;
	    // Fonts are applied only when a row is inflated; a recycled row keeps the font it got
	    // then.
	    if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mViewResId, parent, false);
            
            // SetupFonts
    		setupUIFonts(mContext, v);
    		
    		holder = new ViewHolder();
            holder.title = (TextView) v.findViewById(R.id.itemNameText);
            holder.value = (TextView) v.findViewById(R.id.itemValueText);
            holder.itemIcon = (ImageView) v.findViewById(R.id.itemIcon);
            holder.actionIcon = (ImageView) v.findViewById(R.id.itemActionIcon);
            v.setTag(holder);
        } else {
            // A reused view must come from this adapter, so its tag holds a ViewHolder.
            holder = (ViewHolder) _view.getTag();
        }
	    
	    SettingsActivity.SettingItemAddress item = items.get(position);
	    if (item != null) {    	
	        if (holder.title != null) {
                // Any type other than the home constant gets the work label and icon.
                holder.title.setText((item.type == SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_HOME) ? R.string.setting_item_home_address 
                		                              : R.string.setting_item_work_address);
            }
	        
	        if (holder.itemIcon != null) {
	        	holder.itemIcon.setImageResource((item.type == SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_HOME) ? R.drawable.menu_go_home 
	        			                                      : R.drawable.menu_go_work);
	        }
	        
	        if (holder.value != null) {
	        	
	            // A null address shows the not-defined placeholder instead of an empty row.
	            holder.value.setText((item.address != null) ? item.address.getFormattedAddress() 
	            		                                    : mContext.getResources().getString(R.string.setting_item_address_not_defined));
	        }
	    }
	    return v;
	}
}
