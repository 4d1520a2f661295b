/*
 * On dialog cancel, shows the activity's hint dialog again unless the activity's dialog lock is
 * set or the static MainActivity.paused flag is true.
 */
package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    DialogCancelListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    private MainActivity activity;

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (!this.activity.dialogLocked && !MainActivity.paused) {
            this.activity.showHintDialog();
        }
    }
}
