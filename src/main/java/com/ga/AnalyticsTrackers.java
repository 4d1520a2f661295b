package com.ga;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to access your app's trackers.
 *
 * <pre>{@code
 * Tracker analyticsTracker = AnalyticsTrackers.getInstance().get(Target.APP);
 * }</pre>
 */
public final class AnalyticsTrackers {

  public enum Target {
    APP,
    // Add more trackers here if you need, and update the code in #get(Target) below
  }

  private static AnalyticsTrackers sInstance;

  /**
   * Must be called exactly once per process; a second call throws. Later getInstance calls depend
   * on it.
   */
  public static synchronized void initialize(Context context) {
    if (sInstance != null) {
      throw new IllegalStateException("Extra call to initialize analytics trackers");
    }

    sInstance = new AnalyticsTrackers(context);
  }

  public static synchronized AnalyticsTrackers getInstance() {
    if (sInstance == null) {
      throw new IllegalStateException("Call initialize() before getInstance()");
    }

    return sInstance;
  }

  private final Map<Target, Tracker> mTrackers = new HashMap<Target, Tracker>();
  private final Context mContext;

  /**
   * Don't instantiate directly - use {@link #getInstance()} instead.
   */
  private AnalyticsTrackers(Context context) {
    // Keeps only the application context, so this process-wide instance holds no activity.
    mContext = context.getApplicationContext();
  }

  /**
   * Each tracker is created on first request and reused afterwards; synchronized so one target
   * never gets two trackers.
   */
  public synchronized Tracker get(Target target) {
    if (!mTrackers.containsKey(target)) {

      switch (target) {
        case APP:
            Tracker t = GoogleAnalytics.getInstance(mContext).newTracker("UA-00000000-0");
            mTrackers.put(target, t);
          break;
        default:
          throw new IllegalArgumentException("Unhandled analytics target " + target);
      }
    }

    return mTrackers.get(target);
  }
}
