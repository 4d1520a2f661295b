/*
 * Closes the whole activity when a dialog button is clicked.
 */
package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {

    ExitClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    private MainActivity activity;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // Runs for any button index n and ends the activity itself, not only the dialog.
        this.activity.finish();
    }
}
