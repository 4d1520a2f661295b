/*
 * Checks the ad and rating flow after a finished game: the wait dialog and how it ends when the
 * interstitial closes, the rating request on every third game and its opt-out, playback of a
 * delivered video, and that analytics refuses a second start in one process.
 */
package com.dorretec.cotuongmoinhat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.app.pokktsdk.VideoCampaigns;
import com.ga.AnalyticsTrackers;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends GameTestSupport {

	@Test
	public void closingTheInterstitialEndsTheWaitAndShowsTheSideHint() {
		MainActivity activity = start();
		activity.onGameEvent(1);
		assertTrue(activity.waitDialog.isShowing());
		// The ad becomes loaded only after onGameEvent, so the wait dialog had to show first.
		activity.interstitial.markLoaded();
		activity.interstitial.show();
		activity.interstitial.close();
		assertFalse(activity.waitDialog.isShowing());
		assertEquals(StringResources.redHintText,
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void everyThirdFinishedGameAsksForARatingUntilToldNotTo() {
		MainActivity activity = start();
		activity.onGameEvent(1);
		activity.onGameEvent(1);
		// After two games no rating dialog has appeared yet, so the third game must bring a new
		// dialog.
		Dialog shown = ShadowDialog.getLatestDialog();
		activity.onGameEvent(1);
		Dialog rate = ShadowDialog.getLatestDialog();
		assertNotSame(shown, rate);
		rate.findViewById(R.id.rate_never).performClick();
		assertFalse(rate.isShowing());
		assertTrue(activity.getSharedPreferences("game", 0).getBoolean("dontshowrateagain", false));
		// With the opt-out saved, games 4 to 6 pass without the rating layout, even though game 6
		// is a multiple of three.
		for (int i = 0; i < 3; i++)
			activity.onGameEvent(1);
		assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.rate_never));
	}

	@Test
	public void deliveredVideoIsPlayed() {
		start();
		VideoCampaigns.deliver();
		assertEquals("Video Displayed", ShadowToast.getTextOfLatestToast());
	}

	@Test(expected = IllegalStateException.class)
	public void analyticsStartsOncePerProcess() {
		// The test application's onCreate has already initialized the trackers, so this second
		// call is expected to throw.
		AnalyticsTrackers.initialize(RuntimeEnvironment.getApplication());
	}
}
