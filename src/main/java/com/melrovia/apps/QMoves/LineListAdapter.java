/*
 * Shows transport lines as a two-column tiled list: each list row holds two line tiles, so the
 * adapter reports half as many rows as it has lines and maps row r to items 2r and 2r+1. For each
 * tile it colours the background from that line's own colour resources, writes the line name with
 * any matches of the current filter text in bold and highlight colour, and sends clicks to an
 * ITileListListener with the flat item index. The night flag is fixed from the first line at
 * construction time. The filter text lives in adapter state set by enableTextHighlighting and
 * disableTextHighlighting, and it applies from the next bind.
 */
package com.melrovia.apps.QMoves;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.Log;

import java.util.ArrayList;

/**
 * Keeps its own reference to the list it was built with, and both getView and getCount read that
 * list directly, so the row maths always follows the list's current size.
 */
class LineListAdapter extends ArrayAdapter<ILine> {

	private static String LOG_TAG="";
	private ArrayList<ILine> items;
	private Context mContext;
	private boolean mRowsAnimationEnabled = false;
	private int mLastPosition = -1;
	private String mbTextToHighlight = "";
	private boolean mbHighlight = false;
	private ForegroundColorSpan mHighlightColor = null;
	private StyleSpan mHighlightFontStyle = null;
	/**
	 * These two colours are shared scratch state:
	 * getItemsBackgroundsColorsDependingOnTransportType overwrites them for one line, and they
	 * must be read before it runs for the next line.
	 */
	private int mBackgroundColorHigh=0;
	private int mBackgroundColorLow=0;
	private ITileListListener mEventsListener = null;
	private boolean mIsNightLine=false;
	boolean mShowDirection; 
	
	/**
	 * Caches the views of one tile so that recycled rows skip findViewById.
	 */
	private static class ViewHolderSingle {
		View rootLayout;
		TextView lineNumber;
		TextView lineName;
	}

	/**
	 * Tag stored on each inflated row: the left tile shows the even item and the right tile shows
	 * the odd item.
	 */
	private static class ViewHolderDouble {
		ViewHolderSingle leftView;
		ViewHolderSingle rightView;
	}
	
	
	public LineListAdapter(Context _context, int textViewResourceId, ArrayList<ILine> items, boolean showDirection,
			                       ITileListListener _listener) {
		super(_context, textViewResourceId, items);
		LOG_TAG=this.getClass().getName();
		this.items = items;
        this.mContext = _context;
        this.mShowDirection=showDirection;
        this.mEventsListener = _listener;
        
        // The night flag is taken from the first line; an empty list has none
        if (!items.isEmpty()) {
            // Every tile's colours use this single flag, so a list that mixes day and night lines
            // is coloured by its first entry. Adding or removing items later does not change it.
            ITransportMng transportMng = TransportMngFactory.getTransportMng(items.get(0).getTransportType(), mContext);
            mIsNightLine = transportMng.IsNightLine(items.get(0).getNumberAsInt());
        }
	}

	private ViewHolderSingle createViewSingleHolder(View _singleView, boolean _mainItemHolder) {
		
		ViewHolderSingle holder = new ViewHolderSingle();
		
        holder.rootLayout = _singleView;
        holder.lineName = (TextView) _singleView.findViewById(R.id.textViewLineListLineName);
        holder.lineNumber = (TextView) _singleView.findViewById(R.id.textViewLineListLineNumber);
		
		return holder;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
        ViewHolderDouble holder;
        
        // A null convertView means a fresh row: inflate it, set its fonts once, and attach the
        // holder. A recycled row reuses its tag.
        if (v == null) {

            LayoutInflater vi;
            vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.linelist_item, parent, false);
            setupUIFonts(mContext, v);
        	holder = new ViewHolderDouble();
            
            View vLeft = v.findViewById(R.id.leftItem_layout);
            holder.leftView = createViewSingleHolder(vLeft, false);
            holder.leftView.rootLayout = vLeft;            
            
            View vRight = v.findViewById(R.id.rightItem_layout);
            holder.rightView = createViewSingleHolder(vRight, false);
            holder.rightView.rootLayout = vRight;

            v.setTag(holder);
	        
		}
		else{
			
			holder = (ViewHolderDouble) v.getTag();
		}
        
