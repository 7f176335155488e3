/*
 * Callback invoked when the tutorial is closed.
 */
package com.melrovia.apps.dialog;

public interface ITutorialDialogListener {
	public void onTutorialClose();
}
