/*
 * Confirms starting a new game: it closes the splash if it is up, ends the current game with
 * false, saves state and closes the dialog.
 */
package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

final class ContinueListener implements DialogInterface.OnClickListener {

	ContinueListener(MenuActionHandler menuactionhandler) {
		menu = menuactionhandler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (menu.activity.splashDialog.isShowing())
			menu.activity.splashDialog.dismiss();
		menu.activity.gameView.endGame(false);
		menu.activity.saveGameState();
		dialog.dismiss();
	}
	private MenuActionHandler menu;
}
