/*
 * Static helpers for an Android app: hiding the keyboard, toasts, progress values, shortening
 * text, copying streams, MD5 hex strings, formatting dates, country and language lookup, account
 * email and device ID, tablet and orientation checks, selector drawables and action-bar height.
 * The methods are independent and keep no mutable state; the only shared value is the NON_THIN
 * pattern, which textWidth uses so that stringEllipsize can estimate how wide text is. Most time
 * helpers take or return seconds since the epoch and convert with a factor of 1000 at the Date
 * boundary, but getStringFromGMTTime takes milliseconds.
 */
package com.melrovia.apps.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.melrovia.apps.QMoves.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class Tools {
	
	/**
	 * Matches any character outside the narrow set, so removing its matches leaves only the narrow
	 * characters.
	 */
	private static final String NON_THIN = "[^iIl1\\.,']"; 
	
	public static void HideSoftKeyboardForEdit(EditText _editText, Context _context) {
		InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
	}
	
	/**
	 * Builds the toast from the application context rather than the context passed in, and centres
	 * it with zero x and y offsets.
	 */
	public static void ShowToast(CharSequence text, int duration, int gravity, Context _context){
		Context context = _context.getApplicationContext();
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(gravity, 0, 0);
		toast.show();
    }
	
	public static void ShowToast(CharSequence text, Context _context){
		ShowToast(text, Toast.LENGTH_LONG, Gravity.CENTER, _context);
    }
	
	/**
	 * The match ignores case. A null search string gives false, since equalsIgnoreCase(null) is
	 * false, but a null element in the list throws.
	 */
	public static boolean isInTheList(ArrayList<String> _list, String _stringToSearch){
		for (String sObject : _list) {
	        if (sObject.equalsIgnoreCase(_stringToSearch)){
	        	return true;
	        }
	    }
		return false;
	}
	
	
	/**
	 * The float division keeps fractions until the final cast, so 3 of 8 gives 37.5, which is
	 * truncated to 37. A zero total gives NaN or Infinity, which the cast turns into 0 or
	 * Integer.MAX_VALUE.
	 */
	public static Integer calculateProgress100(int _total, int _current) {		
		int progress = (int) (((float) _current / _total) * 100);						
    	return new Integer(progress);
	}
	
	public static Integer calculateRelativeProgress(int _total, int _current, int _relativeTotal) {		
		int progress = (int) (((float) _current / _total) * _relativeTotal);						
    	return new Integer(progress);
	}
	
	/**
	 * Because division binds tighter than subtraction, only the count of narrow characters is
	 * halved. For "ill." all four characters are narrow, so the result is 4 - 4/2 = 2.
	 */
	private static int textWidth(String str) {
		return (str.length() - str.replaceAll(NON_THIN, "").length() / 2);
	}
	
	/**
	 * _maxCharacteres must be at least 3, or substring gets a negative end. Trace for "hello big
	 * world" with a limit of 10: the width is 13, the last space before index 7 is at 5, and
	 * "hello big..." has width 9, which is under 10, so the loop moves on. "hello big world..."
	 * has width 15, so the loop stops and the result is "hello big...".
	 */
	public static String stringEllipsize(String _inputText, int _maxCharacteres) {
		String outputText = null;	    	
    	// Very long input skips the width estimate and is cut by character count.
    	if (_inputText.length() > 750) {
    		String chopText = _inputText.substring(0, _maxCharacteres- 3);
    		outputText = chopText + "...";
    	} else if (textWidth(_inputText) <= _maxCharacteres) {
	        outputText = _inputText;
	    } else {
		    // Chop at the last space before the limit, then add one word at a time
		    // while the text (plus the ellipsis) still fits.
		    int lastSpace = _inputText.lastIndexOf(' ', _maxCharacteres- 3);
		    // No space fits before the limit, so the text is cut in the middle of a word.
		    if (lastSpace == -1) {
		        outputText = _inputText.substring(0, _maxCharacteres- 3) + "...";
		    } else {
		        int nextSpace = lastSpace;
		        do {
		            lastSpace = nextSpace;
		            nextSpace = _inputText.indexOf(' ', lastSpace + 1);
		            if (nextSpace == -1) {
		                nextSpace = _inputText.length();
		            }
		        } while (textWidth(_inputText.substring(0, nextSpace) + "...") < _maxCharacteres);
		        outputText = _inputText.substring(0, lastSpace) + "...";
		    }
	    }
    return outputText;
	}
	
	/**
	 * Reads in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
	 * caller must close both. A read, write or flush failure is printed and gives false.
	 */
	public static boolean copyInputStreamIntoOutputStream(InputStream input, OutputStream output){
		byte[] buffer = new byte[1024]; // Adjust if you want
	    int bytesRead;
	    try {
			while ((bytesRead = input.read(buffer)) != -1)
			{
			    output.write(buffer, 0, bytesRead);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return false;
		}
	    try {
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	    return true;
	}
	
	
	/**
	 * Same loop as copyInputStreamIntoOutputStream, but into a new in-memory buffer. Returns null
	 * on failure, and leaves the input open.
	 */
	public static ByteArrayOutputStream copyInputStream(InputStream input) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024]; // Adjust if you want
	    int bytesRead;
	    try {
			while ((bytesRead = input.read(buffer)) != -1)
			{
			    baos.write(buffer, 0, bytesRead);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
	    try {
			baos.flush();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	    return baos;
	}
	
	/**
	 * The getBytes call uses the platform default charset. The leading 1 makes the BigInteger
	 * non-negative, so toString(16) gives an unsigned hex string. An empty string is returned only
	 * if MD5 is unavailable.
	 */
	public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            String hash = new BigInteger(1, digest.digest()).toString(16);
            return hash;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
	
	
	
	/**
	 * Seconds are multiplied by 1000 for Date, and the output uses the default time zone, so 0
	 * prints as "1970-01-01 00:00:00" only in a UTC zone.
	 */
	public static String getEPOCHsecAsStringTimeStamp(long _EPOCHTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		String timestampString = formatter.format(new Date(_EPOCHTime * 1000L));
		return timestampString;
	}
	
	public static String getEPOCHsecAsStringDateTime(long _EPOCHTime) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		String timestampString = formatter.format(new Date(_EPOCHTime * 1000L));
		return timestampString;
	}
	
	/**
	 * Day-first pattern with the default locale, so digits and calendar follow that locale.
	 */
	public static String getEPOCHsecAsStringLocaleDate(long _EPOCHTime) {
		Locale loc = Locale.getDefault();
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", loc);
		String timestampString = formatter.format(new Date(_EPOCHTime * 1000L));
		return timestampString;
	}
	
	
	@SuppressLint("DefaultLocale")
	public static String getCountryID(Context _context) {
		String returnValue = "";
		TelephonyManager telephonyManager = ((TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE));
		// Get the iso country code as a String
		if (telephonyManager != null) {
			returnValue = telephonyManager.getSimCountryIso();
			
			if (returnValue.length() ==0) {
				returnValue = telephonyManager.getNetworkCountryIso();
			} 
		}
		
		if (returnValue.length() ==0) {
			Locale currentLocale = _context.getResources().getConfiguration().locale;
			returnValue = currentLocale.getCountry();
		}
		
		
		return returnValue.toUpperCase();		
	}
	
	
	public static String getAppLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		// Locale.toString gives forms such as "en" or "en_US".
		return locale.toString();
	}
	
	
	public static long getCurrentTimeEPOCH(){
		return System.currentTimeMillis()/1000L;
	}
	
	
	
	@SuppressLint("SimpleDateFormat")
	public static Long getGMTTimeFromString(String dateToConvert, String formatDate) throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(formatDate);
		return (dateFormat.parse(dateToConvert).getTime()/1000L);
	}
	
	
	/**
	 * Unlike the epoch helpers, time here is in milliseconds.
	 */
	public static String getStringFromGMTTime(long time, String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date(time)); 
	}
	
	
    /**
     * Returns the first account name that matches the email pattern, or "" when none does.
     */
    public static String getEmail(Context _context) {
          Pattern emailPattern = Patterns.EMAIL_ADDRESS;
          String returnEmail = "";
          Account[] accounts = AccountManager.get(_context).getAccounts();
          for (Account account : accounts) {
                  if (emailPattern.matcher(account.name).matches()) {
                       String possibleEmail = account.name;
                       if (possibleEmail.length() > 0) {
                    	   returnEmail = possibleEmail;
                    	   break;
                       }
                  }
           }        
          return returnEmail;
    }	
	
    
    // Returns the device's ANDROID_ID setting as an identifier.
    public static String getUniqueID(Context _context){
    	String androidID = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
    	return androidID;
    }
    
    
    /**
     * Takes a window token directly, for callers that have no EditText.
     */
    public static void HideKeyboard(IBinder obj, Context _context) {
    	InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(obj, 0);
	}
		
    
    public static enum DEVICE_ORIENTATION {
		ORIENTATION_LANDSCAPE,
		ORIENTATION_PORTRAIT;
    };

    
    @SuppressWarnings("deprecation")
	private static DEVICE_ORIENTATION getCurrentDeviceOrientation(Context _context) {
    	DEVICE_ORIENTATION currentOrientation = DEVICE_ORIENTATION.ORIENTATION_PORTRAIT;
		
    	if (_context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {			
			currentOrientation = DEVICE_ORIENTATION.ORIENTATION_LANDSCAPE;
    	}
    	return currentOrientation;
    }


	public static boolean isTabletDevice(Context _context) {
    	// Tablet detection is based on the screen size only
    	boolean returnValue = false;
    	boolean isTabletBySize = isTabletBaseOnSize(_context);
    	
    	if (isTabletBySize) {
    		returnValue = true;    		
    	}
    	return returnValue;
    }
    
    
    @SuppressWarnings("deprecation")
	private static boolean isTabletBaseOnSize(Context _context) {
    	// Check screen size. Layout_size_large = 3; Layout_size_xlarge = 4;  
    	// Only large or bigger screen layouts count as tablets
    	if ((_context.getResources().getConfiguration().screenLayout
			    & Configuration.SCREENLAYOUT_SIZE_MASK)
			    >= Configuration.SCREENLAYOUT_SIZE_LARGE) {return true;} else {return false;}
    }
    
    
    @SuppressWarnings("unused")
	private static boolean isTabletBaseOnRotation(Context _context) {
    	boolean isTablet = false;
    	
    	DEVICE_ORIENTATION currentOrientation = getCurrentDeviceOrientation(_context);
		
		WindowManager wm = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rotation = display.getRotation();
		
		Log.d("Utils",">> Orientation = " + currentOrientation.toString());
		Log.d("Utils",">> Rotation = " + Integer.toString(rotation));
		
		
		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && (currentOrientation == DEVICE_ORIENTATION.ORIENTATION_LANDSCAPE)) 
			||
			((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && (currentOrientation == DEVICE_ORIENTATION.ORIENTATION_PORTRAIT))) {
			isTablet = true;
		}	
		return isTablet;
    }
	
    
	/**
	 * NOSENSOR makes the activity ignore the rotation sensor.
	 */
	public static void disableOrientationChanges(Activity _activity) {
		// Go into a non-changing state
		_activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }
	
	
	/**
	 * A StateListDrawable uses the first state that matches, so the empty catch-all state with
	 * _mainColor must be added last or it would hide the highlight states.
	 */
	public static StateListDrawable getItemDrawableSelector(Context _context, int _mainColor){
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, new ColorDrawable(_context.getResources().getColor(R.color.main_highlight_color)));
		states.addState(new int[] {android.R.attr.state_focused, android.R.attr.state_enabled}, new ColorDrawable(_context.getResources().getColor(R.color.main_highlight_color)));
		states.addState(new int[] {android.R.attr.state_selected, android.R.attr.state_enabled}, new ColorDrawable(_context.getResources().getColor(R.color.main_highlight_color)));
		states.addState(new int[] { }, new ColorDrawable(_mainColor));		
		return states;
	}
	
	public static int getActionBarSize (Activity _activity) {
		int actionBarHeightPixels = 0;
		
		TypedValue tv = new TypedValue();
		// From Honeycomb on, the platform attribute is used; older versions resolve the app's own
		// actionBarSize attribute. The result stays 0 if the theme does not define it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			if (_activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)){
				actionBarHeightPixels = TypedValue.complexToDimensionPixelSize(tv.data, _activity.getResources().getDisplayMetrics());
			}
		} else {
			if (_activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)){
				actionBarHeightPixels = TypedValue.complexToDimensionPixelSize(tv.data, _activity.getResources().getDisplayMetrics());
			}
		}
		
		return actionBarHeightPixels;
	}
}