        // Row 0 shows items 0 and 1, and row 2 shows items 4 and 5.
        int index = position*2;
        // The colours must be fetched just before each tile is filled, because the fields they
        // land in are shared between the two tiles.
        getItemsBackgroundsColorsDependingOnTransportType(items.get(index));
        
        // Even rows put the low colour left and the high colour right, and odd rows swap them.
        // This gives a checkerboard, so row 0 reads low, high and row 1 reads high, low.
        fillInSingleView(index, holder.leftView,  ((position%2)==0) ? 
        		getItemDrawableSelector(mBackgroundColorLow)
        		: getItemDrawableSelector(mBackgroundColorHigh));
        
        // Only the last row of an odd-sized list fails this test. With 5 items, row 2 has index 4,
        // and 5 is not below 5.
        if((index+1)<items.size()){
        	
        	getItemsBackgroundsColorsDependingOnTransportType(items.get(index+1));
        	
    		Log.i(LOG_TAG, "getView: rightView index correct: "+index+". Total: "+items.size()+" Position: "+position);
        	holder.rightView.rootLayout.setVisibility(View.VISIBLE);
	        fillInSingleView(index+1, holder.rightView, ((position%2)==0) ? 
	        		getItemDrawableSelector(mBackgroundColorHigh)
	        		: getItemDrawableSelector(mBackgroundColorLow));
        }
        else{

    		Log.e(LOG_TAG, "getView: rightView index incorrect: "+index+". Total: "+items.size()+" Position: "+position);
        	// INVISIBLE rather than GONE keeps the right half's space in the row layout.
        	holder.rightView.rootLayout.setVisibility(View.INVISIBLE);
        	
        }

