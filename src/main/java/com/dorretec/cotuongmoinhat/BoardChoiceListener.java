/*
 * Applies a choice from the puzzle list: it stores the chosen index, loads that puzzle's board as
 * the position, closes the splash, starts a game and saves state.
 */
package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

final class BoardChoiceListener implements DialogInterface.OnClickListener {

	BoardChoiceListener(MenuActionHandler menuactionhandler, int i) {
		menu = menuactionhandler;
		index = i;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		GameState.selectedLevel = which;
		menu.activity.gameView.refreshButtons(index);
		// The tapped row number is also the index into GameState.boards.
		GameState2.lastFen = GameState.boards[which];
		if (menu.activity.splashDialog.isShowing())
			menu.activity.splashDialog.dismiss();
		menu.activity.gameView.endGame(false);
		menu.activity.saveGameState();
		dialog.cancel();
	}

	private MenuActionHandler menu;
	private final int index;
}
