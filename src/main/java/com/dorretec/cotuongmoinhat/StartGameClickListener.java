/*
 * On a dialog click, starts a new game: it copies the activity's level counter into the AI level,
 * refreshes the buttons, ends the current game and saves the state.
 */
package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

final class StartGameClickListener implements DialogInterface.OnClickListener {

    StartGameClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    private MainActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        GameState2.aiLevel = this.activity.levelCounter;
        this.activity.gameView.refreshButtons(1);
        this.activity.gameView.endGame(true);
        this.activity.saveGameState();
    }
}
