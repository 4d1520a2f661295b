/*
 * Ignores dialog cancellation; neither the constructor nor the handler uses its arguments.
 */
package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

final class NoOpCancelListener implements DialogInterface.OnCancelListener {

    NoOpCancelListener(MainActivity mainActivity) {
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
    }
}
