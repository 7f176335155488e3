/*
 * Binds each stop of one line, in order, to a list row showing a striped background, the stop name
 * with optional case-insensitive match highlighting, a top, middle or bottom line icon, the
 * transfer lines and a favorite star. The constructor loads the saved favorites once and, from the
 * first stop, picks the transport manager and whether the line is a night line. getView reuses
 * inflated rows through a ViewHolder and resets every field on each bind. Clicking the star writes
 * the change to FavoritesStops and then reloads the cached favorite list, so later isAFavoriteStop
 * checks see it.
 */
package com.melrovia.apps.QMoves;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrovia.apps.QMoves.datamodel.IStop;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

class StopListAdapter extends ArrayAdapter {

	private ArrayList<IStop> items;
	private Context mContext;

	private final boolean ROWS_ANIMATION_ENABLED = false;
	private int mLastPosition = -1;

	/**
	 * Only read while mbHighlight is true; both are set together by enableTextHighlighting and
	 * disableTextHighlighting.
	 */
	private String mbTextToHighlight = "";
	private int mLineNumberShown = 0;
	private boolean mbHighlight = false;
	private boolean mLineIsTowards;
	/**
	 * Maps transfer line codes to short names; may be null or empty, in which case the raw codes
	 * are shown.
	 */
	HashMap<String, String> mlinesCodeMap ;
	/**
	 * Built lazily on the first highlight and then reused for every row.
	 */
	private ForegroundColorSpan mHighlightColor = null;
	private StyleSpan mHighlightFontStyle = null;
	/**
	 * Cached snapshot of saved favorites, replaced after every add or remove so the star state
	 * matches storage.
	 */
	private ArrayList<Favorite> mListFavoriteStops = null;
	private ITransportMng mTransportMng = null;
	private boolean mIsNightLine = false;
	public StopListAdapter(Context _context, int textViewResourceId,
			ArrayList<IStop> items, int _lineNumber, boolean _lineTowards,
			HashMap<String, String> _linesCodeMap) {
		super(_context, textViewResourceId, items);
		this.items = items;
		this.mContext = _context;
		mListFavoriteStops = getFavoriteList(_context);
		this.mLineNumberShown = _lineNumber;
		this.mLineIsTowards = _lineTowards;
		this.mlinesCodeMap = _linesCodeMap;
		
		// With an empty list mTransportMng stays null and mIsNightLine stays false.
		if (items.size() > 0) {
			this.mTransportMng = TransportMngFactory.getTransportMng(items
					.get(0).getTransportType(), mContext);
			this.mIsNightLine = this.mTransportMng.IsNightLine(mLineNumberShown);
		}
	}

	private void setupUIFonts(Context _context, View _view) {
		FontTypesTool.setRobotoFont(_context, _view);
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(final int position, View _view, ViewGroup parent) {

		View v = _view;
		ViewHolder holder;

		// A null view means no row to recycle, so one is inflated and its child views cached in a
		// ViewHolder; otherwise the cached holder is taken from the tag.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.stoplist_items, null);
			
			setupUIFonts(mContext, v);

			holder = new ViewHolder();
			holder.stopName = (TextView) v
					.findViewById(R.id.LblItemStopListName);
			holder.transportIcon = (ImageView) v
					.findViewById(R.id.listImageItemStopListIcon);
			holder.transfersList = (TextView) v
					.findViewById(R.id.LblItemStopTransferListNumber);
			holder.transferIcon = (ImageView) v
					.findViewById(R.id.LblItemStopTransferIcon);
			holder.favoriteIcon = (Button) v
					.findViewById(R.id.listFavoriteStarButton);
			holder.contentLayout = v.findViewById(R.id.stopContentLayout);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) _view.getTag();
		}

