/*
 * Lets the user set a home and a work address for route searches. On creation it reads both
 * addresses from the config store into a two-row list. Tapping a row starts DialogFragmentActivity
 * for a result, with a request code that tells home from work. When the dialog returns OK, the
 * chosen address is taken from GenericDataShare as a serialized string, deserialized, saved under
 * the matching config key, and the whole list is rebuilt from the store. The static load and save
 * helpers hold the mapping from address type to config key and the serialized form used in both
 * directions.
 */
package com.melrovia.apps.QMoves;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.melrovia.apps.QMoves.config.ConfigItemsIDs;
import com.melrovia.apps.QMoves.config.ConfigManager;
import com.melrovia.apps.analytics.QMovesAnalytics;
import com.melrovia.apps.dialog.DialogFragmentActivity;
import com.melrovia.apps.maps.SimpleAddress;
import com.melrovia.apps.utils.FontTypesTool;
import com.melrovia.apps.utils.GenericDataShare;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.Tools;

import java.util.ArrayList;

public class SettingsActivity extends SherlockActivity {

	/**
	 * These are address types. The config helpers and the dialog launcher treat HOME specially and
	 * treat every other value, GENERIC included, as WORK.
	 */
	public static final int MAP_SEARCH_DESTINATIONTYPE_HOME = 1;
	public static final int MAP_SEARCH_DESTINATIONTYPE_WORK = 2;
	public static final int MAP_SEARCH_DESTINATIONTYPE_GENERIC = 3;

	private static String LOG_TAG = "";
	private ArrayList<SettingItemAddress> mItemAddressList;
	private SettingsAdapter mSettingsAdapter;
	private int mActionBarSizePixels=0;
	private Context mContext = null;

	/**
	 * Request codes for the address dialog; onActivityResult uses them to decide which key the
	 * returned address is saved under.
	 */
	public static final int DIALOG_ACTIVITY_HOME_ADDRESS_CODE = 4000;
	public static final int DIALOG_ACTIVITY_WORK_ADDRESS_CODE = 4001;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setTheme(R.style.QMovesTransparentActivity);

