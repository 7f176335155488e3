package com.melrovia.apps.realtime;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app, created on first use from the application
 * context.
 */
public class VolleyManager {
    private Context mAppContext;
    private RequestQueue mRequestQueue;

    public VolleyManager(Context context) {
        mAppContext = context.getApplicationContext();
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mAppContext);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
