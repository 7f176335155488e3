/*
 * Turns each Favorite into a list row for the favorites screen, reusing inflated rows through a
 * ViewHolder kept in the row's tag. A row shows the alias or stop name, the line name, the
 * transport icon and the minutes to the next vehicle. It shows a spinner until the Favorite's
 * stopAnimation flag is set, then shows the real-time or static icon instead. The owning
 * FavoritesActivity swaps in a new list through updateFavoritesList and then calls
 * notifyDataSetChanged. Tapping a row's star opens a confirmation dialog that calls back into the
 * activity to remove that favorite.
 */
package com.melrovia.apps.QMoves;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrovia.apps.utils.FontTypesTool;

import java.util.ArrayList;

public class FavoritesAdapter extends ArrayAdapter {

    /**
     * The list that getView and the remove dialog read from; updateFavoritesList can replace it
     * after construction.
     */
    private ArrayList<Favorite> items;
    private Context mContext;
    private int mViewResId;
    private final boolean ROWS_ANIMATION_ENABLED = false;
    private int mLastPosition = -1;
    FavoritesActivity mFavoritesActivity = null;
   	private boolean mShowTimeNextBus = true;
    private boolean mAllowRemoveFav = true;
    
    /**
     * The last flag, _showArrowDetails, is taken but not stored.
     */
    public FavoritesAdapter(Context _context, int itemViewLayoutResId, ArrayList<Favorite> items, FavoritesActivity favoritesActivity
    		               , boolean _showTimeNextBus, boolean _allowRemoveFavorites, boolean _showArrowDetails) {
        super(_context, itemViewLayoutResId, items);
        this.items = items;
        this.mContext = _context;
        this.mViewResId = itemViewLayoutResId;
        this.mFavoritesActivity = favoritesActivity;
 		this.mShowTimeNextBus = _showTimeNextBus;
 		this.mAllowRemoveFav = _allowRemoveFavorites;
    }

    /**
     * Only swaps the reference, so rows redraw only after a later notifyDataSetChanged, which the
     * activity's UpdateFavoritesListView calls straight after this.
     */
    public void updateFavoritesList(ArrayList<Favorite> items) {
    	this.items = items;
    }

