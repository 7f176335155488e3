/*
 * Binds a list of SimpleAddress suggestions to rows. getView reuses the recycled row or inflates
 * the row layout given at construction, then writes the address's unformatted text into the row's
 * selectionText view. The row's text is left as it was when the address or that view is null.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melrovia.apps.maps.SimpleAddress;

import java.util.ArrayList;

public class SearchMapSuggestionsAdapter extends ArrayAdapter<SimpleAddress>
{
	/**
	 * This is the same list reference handed to the ArrayAdapter superclass, so the positions
	 * getView reads match the count the superclass reports.
	 */
	private ArrayList<SimpleAddress> mItems;
	private Context context;
	private int mRowLayoutResId;

	public SearchMapSuggestionsAdapter(Context _context, int rowLayoutResId,
			ArrayList<SimpleAddress> items)
	{
		super(_context, rowLayoutResId, items);
		this.mItems = items;
		this.context = _context;
		this.mRowLayoutResId = rowLayoutResId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		if (v == null)
		{
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mRowLayoutResId, null);
		}
		// A recycled row keeps its previous text if this entry is null, because nothing below
		// clears it.
		SimpleAddress address = mItems.get(position);
		if (address != null)
		{
			TextView text = (TextView) v
					.findViewById(R.id.selectionText);
			if (text != null)
			{
				text.setText(address.getUnformattedAddress());
			}
		}
		return v;
	}
}
