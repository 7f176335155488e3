/*
 * An Android screen where the user picks a start (From) and a destination (To) address on a Google
 * map and then starts a route search. onCreate reads the destination type from the launching
 * intent, wires the two From/To panels and their input buttons, and prepares the map. It then
 * fills From with the device position, or the city centre as a fallback, and for a home or work
 * search also fills To from the saved address. Every input path (current position, tapped map
 * point, saved home/work address, or an address returned by a dialog) ends in drawPointOnMap plus
 * setAddressAsFromToPoint, which check the map range, fill the panel text and store the endpoint.
 * Once both endpoints are set, the search bar slides in, and its click sends both serialized
 * addresses to SearchResultActivity. Dialog results come back through onActivityResult, which
 * takes the address and the side from GenericDataShare.
 */
package com.melrovia.apps.QMoves;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.melrovia.apps.analytics.QMovesAnalytics;
import com.melrovia.apps.dialog.DialogFragmentActivity;
import com.melrovia.apps.maps.CityData;
import com.melrovia.apps.maps.MapV2Drawer;
import com.melrovia.apps.maps.MapV2Helper;
import com.melrovia.apps.maps.SimpleAddress;
import com.melrovia.apps.maps.UserLocationManagerV2;
import com.melrovia.apps.utils.ExpandAnimation;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.GenericDataShare;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.Tools;

import java.util.ArrayList;

