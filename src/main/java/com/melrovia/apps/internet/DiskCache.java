/*
 * Stores drawables as JPEG files in a DiskLruCache under a "server" subdirectory, keyed by the
 * Tools.md5 value of each string key. The constructor starts InitDiskCacheTask to open the cache
 * in the background. Readers wait on mDiskCacheLock until opening finishes. Writers only check
 * that the cache is non-null, so a write made before opening completes is skipped. All cache
 * access is serialised on that one lock.
 */
package com.melrovia.apps.internet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;

import com.jakewharton.DiskLruCache;
import com.melrovia.apps.utils.ImageUtils;
import com.melrovia.apps.utils.Log;
import com.melrovia.apps.utils.SDUtils;
import com.melrovia.apps.utils.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCache {
	private static final String LOG_TAG = "DiskCache";
	/**
	 * Each entry holds one value, so every read and write uses stream index 0.
	 */
	private static final int VALUE_COUNTER = 1;
	/**
	 * Passed to DiskLruCache.open as the app version; the cache discards entries written under a
	 * different version.
	 */
	private static final int APP_VERSION = 100;
	private static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
	private static int COMPRESS_QUALITY = 85;
	private DiskLruCache mDiskLruCache = null;
	private final Object mDiskCacheLock = new Object();
	/**
	 * True until InitDiskCacheTask finishes, whether or not opening succeeded;
	 * getStreamFromDiskCache blocks while it is true.
	 */
	private boolean mDiskCacheStarting = true;
	private static final String DISK_CACHE_SUBDIR = "server";
	public static final int IO_BUFFER_SIZE = 8*1024;
	private Context mAppContext;
	/**
	 * The default is 10 * 1024 * 1024 = 10485760 bytes, and the constructor replaces it with its
	 * argument.
	 */
	private int mDiskMaxCacheBytes = 10*1024*1024; // 10MB by default	
	
	public DiskCache(Context _context, int _cacheMaxSizeBytes) {
		mAppContext = _context.getApplicationContext();
		File cacheDir = getDiskCacheDir(mAppContext, DISK_CACHE_SUBDIR);
		// The size is stored before the task starts, because the task reads mDiskMaxCacheBytes
		// when it opens the cache.
		mDiskMaxCacheBytes = _cacheMaxSizeBytes;
		new InitDiskCacheTask().execute(cacheDir);
	}
	
	public void addStreamToCache(String key, Drawable drawable) {
		// Add to disk cache
		synchronized (mDiskCacheLock) {
			try {
				String hashKey = getHashKey(key);
				if (mDiskLruCache != null) {
					// An existing entry for the key is left as it is, so a second add with the
					// same key writes nothing.
					if (mDiskLruCache.get(hashKey) == null) {	
						DiskLruCache.Editor editor = mDiskLruCache.edit(hashKey);	        
						OutputStream out = null;
						try {
							Bitmap bit = ImageUtils.drawableToBitmap(drawable);	        
							out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
							// If compress returns false, the edit is aborted and no partial entry
							// is kept.
							if (bit.compress(COMPRESS_FORMAT, COMPRESS_QUALITY, out)) {
								editor.commit();
							} else {
								editor.abort();
							}	        
						}
						catch (IOException | RuntimeException e) {
							// A failed edit is aborted, so the entry is not left locked for later edits.
							editor.abortUnlessCommitted();
							throw e;
						}
						finally {
							if (out != null) {
								out.close();
							}        
						}
		        
						// Flushing after each write records the new entry in the cache journal.
						mDiskLruCache.flush();
					}
				}
			}
			catch (IOException e) {
				// IOExceptions, including those rethrown by the inner catch, are logged and
				// swallowed here; runtime exceptions still reach the caller.
				e.printStackTrace();
				Log.e(LOG_TAG, "InitDiskCacheTask: Error accessing cache!!");
			}
		}
	}

	public Drawable getStreamFromDiskCache(String key) {
		BitmapDrawable drawable = null;
		synchronized (mDiskCacheLock) {
			// Wait while disk cache is started from background thread
			while (mDiskCacheStarting) {
		    	try {
		    		// wait releases the lock so InitDiskCacheTask can take it, open the cache and
		    		// call notifyAll; the loop rechecks the flag after each wake-up.
		    		mDiskCacheLock.wait();
		    	} catch (InterruptedException e) {
		    		
		    	}
			}
			
			if(mDiskLruCache != null) {
				DiskLruCache.Snapshot snap = null;
				try {
					String hashKey = getHashKey(key);					
					snap = mDiskLruCache.get(hashKey);					
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if (snap != null) {
					InputStream is = snap.getInputStream(0);
					BufferedInputStream buffIn = new BufferedInputStream(is, IO_BUFFER_SIZE);
					Bitmap bitmap = null;
					bitmap = BitmapFactory.decodeStream(buffIn);
					// The method returns null when the cache failed to open, when the key is
					// absent, or when the stored bytes do not decode to a bitmap.
					if (bitmap == null) {
						Log.e(LOG_TAG, "getStreamFromDiskCache: Can't make a bitmap out of the stream!!!");
					} else {
                                                if (mAppContext == null) {
                                                        Log.e(LOG_TAG, "getStreamFromDiskCache: Reference to context NULL!!!");
						
                                                } else {
                                            drawable = new BitmapDrawable(mAppContext.getResources(), bitmap);
						}
					}
					snap.close();
				}
			}	
			return drawable;
		}
	}

	class InitDiskCacheTask extends AsyncTask<File, Void, Void> {
		@Override
		protected Void doInBackground(File... params) {
			synchronized (mDiskCacheLock) {
		    	File cacheDir = params[0];
				try { 	
		    		mDiskLruCache = DiskLruCache.open(cacheDir, APP_VERSION, VALUE_COUNTER, mDiskMaxCacheBytes);
				} catch (IOException e) {
					e.printStackTrace();
		    		Log.e(LOG_TAG, "InitDiskCacheTask: Error openning cache!!");	            
		    	}
		    
				// Cleared even when open throws, so waiting readers wake and find mDiskLruCache
				// null instead of blocking forever.
				mDiskCacheStarting = false; // Finished initialization
				mDiskCacheLock.notifyAll(); // Wake any waiting threads	
				return null;
			}
		}
	}
	
	public static File getDiskCacheDir(Context _context, String uniqueName) {
        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
		File retDir = null;
		
		if (_context == null) {
			Log.e(LOG_TAG, "getDiskCacheDir: No valid context!!!");
		} else {
			// The external cache dir is used when storage is mounted or not removable; for
			// example, with removable storage unmounted, the app's internal cache dir is used.
			String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
				!SDUtils.isExternalStorageRemovable() ? SDUtils.getExternalCacheDir(_context).getPath() :
				_context.getCacheDir().getPath();
			retDir = new File(cachePath + File.separator + uniqueName);
		}
		
		return retDir;
    }
	
	private String getHashKey(String key) {
		return Tools.md5(key);
	}
	
}
