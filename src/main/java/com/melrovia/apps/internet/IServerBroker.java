/*
 * Entry point for loading a remote image into a view, with a default drawable shown meanwhile and
 * an optional result listener.
 */
package com.melrovia.apps.internet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface IServerBroker {
	public void getRemoteImage(String _url, ImageView _imageview, Drawable _defaultItem, String imageContext, Context _context, boolean _forceShow, IServerResultListener _listener );
}
