package com.dorretec.cotuongmoinhat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.app.pokktsdk.VideoCampaigns;
import com.ga.AnalyticsTrackers;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends GameTestSupport {

	@Test
	public void closingTheInterstitialEndsTheWaitAndShowsTheSideHint() {
		MainActivity activity = start();
		activity.onGameEvent(1);
		assertTrue(activity.waitDialog.isShowing());
		activity.interstitial.markLoaded();
		activity.interstitial.show();
		activity.interstitial.close();
		assertFalse(activity.waitDialog.isShowing());
		assertEquals(StringResources.redHintText,
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void deliveredVideoIsPlayed() {
		start();
		VideoCampaigns.deliver();
		assertEquals("Video Displayed", ShadowToast.getTextOfLatestToast());
	}

	@Test(expected = IllegalStateException.class)
	public void analyticsStartsOncePerProcess() {
		AnalyticsTrackers.initialize(RuntimeEnvironment.getApplication());
	}
}
