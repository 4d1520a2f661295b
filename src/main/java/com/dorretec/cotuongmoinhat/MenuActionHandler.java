package com.dorretec.cotuongmoinhat;

import com.chartboost.sdk.sample.R;

/**
 * Maps menu result codes to dialogs or direct actions; unmatched codes do nothing.
 */
final class MenuActionHandler implements IntCallback {

	private MenuActionHandler(MainActivity mainActivity) {
		activity = mainActivity;
	}

	/**
	 * The byte argument is ignored.
	 */
	MenuActionHandler(MainActivity mainActivity, byte b) {
		this(mainActivity);
	}

	@Override
	public final void onResult(int resultCode) {
		// Code 11 either reports that no unsolved level is left or asks for confirmation before
		// resetting progress.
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
		// The dialog depends on gameMode. Mode 1 lists AI levels, mode 2 asks to resume, and any
		// other mode lists puzzles.
		if (resultCode == 1) {
			if (GameState2.gameMode == 1) {
				android.app.AlertDialog.Builder alertdialog$builder = new android.app.AlertDialog.Builder(
						activity);
				alertdialog$builder.setTitle(activity
						.getString(R.string.subMenu_level));
				alertdialog$builder.create();
				String s3 = (new StringBuilder()).append(
						activity.getString(R.string.string_level)).append(" ")
						.toString();
				// Eleven rows. Row 0 is the normal option and rows 1 to 10 are levels;
				// LevelSelectListener stores the row index as aiLevel.
				CharSequence acharsequence[] = new CharSequence[11];
				acharsequence[0] = activity.getString(R.string.string_normal);
				for (int i = 1; i < acharsequence.length; i++) {
					String s4;
					// Whole seconds print without a decimal, e.g. 5000 ms gives "T=5s" and 4500 ms
					// gives "T=4.5s". Delays under 4 s show no time.
					float f = (float) MainActivity.computeDelay(i) / 1000F;
					if (10F * f % 10F == 0.0F) {
						s4 = (new StringBuilder()).append(" - T=")
								.append((int) f).append("s").toString();
					} else {
						s4 = (new StringBuilder()).append(" - T=").append(f)
								.append("s").toString();
					}
					if (f < 4F)
						s4 = "";
					acharsequence[i] = (new StringBuilder()).append(s3)
							.append(String.valueOf(i)).append(s4).toString();
				}

				alertdialog$builder.setSingleChoiceItems(acharsequence,
						GameState2.aiLevel, new LevelSelectListener(this,
								resultCode));
				alertdialog$builder.show();
			} else if (GameState2.gameMode != 2) {
				activity.alertBuilder.setTitle(activity
						.getString(R.string.subMenu_puzzle));
				// Solved puzzles get the reset label and blank ones get "???". The current
				// selection is preselected.
				String as1[] = new String[GameState.boards.length];
				for (int j = 0; j < as1.length; j++) {
					as1[j] = (new StringBuilder()).append(
							activity.getString(R.string.string_puzzle)).append(
							" ").append(String.valueOf(j + 1)).toString();
					if (GameState.solved[j] == 1) {
						as1[j] = (new StringBuilder()).append(as1[j]).append(
								" - ").append(
								activity.getString(R.string.lbl_reset))
								.toString();
					} else if (activity.isLevelBlank(j)) {
						as1[j] = (new StringBuilder()).append(as1[j]).append(
								"  ???").toString();
					}
				}

				activity.alertBuilder.setSingleChoiceItems(as1,
						GameState.selectedLevel, new BoardChoiceListener(this,
								resultCode));
				activity.listDialog = activity.alertBuilder.create();
				activity.listDialog.show();
			} else {
				android.app.AlertDialog.Builder alertdialog$builder1 = new android.app.AlertDialog.Builder(
						activity);
				alertdialog$builder1.setTitle(activity
						.getString(R.string.title_warning));
				alertdialog$builder1.setMessage(activity
						.getString(R.string.lbl_confirm_resume));
				alertdialog$builder1.setNegativeButton(activity
						.getString(R.string.lbl_cancel), new CancelListener(
						this));
				alertdialog$builder1.setPositiveButton(activity
						.getString(R.string.lbl_ok), new ResumeListener(this));
				alertdialog$builder1.create();
				alertdialog$builder1.show();
			}
		} else if (resultCode == 2) {
			// Reached only when the code is not 1; code 2 undoes on the game view.
			activity.gameView.undo();
		}
		if (resultCode == 5) {
			// Code 5 toggles music, stops the current sound when turning it off, and stores 1 or 0
			// in moveData[0].
			GameState2.musicOn = !GameState2.musicOn;
			if (!GameState2.musicOn)
				SoundManager.stop();
			GameState2.moveData[0] = (byte) (GameState2.musicOn ? 1 : 0);
			activity.gameView.refreshButtons(resultCode);
		}
		if (resultCode == 3) {
			// Code 3 ends the game at once when adShown is set; otherwise it does the same only
			// after confirmation.
			if (MainActivity.adShown) {
				if (activity.splashDialog.isShowing())
					activity.splashDialog.dismiss();
				activity.gameView.endGame(false);
				activity.saveGameState();
			} else {
				android.app.AlertDialog.Builder alertdialog$builder2 = new android.app.AlertDialog.Builder(
						activity);
				alertdialog$builder2.setTitle(activity
						.getString(R.string.title_warning));
				alertdialog$builder2.setMessage(activity
						.getString(R.string.lbl_confirm_puzzle));
				alertdialog$builder2.setNegativeButton(activity
						.getString(R.string.lbl_cancel), new CloseListener(
						this));
				alertdialog$builder2.setPositiveButton(activity
						.getString(R.string.lbl_ok), new ContinueListener(this));
				alertdialog$builder2.create();
				alertdialog$builder2.show();
			}
		}
		if (resultCode == 14 && GameState2.gameMode != 3) {
			// no action
		}
	}

	final MainActivity activity;
}
