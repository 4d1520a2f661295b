/*
 * Plays a puzzle's stored solution one move at a time while the activity's hintPending flag is
 * set. Each run reads the solution move for the current move count, asks GameView to play it,
 * writes "P<puzzle>: <step>/<total>" into the progress view, and posts itself again after two
 * seconds. It stops and resets the hint button when the screen, view or game mode no longer fit,
 * or when no move can be played.
 */
package com.dorretec.cotuongmoinhat;

import android.os.Handler;
import android.widget.TextView;

import com.chartboost.sdk.sample.R;

final class ProgressTicker implements Runnable {

	ProgressTicker(MainActivity mainActivity, Handler handler) {
		activity = mainActivity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		// Clearing hintPending ends the chain without resetting the button.
		if (!activity.hintPending) {
			return;
		}
		if (activity.screenId != R.layout.main || activity.gameView == null
				|| GameState2.gameMode != 5) {
			activity.resetHintButton();
			return;
		}
		// While a move is animating nothing is played, but the ticker still reposts itself.
		if (!activity.gameView.animating) {
			boolean stopped = true;
			byte solutions[][] = activity
					.getLevelBoards(GameState.selectedLevel);
			int index = activity.getLevelIndex(GameState.selectedLevel);
			// step is the index of the solution move to play next, counted from the moves already
			// made.
			int step = GameView.getMoveCount() - 1;
			int move = 0;
			// Each move is three bytes; move packs them as a*1000 + b*100 + c. For example, bytes 3,
			// 4, 5 give 3405. Out-of-range moves leave move at 0.
			if (GameState.selectedLevel >= 0
					&& GameState.selectedLevel < GameState.boards.length
					&& step * 3 >= 0
					&& step * 3 + 2 < solutions[index].length) {
				move = solutions[index][step * 3] * 1000 + solutions[index][step * 3 + 1] * 100
						+ solutions[index][step * 3 + 2];
				activity.stepCount = solutions[index].length / 3;
				// A solution whose first triple is all zeros counts as having no steps, and "no
				// hint" text is shown.
				if (activity.stepCount > 0 && solutions[index][0] == 0
						&& solutions[index][1] == 0 && solutions[index][2] == 0)
					activity.stepCount = 0;
			}
			if (move > 0 && activity.gameView.moveTo(move, step + 2)) {
				if (activity.findViewById(R.id.progress) != null) {
					String s;
					// For example, puzzle index 0, step 2 and 7 steps give "P1: 3/7".
					if (activity.stepCount == 0) {
						s = (new StringBuilder()).append("P")
								.append(String.valueOf(GameState.selectedLevel + 1))
								.append(": ")
								.append(activity.getString(R.string.lbl_no_hint)).toString();
					} else {
						s = (new StringBuilder()).append("P")
								.append(String.valueOf(GameState.selectedLevel + 1))
								.append(": ")
								.append(String.valueOf(step + 1)).append("/")
								.append(String.valueOf(activity.stepCount)).toString();
					}
					((TextView) activity.findViewById(R.id.progress)).setText(s);
				}
				stopped = false;
			}
			if (stopped) {
				activity.resetHintButton();
				return;
			}
		}
		// Runs again in 2000 ms on the handler given at construction.
		handler.postDelayed(this, 2000L);
	}

	private MainActivity activity;
	private final Handler handler;
}
