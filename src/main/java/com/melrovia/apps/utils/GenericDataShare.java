package com.melrovia.apps.utils;

import java.util.HashMap;

/**
 * Process-wide String to String map used to hand results between activities. pushValue replaces
 * any value stored under the key, and popValue returns the value and removes it (null if absent).
 */
public class GenericDataShare {

	private static GenericDataShare mInstance = new GenericDataShare();

	private final HashMap<String, String> mValues = new HashMap<String, String>();

	private GenericDataShare() {
	}

	public static GenericDataShare getInstance() {
		return mInstance;
	}

	public synchronized void pushValue(String _key, String _value) {
		mValues.put(_key, _value);
	}

	public synchronized String popValue(String _key) {
		return mValues.remove(_key);
	}
}
