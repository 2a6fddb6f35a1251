/*
 * Stand-in for the analytics library's tracker, which no package registry serves. It records the
 * page views the screens report and logs them when they are dispatched; nothing leaves the device.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private final List<String> pageViews = new ArrayList<String>();

    private String accountId;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void start(String accountId, Context context) {
        this.accountId = accountId;
    }

    public synchronized void trackPageView(String page) {
        pageViews.add(page);
    }

    /**
     * Logs the page views recorded since the last dispatch.
     */
    public synchronized boolean dispatch() {
        for (String page : pageViews) {
            Log.i("GoogleAnalyticsTracker", accountId + " page view " + page);
        }
        pageViews.clear();
        return true;
    }

    public synchronized void stop() {
        accountId = null;
    }
}