		// The action bar overlay is requested before setContentView, because a window feature must
		// be set before content is added; the list layout is then pushed down by the bar height in
		// adjustViewToActionBar.
		super.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.settings_layout);		
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.home_actionbar_bg));
		mContext = this.getApplicationContext();
		LOG_TAG = this.getClass().getName();

		mActionBarSizePixels = Tools.getActionBarSize(this);

		setupActionBar();
		setupUIFonts();

		LoadAndShowSettings();	
		
	}

	@Override
	public void onStart() {
		super.onStart();
		QMovesAnalytics.sendScreenHit(getApplication(), "Search_Map_Settings");
	}

	private void adjustViewToActionBar(View _view) {

		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) _view.getLayoutParams();

		// Here the margin is one action bar height, for example 48 px, whereas the search result
		// fragments use twice the bar height.
		int actionbarsize = mActionBarSizePixels;

		mlp.setMargins(0, actionbarsize, 0, 0);
	}

	private void setupUIFonts() {
		/// Apply the Roboto font to the whole window
		FontTypesTool.setRobotoFont(this, (ViewGroup) getWindow().getDecorView());
	}

	private void setupActionBar() {
		final ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.menu_item_settings);
		
		getSupportActionBar().setIcon(R.drawable.settings);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean status = false;

		// The Up arrow closes this screen; any other item is left to the superclass.
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			GoBack();
			status = true;
			break;
		default:
			status = super.onOptionsItemSelected(item);
			break;
		}

		return status;
	}

	/**
	 * Finishes this activity.
	 */
	private void GoBack() {
		finish();
	}

	/**
	 * Rebuilds the list, adapter and click listener from the config store each time it runs, so
	 * calling it again after a save shows the new address. A row whose stored address is missing
	 * or unreadable gets a null address.
	 */
	private void LoadAndShowSettings() {

		//// ADD THE ADDRESS 
		mItemAddressList = new ArrayList<SettingItemAddress>(2);
		
		SettingItemAddress item = new SettingItemAddress();
		item.type = MAP_SEARCH_DESTINATIONTYPE_HOME;
		item.address = loadUserAddressFromConfig(mContext,MAP_SEARCH_DESTINATIONTYPE_HOME);
		mItemAddressList.add(item);

		item = new SettingItemAddress();
		item.type = MAP_SEARCH_DESTINATIONTYPE_WORK;
		item.address = loadUserAddressFromConfig(mContext,MAP_SEARCH_DESTINATIONTYPE_WORK);
		mItemAddressList.add(item);
		
		mSettingsAdapter = new SettingsAdapter(mContext,this,R.layout.settings_items, mItemAddressList );	

		ListView lvSettings = (ListView) findViewById(R.id.ListViewSettings);


		lvSettings.setAdapter(mSettingsAdapter);

		lvSettings.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes mItemAddressList directly, with row 0 as home and row 1 as
				// work, in the order they were added above.
				if (mItemAddressList != null)
				{
					LaunchSelectUserAddressDialog(mItemAddressList.get(position).type);
				}
			}
		});		
		
		mSettingsAdapter.notifyDataSetChanged();

		View settingsListLayout = findViewById(R.id.settingsList_Layout);
		adjustViewToActionBar(settingsListLayout);

	}


	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Returns null when the key holds no text, when deserialization yields null, or when any
	 * exception is thrown; the catch only prints the stack trace.
	 */
	public static SimpleAddress loadUserAddressFromConfig(Context _context, int _typeOfDestination)
	{
		SimpleAddress address = null;
		try {
			String configKey;
			if (_typeOfDestination == MAP_SEARCH_DESTINATIONTYPE_HOME)
			{
				configKey = ConfigItemsIDs.USER_HOME_ADDRESS;
			} else {
				configKey = ConfigItemsIDs.USER_WORK_ADDRESS;
			}
			ConfigManager cfgman = new ConfigManager(_context);
			String serializedAddress = cfgman.getConfigString(configKey, "");
			if (serializedAddress.length() <= 0)
			{
				Log.w(LOG_TAG, "loadWellknownAddressFromConfig: No address could be read from the config store");
				address = null;
			} else 
			{
				SimpleAddress retAddress = SimpleAddress.Deserialize(serializedAddress);
				if (retAddress == null)
				{
					Log.e(LOG_TAG, "loadWellknownAddressFromConfig: Couldn't deserialized: "+serializedAddress);
					address = null;
				} else
				{
					address = retAddress;					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return address;
	}
	
	
	/**
	 * Returns false without writing anything for a null address; otherwise it returns whatever
	 * setConfigString reports. Any type other than HOME is saved under the work key.
	 */
	public static boolean saveUserAddressToConfig(Context _context, int _typeOfDestination, SimpleAddress _address)
	{
		boolean status = false;
		String serializedAddress = "";
		String configKey;					
		if (_address == null)
		{

			Log.e(LOG_TAG, "saveWellknownAddressFromConfig: No data to save!");
			status = false;
		} else {			
			if (_typeOfDestination == MAP_SEARCH_DESTINATIONTYPE_HOME)
			{
				configKey = ConfigItemsIDs.USER_HOME_ADDRESS;
			} else {
				configKey = ConfigItemsIDs.USER_WORK_ADDRESS;
			}
			serializedAddress = _address.Serialize();
			ConfigManager cfgman = new ConfigManager(_context);
			status = cfgman.setConfigString(configKey, serializedAddress);
		}		
		return status;
	}
	
	
	
	public static class SettingItemAddress {
		
		// Type can be: HOME, WORK.
		int type;
		SimpleAddress address;
	}
		
	public void LaunchSelectUserAddressDialog(int _typeOfAddress)
	{

		// We should launch the dialog to ask for an address
		Intent myIntent = new Intent(mContext, DialogFragmentActivity.class);
		// The dialog type and caller context are passed as strings; callerContext carries the type
		// number, for example "1" for home.
		myIntent.putExtra("DialogFragmentActivity.dialogType",
				_typeOfAddress == MAP_SEARCH_DESTINATIONTYPE_HOME?"DialogFragmentActivity.SelectHomeAddressDialog":"DialogFragmentActivity.SelectWorkAddressDialog");
		myIntent.putExtra("DialogFragmentActivity.callerContext", Integer.toString(_typeOfAddress));
		startActivityForResult(myIntent, _typeOfAddress == MAP_SEARCH_DESTINATIONTYPE_HOME?DIALOG_ACTIVITY_HOME_ADDRESS_CODE:DIALOG_ACTIVITY_WORK_ADDRESS_CODE);
	}

	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case DIALOG_ACTIVITY_HOME_ADDRESS_CODE:
		case DIALOG_ACTIVITY_WORK_ADDRESS_CODE:
			if (resultCode == RESULT_OK)
			{
				// The dialog passes its result through GenericDataShare under this key, not
				// through the result Intent, which is not read here.
				String addressSrc = GenericDataShare.getInstance().popValue("DialogFragmentActivity.DialogResultAddress");
				// A missing or empty value returns at once, so nothing is saved and the list is
				// not rebuilt.
				if ( (addressSrc == null) || (addressSrc.length()<=0))
				{
					Log.w(LOG_TAG, "onActivityResult: Invalid address");
					return;
				}
				
				SimpleAddress selectedAddr = SimpleAddress.Deserialize(addressSrc);
				if (selectedAddr == null)
				{
					Log.w(LOG_TAG, "Dialog result: error deserializing address");
					break;
				}
				if (requestCode == DIALOG_ACTIVITY_HOME_ADDRESS_CODE) {
					saveUserAddressToConfig(mContext,MAP_SEARCH_DESTINATIONTYPE_HOME,selectedAddr);
				} else 
				if (requestCode == DIALOG_ACTIVITY_WORK_ADDRESS_CODE) {
					saveUserAddressToConfig(mContext,MAP_SEARCH_DESTINATIONTYPE_WORK,selectedAddr);
				}
				// Reloads from the store so that the row reflects what was actually saved.
				LoadAndShowSettings();
			}
			break;
		}
	}
	
}
