/*
 * Loads images from URLs into ImageViews. It checks a memory cache of soft references first, then
 * a disk cache, and otherwise downloads on a fixed pool of worker threads. loadDrawable records
 * which URL each view last asked for, so a UI-thread handler drops any download that finishes
 * after the view was given a different URL. Downloaded bytes are buffered, scaled down through
 * ImageUtils toward a target height, and stored in both caches before being posted back. Each
 * request that reaches a result reports it to the listener, tagged with the caller's context
 * string.
 */
package com.melrovia.apps.internet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.melrovia.apps.utils.ImageUtils;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DrawableBackgroundDownloader {
	protected static String LOG_TAG = "DrawableBackgroundDownloader";
	
    /**
     * Maps URL to drawable. Values are soft, so the system may reclaim them under memory pressure,
     * and a cleared reference counts as a miss.
     */
    private final Map<String, SoftReference<Drawable>> mCache=Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    /**
     * Strong references to the most recently cached drawables, which keep their soft references in
     * mCache from being cleared; trimmed in putDrawableInMemCache.
     */
    private final LinkedList<Drawable> mChacheController = new LinkedList<Drawable>();
    /**
     * Latest URL requested for each view. Weak keys let views be collected, and the value decides
     * whether a finished download may still be shown.
     */
    private final Map<ImageView, String> mImageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final int REQUIRED_HEIGHT_DEFAULT_PIXELS=250;
    private final boolean IMAGE_RESIZE_ENABLE=true;
    private int THREAD_POOL_SIZE = 3;
    private static final int MAX_CACHE_SIZE = 50;
    /**
     * Target height handed to ImageUtils when choosing how much to reduce a downloaded image.
     */
    private int mRequiredHeight=REQUIRED_HEIGHT_DEFAULT_PIXELS;
    private IDrawableDownloaderListener mListener;
    
    
    // Disk Cache 
    private final boolean USE_DISK_CACHE = true;
    private final int DISK_CACHE_MAX_SIZE = 10 * 1024 * 1024; // 10mb
    private DiskCache mDiskCache = null;
    
    // Thread Pool
    private ExecutorService mThreadPool;    
    
        
    /**
     * The disk cache is created only if the context is still reachable; otherwise the downloader
     * works with the memory cache alone.
     */
    public DrawableBackgroundDownloader(WeakReference<Context> _wcontext,IDrawableDownloaderListener _listener) {
    	mThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
    	mListener = _listener;
    	
    	if (USE_DISK_CACHE == true){
    		if (_wcontext == null){
    			Log.e(LOG_TAG, "DrawableBackgroundDownloader: Reference to context NULL. Can't enable Disk Cache!!!");
    		} else {
    			Context context = _wcontext.get();
    			if (context == null){
    				Log.e(LOG_TAG, "DrawableBackgroundDownloader: Reference to context recycled. Can't enable Disk Cache!!!!");
    			} else {
    				mDiskCache = new DiskCache(context, DISK_CACHE_MAX_SIZE);
    			}
    		}
    	}
    }
    
    /**
     * Swaps in a fresh pool before shutting the old one down, so loads arriving meanwhile still
     * have a live pool; shutdownNow interrupts running downloads and drops queued ones. Clearing
     * mImageViews also makes any message still pending in a handler fail its URL check.
     */
    public synchronized void Reset()
    {
    	ExecutorService oldThreadPool = mThreadPool;
    	mThreadPool = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
    	oldThreadPool.shutdownNow();
		
    	mChacheController.clear();
    	mCache.clear();
    	mImageViews.clear();
    }

    /**
     * Must run on a thread with a Looper, normally the UI thread, because queueJob creates its
     * Handler on the calling thread. A null or empty URL shows the default drawable and returns
     * without notifying the listener.
     */
    public void loadDrawable(String url, ImageView imageView,Drawable defaultDrawable, String customTag , boolean _forceShown, String _callerContext) {
    	if (url == null || url.length() == 0){
    		imageView.setImageDrawable(defaultDrawable);
    		return;
    	}
    	
        // Recorded before the lookup, so any older job for this view fails the URL check when it
        // completes.
        mImageViews.put(imageView, url);
        // The cache lookup, including any disk read, happens on the calling thread.
        Drawable drawable=getDrawableFromCache(url); 

        if (drawable!=null) {
            imageView.setImageDrawable(drawable);
            if (mListener != null) mListener.onDrawableCompleted(_callerContext, IDrawableDownloaderListener.DrawableDownloaderResult.REQUEST_CONTENT_IS_CACHED);
        } else {
        	imageView.setImageDrawable(defaultDrawable);
            queueJob(url, imageView, defaultDrawable, customTag, _forceShown, _callerContext);
        }
    }
    
    public void prefetchImage(String _url)
    {
    }
    
     /** ****************************************************************************************
     * *** Cache methods 
     * *** 
     ** ****************************************************************************************/
    private Drawable getDrawableFromCache(String url){
    	Drawable drawable = null;    	
        // One get, as Reset may clear the map between a containsKey and a get.
        SoftReference<Drawable> cached = mCache.get(url);
        if(cached != null){
            drawable=cached.get();
            Log.d(LOG_TAG, "getDrawableFromCache: -----> MemCache Hit " + (drawable != null ? " :) " : " NULL! :( ")   + " \n\t" + url);
            if (drawable != null) return drawable;
        }
        // Disk cache is unavailable when no context was given
        drawable = (mDiskCache != null) ? mDiskCache.getStreamFromDiskCache(url) : null;
        // A disk hit is promoted to memory so the next lookup for this URL skips the disk.
        if (drawable != null) {
        	Log.d(LOG_TAG, "getDrawableFromCache: -----> DiskCache Hit :) \n\t" + url);
    		putDrawableInMemCache(url, drawable);            	
        }
        else {
        	Log.d(LOG_TAG, "getDrawableFromCache: -----> Not found in cache :/ \n\t" + url);
        }
    	return drawable;
    }

    private synchronized void putDrawableInMemCache(String url, Drawable drawable) {
    	
    	// With 51 tracked drawables, the oldest 25 are dropped, leaving 26 before the new one is
    	// appended; mCache keeps their soft entries, which can now be reclaimed.
    	if (mChacheController.size() > MAX_CACHE_SIZE) {
    		mChacheController.subList(0, MAX_CACHE_SIZE/2).clear();
    	}
		mChacheController.addLast(drawable);
			
    	mCache.put(url, new SoftReference<Drawable>(drawable));
    }
	
    private synchronized void putDrawableInDiskCache(String url, Drawable drawable){
    	if (drawable !=null && mDiskCache != null) mDiskCache.addStreamToCache(url, drawable);
    }
    /** ****************************************************************************************/
    
    private void queueJob(final String url, final ImageView imageView, final Drawable defaultDrawable, final String customTag, final boolean _forceShown, final String _callerContext) {
        /* Create handler in UI thread. */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Runs on the thread that created the handler. The image is applied only if the
                // view still maps to this URL and is shown or forced; a null result restores the
                // default and reports a server error.
                String tag = mImageViews.get(imageView);
                if (tag != null && tag.equals(url)){
                	if (imageView.isShown() || _forceShown){                	
	                    if (msg.obj != null){
	                        imageView.setImageDrawable((Drawable)msg.obj);
	                        if (mListener != null) mListener.onDrawableCompleted(_callerContext, IDrawableDownloaderListener.DrawableDownloaderResult.OK);
	                    }else{
	                        imageView.setImageDrawable(defaultDrawable);
	                        if (mListener != null) mListener.onDrawableCompleted(_callerContext, IDrawableDownloaderListener.DrawableDownloaderResult.ERROR_SERVER_ERROR);
	                    }
                	}
                }            
            }
        };
        
        // The result is cached inside downloadDrawable even when the view is no longer shown, in
        // which case no message is sent and the listener hears nothing.
        mThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                Drawable bmp = downloadDrawable(url,customTag);
                if (imageView.isShown() || _forceShown){
	                Message message = Message.obtain();
	                message.obj = bmp;
	                handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Buffers the whole response in memory so it can be read twice: once to pick the reduction
     * ratio and once to decode at that ratio. Returns null when the connection, copy or decode
     * fails, and only non-null results are cached.
     */
    private Drawable downloadDrawable(String url, String customTag){
        try {
            InputStream is;
            is = getInputStream(url);
            ByteArrayOutputStream baos = Tools.copyInputStream(is); 
       
            is.close();
            
            if (baos == null){
            	Log.e(LOG_TAG, "downloadDrawable: Copy inputStream has failed!!");
            	return null;
            }
                        
            InputStream is1 = new ByteArrayInputStream(baos.toByteArray());
            int reductionRatio = ImageUtils.getReductionRatioForRequiredHeight(is1, mRequiredHeight, url, customTag);
            is1.close();
            InputStream is2 = new ByteArrayInputStream(baos.toByteArray());
            Drawable reducedDrawable = ImageUtils.getImageSampleFromStream(is2, reductionRatio);
            baos.close();
            is2.close();
            if (reducedDrawable != null) {
            	// Cached before returning, so a later loadDrawable for the same URL hits memory.
            	putDrawableInMemCache(url, reducedDrawable);
            	putDrawableInDiskCache(url, reducedDrawable);
            }
                        
          return reducedDrawable;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }        
        return null;
    }

    /**
     * The caller owns the returned stream and must close it. setUseCaches lets the URL protocol
     * handler serve a cached response where it has one.
     */
    private InputStream getInputStream(String urlString) throws MalformedURLException, IOException {
        URL url;
        InputStream response = null;

        url = new URL(urlString);
        URLConnection connection = url.openConnection();
        connection.setUseCaches(true);
        connection.connect();
        response = connection.getInputStream();

        return response;
    }    
}
