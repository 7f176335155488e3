/*
 * Feeds a list with three fixed leading rows, an options menu at position 0, a header at position
 * 1 and a map entry at position 2, followed by one row per StopLineMonitor, whose list index is
 * the position minus three. getItemViewType picks one of five layouts for each position, and
 * getView hands the row to a builder for that type. Each builder inflates its layout only when no
 * recycled view is given, keeps the child views in a holder stored under a view tag, and rebinds
 * data on every call. Favorite rows show line, name, colors and next-transport time, and for bus
 * stops the monitor's flags switch between a progress bar and the time. The options and map rows
 * start activities when clicked.
 */
package com.melrovia.apps.QMoves;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.TimeCalculator;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;
import com.melrovia.apps.utils.FontTypesTool;

import java.util.ArrayList;

class AroundMeStopsAdapter extends ArrayAdapter<StopLineMonitor> {
    /**
     * Same value as the separator row's position, which getItemViewType maps to
     * LAYOUT_TYPE_SEPARATOR.
     */
    public static final int STICKY_HEADER_INDEX = 1;
    /**
     * Count of fixed rows before the stops; getCount adds it and every stop lookup subtracts it,
     * so position 5 reads mStopsAround index 2.
     */
    public static final int LIST_NUMBER_ELEMENTS_BEFORE_STOPS = 3;
    private final boolean ROWS_ANIMATION_ENABLED = true;
    /**
     * ListView needs every getItemViewType result to lie in 0 to count-1, so this must stay one
     * above the largest LAYOUT_TYPE value, which is 4.
     */
    private final int NUMBER_OF_LAYOUTS_TYPES = 5;
    private final int LAYOUT_TYPE_OPTIONS = 0;
    private final int LAYOUT_TYPE_FAVORITE_STOP = 1;
    private final int LAYOUT_TYPE_SEPARATOR = 2;
    private final int LAYOUT_TYPE_MAP = 3;
    private final int LAYOUT_TYPE_STOP = 4;
    /**
     * Starting at -1 makes the first animated row, position 0, take the up-from-bottom animation,
     * since 0 > -1.
     */
    private int mLastPosition;
    /**
     * One-shot switch, cleared after the options row animates, so the animation is not replayed
     * when that row is bound again.
     */
    private boolean showDropDownAnim;
    /**
     * The constructor sets this to true and then overwrites it with the caller's flag.
     */
    private boolean mAnimationFlag;
    /**
     * getCount, getItemViewType and the row builders read only this field. updateAroundMeAdapter
     * replaces it, but not the list handed to the superclass.
     */
    private ArrayList<StopLineMonitor> mStopsAround;
    private Context mContext;
    private int mStopAroundItemLayout;
    private int mMenuOptionsItemLayout;
    private int mSeparatorItemLayout;
    private int mFavoriteStopAroundItemLayout;
    private int mStopsMapItemLayout;

    /**
     * _listViewResourceId only reaches the superclass; each row type inflates its own layout from
     * the fields set below.
     */
    public AroundMeStopsAdapter(Context _context, int _listViewResourceId, ArrayList<StopLineMonitor> _stopsAround, boolean _animationFlag) {
        super(_context, _listViewResourceId, _stopsAround);

        this.mLastPosition = -1;
        this.showDropDownAnim = true;
        this.mAnimationFlag = true;

        this.mStopsAround = _stopsAround;
        this.mContext = _context;
        this.mStopAroundItemLayout = R.layout.aroundme_list_stop;
        this.mMenuOptionsItemLayout = R.layout.home_options_layout;
        this.mSeparatorItemLayout = R.layout.home_aroundme_header_layout;
        this.mFavoriteStopAroundItemLayout = R.layout.aroundme_list_favorite_stop;
        this.mStopsMapItemLayout = R.layout.home_aroundme_stops_map_layout;
        this.mAnimationFlag = _animationFlag;
    }

    /**
     * Swaps the list reference only and does not call notifyDataSetChanged, so the caller must
     * trigger a refresh for the rows to change.
     */
    public void updateAroundMeAdapter(ArrayList<StopLineMonitor> items) {
        mStopsAround = items;
    }

    /**
     * Called only when a row is newly inflated, so recycled rows keep the font already applied.
     */
    private void setupUIFonts(Context _context, View _view) {
        FontTypesTool.setRobotoFont(_context, _view);
    }