    /** 
     * Summary: Dialog asks the user to confirm removing a favorite 
     * Description: an Alert Dialog will ask the users if they 
     * 				really want to remove the favorite at the given position
     */
    public void ShowDialogRemoveConfirmation(final int position)
    {
      //Ask the user if they want to remove the favorite
      
    	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMessage(mContext.getString(R.string.remove_favorites_ask))
		       .setCancelable(false)
		       .setPositiveButton(mContext.getString(R.string.response_yes), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   if (mFavoritesActivity != null) {				        		
						// position is fixed when the dialog is built, but items is read only when
						// "yes" is tapped. RemoveFavoriteStop then removes the stop and sets a new
						// adapter on the ListView.
						mFavoritesActivity.RemoveFavoriteStop(items.get(position).stopCode,
								items.get(position).lineNumber, 
								items.get(position).towards,
								items.get(position).transportType);
		        	   }
		           }
		       })
		       .setNegativeButton(mContext.getString(R.string.response_no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {		        	           
		                // Closing the dialog is all that happens; the favorite stays in the list.
		                dialog.cancel();
		           }
		       });
		       AlertDialog alert = builder.create();
		       alert.show();
    }

	private void setupUIFonts (Context _context, View _view) {
		FontTypesTool.setRobotoFont(_context, _view);
	}

	
	/**
	 * Holds the row's child views, found once when the row is inflated, so recycled rows skip the
	 * findViewById lookups on each bind.
	 */
	private static class ViewHolder {
		LinearLayout nextTimeLayout;
		LinearLayout timeTypeLayout;
		TextView 	favoriteName;
		ImageView 	listFavoriteStar;
		TextView  	lineInfoText;
		TextView    nextBusTimeText;
		ProgressBar progressBar;
		View    	nextBusLayout;
		View 		favoriteInfoLayout;
		Button		transportIcon;
		View		transportIconLayout;
	}
	
	@Override
	public View getView(final int position, View _view, ViewGroup parent) {
		
		ViewHolder holder;

        View v = _view;
        // A null view means Android has no row to recycle, so a new one is inflated. Fonts are set
        // only here, because a recycled row keeps the fonts it already has.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mViewResId, null);

            // Styles			
            setupUIFonts(mContext, v);
            
            holder = new ViewHolder();
            
			holder.nextTimeLayout = ((LinearLayout) v.findViewById(R.id.LblTimeNextFavoriteLayout));
			holder.favoriteName = ((TextView) v.findViewById(R.id.LblTituloFavorite));
			holder.lineInfoText = ((TextView) v.findViewById(R.id.LblLineInfo));
			
			holder.nextBusTimeText = ((TextView) v.findViewById(R.id.LblTimeNextBusFavorite));
			holder.nextBusLayout = v.findViewById(R.id.LblTimeNextTransportLayout);
			
			holder.listFavoriteStar = ((ImageView) v.findViewById(R.id.listFavoriteStarButton));
			holder.progressBar = ((ProgressBar) v.findViewById(R.id.favoriteProgressBar));
			holder.timeTypeLayout = (LinearLayout) v.findViewById(R.id.layoutFavStopTimeType);
			
			holder.transportIcon = (Button) v.findViewById(R.id.transportIcon);
			holder.transportIconLayout = v.findViewById(R.id.transportIconLayout);
			
            v.setTag(holder);
        } else {
        	// A recycled row already carries the holder that was stored in its tag when it was
        	// first inflated.
        	holder = (ViewHolder) _view.getTag();
        }

        Favorite favorite = items.get(position);

        if (favorite != null) {
        
			if (holder.favoriteName != null)
			{
				// The alias is used only when it is non-empty and has no "::". For example, the
				// alias "Home" is shown as it is, while "" or "a::b" shows stopName instead.
				if (favorite.aliasName != null && favorite.aliasName.length() > 0 && !favorite.aliasName.contains("::"))
				{
					holder.favoriteName.setText(favorite.aliasName);
				} else holder.favoriteName.setText(favorite.stopName);
			}
			
			if (holder.favoriteInfoLayout != null)
			{
				holder.favoriteInfoLayout.setBackgroundColor(mContext.getResources().getColor(favorite.lineTransportColorResId));
			}
	
		
			if (holder.lineInfoText != null)
			{
				holder.lineInfoText.setText(favorite.lineName);	
			}	
			
			if (holder.transportIconLayout != null)
			{
				holder.transportIconLayout.setBackgroundColor(mContext.getResources().getColor(favorite.lineTransportColorResId));
			}
			
			if (holder.transportIcon != null)
			{
				holder.transportIcon.setBackgroundResource(favorite.lineIconResId);
			}
			
			
			if (holder.nextBusTimeText != null)
			{
				// When the time is switched off, the text and its layout become INVISIBLE rather
				// than GONE, so the row keeps its space.
				if (this.mShowTimeNextBus) {
					holder.nextBusTimeText.setText(favorite.minutesForNextTransportAsString);
				} else
				{
					holder.nextBusTimeText.setVisibility(View.INVISIBLE);
					if (holder.nextBusLayout != null)
					{
						holder.nextBusLayout.setVisibility(View.INVISIBLE);
					}
				}
			}	
			
			if (holder.progressBar != null)
			{
				// The activity sets stopAnimation once the real-time answer for this favorite
				// arrives or the static fallback applies. Until then the row shows the spinner and
				// hides the star and time. The star and time layouts are used without null checks,
				// so this branch expects the layout to contain them.
				if (favorite.stopAnimation) {
					
					setTimeTypeIcon(v, favorite.isRealTime);
					holder.listFavoriteStar.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.INVISIBLE);

					holder.nextTimeLayout.setVisibility(View.VISIBLE);
					holder.timeTypeLayout.setVisibility(View.VISIBLE);
				} else
				{
					holder.listFavoriteStar.setVisibility(View.INVISIBLE);
					holder.progressBar.setVisibility(View.VISIBLE);
					
					holder.nextTimeLayout.setVisibility(View.INVISIBLE);					
					holder.timeTypeLayout.setVisibility(View.INVISIBLE);
				}
			}
			
			// A new listener is set on each bind, so a recycled row's star always refers to the
			// position it now shows.
			if (holder.listFavoriteStar != null && mAllowRemoveFav)
			{
				holder.listFavoriteStar.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						
						ShowDialogRemoveConfirmation(position);
					}
				});
			} // if (holder.listFavoriteStar != null 
        }
       	
        return v;
    }

	/* Changes the time type icon and info message, according to realtime or static info
	 * based on the boolean value */
	private void setTimeTypeIcon (View v, Boolean isRealTime) {
		ImageView realtimeTypeIcon = (ImageView) v.findViewById(R.id.favorite_item_time_type_realtime);
		ImageView statictimeTypeIcon = (ImageView) v.findViewById(R.id.favorite_item_time_type_static);
				
		TextView textViewStaticTime = (TextView) v.findViewById(R.id.textViewFavOffLineTimeDisclaimer);
		
		// True shows only the real-time icon. False shows the static icon together with the
		// offline-time notice. These views are looked up on each call instead of being taken from
		// the holder.
		if (isRealTime) {
			statictimeTypeIcon.setVisibility(View.GONE);			
			textViewStaticTime.setVisibility(View.GONE);
			realtimeTypeIcon.setVisibility(View.VISIBLE);
        } else {
        	realtimeTypeIcon.setVisibility(View.GONE);
        	statictimeTypeIcon.setVisibility(View.VISIBLE);
        	textViewStaticTime.setVisibility(View.VISIBLE);
        }
	}
	
}
