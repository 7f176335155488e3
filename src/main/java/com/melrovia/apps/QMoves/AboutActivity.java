/*
 * Builds an About screen whose content sits under an action bar drawn in overlay mode, and turns
 * its button clicks into outgoing intents: web pages, sharing, contact, store rating and social
 * profiles. onCreate sets the theme and window feature, inflates the layout, measures the action
 * bar, then configures the bar, fonts and content margin in that order. The measured bar height is
 * the only state kept between those steps.
 */
package com.melrovia.apps.QMoves;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.melrovia.apps.analytics.QMovesAnalytics;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.IntentsUtils;
import com.melrovia.apps.utils.Tools;

public class AboutActivity extends SherlockActivity {


	static final int FACEBOOK_URL_TYPE  = 1;
	static final int TWITTER_URL_TYPE   = 2;
	static final int ANDROID_MARKET_URL_TYPE   = 3;

	
	/**
	 * Stays 0 until onCreate measures the bar; setupLayout reads it, so the measurement must come
	 * first.
	 */
	private int mActionBarSizePixels = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme and window feature must be set before setContentView, because window features
        // cannot be requested once content exists.
        setTheme(R.style.QMovesTransparentActivity);
        // The long overload is the ActionBarSherlock one
        requestWindowFeature((long) Window.FEATURE_ACTION_BAR_OVERLAY);

        // Creating the layout itself
        setContentView(R.layout.activity_about);

        // Apply new background to the actionbar.
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.home_actionbar_bg));
        mActionBarSizePixels = Tools.getActionBarSize(this);
        
        setupActionBar();
        // Runs after setContentView, since it walks the decor view and would find no text views
        // before inflation.
        setupUIFonts();
        setupLayout();       
        
        
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart also runs when the user returns from any launched intent, so each return sends
        // another hit.
        QMovesAnalytics.sendScreenHit(getApplication(), "About");
    }
    
    public void onAboutMelroviaClick(View v) {
    	launchUriAction(getString(R.string.melrovia_url));
    }
    
    public void onShareAppClick(View v) {
    	startActivity(IntentsUtils.createShareAppIntent(this));
    }
    
    public void onContactUsClick(View v) {
    	startActivity(IntentsUtils.getContactUsIntent(this));
    }
    
    public void onRateAppClick(View v) {
    	LaunchMarketRate();
    }
    
    public void onFacebookClick(View v) {
    	LaunchFacebook();
    }

    public void onTwitterClick(View v) {
    	LaunchTwitter();
    }
    
    private void setupUIFonts() {
    	FontTypesTool.setRobotoFont(this, (ViewGroup) getWindow().getDecorView());
    }
	
	private void setupActionBar() {
		ActionBar actionBar =  getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.menu_item_about);
		actionBar.setIcon(R.drawable.navbar_about_selector);
	}
	
	private void setupLayout() {
        View layout = findViewById(R.id.contentLayoutView);
        adjustViewToActionBar(layout);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow enabled in setupActionBar simply finishes this activity instead of
        // navigating to a parent screen.
        case android.R.id.home:
        	GoBack();
            return true;
        
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	   
    private void launchUriAction(String uriString) {
    	Uri uriUrl = Uri.parse(uriString);
    	// With no app able to view the URI, startActivity throws ActivityNotFoundException;
    	// nothing here catches it.
    	Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
    	startActivity(launchBrowser);
    }
    
    
    private void LaunchFacebook() {
    	Intent intent = getOpenFacebookIntent();
    	startActivity(intent);
    }
    
    private void LaunchTwitter() {
    	Uri uriUrl = Uri.parse("https://twitter.com/#!/exampleapps");
    	Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
    	startActivity(launchBrowser);
    }
    
    private void LaunchMarketRate() {
     	Uri uriUrl = Uri.parse("https://market.android.com/details?id=com.example.busapp");
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
    	startActivity(launchBrowser);
    }
    
    private Intent getOpenFacebookIntent() {
    	Intent intent = null;
    	try {
    	    // getPackageInfo throws when the package is not installed; that, or any other
    	    // exception, falls back to the web profile URL.
    	    getPackageManager().getPackageInfo("com.facebook.katana", 0);
    	    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/000000000000000"));
    	} catch (Exception e) {
    	    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/pages/ExampleApps/000000000000000")); 
    	}
    	return intent;
    }

    private void GoBack() {
        finish();	
    }
    
    private void adjustViewToActionBar(View _view) {
        // The cast assumes the content view's parent uses margin layout params; other params would
        // throw ClassCastException.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _view.getLayoutParams();
    	int actionbarsize = mActionBarSizePixels;
        // Pushing the top margin down by the bar height keeps content from being hidden under the
        // overlaid action bar.
        mlp.setMargins(0, actionbarsize , 0, 0);
	}	
}
