/*
 * Any touch on the view cancels the activity's splash dialog.
 */
package com.dorretec.cotuongmoinhat;

import android.view.MotionEvent;
import android.view.View;

final class DialogTouchCanceller implements View.OnTouchListener {

    DialogTouchCanceller(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    private MainActivity activity;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.activity.splashDialog.cancel();
        // Returning true consumes the event, so the view does no further handling of the touch.
        return true;
    }
}
