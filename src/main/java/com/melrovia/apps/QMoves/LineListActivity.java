/*
 * Reads the transport type from the launching intent, asks its transport manager for the icon, the
 * name and whether night lines exist, and passes these to the pager adapter. Each change in the
 * filter box is routed to whichever page is on screen, looked up through the fragment manager each
 * time rather than held in a field. Each start reports a screen hit named after the transport.
 */
package com.melrovia.apps.QMoves;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.melrovia.apps.QMoves.datamodel.ITransportMng;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory;
import com.melrovia.apps.QMoves.datamodel.TransportMngFactory.TransportType;
import com.melrovia.apps.analytics.QMovesAnalytics;
import com.melrovia.apps.utils.FontTypesTool;

/**
 * Shows the lines of one transport type in a ViewPager (a day page, and a night page when the
 * transport has night lines), with a filter box whose text goes to the page on screen.
 */
public class LineListActivity extends SherlockFragmentActivity {

	public final static String KEY_LINELIST_TRANSPORTTYPE = "com.melrovia.apps.QMoves.LineListActivity.transportType";

	private TransportType mTransportTypeShown;
	private ViewPager mViewPager;
	private LineListFragmentManager mLinesPagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTheme(R.style.QMovesTransparentActivity);
		// The window feature must be requested before setContentView, which adds the content and
		// fixes the window's features.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.linelist_layout);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.home_actionbar_bg));

		String transportTypeStr = getIntent().getStringExtra(KEY_LINELIST_TRANSPORTTYPE);
		// Without the extra the type stays null and is passed to the factory as it is; a string
		// that matches no TransportType name makes valueOf throw IllegalArgumentException.
		if (transportTypeStr != null)
			mTransportTypeShown = TransportType.valueOf(transportTypeStr);
		ITransportMng transportMng = TransportMngFactory.getTransportMng(mTransportTypeShown, this);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(transportMng.GetTransportResourceId(ITransportMng.TransportResourceType.LINELIST_ICON));
		actionBar.setTitle(transportMng.GetTransportResourceId(ITransportMng.TransportResourceType.TRANSPORT_NAME));

		mViewPager = (ViewPager) findViewById(R.id.linelistPager);
		mLinesPagerAdapter = new LineListFragmentManager(getSupportFragmentManager(), mTransportTypeShown, this, transportMng.HasNightLines());
		mViewPager.setAdapter(mLinesPagerAdapter);

		EditText filterText = (EditText) findViewById(R.id.lineListFilterText);
		filterText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Finds the current page by the tag "android:switcher:<pager id>:<item id>", the
				// form FragmentPagerAdapter gives its pages; a page not created yet gives null,
				// and that change of text is dropped. Every page must implement IListFilter, or
				// the cast throws.
				Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:"
						+ mViewPager.getId() + ":" + mLinesPagerAdapter.getItemId(mViewPager.getCurrentItem()));
				if (page != null)
					((IListFilter) page).filterList(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		FontTypesTool.setRobotoFont(this, (ViewGroup) getWindow().getDecorView());
	}

	@Override
	public void onStart() {

		super.onStart();
		// Any type other than SUBWAY or TRAM, null included, is reported as Bus; for TRAM the hit
		// name is "Lines_Tram".
		String transport = "Bus";
		if (mTransportTypeShown == TransportType.SUBWAY)
			transport = "Subway";
		else if (mTransportTypeShown == TransportType.TRAM)
			transport = "Tram";
		QMovesAnalytics.sendScreenHit(getApplication(), "Lines_" + transport);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The up arrow only finishes this activity, returning to the one below it instead of
		// starting a parent screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
