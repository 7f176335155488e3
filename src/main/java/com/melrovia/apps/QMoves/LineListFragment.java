/*
 * A single page that lists either the day or the night lines of one transport type, chosen by the
 * fragment arguments set by LineListFragmentManager. onCreateView reads those arguments, loads the
 * lines that run in the towards direction, keeps a full copy, and hands a separate working list to
 * a LineListAdapter. filterList first rebuilds that adapter from the full copy and then removes
 * lines whose name and number both miss the text. Tile clicks come back through onItemClick with
 * an index into the working list and open the stop list activity.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrovia.apps.QMoves.datamodel.ILine;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class LineListFragment extends Fragment implements IListFilter, ITileListListener {
	
    public LineListFragment() {
    }

    public final static String KEY_TIMETABLE_DAYTIME = "com.melrovia.apps.QMoves.LineListFragment.daytime";
    public final static String KEY_TIMETABLE_TRANSPORTTYPE = "com.melrovia.apps.QMoves.LineListFragment.transportType";
    private static final String LOG_TAG = "LineListFragment";


	private final int NUMBER_OF_PAGES = 2;
	private ListView mListViewTransport;
	private TransportMngFactory.TransportType mTransportTypeShown;
	private boolean mDayTime;

	/**
	 * Full, unfiltered lists. They stay unchanged, and filtering restores the adapter from them.
	 */
	ArrayList<ILine> mDayLinesList;
	ArrayList<ILine> mNightLinesList;

	/**
	 * The activity context is held weakly, and each method that uses it returns silently once it
	 * has been collected.
	 */
	WeakReference<Context> _mWeakRefContext=null;

	/**
	 * Working list given to the adapter. The adapter's click indices point into it.
	 */
	ArrayList<ILine> mCurrentVisibleList=null;
	String mFilterText="";
	LineListAdapter mDayLinesAdapter=null;
	LineListAdapter mNightLinesAdapter=null;
	
	private int mActionBarSizePixels=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Context context= (Context) getActivity();
		_mWeakRefContext = new WeakReference<Context>(context);
		
		mActionBarSizePixels = Tools.getActionBarSize(getActivity());
		
		// getArguments must have been set before the view is created. If the transport-type key is
		// absent, mTransportTypeShown stays null, and valueOf throws on a name that is not a
		// constant.
		mDayTime=getArguments().getBoolean(KEY_TIMETABLE_DAYTIME);
		String param = getArguments().getString(KEY_TIMETABLE_TRANSPORTTYPE);
		if(param!=null)
		{
			mTransportTypeShown=TransportMngFactory.TransportType.valueOf(param);
		}

		View rootView = inflater.inflate(R.layout.daybuslines, container, false);
	    mListViewTransport = (ListView)rootView.findViewById(R.id.busListView);
	    populateListWithLines(mListViewTransport, mDayTime);

		return rootView;
	}
	
	private void adjustListViewToActionBar(ListView _listview){
		
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)_listview.getLayoutParams();
        // Pushes the list down by the action bar height measured in onCreateView.
        mlp.setMargins(0, mActionBarSizePixels, 0, 0);
	}
	
	private void populateListWithLines(ListView _list, boolean _daylines) {

		Context ctxt = _mWeakRefContext.get();
		if(ctxt != null)
		{
			
			ITransportMng transportMng = TransportMngFactory.getTransportMng(mTransportTypeShown, ctxt);
			
			// A night page for a transport type without night lines gets no adapter. Its list and
			// adapter stay null, so filterList logs and returns for it.
			if(_daylines==false && transportMng.HasNightLines()==false) 
				return;
			
			if(_daylines)
			{
				mDayLinesList = GetAllLines(transportMng.getLinesFileResId(false));
				// A copy, so that the adapter's add and remove calls during filtering leave
				// mDayLinesList complete.
				mCurrentVisibleList = new ArrayList<ILine>(mDayLinesList);
			}
			else 
			{
				mNightLinesList = GetAllLines(transportMng.getLinesFileResId(true));
				mCurrentVisibleList = new ArrayList<ILine>(mNightLinesList);
			}
		
			LineListAdapter linesAdapter  = new LineListAdapter(ctxt, R.layout.linelist_item, mCurrentVisibleList, false, this);
			
			if(_daylines)
				mDayLinesAdapter = linesAdapter;
			else
				mNightLinesAdapter = linesAdapter;
			
		    // Assign adapter to ListView
			_list.setAdapter(linesAdapter);
		    adjustListViewToActionBar(_list);
		}
	}
   
	@Override
	public void onItemClick(int _position) {

        ILine line = mCurrentVisibleList.get(_position);
        // The position is a flat item index from the adapter, not a row. parseInt throws if the
        // line number is not purely numeric.
        int lineNumber = Integer.parseInt(line.getNumber());
        String lineName = line.getName();
        
        LaunchStopListActivity(lineNumber, true, lineName);
	}
	
    public void LaunchStopListActivity(int lineNumber, boolean towards, String lineName) {
    	
        // Start the stop list activity
    	Context context = _mWeakRefContext.get();
    	// Nothing happens once the activity context has been collected.
    	if(context != null)
    	{
	        Intent intent = new Intent(context, StopListActivity.class);
	        intent.putExtra("com.melrovia.apps.QMoves.StopListActivity.linename", lineNumber);
	        intent.putExtra("com.melrovia.apps.QMoves.StopListActivity.towards", true);
	        intent.putExtra("com.melrovia.apps.QMoves.StopListActivity.linenumber", lineName);//Holds the line name
	        intent.putExtra("com.melrovia.apps.QMoves.StopListActivity.transporttype", mTransportTypeShown.toString());
	        context.startActivity(intent);
    	}
    }

	public void LaunchMapActivity(int lineNumber, boolean towards, String lineName){

    	Context context = _mWeakRefContext.get();
    	if(context != null)
    	{
	        Intent intent = new Intent(context, Map.class);
	        intent.putExtra(Map.KEY_ACTION_PARAM, Map.SHOW_LINE);
	        intent.putExtra(Map.KEY_LINENUMBER, lineNumber);
	        intent.putExtra(Map.KEY_TOWARDS, true);
	        intent.putExtra(Map.KEY_LINENAME, lineName);
	        context.startActivity(intent);
    	}
    }

	/**
	 * The argument is the resource id returned by getLinesFileResId. Only entries marked towards
	 * are kept, so each line is listed once, not once per direction.
	 */
	private ArrayList<ILine> GetAllLines(int lineType){

		ArrayList<ILine> linesret = new ArrayList<ILine>();
    	Context ctxt = _mWeakRefContext.get();
    	if(ctxt != null)
    	{
			ITransportMng transportMng = TransportMngFactory.getTransportMng(mTransportTypeShown, ctxt);
			ArrayList<ILine> linesListTemp = transportMng.GetAllLineListOptimized(false, lineType);

			for(int i=0;i<linesListTemp.size();i++)
				if(linesListTemp.get(i).isTowards())
					linesret.add(linesListTemp.get(i));
    	}
		
		return linesret;
	}


	private void filterAdapterContent(LineListAdapter _listAdapter, ArrayList<ILine> _list, String _filter){
		
		// An empty filter leaves the full list that restoreAdapterContent just put back, with
		// highlighting off.
		if(_filter.length()>0)
		{

			_listAdapter.enableTextHighlighting(_filter);
			
			// The filter is matched as plain text, not as a pattern
			String quotedFilter = Pattern.quote(_filter);
			
			// The loop walks the full list and not the adapter's list, so removals from the
			// adapter do not shift the loop index.
			for(int i = 0; i < _list.size(); i++) { 
			  ILine line = _list.get(i);
			  if(line != null)
			  {
				  String lineName = line.getName();
				  boolean bNameMatched = lineName.matches("(?i).*"+quotedFilter+".*"); 
				  if(!bNameMatched)
				  {
					  String lineNumber = line.getNumber();
					  boolean bNumberMatched = lineNumber.matches("(?i).*"+quotedFilter+".*"); 
					  if(!bNumberMatched){
					      _listAdapter.remove(line);  
					  }
				  }
			  }
			}
		}
	}
	
	private void restoreAdapterContent(LineListAdapter _listAdapter, ArrayList<ILine> _list){

		// Clearing and then re-adding every line in its original order undoes any earlier filter
		// before a new one is applied.
		_listAdapter.clear();
		_listAdapter.disableTextHighlighting();

		for(ILine line:_list){ 
		  _listAdapter.add(line);
		}
	}

	@Override
	public void filterList(String _textFilter){

		LineListAdapter listAdapter;
		// The day flag picks the adapter and list pair. They stay null for a night page that never
		// got an adapter.
		if(mDayTime) listAdapter=mDayLinesAdapter; else listAdapter=mNightLinesAdapter;
		ArrayList<ILine> list;
		if(mDayTime) list=mDayLinesList; else list=mNightLinesList;
		
		if(listAdapter == null || list == null){
			Log.e(LOG_TAG, "filterList: Aborting because AdapterList or list is null");
			return;
		}
			
		// Restore has to run first. Filtering only removes lines, so without it each new filter
		// would narrow the previous result.
		restoreAdapterContent(listAdapter, list);
		
		filterAdapterContent(listAdapter, list, _textFilter);
		
	}

}
