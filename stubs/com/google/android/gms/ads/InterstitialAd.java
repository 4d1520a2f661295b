// Stand-in for the ad SDK's interstitial ad (no ad SDK is served here). There is no network, so an
// ad never loads on its own: only a test's call to markLoaded() makes one ready, and close() plays
// the user closing it.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private AdListener listener;
	private boolean loaded;
	private boolean showing;

	public InterstitialAd(Context context) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Asks for an ad; with no ad server to answer, nothing is loaded. */
	public void loadAd() {
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			showing = true;
		}
	}

	public void markLoaded() {
		loaded = true;
	}

	public void close() {
		if (showing) {
			showing = false;
			if (listener != null)
				listener.onAdClosed();
		}
	}
}