		IStop stop = items.get(position);
		if (stop != null) {

			// Rows alternate between a plain and a dark overlay, with night variants when the line
			// is a night line; position 0 gets the plain one, position 1 the dark one.
			IStop.StopGraphicalResType bgColorRes = IStop.StopGraphicalResType.TRANSPORT_COLOR_OVERLAY;
			// different background colors for rows
			if (position % 2 == 0) {
				// odd row
				if (this.mIsNightLine)
					bgColorRes = IStop.StopGraphicalResType.TRANSPORT_NIGHT_COLOR_OVERLAY;
				else
					bgColorRes = IStop.StopGraphicalResType.TRANSPORT_COLOR_OVERLAY;
				
			} else {
				// even row
				if (this.mIsNightLine)
					bgColorRes = IStop.StopGraphicalResType.TRANSPORT_NIGHT_COLOR_DARK_OVERLAY;
				else
					bgColorRes = IStop.StopGraphicalResType.TRANSPORT_COLOR_DARK_OVERLAY;
				
			}

			int bgColor = mContext.getResources().getColor(stop.GetGraphicalResourceId(bgColorRes, String.valueOf(mLineNumberShown)));
			
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable;
			// the NewApi suppression on getView covers this branch.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				holder.contentLayout.setBackgroundDrawable(Tools.getItemDrawableSelector(mContext, bgColor));
			else
				holder.contentLayout.setBackground(Tools.getItemDrawableSelector(mContext, bgColor));

			if (holder.stopName != null) {

				String stopName = stop.getName();
				SpannableString spanStopName = new SpannableString(stopName);

				if (mbHighlight) {
					spanStopName = getHighlightString(spanStopName, stopName,
							mbTextToHighlight);
				}

				holder.stopName.setText(spanStopName,
						TextView.BufferType.SPANNABLE);
			}

			// Stops are compared by reference, so in a one-stop list the single stop matches
			// FirstStop and gets the top icon.
			IStop FirstStop = items.get(0);
			IStop LastStop = items.get(items.size() - 1);

			if (stop == FirstStop) {
				holder.transportIcon.setImageResource(stop
						.GetGraphicalResourceId(
								IStop.StopGraphicalResType.STOP_LIST_TOP,
								String.valueOf(mLineNumberShown)));
			} else if (stop == LastStop) {
				holder.transportIcon
						.setImageResource(stop
								.GetGraphicalResourceId(
										IStop.StopGraphicalResType.STOP_LIST_BOTTOM,
										String.valueOf(mLineNumberShown)));
			} else {
				holder.transportIcon
						.setImageResource(stop
								.GetGraphicalResourceId(
										IStop.StopGraphicalResType.STOP_LIST_MIDDLE,
										String.valueOf(mLineNumberShown)));
			}

			// Cleared first so a recycled row never keeps the transfer text of the stop it showed
			// before.
			String listOfNumbers = "";
			holder.transfersList.setText(listOfNumbers);
			holder.transfersList.setTextColor(mContext.getResources().getColor(stop.GetGraphicalResourceId(
					IStop.StopGraphicalResType.TRANSPORT_COLOR_FONT_LOW,
					String.valueOf(mLineNumberShown))));

			holder.transferIcon.setImageResource(stop.GetGraphicalResourceId(
					IStop.StopGraphicalResType.STOP_TRANSFER_ICON,
					String.valueOf(mLineNumberShown)));

			String transfers = stop
					.getTransferNumbersFromTransfersCodeList(stop
							.getTransferLineNumbers());
			// With no transfers the icon is made INVISIBLE rather than GONE, so it still takes its
			// space and the row layout stays aligned.
			if (transfers.length() > 0) {
				String frindlyTransfers = getFriendlyTransfersString(transfers);
				holder.transferIcon.setVisibility(View.VISIBLE);
				holder.transfersList
						.setText(frindlyTransfers);

			} else {
				holder.transferIcon.setVisibility(View.INVISIBLE);
			}

			holder.favoriteIcon.setVisibility(View.VISIBLE);

			if (isAFavoriteStop(stop.getCode(), this.mLineNumberShown,
					this.mLineIsTowards)) {
				holder.favoriteIcon
						.setBackgroundResource(R.drawable.favorite_marker_enabled);
			} else {
				holder.favoriteIcon
						.setBackgroundResource(R.drawable.favorite_marker_disabled);
			}

			// Copied into finals for the anonymous listener; a new listener replaces the old one
			// on every bind, so a recycled star always acts on the current position.
			final int constPosition = position;
			final Button favoriteIconConst = holder.favoriteIcon;

			// Toggle the favorite state when the star is clicked
			holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String stopCode = items.get(constPosition).getCode();

					if (isAFavoriteStop(stopCode, mLineNumberShown,
							mLineIsTowards)) {
						// disable the favorite at this point
						removeItemFromFavorite(constPosition);
						favoriteIconConst
								.setBackgroundResource(R.drawable.favorite_marker_disabled);
					} else {
						// enable the favorite at this point
						addItemAsFavorite(constPosition);
						favoriteIconConst
								.setBackgroundResource(R.drawable.favorite_marker_enabled);
					}

				}
			});

		}

		return v;
	}

	/*
	 * Transform the codes of lines with transfer in an string that describes
	 * it.
	 */
	private String getFriendlyTransfersString(String transfers) {
		// If there is no code map the input comes back unchanged.
		String friendlyTransfers = transfers;
		if (this.mlinesCodeMap != null && !this.mlinesCodeMap.isEmpty()) {
			// Codes are split on single spaces and each code found in the map is appended as its
			// short name plus a space; unknown codes are dropped. For "1 5" with a map holding
			// only 1 to "L1" the result is "L1 ", and if no code is known the result is "".
			String[] transNumbers = transfers.split(" ");
			if (transNumbers.length > 0) {
				String shortName = "";
				friendlyTransfers = "";
				for (int i=0; i<transNumbers.length; i++) {
					if (this.mlinesCodeMap.containsKey(transNumbers[i])) {
						shortName = this.mlinesCodeMap.get(transNumbers[i]); 
						friendlyTransfers += shortName;
						friendlyTransfers += " ";
					}
				}
			}
		}
		return friendlyTransfers;
	}

	/**
	 * Takes effect only for rows bound after the call; rows already on screen keep their old text
	 * until redrawn.
	 */
	public void enableTextHighlighting(String _textToHighlight) {

		mbHighlight = true;
		mbTextToHighlight = _textToHighlight;

	}

	public void disableTextHighlighting() {

		mbHighlight = false;
		mbTextToHighlight = "";
	}

	private SpannableString getHighlightString(SpannableString _highlightedText,
			String _originalText, String _textToHighlight) {

		// An empty search text would match at every index, so it returns at once with no spans.
		if (_textToHighlight.length() == 0)
			return _highlightedText;

		ArrayList<Integer> occurrenceList = null;
		int fromIdx = 0;

		int text2HighLen = _textToHighlight.length();
		// Both strings are lower-cased so matching ignores case, while spans are set on the
		// original text at the same indices.
		int idx = _originalText.toLowerCase().indexOf(
				_textToHighlight.toLowerCase(), fromIdx);

		if (idx < 0)
			return _highlightedText;
		
		if (mHighlightColor == null)
			mHighlightColor = new ForegroundColorSpan(mContext.getResources()
				.getColor(R.color.orange));
		
		if (mHighlightFontStyle == null)
				mHighlightFontStyle = new StyleSpan(Typeface.BOLD);

		occurrenceList = new ArrayList<Integer>();

		// Collect all case insensitive occurrences
		while (idx >= 0) {

			occurrenceList.add(idx);

			// Next occurrence
			fromIdx = idx + text2HighLen;
			// The search resumes after the end of the previous match, so matches never overlap.
			// For "Plaza Plaza" and "pla" it finds 0, then resumes at 3 and finds 6, then returns
			// -1, giving spans 0 to 3 and 6 to 9; for "aaa" and "aa" only index 0 is kept.
			idx = _originalText.toLowerCase().indexOf(
					_textToHighlight.toLowerCase(), fromIdx);

		}

		// A span object marks one range only, so each match gets its own wrapper of the two spans.
		for (int pos : occurrenceList) {
			_highlightedText.setSpan(CharacterStyle.wrap(mHighlightColor), pos, pos + text2HighLen,
					0);
			_highlightedText.setSpan(CharacterStyle.wrap(mHighlightFontStyle), pos, pos
					+ text2HighLen, 0);
		}

		return _highlightedText;
	}

	/**
	 * Reads the stored favorites afresh through a new FavoritesStops each time it is called.
	 */
	private ArrayList<Favorite> getFavoriteList(Context _context) {

		FavoritesStops list = new FavoritesStops(_context);
		list.LoadListOfFavoritesStops(false);

		return list.GetListOfFavorites();
	}

	private boolean isAFavoriteStop(String _stopCode, int _lineNumber,
			boolean _towards) {

		boolean bIsAFavoriteStop = false;

		if (mListFavoriteStops != null) {
			// A favorite is identified by a code built from line number, stop code, direction and
			// transport type, so the same stop on the other direction or another line is a
			// separate favorite; codes are compared ignoring case.
			String stopFavCode = FavoritesStops.buildFavoriteCode(_lineNumber,
					_stopCode, _towards, mTransportMng.GetTransportType());

			for (Favorite fav : mListFavoriteStops) {
				if (stopFavCode.equalsIgnoreCase(fav.favoriteCode)) {
					bIsAFavoriteStop = true;
					break;
				}
			}
		}

		return bIsAFavoriteStop;
	}

	/**
	 * Loads the stored list, adds this stop for the shown line and direction, then refreshes
	 * mListFavoriteStops so the next isAFavoriteStop call returns true for it.
	 */
	private void addItemAsFavorite(int _position) {

		String stopCode = this.items.get(_position).getCode();

		FavoritesStops list = new FavoritesStops(mContext);
		list.LoadListOfFavoritesStops(false);

		list.AddStopToFavorites(this.mLineNumberShown, stopCode,
				this.mLineIsTowards, mTransportMng.GetTransportType());

		mListFavoriteStops = getFavoriteList(mContext);
		
		Toast addMsg = Toast.makeText(mContext, mContext.getString(R.string.add_favorites), Toast.LENGTH_SHORT);
		
		addMsg.setGravity(Gravity.CENTER, 0, 0);
		addMsg.show();
	}

	/**
	 * Mirror of addItemAsFavorite: removes the entry from storage, then refreshes the cached list
	 * so the star reads as disabled afterwards.
	 */
	private void removeItemFromFavorite(int _position) {

		String stopCode = this.items.get(_position).getCode();

		FavoritesStops list = new FavoritesStops(mContext);
		list.LoadListOfFavoritesStops(false);

		list.RemoveStopOfFavorites(this.mLineNumberShown, stopCode,
				this.mLineIsTowards, mTransportMng.GetTransportType());

		mListFavoriteStops = getFavoriteList(mContext);
		
		Toast removeMsg = Toast.makeText(mContext, mContext.getString(R.string.remove_favorites), Toast.LENGTH_SHORT);
		removeMsg.setGravity(Gravity.CENTER, 0, 0);
		removeMsg.show();
	}

	/**
	 * Holds the child views of one inflated row so findViewById runs once per row view instead of
	 * on every bind.
	 */
	private static class ViewHolder {
		TextView stopName;
		ImageView transportIcon;
		TextView transfersList;
		ImageView transferIcon;
		Button favoriteIcon;
		View contentLayout;
	}
}
