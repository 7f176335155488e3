/*
 * Implemented by the activity hosting a dialog fragment; it receives the result code and at most
 * one extra.
 */
package com.melrovia.apps.dialog;

public interface ICommonDialogFragmentActivity {
	void finishDialog(int resultCode, String extraKey, String extraData);
}