public class SearchMapActivity extends SherlockFragmentActivity 
					implements GoogleMap.OnInfoWindowClickListener,
							ActionBar.OnNavigationListener {
	
    /**
     * Records how each side's address was chosen; From starts as ADDRESS_MY_LOCATION to match the
     * position button that setupButtons preselects in the From panel, and To starts as
     * ADDRESS_UNKNOWN.
     */
    private enum FromToSelectionInput
    {
	ADDRESS_UNKNOWN,
	ADDRESS_MY_LOCATION,
	ADDRESS_HOME,
	ADDRESS_FAVORITES,
	ADDRESS_POINT_ON_MAP,
	ADDRESS_TYPING,
    };
    
    /**
     * Request codes for the address dialogs; onActivityResult handles all four the same way,
     * except that home and work results are also written back to the settings.
     */
    public static final int DIALOG_ACTIVITY_ENTER_ADDRESS = 1002;
    public static final int DIALOG_ACTIVITY_FAVORITES = 1001;
    public static final int DIALOG_ACTIVITY_HOME_ADDRESS = 1000;
    public static final int DIALOG_ACTIVITY_WORK_ADDRESS = 1003;
    
	/**
	 * Intent extra holding the destination type as an int; readActivityParameters reads it, and
	 * LaunchSearchInMapMultiTransport forwards it to the result screen.
	 */
	public final static String KEY_SEARCH_TYPEOFDESTINATION = "com.melrovia.apps.QMoves.SearchActivity.TypeOfDestination";

    // Debug
    private static String LOG_TAG = "SearchMapAcivity";

    
    /**
     * Id of the settings action item, matched in onOptionsItemSelected.
     */
    private final int MENU_SETTINGS_ID = 94800001;

    /**
     * Makes the From action-buttons panel open by itself only once, the first time any address is
     * accepted.
     */
    private boolean mFromAvailableOptionsShowed = false;	    	

    /**
     * The chosen endpoints; only setAddressAsFromToPoint assigns them, and only when both are
     * non-null does the search bar appear and its click start a search.
     */
    private SimpleAddress mFromPointAddress = null;
    private SimpleAddress mToPointAddress = null;
    private Boolean mIsNightSearch = false;
    private int mDestinationTypeAddress = SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_GENERIC;
    /**
     * Markers drawn for each side; drawPointOnMap removes the old one before drawing a new one, so
     * each side keeps at most one marker.
     */
    private Marker mFromMarker = null;
    private Marker mToMarker = null;
	private Context mContext;
	private UserLocationManagerV2 mLocationMng;
    private TextView mFromAddressTextView = null;
    private TextView mToAddressTextView = null;
    private View mFromActionButtonsLayout = null;
    private View mToActionButtonsLayout = null;
    /**
     * The single action-buttons panel currently recorded as expanded, or null; only
     * showPanelAnimated and its callers read or change it.
     */
    private View mCurrentExpandedLayout = null;
    private FromToSelectionInput mFromSelectedInput = FromToSelectionInput.ADDRESS_MY_LOCATION;
    private FromToSelectionInput mToSelectedInput = FromToSelectionInput.ADDRESS_UNKNOWN;
	private GoogleMap mMap;
    /**
     * Current-position address cached after the first lookup, so later presses of the position
     * button reuse it; if the lookup failed or was out of range, it holds the city centre instead.
     */
    private SimpleAddress mCurrentUserLocationAddress = null;
    private ArrayList<String> mAddrSuggested;
    private SearchMapSuggestionsAdapter mAddrSuggestionAdapter = null;
    /**
     * Action bar height in pixels, used as the top margin of the root layout because the action
     * bar overlays the content.
     */
    private int mActionBarSizePixels = 0;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(R.style.QMovesTransparentActivity);
        // Let the action bar overlay the layout
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        
        // Must follow requestWindowFeature, since Android rejects window feature requests once
        // content has been set.
        setContentView(R.layout.searchmap_layout);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.home_actionbar_bg));
	        			
        // Must be computed before setupLayout, which uses it as the root layout margin.
        mActionBarSizePixels = Tools.getActionBarSize(this);
        
        // LOG_TAG is static, so this replaces the default tag with the runtime class name for
        // every later log call.
        LOG_TAG = this.getClass().getName();
        
        mContext = this;
        
        // The order matters: the destination type must be known before setupActionBar and the
        // home/work check below. The panels must exist and the map must be attached before
        // searchCurrentLocation draws and stores the From point. Fonts are applied last so the
        // whole inflated view tree is covered.
        readActivityParameters();
        setupLayout();
        setupMap();
        setupActionBar();
        setupUIFonts();
        searchCurrentLocation();
        
        // 1 = home, 2 = work
        if (mDestinationTypeAddress == SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_HOME ||
        	mDestinationTypeAddress == SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_WORK) {
        	// Passes false, so the saved home/work address becomes the To point; if none is saved,
        	// the address dialog opens instead.
        	loadUserDestinationAddress(false, mDestinationTypeAddress);
        }
        
    }
   
	@Override
	public void onStart() {
		super.onStart();
		
		// The analytics screen name follows the destination type; for example, a work search
		// reports "Search_Work", and any other value besides home reports "Search_Generic".
		String screen = "Search_Generic";
		if (mDestinationTypeAddress == SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_HOME) 
			screen = "Search_Home";
		else if (mDestinationTypeAddress == SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_WORK) 
			screen = "Search_Work";
			
		QMovesAnalytics.sendScreenHit(getApplication(), screen);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Drops the reference; onCreate, through searchCurrentLocation, is the only place it is
		// assigned.
		if (mLocationMng != null)
			mLocationMng = null;
	}

	private void readActivityParameters() {
		Intent intent = getIntent();
		// Defaults to a generic search when the launching intent has no such extra.
		mDestinationTypeAddress = intent.getIntExtra(KEY_SEARCH_TYPEOFDESTINATION, SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_GENERIC);
	}

	private void searchCurrentLocation() {
		// On a fresh creation mFromPointAddress is still null here, so From is always seeded with
		// the user's position.
		mLocationMng = UserLocationManagerV2.getInstance(mContext);
		
		if (mFromPointAddress == null)
			setupAndDisplayUsersCurrentPosition(true);

	}

	/**
	 * Falls back step by step. If the lookup returns null, a toast is shown and the city centre is
	 * used. If the result lies outside the suburban range, another toast is shown and the city
	 * centre replaces it, and the method gives up only if that centre is null.
	 */
	private void setupAndDisplayUsersCurrentPosition(boolean _from) {
		if (mCurrentUserLocationAddress == null) {
			mCurrentUserLocationAddress = MapV2Helper.getCurrentLocation(mLocationMng, mContext);
		}
			
		if (mCurrentUserLocationAddress == null) {
			Tools.ShowToast(getString(R.string.cantgetuserlocation), mContext);
			mCurrentUserLocationAddress = MapV2Helper.getCityCenterAddress(mContext);
		} 
		
		if (!CityData.IsThisPointInSubUrbanMapRange(mContext,
								mCurrentUserLocationAddress.getCoordinates())) {
			Tools.ShowToast(getString(R.string.tap_outofmaprange), mContext);
			mCurrentUserLocationAddress = MapV2Helper.getCityCenterAddress(mContext);
			if (mCurrentUserLocationAddress == null) {
				return;
			}
		} 
		
		drawPointOnMap(mCurrentUserLocationAddress.getCoordinates(), _from, mCurrentUserLocationAddress.getFormattedAddress());	
		// Passes false so that setting the position does not collapse a panel the user has open.
		setAddressAsFromToPoint(_from, mCurrentUserLocationAddress, false);
	}

	/**
	 * Returns true only on the change from hidden to shown, so its caller zooms just once, the
	 * first time both endpoints exist; later address changes return false.
	 */
	private boolean displaySearchButton() {
		boolean res = false;
		
		if (mFromPointAddress != null && mToPointAddress != null)
		{
	        View searchbutton = findViewById(R.id.searchActionLayout);
	        
	        if (searchbutton.getVisibility() != View.VISIBLE) {   	
				  // set animation
				  Animation animation = AnimationUtils.loadAnimation(this,R.anim.animation_enter_down_to_top);
				  // ZORDER_TOP draws the sliding bar above the other views while it animates.
				  animation.setZAdjustment(Animation.ZORDER_TOP);
				  animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {					
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});
				  
				  // display the view and start aniamtion
				  searchbutton.setVisibility(View.VISIBLE);
				  searchbutton.startAnimation(animation);
				  res = true;
	        }
		}
		return res;
	}

	private void setupUIFonts() {
	    
		// Walks the whole decor view tree, so it must run after setContentView has inflated the
		// layout.
		FontTypesTool.setRobotoFont(this, (ViewGroup)this.getWindow().getDecorView());
	}

	/**
     * Configure the ActionBar
     */
    private void setupActionBar()
    {
    	ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getActivityTitle(mDestinationTypeAddress));
        // The icon test only checks for home, so work and generic searches both show the work
        // icon, while the title distinguishes all three types.
        getSupportActionBar().setIcon(mDestinationTypeAddress == SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_HOME? 
        		R.drawable.menu_go_home : R.drawable.menu_go_work);
    }
    
    private int getActivityTitle(int _destinationTypeAddress) 
    {
    	return (_destinationTypeAddress == SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_HOME ? R.string.menu_item_go_home : 
    											(_destinationTypeAddress == SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_WORK ? 
    													R.string.menu_item_go_work :
    													R.string.menu_item_goto));
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
	{	
    	// Shown as an always-visible action with the settings icon.
    	menu.add(Menu.NONE, MENU_SETTINGS_ID, Menu.NONE, getString(R.string.setting_actionbar_caption)).setIcon(R.drawable.settings).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	
     	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {    	
    	boolean res;
    	
        //Handle the back button
        if(item.getItemId() == android.R.id.home) {
        	// Go Home
            GoBack();
            res = true;
        } 
        else if (item.getItemId() == MENU_SETTINGS_ID) {
        	res = LaunchSettingsActivity();
        }
        else {
        	res = super.onOptionsItemSelected(item);
        }
        
    	return res;
    }

	/**
     * Goes back to the previous activity
     */
    private void GoBack() 
    {   
    	this.finish();
    }
    
    private void adjustListViewToActionBar(View _view)
    {
    	// The cast assumes the parent gives MarginLayoutParams. The params are changed in place
    	// during onCreate, before the first layout pass, so the new margin applies without calling
    	// setLayoutParams.
    	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)_view.getLayoutParams();
    	
        // Set the margin top to the height of the actionBar, so that the actionBar isn't covering the view
    	mlp.setMargins(0, mActionBarSizePixels, 0, 0);
    }

 
    private void setupLayout()
    {
    	// Setup action buttons
    	setupFromToLayout();
    	
        // SearchAction layout
        View searchPanel = findViewById(R.id.searchActionLayout);
        
        searchPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	if (mFromPointAddress != null && mToPointAddress != null) {
            		// mIsNightSearch is never reassigned in this class, so the night-search extra
            		// sent here is false.
            		LaunchSearchInMapMultiTransport(mFromPointAddress, mToPointAddress,
											mIsNightSearch);
            	}
            }
        });

        View rootLayout = findViewById(R.id.searchMapframeLayout);
        
        // Pushes the whole frame below the overlaid action bar.
        adjustListViewToActionBar(rootLayout);
    }


    /**
     * Both panels use the same sub-layout ids (fromToText, addressText, actionButtonsLayout), so
     * every lookup is scoped to its panel view rather than to the activity.
     */
    private void setupFromToLayout() {
		// From
    	View fromLayoutView = findViewById(R.id.fromLayout);
    	fromLayoutView.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
        		// Tapping a panel opens its action buttons, or closes them if they are the
        		// recorded expanded panel.
        		setActionButtonsVisibility(true);
            }
        });
    	setupButtons(fromLayoutView, true);
    	
    	TextView fromText = (TextView)fromLayoutView.findViewById(R.id.fromToText);
    	fromText.setText(R.string.search_map_from_label);
    	fromLayoutView.setBackgroundResource(R.color.search_from_panel_bg);
    	mFromAddressTextView = (TextView)fromLayoutView.findViewById(R.id.addressText);
    	mFromActionButtonsLayout = fromLayoutView.findViewById(R.id.actionButtonsLayout);
    	
    	// To
    	View toLayoutView = findViewById(R.id.toLayout);
    	toLayoutView.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
        		setActionButtonsVisibility(false);
            }
        });
    	setupButtons(toLayoutView, false);
    	
    	TextView toText = (TextView)toLayoutView.findViewById(R.id.fromToText);
    	toText.setText(R.string.search_map_to_label);
    	toLayoutView.setBackgroundResource(R.color.search_to_panel_bg);
    	mToAddressTextView = (TextView)toLayoutView.findViewById(R.id.addressText);
    	mToActionButtonsLayout = toLayoutView.findViewById(R.id.actionButtonsLayout);
    }

	private void setActionButtonsVisibility(boolean _fromSelected) {
    	// Toggle the action buttons panel of the selected side
		showPanelAnimated(_fromSelected?mFromActionButtonsLayout: mToActionButtonsLayout, 0);
	}

	private void setSelectedInput(boolean _from, FromToSelectionInput _method){
    	if (_from)
    		mFromSelectedInput = _method;
    	else
    		mToSelectedInput = _method;
    }
	
	/**
	 * Each handler clears all five buttons of this panel, then selects itself, so the buttons
	 * behave as a radio group within one side; the other side's buttons are not touched.
	 */
	private void setupButtons(final View _parentView, final boolean _from) {
		final ImageButton myPositionbutton = (ImageButton) _parentView.findViewById(R.id.myposition_button);
		if (_from)
			myPositionbutton.setSelected(true);
		
		myPositionbutton.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
    			resetAllButtonsSelection(_parentView, _from);
    			myPositionbutton.setSelected(true);
    			setSelectedInput(_from, FromToSelectionInput.ADDRESS_MY_LOCATION);
    			// Reuses the cached position if there is one, then redraws and stores it for this
    			// side.
    			setupAndDisplayUsersCurrentPosition(_from);
			}
		});
		
		final ImageButton homeButton = (ImageButton) _parentView.findViewById(R.id.home_button);
		homeButton.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetAllButtonsSelection(_parentView, _from);
    			homeButton.setSelected(true);
    			setSelectedInput(_from, FromToSelectionInput.ADDRESS_HOME);
    			// Loads the saved home address for this side, or opens the home address dialog if
    			// none is saved.
    			loadUserDestinationAddress(_from, SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_HOME);
			}
		});
		
		final ImageButton favButton = (ImageButton) _parentView.findViewById(R.id.favorites_button);
		favButton.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetAllButtonsSelection(_parentView, _from);
    			favButton.setSelected(true);
    			setSelectedInput(_from, FromToSelectionInput.ADDRESS_FAVORITES);
    			LaunchSelectFavoriteDialog(_from);
			}
		});
		
		final ImageButton pointButton = (ImageButton) _parentView.findViewById(R.id.pointmap_button);
		pointButton.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetAllButtonsSelection(_parentView, _from);
    			pointButton.setSelected(true);
    			setSelectedInput(_from, FromToSelectionInput.ADDRESS_POINT_ON_MAP);
    			// Installs a map click listener that replaces any earlier one, so map taps go to
    			// the side whose point button was pressed last. The listener stays in place, so
    			// each later tap moves that same side's point.
    			handlePointMapOption(_from);
    	    	Tools.ShowToast(getString(_from ? R.string.searchroute_help_tap_on_map_from : R.string.searchroute_help_tap_on_map_to),
    	    					mContext);
			}
		});

		final ImageButton typingButton = (ImageButton) _parentView.findViewById(R.id.typing_button);
		typingButton.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				resetAllButtonsSelection(_parentView, _from);
    			typingButton.setSelected(true);
    			LaunchSelectAddressDialog(_from);
			}
		});
	}

	/**
	 * Only the panel passed in is affected, so the other side keeps its selection.
	 */
	private void resetAllButtonsSelection(View _parentView, boolean _from) {
		final ImageButton myPositionbutton = (ImageButton) _parentView.findViewById(R.id.myposition_button);
		myPositionbutton.setSelected(false);
		
		final ImageButton homeButton = (ImageButton) _parentView.findViewById(R.id.home_button);
		homeButton.setSelected(false);
		
		final ImageButton favButton = (ImageButton) _parentView.findViewById(R.id.favorites_button);
		favButton.setSelected(false);
		
		final ImageButton pointButton = (ImageButton) _parentView.findViewById(R.id.pointmap_button);
		pointButton.setSelected(false);

		final ImageButton typingButton = (ImageButton) _parentView.findViewById(R.id.typing_button);
		typingButton.setSelected(false);
	}

	private void handlePointMapOption(final boolean _from) {
		// With no map, this option installs nothing and only the help toast appears.
		if (mMap != null) {
			mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {


				@Override
				public void onMapClick(LatLng point) {
					// Reverse-geocodes the tap and stores it if it is in range; a marker is drawn
					// only when geocoding produced an address.
					SimpleAddress addr = setAddressAsFromToPoint(_from, point);
					
					if (addr != null)
						drawPointOnMap(point, _from, addr.getFormattedAddress());
				}
			});
		}
	}

	private void drawPointOnMap(LatLng _point, boolean _from, String _title) {
		Marker previousMarker;
		
		if (_from) 
			previousMarker = mFromMarker;
		else
			previousMarker = mToMarker;
		
		
		// A point outside the suburban range is not taken as From or To, so the old marker stays.
		if (!CityData.IsThisPointInSubUrbanMapRange(mContext, _point))
			return;
		
		// Once the point passes the range check, the old marker is removed even if the new one
		// cannot be drawn, for example when mMap is null; that side then has no marker.
		if (previousMarker != null) 
			previousMarker.remove();
		
		Marker marker = mMap == null ? null : MapV2Drawer.DrawSearchFromToMarker(mContext, mMap, _from, _point, 
							_title);
				
		if (marker != null) {
			if (_from)
				mFromMarker = marker;
			else
				mToMarker = marker;
		} 
		else {
			Log.d(LOG_TAG, "Couldn't draw marker fromto on the map" );
		}
	}

	private void setupMap()
    {	
		// The map fragment comes from the layout, so it exists once setContentView has run.
		SupportMapFragment mapFrag = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map));
    	// Get map reference; null when the map services are missing or outdated
    	mMap = mapFrag.getMap();
    	// When there is no map, centering and zoom are skipped; the other map users in this class
    	// check mMap themselves.
    	if (mMap == null)
    		return;
    	
    	// Center the map on the city
    	MapV2Helper.SetMapPointCityCenter(mMap, mContext);
    	// Zoom to street level
		mMap.animateCamera( CameraUpdateFactory.zoomTo( 14.0f ), 2000, null );
    }


	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		return false;
	}
	

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	/**
	 * Map-tap variant: geocodes the point, stores it with open panels closed, and returns the
	 * address, which may be null, so the caller can decide whether to draw.
	 */
	private SimpleAddress setAddressAsFromToPoint(boolean _from, LatLng _location) {
		SimpleAddress simpleAddr = MapV2Helper.getAddressFromLocation(mContext, _location);
		setAddressAsFromToPoint(_from, simpleAddr, true);
		return simpleAddr;
	}

	/**
	 * Rejects a null address or a point outside the suburban range, each with a toast, and leaves
	 * the stored endpoint unchanged. An accepted point may still be non-urban, so the urban flag
	 * is computed separately and saved on the address.
	 */
	private void setAddressAsFromToPoint(boolean _from, SimpleAddress _address, boolean _closeOpenPannels) {
		if (_address == null) {
			Tools.ShowToast(getString(R.string.cantgetuserlocation), mContext);
		} else {
			SimpleAddress addr = _address;
		
			if (!CityData.IsThisPointInSubUrbanMapRange(mContext, addr.getCoordinates())) {
				Tools.ShowToast(getString(R.string.tap_outofmaprange), mContext);
			} else {
				boolean isUrban = CityData.IsThisPointInUrbanMapRange(mContext, addr.getCoordinates());
	        
				TextView tv = _from ? mFromAddressTextView : mToAddressTextView;
				tv.setVisibility(View.VISIBLE);
				tv.setText(addr.getUnformattedAddress());
				
				if (_from) {
					mFromPointAddress = addr;
					// The stored endpoint is the same object the caller passed in, so the urban
					// flag is also set on that object, for example on the cached
					// mCurrentUserLocationAddress.
					mFromPointAddress.setIsUrbanLocation(isUrban);
				}
				else {
					mToPointAddress = addr;
					mToPointAddress.setIsUrbanLocation(isUrban);
				}

				// Close open panel if any
				if (mCurrentExpandedLayout != null && _closeOpenPannels)
					showPanelAnimated(mCurrentExpandedLayout, 0);			

				// Zooms only when the search button has just become visible, which is the first
				// time both points are set, and there is a map.
				if (displaySearchButton() && mMap != null) {
					// Zooms the map to level 14 the first time both endpoints are set.
					MapV2Helper.changeMapZoom(14, mMap);
				}
        
				// At startup the From seed is normally the first accepted address, so the From
				// buttons open 1000 ms later. A home or work address then set as To with panels
				// closing calls showPanelAnimated on that recorded From panel, which clears the
				// record again.
				if (!mFromAvailableOptionsShowed) {
	        	mFromAvailableOptionsShowed = true;
	        	showPanelAnimated(mFromActionButtonsLayout, 1000);
				}
			}
		}
	}
	
	/**
	 * Keeps at most one panel recorded as expanded. If the same view is passed again, the record
	 * is cleared and that view animates once. If a different view is passed, the recorded panel
	 * animates first, then the new one, which becomes the record. For example, with From recorded,
	 * tapping To animates both and records To; tapping To again animates To and leaves nothing
	 * recorded.
	 */
	private void showPanelAnimated(View _view, long _delayMs) {
		boolean SameItemClicked = false;
		if (mCurrentExpandedLayout == _view) {
			mCurrentExpandedLayout = null;
			SameItemClicked = true;
		}
		
		if (mCurrentExpandedLayout != null) {
			ExpandAnimation tempExpandAni = new ExpandAnimation(mCurrentExpandedLayout, 500);
			mCurrentExpandedLayout.startAnimation(tempExpandAni);
		}
		
		ExpandAnimation expandAni = new ExpandAnimation(_view, 500);
		// setStartOffset delays only the new view's animation; the previous panel starts at once.
		expandAni.setStartOffset(_delayMs);
		_view.startAnimation(expandAni);
		
		if (SameItemClicked)
			mCurrentExpandedLayout = null;
		else
			mCurrentExpandedLayout = _view;

	}
	
	/**
	 * Both endpoints travel as strings from SimpleAddress.Serialize, together with the destination
	 * type, so the result screen knows the search context; the method always returns true.
	 */
	private boolean LaunchSearchInMapMultiTransport(SimpleAddress _startAddr, SimpleAddress _destinationAddr, 
									boolean _isANightSearch) {
    	Intent intent = new Intent(this, SearchResultActivity.class);
    	intent.putExtra("com.melrovia.apps.QMoves.SearchResultActivity.StartAddress", _startAddr.Serialize());
		intent.putExtra("com.melrovia.apps.QMoves.SearchResultActivity.DestinationAddress",  _destinationAddr.Serialize());
        intent.putExtra("com.melrovia.apps.QMoves.SearchResultActivity.IsNightSearch", _isANightSearch);
        intent.putExtra(KEY_SEARCH_TYPEOFDESTINATION, mDestinationTypeAddress);
    		
    	startActivity(intent);

    	return true;
	}

	private boolean LaunchSettingsActivity() {
    	Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
        return true;
	}
	
	
	/**
	 * Any type other than home opens the work dialog with the work request code. The side is sent
	 * as the string "true" or "false", and onActivityResult reads it back from GenericDataShare,
	 * not from the result intent.
	 */
	private void LaunchSelectUserAddressDialog(boolean _from, int _typeOfAddress) {
		
	  	Intent myIntent = new Intent(mContext, DialogFragmentActivity.class);
        myIntent.putExtra("DialogFragmentActivity.dialogType", 
				  _typeOfAddress == SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_HOME ? 
					"DialogFragmentActivity.SelectHomeAddressDialog" : 
					"DialogFragmentActivity.SelectWorkAddressDialog");
        myIntent.putExtra("DialogFragmentActivity.callerContext", Boolean.toString(_from));
        startActivityForResult(myIntent, _typeOfAddress == SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_HOME ? 
			DIALOG_ACTIVITY_HOME_ADDRESS : DIALOG_ACTIVITY_WORK_ADDRESS);
  }
	
	private void LaunchSelectAddressDialog(boolean _from) {
	  	Intent myIntent = new Intent(mContext, DialogFragmentActivity.class);
        myIntent.putExtra("DialogFragmentActivity.dialogType", "DialogFragmentActivity.SelectAddressDialog");
        myIntent.putExtra("DialogFragmentActivity.callerContext", Boolean.toString(_from));
        startActivityForResult(myIntent, DIALOG_ACTIVITY_ENTER_ADDRESS);
  }
	
	private void LaunchSelectFavoriteDialog(boolean _from) {
	  	Intent myIntent = new Intent(mContext, DialogFragmentActivity.class);
        myIntent.putExtra("DialogFragmentActivity.dialogType", "DialogFragmentActivity.SelectFavoriteDialog");
        myIntent.putExtra("DialogFragmentActivity.callerContext", Boolean.toString(_from));
        startActivityForResult(myIntent, DIALOG_ACTIVITY_FAVORITES);
  	}
	
    /**
     * An address is applied only when the result is RESULT_OK and the shared address string is
     * non-empty and deserializes. A missing side value makes Boolean.parseBoolean return false, so
     * the address then goes to To.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
    	case DIALOG_ACTIVITY_HOME_ADDRESS:
    	case DIALOG_ACTIVITY_FAVORITES:
    	case DIALOG_ACTIVITY_ENTER_ADDRESS:
    	case DIALOG_ACTIVITY_WORK_ADDRESS:
	        if(resultCode == Activity.RESULT_OK){
	        	// New address input
	        	GenericDataShare shareData = GenericDataShare.getInstance();
	        	String addressSrc = shareData.popValue("DialogFragmentActivity.DialogResultAddress");
	        	if (addressSrc != null && addressSrc.length() > 0) {
		        	SimpleAddress selectedAddr = SimpleAddress.Deserialize(addressSrc);
		        	if (selectedAddr != null) {
		        		// Get from / to parameter
		        		String fromStr = shareData.popValue("DialogFragmentActivity.callerContext");
		        		boolean from = Boolean.parseBoolean(fromStr);
	        			drawPointOnMap(selectedAddr.getCoordinates(), from, selectedAddr.getFormattedAddress());
	        			setAddressAsFromToPoint(from, selectedAddr, true);
		        		
	        			// Save into config
	        			if (requestCode == DIALOG_ACTIVITY_HOME_ADDRESS)
	        				SettingsActivity.saveUserAddressToConfig(mContext, SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_HOME, selectedAddr);
	        			else if (requestCode == DIALOG_ACTIVITY_WORK_ADDRESS)
	        				SettingsActivity.saveUserAddressToConfig(mContext, SettingsActivity.MAP_SEARCH_DESTINATIONTYPE_WORK, selectedAddr);
		        	} else {
		        		Log.w(LOG_TAG, "Dialog result: error deserializing address");
		        	}
	        	} else {
	        		Log.w(LOG_TAG, "onActivityResult: Invalid address");
	        	}
	        } 
	        
    	break;
    	}
    }

    /**
     * Uses the saved address when there is one; otherwise the dialog result, once saved by
     * onActivityResult, lets the next call load the address directly.
     */
    private void loadUserDestinationAddress(boolean _from, int _addressType) {
        SimpleAddress address = SettingsActivity.loadUserAddressFromConfig(mContext, _addressType);
        if (address != null)
        { 
        	Log.d(LOG_TAG, "loadUserDestinationAddress: User address read from config");
        	drawPointOnMap(address.getCoordinates(), _from, address.getFormattedAddress());
			setAddressAsFromToPoint(_from, address, true);
        }
        else
        {
        	// Request the user to input the home / work address
        	LaunchSelectUserAddressDialog(_from, _addressType);
        }
    }

}
