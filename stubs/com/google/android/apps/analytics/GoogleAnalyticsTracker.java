// Stand-in for the analytics service's client, which can't be had here: it logs each page view.
package com.google.android.apps.analytics;

import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void trackPageView(String page) {
		Log.i("GoogleAnalyticsTracker", "page view " + page);
	}
}
