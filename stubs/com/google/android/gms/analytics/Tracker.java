// Stand-in for the analytics SDK's tracker: it records nothing and sends nothing.
package com.google.android.gms.analytics;

public final class Tracker {

	Tracker() {
	}
}
