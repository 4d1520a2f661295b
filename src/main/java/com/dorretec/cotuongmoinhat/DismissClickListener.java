/*
 * Closes the clicked dialog by dismissing it; the button index and the activity argument are not
 * used.
 */
package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    DismissClickListener(MainActivity mainActivity) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        dialogInterface.dismiss();
    }
}
