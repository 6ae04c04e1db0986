package com.jalvorio.android.mathscramble;

import android.app.Activity;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Base class of every screen: reports page views to the analytics service.
 */
public class GoogleAnalyticsActivity extends Activity {

	/**
	 * 記錄頁面瀏覽
	 * @param page the screen's name
	 */
	protected void trace(String page)
	{
		GoogleAnalyticsTracker.getInstance().trackPageView("/" + page);
	}
}
