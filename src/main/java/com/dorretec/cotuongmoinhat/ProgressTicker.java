package com.dorretec.cotuongmoinhat;

import android.os.Handler;
import android.widget.TextView;

import com.chartboost.sdk.sample.R;

/**
 * Hint playback loop that plays the next stored move every 2 seconds while a hint is pending.
 */
final class ProgressTicker implements Runnable {

	ProgressTicker(MainActivity mainActivity, Handler handler) {
		activity = mainActivity;
		this.handler = handler;
	}

	@Override
	public final void run() {
		// Clearing hintPending ends the loop without resetting the hint button.
		if (!activity.hintPending) {
			return;
		}
		if (activity.screenId != R.layout.main || activity.gameView == null
				|| GameState2.gameMode != 5) {
			activity.resetHintButton();
			return;
		}
		if (!activity.gameView.animating) {
			boolean flag = true;
			byte abyte0[][] = activity
					.getLevelBoards(GameState.selectedLevel);
			int i = activity.getLevelIndex(GameState.selectedLevel);
			int j = GameView.getMoveCount() - 1;
			int k = 0;
			// Each move is three bytes; k packs them as a*1000 + b*100 + c. For example, bytes 3,
			// 4, 5 give 3405. Out-of-range moves leave k at 0.
			if (GameState.selectedLevel >= 0
					&& GameState.selectedLevel < GameState.boards.length
					&& j * 3 >= 0
					&& j * 3 + 2 < abyte0[i].length) {
				k = abyte0[i][j * 3] * 1000 + abyte0[i][j * 3 + 1] * 100
						+ abyte0[i][j * 3 + 2];
				activity.stepCount = abyte0[i].length / 3;
				// A board whose first three bytes are zero counts as having no steps and shows the
				// no-hint label.
				if (activity.stepCount > 0 && abyte0[i][0] == 0
						&& abyte0[i][1] == 0 && abyte0[i][2] == 0)
					activity.stepCount = 0;
			}
			if (k > 0 && activity.gameView.moveTo(k, j + 2)) {
				if (activity.findViewById(R.id.progress) != null) {
					String s;
					if (activity.stepCount == 0) {
						s = (new StringBuilder()).append("P")
								.append(String.valueOf(GameState.selectedLevel + 1))
								.append(": ")
								.append(activity.getString(R.string.lbl_no_hint)).toString();
					} else {
						s = (new StringBuilder()).append("P")
								.append(String.valueOf(GameState.selectedLevel + 1))
								.append(": ")
								.append(String.valueOf(j + 1)).append("/")
								.append(String.valueOf(activity.stepCount)).toString();
					}
					((TextView) activity.findViewById(R.id.progress)).setText(s);
				}
				flag = false;
			}
			// Stops when no move could be played. While animating, the loop only waits and
			// retries.
			if (flag) {
				activity.resetHintButton();
				return;
			}
		}
		handler.postDelayed(this, 2000L);
	}

	private MainActivity activity;
	private final Handler handler;
}
