/*
 * Binds a list of Favorite entries to rows of a caller-supplied layout for a selection list. A row
 * is inflated only when there is none to recycle; it then gets the Roboto font and a ViewHolder of
 * its child views, stored as the view's tag. A recycled row reuses that holder, so only the text,
 * colors and icon for the current position are rebound. Every child view is optional: if the
 * layout lacks one of the ids, that field is skipped.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melrovia.apps.utils.FontTypesTool;

import java.util.ArrayList;

public class FavoritesSelectionAdapter extends ArrayAdapter {

    private Context mContext;
    private int mViewResId;
    private ArrayList<Favorite> items;

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated; a field
     * stays null when the layout has no view with that id.
     */
    static class ViewHolder{
        View        favoriteInfoLayout;
        TextView    favoriteName;
        TextView    lineInfoText;
        Button transportIcon;
        View    transportIconLayout;
    }

    public FavoritesSelectionAdapter(Context _context, int itemViewLayoutResId, ArrayList<Favorite> items) {
        super(_context, itemViewLayoutResId, items);
        this.items = items;
        mContext   = _context;
        mViewResId = itemViewLayoutResId;
	}

	private void setupUIFonts(Context _context, View _view)
	{
        FontTypesTool.setRobotoFont(_context, _view);
	}

	public View getView(int position, View _view, ViewGroup parent) {
		View v = _view;
        ViewHolder holder;

		// A null convertView means there is no row to recycle, and fonts are applied only here, so
		// recycled rows keep the styling from their first inflation.
		if (v == null) {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mViewResId, null);
            setupUIFonts(mContext, v);

            holder = new ViewHolder();
            holder.favoriteName        = (TextView)   v.findViewById(R.id.LblTituloFavorite);
            holder.lineInfoText        = (TextView) v.findViewById(R.id.LblLineInfo);
            holder.transportIcon       = (Button) v.findViewById(R.id.transportIcon);
            holder.transportIconLayout = v.findViewById(R.id.transportIconLayout);
            v.setTag(holder);
        }
        else
        {
            // A recycled row carries the holder set when it was inflated above.
            holder = (ViewHolder)_view.getTag();
        }

        Favorite favorite = items.get(position);

        // When the entry is null the row is returned unchanged, so a recycled row keeps whatever
        // it showed before.
        if (favorite != null)
		{
			// Adding a favorite stores a default alias such as '1234::Main St', which falls back
			// to the stop name; a user alias such as 'Home' is shown as typed, and a null or empty
			// alias also falls back.
			if (holder.favoriteName != null)
            {
                // We first check if we have to show the stop name or the Favorite alias name
                // The favorite name will have the form '000::xxxxx' if it refers to the stop original name
                if (favorite.aliasName != null && favorite.aliasName.length() > 0 && !favorite.aliasName.contains("::"))
                    holder.favoriteName.setText(favorite.aliasName);
                else
                    holder.favoriteName.setText(favorite.stopName);
            }

            if (holder.favoriteInfoLayout != null)
                holder.favoriteInfoLayout.setBackgroundColor(mContext.getResources().getColor(favorite.lineTransportColorResId));

            if (holder.lineInfoText != null)
                holder.lineInfoText.setText(favorite.lineName);

            // The favorite holds a color resource id, which getColor resolves through the
            // context's resources.
            if (holder.transportIconLayout != null)
                holder.transportIconLayout.setBackgroundColor(mContext.getResources().getColor(favorite.lineTransportColorResId));

            if (holder.transportIcon != null)
                holder.transportIcon.setBackgroundResource(favorite.lineIconResId);
		}
		
		return v;
	}
}
