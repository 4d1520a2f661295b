/*
 * Confirms resuming: it closes the splash if it is up, ends the current game with true, saves
 * state and closes the dialog.
 */
package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

final class ResumeListener implements DialogInterface.OnClickListener {

	ResumeListener(MenuActionHandler menuactionhandler) {
		menu = menuactionhandler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (menu.activity.splashDialog.isShowing()) {
			menu.activity.splashDialog.dismiss();
		}
		menu.activity.gameView.endGame(true);
		menu.activity.saveGameState();
		dialog.dismiss();
	}

	private MenuActionHandler menu;
}
