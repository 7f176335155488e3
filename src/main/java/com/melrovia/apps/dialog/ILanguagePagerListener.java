/*
 * Callback for a click on the language pager.
 */
package com.melrovia.apps.dialog;

public interface ILanguagePagerListener {
	public void onLangPagerClick();
}
