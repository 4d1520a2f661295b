/*
 * Maps an integer result code, received through IntCallback, to an action on MainActivity and its
 * GameView. onResult is the only entry point: codes 11 and 3 lead to confirmation dialogs, code 1
 * opens a list or dialog chosen by GameState2.gameMode, code 2 undoes a move and code 5 toggles
 * sound. The buttons of each dialog get listeners built with this handler, and they reach the
 * activity through the activity field.
 */
package com.dorretec.cotuongmoinhat;

import com.chartboost.sdk.sample.R;

final class MenuActionHandler implements IntCallback {

	MenuActionHandler(MainActivity mainActivity) {
		activity = mainActivity;
	}

	@Override
	public final void onResult(int resultCode) {
		// When hasUnsolvedLevel is false only an information box is shown and the method returns;
		// otherwise OK calls resetProgress through ConfirmListener and Cancel just closes the
		// dialog.
		if (resultCode == 11) {
			if (!MainActivity.hasUnsolvedLevel()) {
				(new android.app.AlertDialog.Builder(activity))
						.setTitle(R.string.title_info)
						.setMessage(R.string.lbl_nomore_hint)
						.setNeutralButton(android.R.string.ok, null).create()
						.show();
				return;
			}
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
					activity);
			builder.setTitle(activity.getString(R.string.title_warning));
			builder.setMessage(activity.getString(R.string.lbl_confirm_auto));
			builder.setNegativeButton(activity.getString(R.string.lbl_cancel),
					new DismissListener(this));
			builder.setPositiveButton(activity.getString(R.string.lbl_ok),
					new ConfirmListener(this));
			builder.create();
			builder.show();
		}
		if (resultCode == 1) {
			// gameMode 1 shows the AI level list, mode 2 asks before resuming, and every other
			// mode shows the puzzle list.
			if (GameState2.gameMode == 1) {
				android.app.AlertDialog.Builder levelDialog = new android.app.AlertDialog.Builder(
						activity);
				levelDialog.setTitle(activity
						.getString(R.string.subMenu_level));
				levelDialog.create();
				String levelPrefix = (new StringBuilder()).append(
						activity.getString(R.string.string_level)).append(" ")
						.toString();
				// There are eleven entries: entry 0 is the normal label, which LevelSelectListener
				// treats as cancel, and entries 1 to 10 are numbered levels.
				CharSequence levels[] = new CharSequence[11];
				levels[0] = activity.getString(R.string.string_normal);
				for (int i = 1; i < levels.length; i++) {
					String timeLabel;
					// The delay is divided by 1000 and shown in seconds, without a decimal when
					// whole: 5000 gives T=5s, 4500 gives T=4.5s, and anything under 4 seconds
					// shows no time.
					float seconds = MainActivity.computeDelay(i) / 1000F;
					if (10F * seconds % 10F == 0.0F) {
						timeLabel = (new StringBuilder()).append(" - T=")
								.append((int) seconds).append("s").toString();
					} else {
						timeLabel = (new StringBuilder()).append(" - T=").append(seconds)
								.append("s").toString();
					}
					if (seconds < 4F)
						timeLabel = "";
					levels[i] = (new StringBuilder()).append(levelPrefix)
							.append(String.valueOf(i)).append(timeLabel).toString();
				}

				// The current aiLevel is checked in advance, and the result code goes to the
				// listener so it can refresh that button.
				levelDialog.setSingleChoiceItems(levels,
						GameState2.aiLevel, new LevelSelectListener(this,
								resultCode));
				levelDialog.show();
			} else if (GameState2.gameMode != 2) {
				activity.alertBuilder.setTitle(activity
						.getString(R.string.subMenu_puzzle));
				// There is one entry per board, numbered from 1; solved boards get a reset suffix,
				// and boards the activity reports as blank get ' ???'.
				String puzzles[] = new String[GameState.boards.length];
				for (int j = 0; j < puzzles.length; j++) {
					puzzles[j] = (new StringBuilder()).append(
							activity.getString(R.string.string_puzzle)).append(
							" ").append(String.valueOf(j + 1)).toString();
					if (GameState.solved[j] == 1) {
						puzzles[j] = (new StringBuilder()).append(puzzles[j]).append(
								" - ").append(
								activity.getString(R.string.lbl_reset))
								.toString();
					} else if (activity.isLevelBlank(j)) {
						puzzles[j] = (new StringBuilder()).append(puzzles[j]).append(
								"  ???").toString();
					}
				}

				// This list reuses the activity's alertBuilder and keeps the dialog in listDialog,
				// which RestartListener later dismisses.
				activity.alertBuilder.setSingleChoiceItems(puzzles,
						GameState.selectedLevel, new BoardChoiceListener(this,
								resultCode));
				activity.listDialog = activity.alertBuilder.create();
				activity.listDialog.show();
			} else {
				android.app.AlertDialog.Builder resumeDialog = new android.app.AlertDialog.Builder(
						activity);
				resumeDialog.setTitle(activity
						.getString(R.string.title_warning));
				resumeDialog.setMessage(activity
						.getString(R.string.lbl_confirm_resume));
				resumeDialog.setNegativeButton(activity
						.getString(R.string.lbl_cancel), new CancelListener(
						this));
				resumeDialog.setPositiveButton(activity
						.getString(R.string.lbl_ok), new ResumeListener(this));
				resumeDialog.create();
				resumeDialog.show();
			}
		} else if (resultCode == 2) {
			// Code 2 is checked only when the code is not 1, and it undoes a move on the board
			// view.
			activity.gameView.undo();
		}
		if (resultCode == 5) {
			// The new setting is stored in moveData[0] as 1 or 0; turning sound off also stops the
			// stream now playing.
			GameState2.musicOn = !GameState2.musicOn;
			if (!GameState2.musicOn)
				SoundManager.stop();
			GameState2.moveData[0] = (byte) (GameState2.musicOn ? 1 : 0);
			activity.gameView.refreshButtons(resultCode);
		}
		if (resultCode == 3) {
			// When adShown is set, a new game starts at once with the same steps as
			// ContinueListener; otherwise the user confirms first.
			if (MainActivity.adShown) {
				if (activity.splashDialog.isShowing())
					activity.splashDialog.dismiss();
				activity.gameView.endGame(false);
				activity.saveGameState();
			} else {
				android.app.AlertDialog.Builder newGameDialog = new android.app.AlertDialog.Builder(
						activity);
				newGameDialog.setTitle(activity
						.getString(R.string.title_warning));
				newGameDialog.setMessage(activity
						.getString(R.string.lbl_confirm_puzzle));
				newGameDialog.setNegativeButton(activity
						.getString(R.string.lbl_cancel), new CloseListener(
						this));
				newGameDialog.setPositiveButton(activity
						.getString(R.string.lbl_ok), new ContinueListener(this));
				newGameDialog.create();
				newGameDialog.show();
			}
		}
	}

	final MainActivity activity;
}
