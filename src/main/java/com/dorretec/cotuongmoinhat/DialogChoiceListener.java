package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

final class DialogChoiceListener implements DialogInterface.OnClickListener {

    DialogChoiceListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    private MainActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // The clicked index n is used as the level number and as the index into
        // GameState.boards. A locked level only shows the locked-level dialog.
        if (!this.activity.isLevelUnlocked(n)) {
            this.activity.showLockedLevelDialog(n);
        } else {
            GameState.selectedLevel = n;
            GameState2.lastFen = GameState.boards[n];
            if (this.activity.splashDialog.isShowing()) {
                this.activity.splashDialog.dismiss();
            }
            this.activity.gameView.endGame(false);
            this.activity.updateStepLabel();
            dialogInterface.cancel();
        }
    }
}
