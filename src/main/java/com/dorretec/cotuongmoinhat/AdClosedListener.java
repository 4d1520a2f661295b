/*
 * When an ad closes, asks the activity for another ad if one is due, dismisses its wait dialog and
 * shows the hint dialog.
 */
package com.dorretec.cotuongmoinhat;

import com.google.android.gms.ads.AdListener;

final class AdClosedListener extends AdListener {

    AdClosedListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    private MainActivity activity;

    @Override
    public final void onAdClosed() {
        this.activity.requestAdIfDue();
        this.activity.waitDialog.dismiss();
        this.activity.showHintDialog();
    }
}
