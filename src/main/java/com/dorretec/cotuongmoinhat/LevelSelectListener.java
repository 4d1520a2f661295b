/*
 * Applies a choice from the AI level list: any row but the first stores the level, closes the
 * splash, ends the game with true, saves state and closes the list.
 */
package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

final class LevelSelectListener implements DialogInterface.OnClickListener {

	LevelSelectListener(MenuActionHandler menuactionhandler, int i) {
		menu = menuactionhandler;
		index = i;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Row 0 is the normal entry; picking it closes the list without changing anything.
		if (which == 0) {
			dialog.cancel();
		} else {
			GameState2.aiLevel = which;
			// index is the result code that opened the list, passed on so that button is redrawn.
			menu.activity.gameView.refreshButtons(index);
			if (menu.activity.splashDialog.isShowing())
				menu.activity.splashDialog.dismiss();
			menu.activity.gameView.endGame(true);
			menu.activity.saveGameState();
			dialog.cancel();
		}
	}
	private MenuActionHandler menu;
	private final int index;
}
