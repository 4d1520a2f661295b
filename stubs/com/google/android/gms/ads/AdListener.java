// Stand-in for the ad SDK's AdListener (no ad SDK is served here): only the callback the app uses.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
