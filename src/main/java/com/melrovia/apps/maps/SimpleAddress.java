/*
 * Holds a place as coordinates, two renderings of its address text and an urban flag, and converts
 * it to and from one string. Serialize joins version, formatted text, unformatted text, latitude,
 * longitude and flag with the separator. Deserialize splits on it, reads the leading version and
 * passes the pieces to DeserializeByVersion. That method rebuilds version 1 and returns null for
 * any other version, so reading depends on the field order Serialize writes.
 */
package com.melrovia.apps.maps;

import android.location.Address;

import com.google.android.gms.maps.model.LatLng;

public class SimpleAddress{
	
	public static final int SIMPLE_ADDRESS_SERIALIZATION_CURRENT_VERSION = 1;
	//VERSION 1
	//Number of parameters: 6
	public static final int NUMBER_PARAMETERS_SERIALIZED_VERSION_1 = 6;
	/**
	 * split() treats this as a regular expression, but it has no metacharacters, so it matches
	 * literally; address text must not contain it or every later field shifts.
	 */
	public static final String SIMPLE_ADDRESS_SERIALIZE_SEPARATOR = ",,,,";
	
	private int mVersion = SIMPLE_ADDRESS_SERIALIZATION_CURRENT_VERSION;
	private String mPostalAddressFormatted = "";
	private String mPostalAddressUnformatted = "";
	private LatLng mCoordinates = null;
	private boolean mIsUrbanLocation = false; 
	
	public SimpleAddress() {
		super();
	}

	public SimpleAddress(double _latitudeDegrees, double _longitudeDegress, String _address)
	{
		mCoordinates = new LatLng(_latitudeDegrees, _longitudeDegress);
		mPostalAddressUnformatted = _address;
		mPostalAddressFormatted = _address;
		
	}
	
	/**
	 * Every address line gets a trailing separator: lines A and B give unformatted "A B " and
	 * formatted "A\nB\n".
	 */
	public SimpleAddress(Address _addr) {
		
		mCoordinates = new LatLng(_addr.getLatitude(), _addr.getLongitude());
		
		// getMaxAddressLineIndex() is the index of the last line, so it is included
		for (int i=0; i<=_addr.getMaxAddressLineIndex(); i++)
		{
			mPostalAddressUnformatted = mPostalAddressUnformatted + _addr.getAddressLine(i) + " ";
			mPostalAddressFormatted = mPostalAddressFormatted + _addr.getAddressLine(i) + "\n";
			
		}
	}
	
	public boolean isUrbanLocation() {
		return mIsUrbanLocation;
	}
	
	public void setIsUrbanLocation(boolean _isUrban)
	{
		mIsUrbanLocation = _isUrban;
	}
	
	public LatLng getCoordinates() {
		return mCoordinates;
	}

	public String getFormattedAddress()
	{
		return mPostalAddressFormatted;
	}
	
	public String getUnformattedAddress()
	{
		return mPostalAddressUnformatted;
	}

	/**
	 * Writes exactly six fields, matching NUMBER_PARAMETERS_SERIALIZED_VERSION_1; the last one,
	 * the flag, is never empty, so split keeps every field.
	 */
	public String Serialize()
	{
		String buffer = "";
		
		//Version
		buffer += Integer.toString(SIMPLE_ADDRESS_SERIALIZATION_CURRENT_VERSION);
		buffer += SIMPLE_ADDRESS_SERIALIZE_SEPARATOR;
		
		//String postalFormatter
		buffer += mPostalAddressFormatted;
		buffer += SIMPLE_ADDRESS_SERIALIZE_SEPARATOR;
		
		//String postalUnformatted
		buffer += mPostalAddressUnformatted;
		buffer += SIMPLE_ADDRESS_SERIALIZE_SEPARATOR;
		
		//Latude and longitude
		buffer += Double.toString(mCoordinates.latitude);
		buffer += SIMPLE_ADDRESS_SERIALIZE_SEPARATOR;
		buffer += Double.toString(mCoordinates.longitude);
		buffer += SIMPLE_ADDRESS_SERIALIZE_SEPARATOR;
		
		//Boolean
		buffer += Boolean.toString(mIsUrbanLocation);
		
		
		
		return buffer;
		
	}

	public static SimpleAddress Deserialize(String _serializedObject)
	{
		SimpleAddress address = null;
		
		if (_serializedObject !=null && _serializedObject.length() > 0)
		{
			// split drops trailing empty strings, so an input made only of separators yields an
			// empty array and the method returns null.
			String[] serializeSplitted = _serializedObject.split(SIMPLE_ADDRESS_SERIALIZE_SEPARATOR);
			if (serializeSplitted.length < 1)
			{
				//TODO:Error 
			}
			else
			{
				// A non-numeric first field makes parseInt throw NumberFormatException out of this
				// method.
				int version = Integer.parseInt(serializeSplitted[0]);
				address = DeserializeByVersion(version, serializeSplitted);
			}
		}
		
		return address;
	}

	private static SimpleAddress DeserializeByVersion(int _version, String[] _serializeSplitted)
	{
		SimpleAddress retSA = null;
		
		switch (_version)
		{
			case 1:
				// Fewer than six fields gives null and extra fields are ignored; parseDouble
				// throws on malformed numbers, while parseBoolean gives false for anything but
				// "true" in any case.
				if (_serializeSplitted.length < NUMBER_PARAMETERS_SERIALIZED_VERSION_1)
				{
					//TODO: Error
					retSA = null;
				}
				else
				{
					retSA = new SimpleAddress();
					retSA.mVersion = _version;
					retSA.mPostalAddressFormatted = _serializeSplitted[1];
					retSA.mPostalAddressUnformatted = _serializeSplitted[2];
					
					double latitude = Double.parseDouble(_serializeSplitted[3]);
					double longitude = Double.parseDouble(_serializeSplitted[4]);
					
					retSA.mCoordinates = new LatLng(latitude, longitude);
					
					boolean isurban = Boolean.parseBoolean(_serializeSplitted[5]);
					
					retSA.mIsUrbanLocation = isurban;
				}
				break;
				
			default:
				//TODO:Error
				retSA = null;
				break;
				 
		}
	return retSA;
	}
	
}
