/*
 * Callback contract for the downloader, reporting each finished image request with the caller's
 * context and an outcome.
 */
package com.melrovia.apps.internet;

public interface IDrawableDownloaderListener {
	public enum DrawableDownloaderResult {
		OK,
		REQUEST_CONTENT_IS_CACHED,
		ERROR_SERVER_ERROR
	}
	public void onDrawableCompleted(String callerContext, DrawableDownloaderResult _result);
}
