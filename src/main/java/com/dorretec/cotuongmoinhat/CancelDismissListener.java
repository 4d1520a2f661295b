/*
 * On dialog cancel, sets MainActivity's static cancelled flag to true; the activity passed to the
 * constructor is ignored.
 */
package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {

    CancelDismissListener(MainActivity mainActivity) {
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        MainActivity.setDialogCancelled(true);
    }
}
