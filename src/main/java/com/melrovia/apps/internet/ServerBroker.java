/*
 * Adapts DrawableBackgroundDownloader to IServerBroker by giving each image request a cookie. The
 * request's URL and a weak reference to its listener are stored under that cookie, and the cookie
 * goes to the downloader as the caller context. When the downloader calls back, the cookie finds
 * the stored request and the downloader result is mapped to a broker result. The listener then
 * receives the URL and that result, and the entry is removed.
 */
package com.melrovia.apps.internet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.melrovia.apps.utils.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ServerBroker implements IServerBroker, IDrawableDownloaderListener
{
	protected static String LOG_TAG = "ServerBroker";
	
	/**
	 * The listener is held weakly so a pending request does not keep it reachable.
	 */
	private class RequestData {
		public WeakReference<IServerResultListener> wlistener = null; 
		public String url = null;
	}
	
	private DrawableBackgroundDownloader mDrawableDownloader = null;
	private final Map<String,RequestData> mRequestListeners = new HashMap<String, RequestData>();
	private int mRequestCounter = 0;
	


	
	@Override
	public void getRemoteImage(String _url, ImageView _imageview, Drawable _defaultItem, String _imageContext, Context _context, boolean _forceShow, IServerResultListener _listener) {
		// The downloader is built on the first call with that call's context; contexts passed
		// later are not used for it.
		if (mDrawableDownloader == null){
			mDrawableDownloader = new DrawableBackgroundDownloader(new WeakReference<Context>(_context), this);
		}
		
		String requestCookie = getUniqueRequestId();
		RequestData requestData = new RequestData();
		requestData.wlistener = (_listener != null ? new WeakReference<IServerResultListener>(_listener) : null);
		requestData.url = _url;
		saveRequestData(requestCookie, requestData);
		mDrawableDownloader.loadDrawable(_url,_imageview, _defaultItem, _imageContext , _forceShow, requestCookie);		
	}
	
	private synchronized void saveRequestData(String _id, RequestData _requestData) {
		mRequestListeners.put(_id, _requestData);
	}
	
	private synchronized RequestData getRequestData(String _id) {
		return mRequestListeners.get(_id);
	}
	
	private synchronized void clearRequest(String _id) {
		RequestData requestData = mRequestListeners.get(_id);
		if (requestData != null && requestData.wlistener != null) requestData.wlistener.clear();
		mRequestListeners.remove(_id);
	}

	/**
	 * Synchronized so concurrent callers never receive the same counter value; the first id is
	 * "REQ_1".
	 */
	private synchronized String getUniqueRequestId() {
		mRequestCounter++;
		return "REQ_" + mRequestCounter;
	}

	@Override
	public void onDrawableCompleted(String _callerContext, DrawableDownloaderResult _result) {

		// Every path below that finds the entry removes it afterwards.
		RequestData requestData = getRequestData(_callerContext);
		
		if (requestData == null) {
			Log.e(LOG_TAG, "No data for request " + _callerContext);
			return;
		}
		
		if (requestData.wlistener == null){
			clearRequest(_callerContext);
			Log.e(LOG_TAG, "handleRequestItemListResponse: No listener for request Id = "+ _callerContext);
			return;
		}
			
		IServerResultListener listener = requestData.wlistener.get();
		if  (listener == null) {
			clearRequest(_callerContext);
			Log.e(LOG_TAG, "handleRequestItemListResponse: Listener for request Id = "+ _callerContext + " recycled!!");
		} else {
			// Results other than cached or server error, including OK, map to OK.
			IServerResultListener.BrokerResult result = IServerResultListener.BrokerResult.OK;
			if (_result == IDrawableDownloaderListener.DrawableDownloaderResult.REQUEST_CONTENT_IS_CACHED)
				result = IServerResultListener.BrokerResult.REQUEST_CONTENT_IS_CACHED;
			else if (_result == IDrawableDownloaderListener.DrawableDownloaderResult.ERROR_SERVER_ERROR)
				result = IServerResultListener.BrokerResult.ERROR_SERVER_ERROR;
			
			// The stored URL, not the cookie, is passed as the listener's first argument.
			listener.onRemoteOperationCompleted(requestData.url, result);
			clearRequest(_callerContext);
		}
	}
	

}
