/*
 * Home screen that finds transit stops near the user and shows them as a list or a map. On
 * creation it checks Google Play Services, then either shows a welcome fragment when the installed
 * version code is higher than the stored one, or plays an animated title while data loads. A quick
 * first pass on the UI thread uses the last stored location or the city centre; a worker thread
 * then gets a location, fetches stops within 300 m, ranks favourites first and posts a result code
 * to mHandler, which redraws the current fragment. The flags mEnterAnimationEnded, mDataReady and
 * mAppTitleAnimationDone coordinate the title exit with data arrival, so on the normal path
 * content appears only once the enter animation has ended and data is ready.
 */
package com.melrovia.apps.QMoves;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.melrovia.apps.QMoves.config.ConfigItemsIDs;
import com.melrovia.apps.QMoves.config.ConfigManager;
import com.melrovia.apps.analytics.QMovesAnalytics;
import com.melrovia.apps.maps.CityData;
import com.melrovia.apps.maps.CommonMapsUtils;
import com.melrovia.apps.maps.MapV2Helper;
import com.melrovia.apps.maps.UserLocationManagerV2;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.IntentsUtils;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.Tools;

import java.util.ArrayList;

public class StartActivity extends SherlockFragmentActivity implements GoogleMap.OnMyLocationChangeListener,
                IFragmentGenericEventsListener {
    
    /**
     * Result codes the worker thread in GetAroundMeInformationAsync posts to mHandler;
     * handleMessage only compares them for equality, so they just need to be distinct.
     */
    private static final int MESSAGE_USER_LOCATION_FINISHED_OK = 0xc0000001;
    private static final int MESSAGE_USER_LOCATION_FINISHED_ERR = 0xc0000003;
    private static final int MESSAGE_STOPS_AROUND_FINISHED_OK = 0xc0000002;
    private static final int MESSAGE_STOPS_AROUND_FINISHED_ERR = 0xc0000004;
    
    /**
     * List and map ids are the values showAroundFragment switches on and mCurrentFragment holds.
     */
    public static final int FRAGMENT_AROUNDME_LIST = 0;
    public static final int FRAGMENT_AROUNDME_MAP  = 1;
    public static final int FRAGMENT_WELCOME = 2;
    
    /**
     * Search radius passed to getStopsAroundPoint in both loading passes, and shown in the map
     * title, e.g. "... (300m)".
     */
    public static final int DISTANCE_AROUND_POINT_METERS = 300;
    
    public static enum eLoadingState {LOCATING_USER, LOADING_TRANSIT_DATA, LOADING_FINISHED};
    
    /**
     * Taken from the runtime class, so log lines carry the simple class name.
     */
    public final String LOG_TAG = this.getClass().getSimpleName();
    /**
     * Ids given to the items added in onCreateOptionsMenu and matched in onOptionsItemSelected;
     * they must differ from each other and from android.R.id.home.
     */
    private final int MENU_REFRESH_ID = 99900030;
    private final int MENU_FEEDBACK_ID = 99900031;
    private final int MENU_ABOUT_ID = 99900032;
    private final int MENU_SHARE_ID = 99900033;
    
    private Context mContext;

    private ShareActionProvider mShareActionProvider;

    /**
     * Starts on the list; showAroundFragment records each id it shows, and
     * toggleMapListViewFragment sets it back to the list when leaving the map.
     */
    private int mCurrentFragment = FRAGMENT_AROUNDME_LIST;
    private UserLocationManagerV2 mLocationMng;
    private GeoPoint mCurrentUserLocationGeoPoint = null;
    private LatLng mCurrentUserLocationLatLng = null;
    /**
     * Null until the first loading pass; runResumeActions treats null as nothing loaded yet. Both
     * loading passes replace it with a new list, empty when no stops are found.
     */
    private ArrayList< StopLineMonitor > mStopsAroundMe = null;
    /**
     * Filled by loadFavorites before the location pass, so transformToMonitorList can rank
     * favourite stops first.
     */
    private FavoritesStops mFavorites = null;
    /**
     * True while the progress spinner shows; onCreateOptionsMenu leaves out the Refresh item then.
     */
    private boolean mRefreshInProgress = false;
    
    private View mTitleLayout = null;
    private View mContentLayout = null;
    private View mDarkenerLayout = null;
    private ImageView mBGSharpImage = null;
    private ImageView mBGBlurImage = null;
    
    /**
     * Set when the enter animation ends. It gates the share, contact and about menu items,
     * starting the title exit from showAroundFragment, and hiding progress in
     * postLocalizationActions.
     */
    private boolean mEnterAnimationEnded = false;
    /**
     * Set by showAroundFragment and cleared by runResumeActions; the enter animation's end checks
     * it to decide whether to start the title exit itself.
     */
    private boolean mDataReady = false;
    /**
     * Set as soon as the exit animation is set up, so the title leaves only once and init does not
     * replay the enter animation.
     */
    private boolean mAppTitleAnimationDone = false;
            
    private AroundMeFragmentList mFragmentList = null;
    private AroundMeFragmentMap mFragmentMap = null;

    /**
     * True while the welcome fragment is shown; it suppresses resume loading and menu items, and
     * changes what the back key does.
     */
    private boolean mShowingWelcomeFragment = false;

    /**
     * True from onCreate until the first setupLocationInformation call, which uses it to run the
     * synchronous quick pass just once per creation.
     */
    private boolean mActivityCreationFlag = true;
    /**
     * Lets postLocalizationActions draw its first redraw without list animation, since the quick
     * pass has already animated the list in.
     */
    private boolean mFirstBackgroundPositionRefreshFlag = true;
      
    //handler to update UI
    private Handler mHandler = new Handler(  ) {
        
        // Runs on the UI thread, where the activity's fields are initialised, so the worker thread
        // only posts codes here. Every code except USER_LOCATION_FINISHED_OK leads to a redraw
        // through postLocalizationActions, and the two error codes show a toast first.
        public void handleMessage(Message msg) {
            
            // A location alone is an intermediate step; a stops message always follows on this
            // path, and that one triggers the redraw.
            if ( msg.what == MESSAGE_USER_LOCATION_FINISHED_OK )
            {
                //nothing to show yet, wait for the stops around
            }
            else if ( msg.what == MESSAGE_USER_LOCATION_FINISHED_ERR )
            {
                Tools.ShowToast( getString( R.string.cantgetuserlocation ), mContext );
                postLocalizationActions();
            }
            else if ( msg.what == MESSAGE_STOPS_AROUND_FINISHED_ERR )
            {
                Tools.ShowToast( getString( R.string.aroundme_cant_get_info ), mContext );
                postLocalizationActions();
            }
            else if ( msg.what == MESSAGE_STOPS_AROUND_FINISHED_OK )
            {
                //launch!
                postLocalizationActions();
            }
            
        }
        
    };
    

    /*************************************************************************
     ** Name      : onCreate                                                 **
     ** Purpose   : Sets up the window, layout and the around me data       **
     ** Parameters: Bundle savedInstanceState                                **
     ** Returns   : void.                                                    **
     *************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The theme and window features must be set before setContentView, which is why they come
        // first.
        setTheme(R.style.QMovesTransparentActivity);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // Overlay mode lets the action bar float above the layout instead of pushing it down.
        requestWindowFeature ( Window.FEATURE_ACTION_BAR_OVERLAY );  
        setContentView(R.layout.activity_main_navigation);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.home_actionbar_bg));
        this.mActivityCreationFlag = true;
        // The application context is used for toasts, config and location calls, including from
        // the worker thread.
        this.mContext = this.getApplicationContext();
        
        if ( !checkGooglePlayServicesAvailability() )
        {
            Log.e( LOG_TAG, "onCreate: Google Play Services not available!!" );
            finish();
        }

        // Built once here and attached to the share item each time the menu is rebuilt.
        mShareActionProvider = new ShareActionProvider(this);
        mShareActionProvider.setShareIntent(IntentsUtils.createShareAppIntent(mContext));
        
        // Fonts need the content view already set, and init needs the views that setupLayout looks
        // up, so the order matters.
        this.setupUIFonts();
        this.setupLayout();
        this.init();
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Sends a screen hit each time the activity becomes visible, not just on creation.
        QMovesAnalytics.sendScreenHit( this.getApplication(), "Home" );
    }
    
    /**
     * Picks the welcome path or the normal loading path. It runs from onCreate and again when the
     * welcome fragment ends or back is pressed on it; by then isUpgrade has stored the new
     * version, so the second call takes the normal path. Example: stored 0, installed 5 gives true
     * and stores 5; the next call compares 5 with 5 and gives false.
     */
    private void init()
    {
        
        if ( this.isUpgrade() )
        {
            this.mShowingWelcomeFragment = true;
            // The welcome path shows the darkener and content at once, with no title animation.
            mDarkenerLayout.setVisibility(View.VISIBLE);
            setContentVisibility(true);
            showWelcomeFragment();
        }
        else
        {
            this.mShowingWelcomeFragment = false;
            // Resets every background, title and content view to its start state before the enter
            // animation fades them in.
            setupLayout();
            setupActionBar();
            showProgress(true);
            
            // Skipped once the title exit has started, so the title never comes back in.
            if ( ! this.mAppTitleAnimationDone )
            {
                this.runAnimationTitleIn();
            }
        }
        
    }
    
    /**
     * Looks up the animated views and sets their start states: sharp background shown, blur gone,
     * title invisible, content gone, darkener invisible. runAnimationTitleIn then fades the title,
     * darkener and blur in from these states.
     */
    private void setupLayout()
    {
        mBGSharpImage = (ImageView) findViewById(R.id.bgSharpImage);
        mBGSharpImage.setVisibility(View.VISIBLE);
        
        mBGBlurImage = (ImageView) findViewById(R.id.bgBlurImage);
        mBGBlurImage.setVisibility(View.GONE);
        
        mTitleLayout = findViewById(R.id.appNameLayout);
        mTitleLayout.setVisibility(View.INVISIBLE);
        
        mContentLayout = findViewById(R.id.contentfragmentLayout);
        mContentLayout.setVisibility(View.GONE);
        
        mDarkenerLayout = findViewById(R.id.darkenerLayout);
        mDarkenerLayout.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Puts the fragment into the content container. All back-stack entries are popped inclusively
     * first, so each refresh leaves at most one entry instead of piling them up.
     */
    private void displayFragment( Fragment _fragment, boolean _slidingMenuToggle ) 
    {
        FragmentManager fragmentManager = getSupportFragmentManager(); 
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace( R.id.contentfragmentLayout, _fragment );
                
        fragmentManager.popBackStack( null, FragmentManager.POP_BACK_STACK_INCLUSIVE );
        fragmentTransaction.addToBackStack( null );

        fragmentTransaction.commit();
    }

    
    /**
     * Content and title are shown one at a time: showing content hides the title, and hiding
     * content brings the title back.
     */
    private void setContentVisibility( boolean _visible ) 
    {
        mContentLayout.setVisibility (  _visible ? View.VISIBLE : View.GONE );
        mTitleLayout.setVisibility( _visible ? View.GONE : View.VISIBLE );
    }
    
    /**
     * Registers this activity as the fragment's listener, so onFinishFragment can move on to the
     * normal flow when the welcome fragment ends.
     */
    private void showWelcomeFragment()
    {
        getSupportActionBar().setTitle( R.string.app_name );
        getSupportActionBar().setDisplayHomeAsUpEnabled( false );
            
        FragmentWelcome fragmentWelcome = new FragmentWelcome();
        fragmentWelcome.setListener( this );
        this.displayFragment( fragmentWelcome, true );
    }
    
    /**
     * Marks data as ready and builds a new list or map fragment from mStopsAroundMe on each call.
     * If the enter animation has already ended and the title is still up, the exit starts here;
     * otherwise the enter animation's end starts it.
     */
    public void showAroundFragment( int _fragmentId, boolean _animation )
    {
        Log.d( this.LOG_TAG, "Data ready. Launching fragments" );
        this.mDataReady = true;
        
        if ( this.mEnterAnimationEnded && ! this.mAppTitleAnimationDone )
        {
            this.runAnimationTitleOut();
        }
        
        ActionBar actionBar = getSupportActionBar();
        Fragment fragment = null;
        
        if (_fragmentId == FRAGMENT_AROUNDME_LIST ) 
        {
            actionBar.setTitle(R.string.app_name);
            
            mFragmentList = new AroundMeFragmentList();
            // The list fragment gets the current stop list, which transformToMonitorList has
            // already ordered with favourites first.
            mFragmentList.setStopsData( mStopsAroundMe );
            mFragmentList.setAnimationState( _animation );
            
            fragment = mFragmentList;
            actionBar.setDisplayHomeAsUpEnabled( false );
        }
        else if ( _fragmentId == FRAGMENT_AROUNDME_MAP ) 
        {
            // The map title adds the radius, e.g. "<around me text> (300m)".
            String titleAroundMeMap = this.getString( R.string.menu_item_aroundme ) + " (" + DISTANCE_AROUND_POINT_METERS + "m)" ;
            actionBar.setTitle( titleAroundMeMap );

            mFragmentMap = new AroundMeFragmentMap();
            mFragmentMap.setStopsData( mStopsAroundMe, DISTANCE_AROUND_POINT_METERS );            
            mFragmentMap.setCurrentLocation( mCurrentUserLocationLatLng );
            
            fragment = mFragmentMap;
            // The map shows an up arrow; pressing it reaches toggleMapListViewFragment through
            // onOptionsItemSelected.
            actionBar.setDisplayHomeAsUpEnabled( true );
        }
        
        mCurrentFragment = _fragmentId;
        displayFragment( fragment, true );
        
    }
    
    /**
     * Runs on every resume, including the first one, so this is where the initial load starts;
     * nothing runs while the welcome fragment is up.
     */
    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        
        if ( ! this.mShowingWelcomeFragment )
        {
            this.runResumeActions();
        }
    }
    
    /**
     * When stops are already loaded (for example, on returning from another activity), only the
     * view is redrawn. Otherwise favourites are loaded for the ranking in transformToMonitorList
     * and a location lookup starts.
     */
    private void runResumeActions()
    {
        // Cleared on every resume, so the title exit waits until showAroundFragment runs again.
        mDataReady = false;
        
        if ( mStopsAroundMe != null  )
        {
            refreshViewInformation( false );
        }
        else
        {
            loadFavorites();
            this.setupLocationInformation( true );
        }
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
    }


    /*************************************************************************
     ** Name      : setupUIFonts                                             **
     ** Purpose   : Sets the applciation fonts to Roboto                     **
     **             on UI                                                    **
     **                                                              **
     ** Returns   : void.                                                    **
     *************************************************************************/
    private void setupUIFonts() 
    {
        // Applies the font to the whole view tree under the decor view, so it must run after
        // setContentView.
        View decorView = getWindow().getDecorView();
        FontTypesTool.setRobotoFont(this, (ViewGroup) decorView);
    }

    private void setupActionBar() {
        getSupportActionBar().setIcon( R.drawable.icon );        
    }  

    /**
     * Rebuilt whenever showProgress calls supportInvalidateOptionsMenu. Refresh is left out while
     * loading, and share, contact and about appear only after the enter animation has ended.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {


        // The welcome screen shows no items of its own.
        if (mShowingWelcomeFragment) 
        {
            return super.onCreateOptionsMenu(menu);
        }

        if ( ! this.mRefreshInProgress )
        {
            menu.add(0, MENU_REFRESH_ID, 0, this.getString(R.string.home_menu_refresh_data))
                    .setIcon( R.drawable.actionbar_refresh_light )
                    .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        
        if ( mEnterAnimationEnded )
        {
	        menu.add(0, MENU_SHARE_ID, 0, this.getString(R.string.home_menu_share_app))
	                .setIcon( R.drawable.actionbar_share_light )
	                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
	                .setActionProvider(mShareActionProvider);
	        
	        menu.add( 0, MENU_FEEDBACK_ID, 0, this.getString(R.string.home_menu_contactus))
	                .setIcon( R.drawable.ic_action_email_light )
	                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS) ;
	
	        menu.add( 0, MENU_ABOUT_ID, 0, this.getString(R.string.home_menu_about))
	                .setTitleCondensed(this.getString(R.string.home_menu_about))
	                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER);
        }

        return super.onCreateOptionsMenu(menu);       
    }  

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the up arrow on the map. After toggling it still falls through to the super
        // call, since this branch returns nothing.
        if (item.getItemId() == android.R.id.home) {
            toggleMapListViewFragment();
        }
        else if ( item.getItemId() == MENU_ABOUT_ID ) 
        {
            Intent intent = new Intent( getApplicationContext(), AboutActivity.class );
            startActivity(intent);
            return true;
        }
        if ( item.getItemId() == MENU_REFRESH_ID ) 
        {
            // A forced refresh asks for a fresh location even when one is known; the progress call
            // also hides the Refresh item until loading ends.
            this.showProgress( true );
            setupLocationInformation( true );
            return true;
        }
        else if ( item.getItemId() == MENU_FEEDBACK_ID )
        {
            startActivity( IntentsUtils.getContactUsIntent(this) );
            return true;
        }
        else if ( item.getItemId() == MENU_SHARE_ID )
        {
            // The share item also starts the share intent directly when selected.
            startActivity( IntentsUtils.createShareAppIntent(this) );
            return true;
        }
        

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Keeps the flag, the spinner and the menu in step; the menu rebuild is what adds or removes
     * the Refresh item.
     */
    private void showProgress( boolean _visible )
    {
        
        this.mRefreshInProgress = _visible;
        setSupportProgressBarIndeterminateVisibility( _visible );
        
        supportInvalidateOptionsMenu(); //to hide the "Refresh" option in the menu
    }
    
    @Override
    public void onMyLocationChange (Location location)
    {
        // Shows the new coordinates as a toast.
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        LatLng latlng = new LatLng( lat, lng );
        Tools.ShowToast( "onMyLocationChange: " + Double.toString(latlng.latitude) + "," + Double.toString(latlng.longitude), mContext );
    }
    
    /*
     ** Name      : setupLocationInformation
    ** Purpose   : Sets up the UserLocationManagerV2 to know the user location
    ** Parameters: boolean _force
    ** Returns   : void.
    */
   private void setupLocationInformation( boolean _force ) 
   {
       // Gets the manager lazily and connects it. onStop releases it and sets it to null, so after
       // a restart a new one is obtained and connected here.
       if ( this.mLocationMng == null )
       {
           this.mLocationMng = UserLocationManagerV2.getInstance( mContext );
           this.mLocationMng.connect();
       }
       
       // The quick pass runs only on the first call after creation, filling the list at once from
       // the last stored location before the slower lookup.
       if ( this.mActivityCreationFlag )
       {
           this.mActivityCreationFlag = false;
           this.setupQuickAroundMeInfo();
       }
           
       // Then refreshes in the background. With _force false an already known location is reused.
       GetAroundMeInformationAsync( _force );
       
       if ( _force ) Toast.makeText( this.mContext, this.getString( R.string.aroundme_loading_locating_user ), Toast.LENGTH_LONG ).show();
   }

   /**
    * Releases the location manager and drops it, but keeps mStopsAroundMe, so runResumeActions on
    * return only redraws instead of reloading.
    */
   @Override
   protected void onStop()
   {
       super.onStop();
       if ( this.mLocationMng != null )
       {
       	this.mLocationMng.release();
       	this.mLocationMng = null;
       }
   }
    
    /**
     * Synchronous first pass on the UI thread. The point falls back from the last stored location
     * to the city centre, and any point outside the suburban map range is also replaced by the
     * city centre. No stops, or no manager, gives an empty list. Exceptions are only printed.
     */
    private void setupQuickAroundMeInfo()
    {
        try{
            if ( this.mLocationMng != null )
            {
                this.mCurrentUserLocationGeoPoint = this.mLocationMng.GetLastStoredLocationGeopoint();
                if ( this.mCurrentUserLocationGeoPoint == null )
                { 
                    this.mCurrentUserLocationGeoPoint = MapV2Helper.getCityCenterGeoPoint( this.mContext );
                }
                
                if ( this.mCurrentUserLocationGeoPoint != null )
                {
                    if ( !CityData.IsThisPointInSubUrbanMapRange( this.mContext, this.mCurrentUserLocationGeoPoint ) )
                    {
                        this.mCurrentUserLocationGeoPoint = MapV2Helper.getCityCenterGeoPoint( this.mContext );
                    }
                    
                    this.mCurrentUserLocationLatLng = CommonMapsUtils.geopoint2LatLng( this.mCurrentUserLocationGeoPoint ); //for Google Maps v2
                    
                    // Starts as an empty list, so showAroundFragment gets a non-null list even
                    // when no stops are found.
                    this.mStopsAroundMe = new ArrayList< StopLineMonitor >();

                    ArrayList<DistanceStopData> distanceStopsAroundMe = 
                            MultiTransportRouteCalculator.getStopsAroundPoint( mContext,
                                    mCurrentUserLocationGeoPoint, DISTANCE_AROUND_POINT_METERS );
                    if ( distanceStopsAroundMe != null )
                    {
                        if ( distanceStopsAroundMe.size() > 0 )
                        {
                           this.mStopsAroundMe = transformToMonitorList( distanceStopsAroundMe );
                        }
                    }
                }
            }
            else
            {
                this.mStopsAroundMe = new ArrayList< StopLineMonitor >();
            }
            
            // Shows the list with animation, which also sets mDataReady for the title exit.
            this.showAroundFragment( FRAGMENT_AROUNDME_LIST, true );
        }catch(Exception e){e.printStackTrace();}
    }
    
    /**
     * Runs the location lookup and the stop search on a new thread, writing
     * mCurrentUserLocationGeoPoint, mCurrentUserLocationLatLng and mStopsAroundMe. Completion is
     * reported by posting codes to mHandler, whose handling runs on the UI thread and redraws the
     * current fragment.
     */
    private void GetAroundMeInformationAsync( final boolean _force )
    {
        
        Thread t = new Thread()
        {
            public void run() 
            {
                try
                {
                    if ( mLocationMng != null ) 
                    {
                        // Reuses the point from the quick pass unless forced: the Refresh menu
                        // item passes true, and leaving the map passes false.
                        if ( mCurrentUserLocationGeoPoint == null || _force )
                        {
                            mCurrentUserLocationGeoPoint = mLocationMng.GetCurrentUserLocationGeoPoint();    
                        }
                        
                        if ( mCurrentUserLocationGeoPoint == null )
                        {
                            Tools.ShowToast( getString( R.string.cantgetuserlocation ), mContext );
                            // When no location can be found, the city centre is used so stops can
                            // still be listed.
                            mCurrentUserLocationGeoPoint = MapV2Helper.getCityCenterGeoPoint( mContext );
                        }
                            
                        if ( mCurrentUserLocationGeoPoint != null )
                        {
                            // Same range rule as the quick pass: a point outside the suburban map
                            // range is replaced by the city centre.
                            if ( !CityData.IsThisPointInSubUrbanMapRange( mContext, mCurrentUserLocationGeoPoint ) )
                            {
                                mCurrentUserLocationGeoPoint = MapV2Helper.getCityCenterGeoPoint( mContext );
                            }
                            
                            mCurrentUserLocationLatLng = CommonMapsUtils.geopoint2LatLng( mCurrentUserLocationGeoPoint ); //for Google Maps v2
                            mHandler.sendEmptyMessage( MESSAGE_USER_LOCATION_FINISHED_OK );
                        
                            ArrayList<DistanceStopData> distanceStopsAroundMe =
                                    MultiTransportRouteCalculator.getStopsAroundPoint( mContext,
                                    mCurrentUserLocationGeoPoint, DISTANCE_AROUND_POINT_METERS );
                            if ( distanceStopsAroundMe != null )
                            {
                                if ( distanceStopsAroundMe.size() > 0 )
                                {
                                   // Favourites are ranked first, then OK triggers the redraw.
                                   mStopsAroundMe = transformToMonitorList( distanceStopsAroundMe );
                                   mHandler.sendEmptyMessage( MESSAGE_STOPS_AROUND_FINISHED_OK );
                                }
                                else
                                {      
                                       // An empty result still gets an empty list and the ERR
                                       // code, so the handler shows the "can't get info" toast and
                                       // redraws.
                                       mStopsAroundMe = new ArrayList< StopLineMonitor >();
                                       mHandler.sendEmptyMessage( MESSAGE_STOPS_AROUND_FINISHED_ERR );
                                }
                            }
                            else
                            {
                               mStopsAroundMe = new ArrayList< StopLineMonitor >();
                               mHandler.sendEmptyMessage( MESSAGE_STOPS_AROUND_FINISHED_ERR );
                            }
                        }
                    }
                    else
                    {
                           // Without a location manager no lookup runs; the error code leads to a
                           // toast and a redraw.
                           mHandler.sendEmptyMessage( MESSAGE_USER_LOCATION_FINISHED_ERR );
                           mStopsAroundMe = new ArrayList< StopLineMonitor >();
                    }
                }
                catch ( Exception e )
                {
                    // Any exception is reported as a location error; mStopsAroundMe keeps whatever
                    // value it already had.
                    mHandler.sendEmptyMessage( MESSAGE_USER_LOCATION_FINISHED_ERR );
                    
                }
            }
        };
        t.start();
              
    }
   
    /**
     * Used when stops are already loaded: it refreshes each stop's favourite flag, then redraws
     * the current fragment. A null or empty list leaves the view as it is.
     */
    private void refreshViewInformation( boolean _listAnimationActivated )
    {
        if ( this.mStopsAroundMe != null  )
        {
            
            if ( ! this.mStopsAroundMe.isEmpty() )
            {
                updateFavoritesInformation( mStopsAroundMe );
                
                showAroundFragment( mCurrentFragment, _listAnimationActivated );
            }
        }
    }
    
    /**
     * Redraw after each background pass. The first one is drawn without list animation, because
     * the quick pass has already animated the list in; later ones animate. Progress is hidden here
     * only after the enter animation has ended; before that the title exit hides it.
     */
    private void postLocalizationActions()
    {
        boolean animation = true;
        
        try 
        {
            if ( this.mFirstBackgroundPositionRefreshFlag )
            {
                this.mFirstBackgroundPositionRefreshFlag = false;
                animation = false;
            }
            
            showAroundFragment( mCurrentFragment, animation );
            if ( this.mEnterAnimationEnded ) this.showProgress( false );
        }
        catch ( Exception _e )
        {
            Log.e( LOG_TAG, "Exception: user left the app" );
            _e.printStackTrace();
        }
    }
    
    /**
     * Returns false for any status other than SUCCESS. A recoverable error shows the Play Services
     * dialog, whose dismissal finishes the activity; any other error shows a toast and finishes at
     * once.
     */
    protected boolean checkGooglePlayServicesAvailability()
    {
        boolean result = true;
        
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // Showing status
        if ( status != ConnectionResult.SUCCESS ) { // Google Play Services are not available
            result = false;
            
            if(GooglePlayServicesUtil.isUserRecoverableError(status))
            {
                ErrorDialogFragment.newInstance(status).show(this.getSupportFragmentManager(), "Error");
            }
            else
            {
                Toast.makeText(this, R.string.no_googleplayservices_available, Toast.LENGTH_LONG).show();
                
                //the user must download it from Google Play
                finish();
            }            
        } 
        
        return result;
    }
    
    private void loadFavorites()
    {
        // Creates a new favourites store on each call and loads the saved list into it.
        mFavorites = new FavoritesStops( mContext  );   
        mFavorites.LoadListOfFavoritesStops( false );
    }
    
    /**
     * Builds monitor entries and sets each stop's favourite flag. Favourites go to the front and
     * non-favourites to the end, each group keeping its input order. Example: input A, B*, C, D*
     * (* = favourite) builds [A], then [B,A], then [B,A,C], then [B,D,A,C]. Null input returns
     * null; without mFavorites no flags are set and the order is unchanged.
     */
    private ArrayList< StopLineMonitor > transformToMonitorList( ArrayList< DistanceStopData > _distanceStopsList )
    {
        ArrayList< StopLineMonitor > retList = null;
        if ( _distanceStopsList == null ) return retList;
        int favoriteInsertionPosition = 0;
        
        retList = new ArrayList< StopLineMonitor >();
        for ( DistanceStopData stopDistance : _distanceStopsList )
        {
            StopLineMonitor stopLineMon = new StopLineMonitor();
            stopLineMon.stop = stopDistance.stop;
            stopLineMon.distance = stopDistance.distance;
            
            if ( mFavorites != null )
            {
                boolean isFav = mFavorites.IsThisStopInFavoriteList( stopLineMon.stop.getCode() );
                stopLineMon.stop.setFavoriteFlag( isFav );
                if ( isFav )
                {
                    retList.add( favoriteInsertionPosition, stopLineMon );
                    favoriteInsertionPosition++;
                    continue; //the favorites go at the beginning of the list
                }
            }
            
            //add NON-favorite stops to the end of the list
            retList.add( stopLineMon );
        }
        return retList;
    }
    
    /**
     * Reloads favourites, which may have changed in another screen, and updates each stop's flag
     * in place without reordering the list.
     */
    private void updateFavoritesInformation( ArrayList< StopLineMonitor > _stopsAroundMe )
    {

        if ( _stopsAroundMe == null )
        {
            Log.e( LOG_TAG, "updateFavoritesInformation: no stop list");
            return;
        }
        
        mFavorites.LoadListOfFavoritesStops( false );

        for ( StopLineMonitor stopline : _stopsAroundMe )
        {
            if ( mFavorites != null )
            {
                boolean isFav = mFavorites.IsThisStopInFavoriteList( stopline.stop.getCode() );
                stopline.stop.setFavoriteFlag( isFav );
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press counts, not auto-repeat. Back on the welcome screen enters the
        // normal flow just as onFinishFragment does; anywhere else it toggles map and list.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {

            if (mShowingWelcomeFragment) 
            {
                this.init();
                this.runResumeActions();
            }
            else
            {
                toggleMapListViewFragment();
            }
        }


        return super.onKeyDown(keyCode, event);
    }

    /**
     * From the map it goes back to the list and refreshes with _force false, so the known location
     * is reused. From the list it finishes the activity.
     */
    private void toggleMapListViewFragment() 
    {

        if ( mCurrentFragment == FRAGMENT_AROUNDME_MAP ) {

            //Always the FRAGMENT_AROUNDME_LIST will be on the back:
            mCurrentFragment = FRAGMENT_AROUNDME_LIST;
            this.showProgress( true );
            setupLocationInformation( false );
        } else {
            finish();
        }

    }

    /**
     * Fades the darkener, title and blur image from 0 to 1 together over 1000 ms, starting after a
     * 500 ms delay. At the end it hides the sharp background and starts the title exit if data
     * arrived during the animation.
     */
    private void runAnimationTitleIn()
    {
        Log.d( this.LOG_TAG, "animation: runAnimationTitleIn setting up animation" );
        
        AnimatorSet setEnter = new AnimatorSet();
        setEnter.playTogether(
                ObjectAnimator.ofFloat(mDarkenerLayout, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(mTitleLayout, "alpha", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(mBGBlurImage, "alpha", 0.0f, 1.0f)
        );
        
        setEnter.setDuration(1000);
        setEnter.setInterpolator(new AccelerateDecelerateInterpolator());
        
        setEnter.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared at start, so showAroundFragment waits for this animation's end instead
                // of starting the exit early.
                mEnterAnimationEnded = false;
                Log.d( LOG_TAG, "animation: runAnimationTitleIn  onAnimationStart" );
                mTitleLayout.setVisibility(View.VISIBLE);                
                mDarkenerLayout.setVisibility(View.VISIBLE);
                mBGBlurImage.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
                                
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d( LOG_TAG, "animation: runAnimationTitleIn onAnimationEnd" );
                
                mEnterAnimationEnded = true;
                // Once the blur covers the screen, the sharp background is hidden and its drawable
                // is swapped.
                mBGSharpImage.setVisibility(View.GONE);                
                mBGSharpImage.setImageResource(R.drawable.home_background_placeholder);
                
                // If data is not ready yet, showAroundFragment starts the exit when it arrives.
                if ( mDataReady )
                {
                    runAnimationTitleOut();
                }
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                
            }
        });
        
        
        // Created on the UI thread, so the delayed start runs there too.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setEnter.start();
            }
        }, 500);//start delay of half a second
    }
    
    private void runAnimationTitleOut() 
    {
        Log.d( this.LOG_TAG, "animation: runAnimationTitleOut setting up animation" );
        // Set now, not at the end of the delayed exit, so a call meanwhile does not run it again.
        mAppTitleAnimationDone = true;
        
        AnimatorSet setExit = new AnimatorSet();
        setExit.playTogether(                
                ObjectAnimator.ofFloat(mTitleLayout, "translationY", 0, -mTitleLayout.getHeight()*3)
        );
                
        // Runs for 500 ms, starting after a one-second delay, so the title stays readable for a
        // moment after data arrives.
        setExit.setDuration(500);
        setExit.setInterpolator(new AccelerateInterpolator());     
        
        setExit.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d( LOG_TAG, "animation: runAnimationTitleOut  onAnimationStart" );
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d( LOG_TAG, "animation: runAnimationTitleOut onAnimationEnd" );
                // Content becomes visible and progress is hidden only once the title has left.
                setContentVisibility( true );
                showProgress( false );
                animateAroundMeListIndicators();
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                
            }
        });     
        
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setExit.start();
            }
        }, 1000);//start delay of one second
    }
    
    /**
     * Blinks the two scroll hint arrows between alpha 1.0 and 0.3. With 8 repeats in reverse mode
     * that makes 9 passes of 700 ms, about 6.3 s. It does nothing if either view is not in the
     * current layout.
     */
    private void animateAroundMeListIndicators()
    {
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.3f);
        anim.setDuration(700); //You can manage the time of the blink with this parameter
        anim.setRepeatCount(8);
        anim.setRepeatMode(Animation.REVERSE);
        
        ImageView arrowsLeft = (ImageView) findViewById(R.id.scrollupHintLeft);        
        ImageView arrowsRight = (ImageView) findViewById(R.id.scrollupHintRight);
        
        if ( arrowsLeft == null || arrowsRight == null ) return;
        
        arrowsLeft.startAnimation(anim);
        arrowsRight.startAnimation(anim);
    }
    
    /**
     * Compares the stored version code (0 when none is stored) with the installed versionCode; a
     * larger installed one is stored and true is returned. So a first install counts as an
     * upgrade, and only the first call after each update returns true. If the package lookup
     * fails, the installed code stays 0 and the result is false.
     */
    private boolean isUpgrade()
    {        
        ConfigManager cfgman = new ConfigManager( this.mContext );
        int currentAppVersion = cfgman.getConfigInt( ConfigItemsIDs.CURRENT_APP_VERSION_CODE, 0 ) ;
        int newAppVersion = 0 ;
        
        try
        {
            newAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            e.printStackTrace();
        }
        
        Log.i( LOG_TAG, "isUpgrade: currentAppVersion " + currentAppVersion + " newAppVersion " + newAppVersion );
        
        boolean isUpgrade = false;
        
        if ( newAppVersion > currentAppVersion )
        {
            isUpgrade = true;
            cfgman.setConfigInt( ConfigItemsIDs.CURRENT_APP_VERSION_CODE, newAppVersion );
        }
        
        Log.i( LOG_TAG, "isUpgrade: It's " + (isUpgrade? "" : "NOT") + " an upgrade" );

        return isUpgrade;
    }
    
    @Override
    public void onFinishFragment( boolean _result )
    {
        // The welcome fragment has ended. Because isUpgrade has already stored the version, init
        // takes the normal path, and then loading starts.
        this.init();
        this.runResumeActions();
    }

    /**
     * Wraps the Play Services error dialog in a fragment. The status is kept in the arguments, so
     * it is still there if the fragment is recreated; dismissing the dialog finishes the hosting
     * activity.
     */
    public static class ErrorDialogFragment extends DialogFragment
    {
        // For status code
        static final String ARG_STATUS = "status";
        
        static ErrorDialogFragment newInstance(int status)
        {
            Bundle args = new Bundle();
            args.putInt( ARG_STATUS, status );
            ErrorDialogFragment result = new ErrorDialogFragment();
            result.setArguments(args);
            return result;
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            int status = getArguments().getInt( ARG_STATUS );
            // Request code 0 is passed to the dialog.
            return GooglePlayServicesUtil.getErrorDialog(status, getActivity(), 0);
        }
        
        @Override
        public void onDismiss( DialogInterface dlg )
        {
            // The fragment may already be detached when dismissed, so the activity is checked for
            // null first.
            if (getActivity() != null)
            {
                getActivity().finish();
            }
        }
    }
}
