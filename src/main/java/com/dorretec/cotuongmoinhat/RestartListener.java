/*
 * Restarts the current puzzle: it stops the view, resets and saves the board, restores the
 * selected level, closes the list and loading indicator, marks a reset as pending, sets gameMode 3
 * and shows the main layout.
 */
package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

import com.chartboost.sdk.sample.R;

final class RestartListener implements DialogInterface.OnClickListener {

	RestartListener(MainActivity mainActivity) {

		this.activity = mainActivity;

	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		if (activity.gameView != null)
			activity.gameView.stop();
		activity.resetBoard(false);
		activity.saveGameState();
		// The level comes from the activity's own copy into the shared GameState field.
		GameState.selectedLevel = activity.selectedLevel;
		if (activity.listDialog != null && activity.listDialog.isShowing())
			activity.listDialog.dismiss();
		activity.hideLoading();
		activity.resetPending = true;
		GameState2.isLoaded = false;
		GameState2.gameMode = 3;
		activity.showScreenFor(R.layout.main);
	}

	private MainActivity activity;
}
