/*
 * Bundles the listener, transport id and URL one news task reads.
 */
package com.melrovia.apps.rss;

import java.lang.ref.WeakReference;

public class AsyncNewsParam {
	public WeakReference<INewsListener> newsListener;
	public int transportId;
	public String rssURL;
}
