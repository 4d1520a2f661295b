// Stand-in for the video-ad SDK's campaign manager (no video-ad SDK is served here). There is no
// network, so a download fails through the delegate; only a test's call to deliver() completes one.
package com.app.pokktsdk;

import com.app.pokktsdk.delegates.VideoCampaignDelegate;

public final class VideoCampaigns {
	private static VideoCampaignDelegate delegate;
	private static boolean downloaded;

	public static void setDelegate(VideoCampaignDelegate videoDelegate) {
		delegate = videoDelegate;
	}

	public static void download() {
		if (delegate != null)
			delegate.onDownloadFailed("No network");
	}

	public static void deliver() {
		downloaded = true;
		if (delegate != null)
			delegate.onDownloadCompleted(0f);
	}

	/** Plays a downloaded video; with none, the failure is reported instead. */
	public static void play() {
		if (delegate == null)
			return;
		if (!downloaded) {
			delegate.onDownloadFailed("No video");
			return;
		}
		downloaded = false;
		delegate.onVideoDisplayed();
	}
}
