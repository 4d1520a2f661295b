/*
 * Runnable that waits on the UI handler for the shared game engine to finish a search, then passes
 * its event to GameView.onEvent.
 */
package com.dorretec.cotuongmoinhat;

import android.os.Handler;

final class AiMoveWaiter implements Runnable {
	private GameView view;
	private final long startTime;
	private final int event;
	private final Handler handler;

	AiMoveWaiter(GameView view, long startTime, int event, Handler handler) {
		this.view = view;
		this.startTime = startTime;
		this.event = event;
		this.handler = handler;
	}

	public final void run() {
		// With no game or a paused activity it neither reposts nor delivers, so the wait just
		// ends.
		if(GameView.game != null && !MainActivity.paused) {
			// Poll until the engine is ready, for at most 3 seconds
			if(System.currentTimeMillis() - startTime < 3000L && !GameView.game.isReady()) {
				handler.postDelayed(this, 100L);
			} else {
				// Reached once ready or 3000 ms after startTime, so the event arrives even if a
				// search is still running.
				view.onEvent(event);
			}
		}
	}
}
