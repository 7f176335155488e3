// Stand-in for Google Analytics' Tracker: keeps the screen name; hits go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker
{
    private String mScreenName;

    public void setScreenName(String screenName)
    {
        mScreenName = screenName;
    }

    public void send(Map<String, String> params)
    {
    }
}