    @Override
    public int getItemViewType(int position) {
        int retType = LAYOUT_TYPE_STOP;

        // Only the first three positions are fixed; for example, position 4 reads stop index 1 and
        // gets the favorite layout if that stop is a favorite. A null entry falls back to the
        // plain stop type.
        if (position == 0)
            retType = LAYOUT_TYPE_OPTIONS;
        else if (position == 1)
            retType = LAYOUT_TYPE_SEPARATOR;
        else if (position == 2)
            retType = LAYOUT_TYPE_MAP;
        else {
            // A position past the list throws IndexOutOfBoundsException; getCount keeps positions
            // in range.
            StopLineMonitor stopMon = mStopsAround.get(position - LIST_NUMBER_ELEMENTS_BEFORE_STOPS);
            if (stopMon != null && stopMon.stop.isFavorite())
                retType = LAYOUT_TYPE_FAVORITE_STOP;
        }
        return retType;
    }

    @Override
    public int getViewTypeCount() {
        return NUMBER_OF_LAYOUTS_TYPES;
    }

    @Override
    public int getCount() {
        // Four stops give seven rows; an empty list still shows the three fixed rows.
        return mStopsAround.size() + LIST_NUMBER_ELEMENTS_BEFORE_STOPS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView;
        int type = getItemViewType(position);
        if (type == LAYOUT_TYPE_OPTIONS)
            retView = getViewOptions(position, convertView, parent);
        else if (type == LAYOUT_TYPE_SEPARATOR)
            retView = getViewSeparator(position, convertView, parent);
        else if (type == LAYOUT_TYPE_MAP)
            retView = getViewStopsMap(position, convertView, parent);
        else {
            // Types 1 and 4 both bind a StopLineMonitor, but with different layouts and holders.
            if (type == LAYOUT_TYPE_FAVORITE_STOP)
                retView = getViewFavoriteStop(position, convertView, parent);
            else
                retView = getViewStop(position, convertView, parent);
        }

        return retView;
    }

    @SuppressLint("NewApi")
    private View getViewStopsMap(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolderMap holder;

        // ListView only recycles a view of the same type, so the tag read in the else branch holds
        // the holder class this method created.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing the parent with attachToRoot false keeps the row root's layout params; the
            // separator and options rows inflate with a null parent, so theirs are dropped.
            v = vi.inflate(mStopsMapItemLayout, parent, false);
            holder = new ViewHolderMap();
            holder.mapView = (ImageView) v.findViewById(R.id.imageViewStopsMapItem);
            holder.stopMapSelectorLayout = v.findViewById(R.id.stopmap_selectorLayout);
            v.setTag(R.id.TAG_AROUNDME_LIST, holder);
            setupUIFonts(mContext, v);
        } else {
            holder = (ViewHolderMap) v.getTag(R.id.TAG_AROUNDME_LIST);
        }

