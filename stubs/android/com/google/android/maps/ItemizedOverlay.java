// Stand-in for the Google Maps v1 add-on's ItemizedOverlay: only what maps/MapItemsOverlay and MapSearchItemsOverlay
// compile against (nothing creates them).
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay
{
    private final Drawable mDefaultMarker;

    public ItemizedOverlay(Drawable defaultMarker)
    {
        mDefaultMarker = defaultMarker;
    }

    /** Sets the bounds so that the bottom centre of the drawable is its anchor. */
    protected static Drawable boundCenterBottom(Drawable balloon)
    {
        int width = balloon.getIntrinsicWidth();
        int height = balloon.getIntrinsicHeight();
        balloon.setBounds(-width / 2, -height, width - width / 2, 0);
        return balloon;
    }

    protected final void populate()
    {
    }

    protected void setLastFocusedIndex(int lastFocusedIndex)
    {
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected boolean onTap(int index)
    {
        return false;
    }
}
