/*
 * Countdown for an AI search: each 500 ms tick writes the whole seconds left into
 * MainActivity.progressText (3999 ms shows 3), and finishing calls abort(false) on the controller.
 */
package com.dorretec.cotuongmoinhat;

import android.os.CountDownTimer;

final class AiCountdown extends CountDownTimer {
	private AiController controller;

	AiCountdown(AiController controller, long millisInFuture, long interval) {
		super(millisInFuture, 500L);
		this.controller = controller;
	}

	@Override
	public final void onFinish() {
		controller.abort(false);
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		if(MainActivity.progressText != null) {
			MainActivity.progressText.setText(String.valueOf(millisUntilFinished / 1000L));
		}
	}
}
