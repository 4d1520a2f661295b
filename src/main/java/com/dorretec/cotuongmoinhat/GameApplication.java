package com.dorretec.cotuongmoinhat;

import android.app.Application;

import com.ga.AnalyticsTrackers;

/**
 * Starts the process-wide analytics trackers once, before any activity.
 */
public final class GameApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AnalyticsTrackers.initialize(this);
		AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
	}
}