        // Before Honeycomb, ImageView.setAlpha takes an int from 0 to 255, and 200 is about 0.78,
        // close to the 0.8f float used on newer versions.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
            ((ImageView) holder.mapView).setAlpha(200);
        } else {
            ((ImageView) holder.mapView).setAlpha(0.8f);
        }

        // The listener casts mContext to StartActivity, so the adapter must be built with that
        // activity; any other context throws ClassCastException on click, and the null check only
        // covers a null context.
        holder.stopMapSelectorLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                StartActivity activity = (StartActivity) mContext;
                if (activity != null)
                    activity.showAroundFragment(StartActivity.FRAGMENT_AROUNDME_MAP, false);
            }
        });

        return v;
    }

    private View getViewSeparator(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolderSeparator holder;

        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mSeparatorItemLayout, null);
            holder = new ViewHolderSeparator();
            holder.separatorText = (TextView) v.findViewById(R.id.textHeaderSeparator);
            holder.separatorImageLeft = v.findViewById(R.id.menuSubwayIcon);
            holder.separatorImageRight = v.findViewById(R.id.menuBusIcon);
            v.setTag(R.id.TAG_AROUNDME_LIST, holder);
            setupUIFonts(mContext, v);
        } else {
            // The holder is fetched but none of its views are bound; the header shows what its
            // layout defines.
            holder = (ViewHolderSeparator) v.getTag(R.id.TAG_AROUNDME_LIST);
        }

        return v;
    }

    private View getViewOptions(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolderOptions holder;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mMenuOptionsItemLayout, null);
            holder = new ViewHolderOptions();
            holder.optionBus = v.findViewById(R.id.menuBusLayout);
            holder.optionSubway = v.findViewById(R.id.menuSubwayLayout);
            holder.optionFavorites = v.findViewById(R.id.menuFavoritesLayout);
            holder.optionGoTo = v.findViewById(R.id.menuGoToLayout);
            holder.optionNews = v.findViewById(R.id.menuNewsLayout);
            holder.optionGoWork = v.findViewById(R.id.menuGoWorkLayout);
            holder.optionGoHome = v.findViewById(R.id.menuGoHomeLayout);
            v.setTag(R.id.TAG_AROUNDME_LIST, holder);
            setupUIFonts(mContext, v);
        } else {
            holder = (ViewHolderOptions) v.getTag(R.id.TAG_AROUNDME_LIST);
        }

        // All seven listeners are created again on every bind; each starts an activity from
        // mContext, which therefore must be able to start activities.
        holder.optionBus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentLines = new Intent(mContext, LineListActivity.class);
                // The transport type travels as the enum's name string, for example BUS.
                intentLines.putExtra("com.melrovia.apps.QMoves.LineListActivity.transportType", TransportType.BUS.toString());
                mContext.startActivity(intentLines);
            }
        });

        holder.optionSubway.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentLines = new Intent(mContext, LineListActivity.class);
                intentLines.putExtra("com.melrovia.apps.QMoves.LineListActivity.transportType", TransportType.SUBWAY.toString());
                mContext.startActivity(intentLines);
            }
        });

        holder.optionNews.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewsActivity.class);
                mContext.startActivity(intent);
            }
        });

        holder.optionFavorites.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FavoritesActivity.class);
                mContext.startActivity(intent);
            }
        });

        holder.optionGoHome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchMapActivity.class);
                // The three map options differ only in the destination constant passed here and in
                // the two handlers below.
                intent.putExtra("com.melrovia.apps.QMoves.SearchActivity.TypeOfDestination", SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_HOME);
                mContext.startActivity(intent);
            }
        });

        holder.optionGoWork.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchMapActivity.class);
                intent.putExtra("com.melrovia.apps.QMoves.SearchActivity.TypeOfDestination", SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_WORK);
                mContext.startActivity(intent);
            }
        });

        holder.optionGoTo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SearchMapActivity.class);
                intent.putExtra("com.melrovia.apps.QMoves.SearchActivity.TypeOfDestination", SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_GENERIC);
                mContext.startActivity(intent);
            }
        });

        // Only the options row animates, and only once per adapter because showDropDownAnim is
        // never set back to true.
        if (ROWS_ANIMATION_ENABLED && mAnimationFlag && showDropDownAnim) {
            Animation animation = AnimationUtils.loadAnimation(mContext,
                    (position > mLastPosition) ? R.anim.anim_listitem_up_from_bottom
                            : R.anim.anim_listitem_down_from_top);
            v.startAnimation(animation);
            mLastPosition = position;
            showDropDownAnim = false;
        }


        return v;
    }

    private View getViewFavoriteStop(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolderFavoriteStop holder;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mFavoriteStopAroundItemLayout, parent, false);
            holder = new ViewHolderFavoriteStop();
            holder.lineName = (TextView) v.findViewById(R.id.aroundme_lineName);
            holder.stopName = (TextView) v.findViewById(R.id.aroundme_stopName);
            holder.transportIcon = (Button) v.findViewById(R.id.transportIcon);
            holder.transportIconLayout = v.findViewById(R.id.transportIconLayout);
            holder.timeLayout = v.findViewById(R.id.LblTimeNextTransportLayout);
            holder.nextBusTimeText = (TextView) v.findViewById(R.id.LblTimeNextTransport);
            holder.favoriteSign = v.findViewById(R.id.favoriteIcon);
            holder.progressBarRealTime = (ProgressBar) v.findViewById(R.id.progressBarTime);
            holder.timeMinutesLabel = (TextView) v.findViewById(R.id.textViewTimeMinutesLabel);
            holder.realTimeTypeImage = (ImageView) v.findViewById(R.id.imageViewRealTimeType);
            v.setTag(R.id.TAG_AROUNDME_LIST, holder);
            setupUIFonts(mContext, v);
        } else {
            holder = (ViewHolderFavoriteStop) v.getTag(R.id.TAG_AROUNDME_LIST);
        }

        // A null entry skips all binding, and the view is returned as it is.
        StopLineMonitor monitorItem = mStopsAround.get(position - LIST_NUMBER_ELEMENTS_BEFORE_STOPS);
        if (monitorItem != null) {
            // The empty string clears a line name left over from a recycled row.
            if (holder.lineName != null && null != monitorItem.line) {
                holder.lineName.setText(monitorItem.line.getLineCompleteName(mContext));
            } else if (holder.lineName != null) {
                holder.lineName.setText("");
            }
            if (holder.stopName != null) {
                // A non-empty alias wins over the stop's own name.
                if (monitorItem.alias != null && monitorItem.alias.length() > 0)
                    holder.stopName.setText(monitorItem.alias);
                else
                    holder.stopName.setText(monitorItem.stop.getName());
            }

            if (holder.transportIconLayout != null) {
                // The color resource comes from the stop, keyed by the line number, or by null
                // when the monitor has no line.
                holder.transportIconLayout.setBackgroundColor(
                        mContext.getResources().getColor(monitorItem.stop.GetGraphicalResourceId(IStop.StopGraphicalResType.TRANSPORT_COLOR, monitorItem.line != null ? monitorItem.line.getNumber() : null)));
            }

            if (holder.transportIcon != null) {
                // This method is reached only for favorite stops, so the else branch runs here
                // only when the line is null.
                if (monitorItem.stop.isFavorite() && monitorItem.line != null)
                    holder.transportIcon
                            .setBackgroundResource(monitorItem.line.GetGraphicalResourceId(ILine.LineGraphicalResType.TRANSPORT_ICON, monitorItem.line.getNumber()));
                else
                    holder.transportIcon
                            .setBackgroundResource(monitorItem.stop.GetGraphicalResourceId(IStop.StopGraphicalResType.TRANSPORT_ICON, monitorItem.line != null ? monitorItem.line.getNumber() : null));
            }

            // Favorite sign
            if (holder.favoriteSign != null) {
                holder.favoriteSign.setVisibility(monitorItem.stop.isFavorite() ? View.VISIBLE : View.INVISIBLE);
            }

            // Real-Time

            View timeLayout = holder.timeLayout;
            // timeLayout is the one holder view used here without a null check, so the favorite
            // layout must contain it. With no time yet it is hidden, as in a new row.
            if (monitorItem.timeNextTransport != null) {
                // The time is shown when it is set; the time text needs a null check, but the
                // layout does not.
                timeLayout.setVisibility(View.VISIBLE);
                if (holder.nextBusTimeText != null) {
                    Integer nextTimeBus = monitorItem.timeNextTransport;
                    holder.nextBusTimeText.setText(TimeCalculator.getLineTimeMinutesToFriendlyString(mContext, nextTimeBus));
                }
            } else {
                timeLayout.setVisibility(View.GONE);
            }

            // BUS: turn on or off the real time progress bar
            if (monitorItem.stop.getTransportType() == TransportType.BUS) {
                // Animation
                if (monitorItem.stopAnimation) {
                    // A true stopAnimation shows the time text, minutes label and real-time icon;
                    // false hides them behind the progress bar.
                    stopRealTimeProgressAnimation(holder);
                } else {
                    startRealTimeProgressAnimation(holder);
                }

                // Show Real Time
                if (monitorItem.timeUpdated) {
                    // The time text and real-time icon are set only when timeUpdated is true;
                    // otherwise the icon keeps whatever image the view already had.
                    showRealTime(holder, monitorItem);
                    setRealTimeImageType(holder, true);
                }

            } else {
                // Turn off bar
                stopRealTimeProgressAnimation(holder);
                // Non-bus stops never show the progress bar and always get the static-time icon.
                setRealTimeImageType(holder, false);
            }

        }
        return v;
    }

    private View getViewStop(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolderStop holder;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mStopAroundItemLayout, parent, false);
            holder = new ViewHolderStop();
            holder.rootLayout = v.findViewById(R.id.itemRootLayout);
            holder.stopName = (TextView) v.findViewById(R.id.aroundme_stopName);
            holder.stopDistance = (TextView) v.findViewById(R.id.aroundme_distance);
            holder.transportIcon = (Button) v.findViewById(R.id.transportIcon);
            holder.transportIconLayout = v.findViewById(R.id.transportIconLayout);
            v.setTag(R.id.TAG_AROUNDME_LIST, holder);
            setupUIFonts(mContext, v);
        } else {
            holder = (ViewHolderStop) v.getTag(R.id.TAG_AROUNDME_LIST);
        }

        // Uses the same position-to-index shift as getItemViewType.
        StopLineMonitor monitorItem = mStopsAround.get(position - LIST_NUMBER_ELEMENTS_BEFORE_STOPS);
        if (monitorItem != null) {
            if (holder.stopName != null) {
                holder.stopName.setText(monitorItem.stop.getName());
            }
            if (holder.stopDistance != null) {
                // No null check on distance; intValue drops any fraction, so 152.7 would show as
                // 152.
                holder.stopDistance.setText(Integer.toString(monitorItem.distance.intValue()));
            }
            if (holder.transportIconLayout != null) {
                holder.transportIconLayout.setBackgroundColor(
                        mContext.getResources().getColor(monitorItem.stop.GetGraphicalResourceId(IStop.StopGraphicalResType.TRANSPORT_COLOR, monitorItem.line != null ? monitorItem.line.getNumber() : null)));
            }

            if (holder.transportIcon != null) {
                // Passes a null line number, so the icon ignores the line even though the color
                // above uses it.
                holder.transportIcon.setBackgroundResource(monitorItem.stop.GetGraphicalResourceId(IStop.StopGraphicalResType.TRANSPORT_ICON, null));
            }
        }
        return v;
    }

    /**
     * Picks the real-time or the static-time drawable. realTimeTypeImage is used without a null
     * check, so the favorite layout must contain it.
     */
    private void setRealTimeImageType(ViewHolderFavoriteStop holder, boolean isRealTime) {
        if (isRealTime)
            holder.realTimeTypeImage.setImageResource(R.drawable.favorite_item_realtime_white);
        else
            holder.realTimeTypeImage.setImageResource(R.drawable.favorite_item_statictime_white);
    }

    /**
     * Hides the time, minutes label and type icon and shows the progress bar. All four holder
     * views are used without null checks.
     */
    private void startRealTimeProgressAnimation(ViewHolderFavoriteStop holder) {
        holder.nextBusTimeText.setVisibility(View.GONE);
        holder.progressBarRealTime.setVisibility(View.VISIBLE);
        holder.timeMinutesLabel.setVisibility(View.GONE);
        holder.realTimeTypeImage.setVisibility(View.GONE);
    }

    /**
     * Exact inverse of startRealTimeProgressAnimation, toggling the same four views.
     */
    private void stopRealTimeProgressAnimation(ViewHolderFavoriteStop holder) {
        holder.nextBusTimeText.setVisibility(View.VISIBLE);
        holder.progressBarRealTime.setVisibility(View.GONE);
        holder.timeMinutesLabel.setVisibility(View.VISIBLE);
        holder.realTimeTypeImage.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the time text from timeNextTransport as it is, matching the formatting used for the
     * time layout.
     */
    private void showRealTime(ViewHolderFavoriteStop holder, StopLineMonitor monitorItem) {
        Integer nextTimeBus = monitorItem.timeNextTransport;
        holder.nextBusTimeText.setText(TimeCalculator.getLineTimeMinutesToFriendlyString(mContext, nextTimeBus));
    }


    /**
     * Buttons of the options row, found once on inflation and given new listeners on each bind.
     */
    private static class ViewHolderOptions {
        View optionBus;
        View optionSubway;
        View optionFavorites;
        View optionNews;
        View optionGoTo;
        View optionGoWork;
        View optionGoHome;
    }

    /**
     * Header views, looked up but never bound.
     */
    private static class ViewHolderSeparator {
        TextView separatorText;
        View separatorImageLeft;
        View separatorImageRight;
    }

    /**
     * Map thumbnail and its clickable area.
     */
    private static class ViewHolderMap {
        View mapView;
        View stopMapSelectorLayout;
    }

    /**
     * Favorite-row views; lookups that fail leave nulls, which the binding code checks for some
     * fields but not all.
     */
    private static class ViewHolderFavoriteStop {
        TextView lineName;
        TextView stopName;
        Button transportIcon;
        View transportIconLayout;
        View timeLayout;
        TextView nextBusTimeText;
        View favoriteSign;
        ProgressBar progressBarRealTime;
        TextView timeMinutesLabel;
        ImageView realTimeTypeImage;
    }

    /**
     * Plain stop-row views; rootLayout is looked up but never bound.
     */
    private static class ViewHolderStop {
        View rootLayout;
        TextView stopName;
        TextView stopDistance;
        Button transportIcon;
        View transportIconLayout;
    }
}
