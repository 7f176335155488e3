/*
 * Turns the steps of a computed route into list rows, each with an icon on a coloured background,
 * a description and a distance. The icon and colour come from fixed resources for start, walk and
 * destination steps, and from the step's line for transport steps. Start and destination rows hide
 * the distance, while other rows show it through getStepDistanceString, in metres below 1000 and
 * in kilometres from 1000 up. Rows are recycled, so each call sets the fields again rather than
 * relying on a fresh layout.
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
import com.melrovia.apps.utils.FontTypesTool;

import java.util.ArrayList;

class RouteStepByStepAdapter extends ArrayAdapter 
{
	private ITransportMng mTransportMng = null;
	private boolean mRouteWithTransfer = false;
    private ArrayList<StepByStepRoute.RouteStep> items;
    private Context mContext;   

    public RouteStepByStepAdapter(Context _context, int textViewResourceId, ArrayList<StepByStepRoute.RouteStep> items)
    {
        super(_context, textViewResourceId, items);
        this.items = items;
        mContext = _context;  
        
        if (items.size() > 5) // More than five steps is taken as a route with a transfer
        	mRouteWithTransfer = true;
    }       
    
    private void setupUIFonts(Context _context, View _view)
    {
    	FontTypesTool.setRobotoFont(_context, _view);    	
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with the parent but not attached, so the row's own layout params are kept
            // and the ListView adds the row itself.
            v = vi.inflate(R.layout.searchresult_stepbystep_items, parent, false);
            setupUIFonts(mContext, v);
        }
        StepByStepRoute.RouteStep step = items.get(position);
        if (step != null)
        {
        	// Icon and background of the step //
        	ImageView stepIcon = (ImageView) v.findViewById(R.id.stepbystep_Icon);
        	View layoutIcon = v.findViewById(R.id.stepbystep_IconLayout);
        	// A step type not handled here leaves the recycled row's previous icon and colour in
        	// place.
        	switch (step.type)
        	{
        		case START:
        			layoutIcon.setBackgroundColor(mContext.getResources().getColor(R.color.search_stepbystep_start_bg));
        			stepIcon.setImageResource(R.drawable.step_by_step_start);
        			break;
        		case WALK:
        			layoutIcon.setBackgroundColor(mContext.getResources().getColor(R.color.search_stepbystep_walk_bg));
        			stepIcon.setImageResource(R.drawable.step_by_step_walk);
        			break;
        		case TRANSPORT:
        			// Block that sets the icon for each transport type //
        			layoutIcon.setBackgroundColor(mContext.getResources().getColor(step.line.GetGraphicalResourceId(ILine.LineGraphicalResType.TRANSPORT_COLOR_OVERLAY, step.line.getNumber())));
        			stepIcon.setImageResource(step.line.GetGraphicalResourceId(ILine.LineGraphicalResType.TRANSPORT_ICON, step.line.getNumber()));
        			break;
        		case DESTINATION:
        			layoutIcon.setBackgroundColor(mContext.getResources().getColor(R.color.search_stepbystep_destination_bg));
        			stepIcon.setImageResource(R.drawable.step_by_step_destination);
        			break;
        	}
        	
            // Now the step description //
            TextView StepDescriptionTV = (TextView) v.findViewById(R.id.TextStepDescript);
            // The description is built from the whole step list and the position, not from this
            // step alone.
            StepDescriptionTV.setText(StepByStepRoute.getStepDescription(mContext, items, position));

            // Now let's set the distance //
            TextView DistanceTV = (TextView) v.findViewById(R.id.DistanceText);
            TextView DistanceUnitsTV = (TextView) v.findViewById(R.id.DistanceUnitsText);
            // INVISIBLE rather than GONE, so these rows keep the same space as rows that show a
            // distance.
            if (step.type == StepByStepRoute.RouteStepType.START || step.type == StepByStepRoute.RouteStepType.DESTINATION)
            {
            	DistanceTV.setVisibility(View.INVISIBLE);
            	DistanceUnitsTV.setVisibility(View.INVISIBLE);
            }
            else
            {
            	StepDistancePrintData printingDistance = getStepDistanceString(step);
            	DistanceTV.setText(printingDistance.distance);
            	// A recycled row may come from a start or destination step, or from a step in
            	// kilometres, so the visibility and both units are set every time.
            	DistanceTV.setVisibility(View.VISIBLE);
            	DistanceUnitsTV.setVisibility(View.VISIBLE);
            	// The unit text is chosen by resource id from the km flag set together with the
            	// number.
            	DistanceUnitsTV.setText(printingDistance.km ? R.string.distance_km_shortform : R.string.distance_m_shortform);
            }
        }
        return v;
    }
    
    // build a string with the distance of the step to show to the user//
    private StepDistancePrintData getStepDistanceString(StepByStepRoute.RouteStep _step)
    {
    	StepDistancePrintData retData = new StepDistancePrintData();
    	// Exactly 1000 takes the kilometre branch: 1000 prints as "1.0" km, while 999 prints as
    	// "999" m.
    	if (_step.distance < 1000)	// less than 1KM we print in meters //
    	{
    		retData.distance = new Integer(_step.distance).toString();
    		retData.km = false;
    	}
    	else	// more than 1KM  //
    	{
    		// One digit after the decimal point //
    		float distanceInKM = ((float)_step.distance) / 1000;
    		// For example 1234 m becomes 1.234 and prints as "1.2"; String.format uses the default
    		// locale, so the decimal separator may be a comma.
    		retData.distance = String.format("%.1f", distanceInKM);
    		retData.km = true;
    	}
    	return retData;
    }
    
    /**
     * Pairs the formatted number with its unit so getView can fill both text views from one call.
     */
    public class StepDistancePrintData
    {
    	public String distance;
    	public boolean km;
    }
}
