/*
 * Forwards game events to MainActivity: onRestart starts the pending handler, and onMenuOpened
 * updates the step label in game mode 5 only.
 */
package com.dorretec.cotuongmoinhat;

public class GameActions {
	final MainActivity activity;

	GameActions(MainActivity activity) {
		this.activity = activity;
	}

	public void onRestart() {
		activity.startPendingHandler();
	}

	public void onMenuOpened() {
		if(GameState2.gameMode == 5) {
			activity.updateStepLabel();
		}
	}
}