        return v;

	}

	@Override
	public int getCount() {
		
		// Number of rows is the number of items divided by two, rounded up: 0→0, 1→1 (the
		// default), 4→2, 5→3.
		int numberOfRows = 1;
		int totalContentItems = items.size();
		
		if (totalContentItems <= 0)
			numberOfRows = 0;
		else if (totalContentItems > 1 && totalContentItems % 2 == 0)
			numberOfRows = totalContentItems / 2;
		else if (totalContentItems > 1 && totalContentItems % 2 != 0)
			numberOfRows = (totalContentItems / 2) + 1;

		return numberOfRows;
	}
	
	
	/**
	 * _elementIndex is the flat item index, not the row. It is also the value handed to the
	 * listener.
	 */
	@SuppressLint("NewApi")
	private void fillInSingleView(final int _elementIndex, final ViewHolderSingle _viewHolder, StateListDrawable _bgDrawable){
        
        final ILine line = items.get(_elementIndex);
        
        if (line != null) {
        	
        	// The listener is replaced on every bind, so a recycled tile reports its new item and
        	// not the one it showed before.
        	_viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

		            if(mEventsListener != null)
		            	mEventsListener.onItemClick(_elementIndex);
				}
			});
        	
        	// setBackground exists only from API 16, so older devices take the deprecated call.
        	if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
        		_viewHolder.rootLayout.setBackgroundDrawable(_bgDrawable);
        	else
        		_viewHolder.rootLayout.setBackground(_bgDrawable);
        	
        	if (_viewHolder.lineName != null) {
        		
        		String lineName=GetLineName(line, mShowDirection);
        		
           		SpannableString spanLineName = new SpannableString(lineName);
        		// The highlight spans are added to the plain text only while highlighting is on,
        		// so turning it off and rebinding shows the name without them.
        		if(mbHighlight){
        			spanLineName = getHighlightString(spanLineName, lineName, mbTextToHighlight);
        		}

        		_viewHolder.lineName.setText(spanLineName, TextView.BufferType.SPANNABLE);
            }
            if (_viewHolder.lineNumber != null) {
            	_viewHolder.lineNumber.setText(line.getShortName());
            }
        }
	}
	
    /**
     * setup Roboto custom font to all the views
     * @param _context context
     * @param view view
     */
    private void setupUIFonts(Context _context, View view) {
    	
    	FontTypesTool.setRobotoFont(_context, view);
	}

    /**
     * With showDirection the name gets a suffix, as in "Name (" plus the towards or return label
     * plus ")".
     */
    private String GetLineName(ILine line, boolean showDirection){
    	
    	String lineName;
    	
    	if(!showDirection)
    		lineName = line.getName();
    	else{

    		lineName = line.getName();
    		lineName += " (";
    		if(line.isTowards())
    			lineName += mContext.getString(R.string.towards_label);
    		else
    			lineName += mContext.getString(R.string.return_label);
    		lineName += ")";
    	}

		return lineName;
    }
    
    @SuppressWarnings("deprecation")
	private void getItemsBackgroundsColorsDependingOnTransportType(ILine iLine) {
    	
    	// With a null context or line the colours keep their previous values, which then come from
    	// the last line coloured.
    	if(mContext != null && iLine != null)
    	{
            mBackgroundColorLow = mContext.getResources().getColor(iLine.GetGraphicalResourceId(
            		mIsNightLine ? ILine.LineGraphicalResType.TRANSPORT_NIGHT_COLOR_OVERLAY :
            			           ILine.LineGraphicalResType.TRANSPORT_COLOR_OVERLAY, iLine.getNumber()));
            mBackgroundColorHigh = mContext.getResources().getColor(iLine.GetGraphicalResourceId(
            		mIsNightLine ? ILine.LineGraphicalResType.TRANSPORT_NIGHT_COLOR_DARK_OVERLAY :
            			           ILine.LineGraphicalResType.TRANSPORT_COLOR_DARK_OVERLAY, iLine.getNumber()));
    	}    	
	}

    public void enableTextHighlighting(String _textToHighlight){
    	mbHighlight = true;
    	mbTextToHighlight = _textToHighlight;
    }

    public void disableTextHighlighting(){
    	mbHighlight = false;
    	mbTextToHighlight = "";
    }
    
	/**
	 * Finds every non-overlapping, case-insensitive match of the filter in the name and adds a
	 * highlight colour span and a bold span over each one. An empty filter or no match returns the
	 * text unchanged.
	 */
	private SpannableString getHighlightString(SpannableString _highlightedText, String _originalText, String _textToHighlight) {

		if(_textToHighlight.length() == 0)
			return _highlightedText;

		int from = 0;
		int text2HighLen = _textToHighlight.length();
		int i = _originalText.toLowerCase().indexOf(_textToHighlight.toLowerCase(), from);
		
		if(i < 0)//No occurrence
			return _highlightedText;
		
		// The two template spans are created on first use and reused for every later match.
		if (mHighlightColor == null) {
			mHighlightColor = new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_highlight_color));
		}
		if (mHighlightFontStyle == null) {
			mHighlightFontStyle = new StyleSpan(Typeface.BOLD);
		}
		
		ArrayList<Integer> occurrenceList = new ArrayList<Integer>();
		
		// Each search resumes after the end of the previous match, so matches never overlap. For
		// "Plaza Playa" and "pla", the matches are at 0 and 6, giving spans [0,3) and [6,9).
		while (i >= 0) {

		    occurrenceList.add(i);
			from = i + text2HighLen;
			i = _originalText.toLowerCase().indexOf(_textToHighlight.toLowerCase(), from);
		}

		// A span object marks one range only, so each match gets its own wrapper of the two spans.
		for(final int pos : occurrenceList)
		{
			_highlightedText.setSpan(CharacterStyle.wrap(mHighlightColor), pos, pos+text2HighLen, 0);
			_highlightedText.setSpan(CharacterStyle.wrap(mHighlightFontStyle), pos, pos+text2HighLen, 0);
		}
		
		return _highlightedText;
	}

	@SuppressLint("NewApi") 
	private StateListDrawable getItemDrawableSelector(int _mainColor){
		
		// A StateListDrawable uses the first entry whose states match. The empty state set matches
		// anything, so it has to be added last or it would hide the pressed, focused and selected
		// colours.
		StateListDrawable states = new StateListDrawable();
		
		states.addState(new int[] { android.R.attr.state_pressed,
                                    android.R.attr.state_enabled },
                        new ColorDrawable(mContext.getResources().getColor(R.color.main_highlight_color)));
		states.addState(new int[] { android.R.attr.state_focused,
                                    android.R.attr.state_enabled },
                        new ColorDrawable(mContext.getResources().getColor(R.color.main_highlight_color)));
		states.addState(new int[] { android.R.attr.state_selected,
                                    android.R.attr.state_enabled },
                        new ColorDrawable(mContext.getResources().getColor(R.color.main_highlight_color)));
		states.addState(new int[] { /* default */ },
                        new ColorDrawable(_mainColor));
		
        return states;
	}

}
