/*
 * Lays the line list out in rows. Position 0 shows the first line in a large main layout, and each
 * later row shows the next two lines side by side. Each row is filled by looking up its lines and
 * then, for each line, setting the shared background color fields before fillInView reads them.
 * Times come from a parallel LineTransferInfo list at the same index. mHideProgressBar decides
 * whether the progress bar or the time layout is visible.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.LineTransferInfo;
import com.melrovia.apps.QMoves.datamodel.TimeCalculator;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.utils.FontTypesTool;

import java.util.ArrayList;

class StopDetailTransferAdapter extends ArrayAdapter
{
    private Context mContext;

    /**
     * The two view types the ListView recycles separately: single for row 0, double for every
     * other row.
     */
    private final int NUMBER_OF_LAYOUTS_TYPES = 2;
    public static final int SINGLE_LAYOUT_INDEX = 0;
    private final int LAYOUT_TYPE_SINGLE = 0;
    private final int LAYOUT_TYPE_DOUBLE = 1;

    private ITransportMng mTransportMng;

    private int   mNumberOfItems = 0;
    /**
     * Default colors; both fields are overwritten for each line before that line is drawn.
     */
    private int mBackgroundColorHighResId = R.color.wet_asphalt;
    private int   mBackgroundColorLowResId = R.color.midnight_blue;
    private ArrayList<ILine> items;
    private ArrayList<LineTransferInfo> mItemsTransferTimes;
    private boolean mSetNextBusInfo;
    private boolean mHideProgressBar;

    public StopDetailTransferAdapter(Context context, int textViewResourceId, ArrayList<ILine> items, ArrayList<LineTransferInfo> _itemsTransferTimes, boolean showDirection, boolean _setNextBusInfo, boolean _hideProgressBar)
    {
        super(context, textViewResourceId, items);
        this.items = items;
        mContext = context;

        mItemsTransferTimes = _itemsTransferTimes;
        mSetNextBusInfo = _setNextBusInfo;
        mHideProgressBar = _hideProgressBar;
        // Row count comes from the lines; the times list may be empty when no times are shown.
        mNumberOfItems = items.size();

        if (items.size() > 0)
        {
            // The manager comes from the first line's transport type and is used for the night
            // check of every line.
            mTransportMng = TransportMngFactory.getTransportMng(items.get(0).getTransportType(), mContext);
        }
    }


    /**
     * Picks the night or regular overlay for the line. The low field gets the normal shade and the
     * high field the dark shade.
     */
    private  void setItemsBackgroundsColorsDependingOnTransportType(ILine iLine)
    {
        if ((mContext != null) && (iLine != null))
        {
            boolean isNightLine = mTransportMng.IsNightLine(iLine.getNumberAsInt());

            mBackgroundColorLowResId = iLine.GetGraphicalResourceId(isNightLine ? ILine.LineGraphicalResType.TRANSPORT_NIGHT_COLOR_OVERLAY : ILine.LineGraphicalResType.TRANSPORT_COLOR_OVERLAY, iLine.getNumber());
            mBackgroundColorHighResId = iLine.GetGraphicalResourceId(isNightLine ? ILine.LineGraphicalResType.TRANSPORT_NIGHT_COLOR_DARK_OVERLAY : ILine.LineGraphicalResType.TRANSPORT_COLOR_DARK_OVERLAY, iLine.getNumber());
        }
    }

    private void setupUIFonts(Context _context, View _view)
    {
        FontTypesTool.setRobotoFont(_context, _view);
    }

    @Override
    public int getItemViewType(int position)
    {
        int retType;

        // Only the row at position 0 uses the single main layout.
        if (position == SINGLE_LAYOUT_INDEX)
        {
            retType = LAYOUT_TYPE_SINGLE;
        }
        else
        {
            retType = LAYOUT_TYPE_DOUBLE;
        }

        return retType;
    }

    @Override
    public int getViewTypeCount()
    {
        return NUMBER_OF_LAYOUTS_TYPES;
    }

    @Override
    public int getCount()
    {
        // Row 0 holds one line and each further row holds two. Example: 5 lines give 5/2+1 = 3
        // rows (0 | 1,2 | 3,4); 4 lines also give 3 rows, with the last row's right half hidden.
        return mNumberOfItems / 2 + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View retView;
        int type = getItemViewType(position);

        if (type == LAYOUT_TYPE_SINGLE)
        {
            retView = getViewSingle(position, convertView, parent);
        }
        else
        {
            retView = getViewDouble(position, convertView, parent);
        }

        return retView;
    }

    public View getViewDouble(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        ViewHolderDouble holder;
        // The ListView passes back only a view of the same type, so a recycled view's tag holds a
        // ViewHolderDouble.
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.stopdetail_transfer_double_item, parent, false);

            setupUIFonts(mContext, v);

            holder = new ViewHolderDouble();
            View leftView = v.findViewById(R.id.leftItem_layout);
            holder.leftView = createViewSingleHolder(leftView);
            holder.leftView.rootLayout = leftView;

            View rightView = v.findViewById(R.id.rightItem_layout);
            holder.rightView = createViewSingleHolder(rightView);
            holder.rightView.rootLayout = rightView;

            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolderDouble) v.getTag();
        }

        // Row 0 holds the main line; every further row shows two transfer lines
        int index = (position * 2) - 1;
        ILine iLine1 = items.get(index);
        // The color fields are shared, so they are recomputed right before each fillInView that
        // reads them.
        setItemsBackgroundsColorsDependingOnTransportType(iLine1);
        // Even rows use low on the left and high on the right, and odd rows the reverse, which
        // gives a checkerboard.
        fillInView(index, holder.leftView, (position % 2 == 0) ? mBackgroundColorLowResId : mBackgroundColorHighResId);

        // When the transfer lines are odd in number, the last row has no right line. INVISIBLE
        // keeps its space.
        if ((index + 1) < mNumberOfItems)
        {
            ILine iLine2 = items.get(index + 1);
            setItemsBackgroundsColorsDependingOnTransportType(iLine2);
            fillInView(index + 1, holder.rightView, (position % 2 == 0) ? mBackgroundColorHighResId : mBackgroundColorLowResId );
            // A recycled row may have had its right half hidden, so it is shown again here.
            holder.rightView.rootLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.rightView.rootLayout.setVisibility(View.INVISIBLE);
        }

        return v;
    }

    public View getViewSingle(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;

        ViewHolderSingle holder;
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.stopdetail_transfer_main_item, parent, false);

            setupUIFonts(mContext, v);

            holder = createViewSingleHolderMainItem(v);

            v.setTag(holder);
        }
        else
        {
            holder = (ViewHolderSingle) v.getTag();
        }

        ILine iLine1 = items.get(position);
        setItemsBackgroundsColorsDependingOnTransportType(iLine1);
        // The main row always uses the normal (low) shade.
        fillInView(position, holder, mBackgroundColorLowResId);


        return v;
    }

    private void fillInView(int _elementIndex, ViewHolderSingle _viewHolder, int _colorBGResId)
    {
        ILine iLine = items.get(_elementIndex);

        if (iLine != null)
        {
            // Sets the progress or time visibility first, so rows are correct even when no times
            // are applied.
            StopBusInfoProgressBar(_viewHolder);

            if (_viewHolder.rootLayout != null)
            {
                _viewHolder.rootLayout.setBackgroundResource(_colorBGResId);
            }

            if (_viewHolder.lineInfo != null)
            {
                _viewHolder.lineInfo.setText(iLine.getName());
            }

            if (_viewHolder.transportIcon != null)
            {
                _viewHolder.transportIcon.setImageResource(iLine.GetGraphicalResourceId(ILine.LineGraphicalResType.TRANSPORT_ICON, iLine.getNumber()));
            }

            if (mSetNextBusInfo)
            {
                // An empty times list leaves the time text as it was.
                if (!mItemsTransferTimes.isEmpty())
                {
                    if (_viewHolder.nextBusTimeText != null)
                    {
                        // Reads the time at the same index as the line, which relies on both lists
                        // being in one order.
                        Integer nextTimeBus = mItemsTransferTimes.get(_elementIndex).getNextBusTime();

                        String nextBusTimeStr = TimeCalculator.getLineTimeMinutesToFriendlyString(mContext, nextTimeBus);
                        Boolean isRealTime = mItemsTransferTimes.get(_elementIndex).getIsRealTime();
                        _viewHolder.nextBusTimeText.setText(nextBusTimeStr);
                        _viewHolder.realTimeIcon.setVisibility(isRealTime ? View.VISIBLE : View.INVISIBLE);
                        // The offline disclaimer appears only once loading has finished and the
                        // time is not real-time.
                        _viewHolder.offLineDisclaimerLayout.setVisibility(mHideProgressBar && !isRealTime ? View.VISIBLE : View.INVISIBLE);
                    }

                    StopBusInfoProgressBar(_viewHolder);
                }
            }
        }
    }

    /**
     * Looks up the views inside one half of the double layout and keeps that half as the root,
     * which gets the background.
     */
    private ViewHolderSingle createViewSingleHolder(View _singleView)
    {
        ViewHolderSingle holder = new ViewHolderSingle();

        holder.rootLayout = _singleView;
        holder.lineInfo = (TextView) _singleView.findViewById(R.id.LblLineInfo);
        holder.transportIcon = (ImageView) _singleView.findViewById(R.id.lineTransportIcon);
        holder.nextBusTimeText = (TextView) _singleView.findViewById(R.id.LblTimeNextBusText);
        holder.nextBusTimeLayout = _singleView.findViewById(R.id.LblTimeNextBusLayout);
        holder.progressBarLayout = _singleView.findViewById(R.id.layoutProgressBar);
        holder.realTimeIcon = (ImageView) _singleView.findViewById(R.id.stopdetailRealtimeIcon);
        holder.offLineDisclaimerLayout = _singleView.findViewById(R.id.relativeLayoutOfflineTimeDisclaimer);

        return holder;
    }

    private ViewHolderSingle createViewSingleHolderMainItem(View _singleView)
    {
        ViewHolderSingle holder = new ViewHolderSingle();

        holder.rootLayout = _singleView;
        holder.lineInfo = (TextView) _singleView.findViewById(R.id.LblLineInfo);
        holder.transportIcon = (ImageView) _singleView.findViewById(R.id.lineTransportIcon);
        holder.nextBusTimeText = (TextView) _singleView.findViewById(R.id.LblTimeNextBusText);
        holder.nextBusTimeLayout = _singleView.findViewById(R.id.LblTimeNextBusLayout);
        holder.progressBarLayout = _singleView.findViewById(R.id.layoutProgressBar);
        holder.realTimeIcon = (ImageView) _singleView.findViewById(R.id.stopdetailRealtimeIcon);
        holder.offLineDisclaimerLayout = _singleView.findViewById(R.id.relativeLayoutOfflineTimeDisclaimer);

        return holder;
    }

    /**
     * The progress bar and the time layout are shown one at a time: the progress bar while
     * loading, the time afterwards.
     */
    private void StopBusInfoProgressBar(ViewHolderSingle _holder)
    {
        _holder.progressBarLayout.setVisibility(mHideProgressBar ? View.INVISIBLE : View.VISIBLE);
        _holder.nextBusTimeLayout.setVisibility(mHideProgressBar ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Caches the view lookups for one line's cells so recycled rows skip findViewById.
     */
    private static class ViewHolderSingle
    {
        View rootLayout;
        TextView lineInfo;
        ImageView transportIcon;
        TextView nextBusTimeText;
        View nextBusTimeLayout;
        View progressBarLayout;
        ImageView realTimeIcon;
        View offLineDisclaimerLayout;
    }

    /**
     * Holds the left and right halves of a double row.
     */
    private static class ViewHolderDouble
    {
        ViewHolderSingle leftView;
        ViewHolderSingle rightView;
    }
}
