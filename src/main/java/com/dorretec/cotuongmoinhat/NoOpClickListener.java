/*
 * Handles dialog button clicks by doing nothing; the activity passed in is not kept.
 */
package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    NoOpClickListener(MainActivity mainActivity) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
    }
}
