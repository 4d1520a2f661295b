/*
 * Fires the activity's game event for actionId after a delay, re-posting itself every 100 ms on
 * the given Handler until then. When the game view is null or MainActivity.paused is set, it stops
 * without firing.
 */
package com.dorretec.cotuongmoinhat;

import android.os.Handler;

final class TimedActionRunnable implements Runnable {
    private MainActivity activity;
    private final long startTime;
    private final int actionId;
    private final Handler handler;

    TimedActionRunnable(MainActivity activity, long startTime, int actionId, Handler handler) {
        this.activity = activity;
        this.startTime = startTime;
        this.actionId = actionId;
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (this.activity.gameView != null && !MainActivity.paused) {
            boolean conditionMet = false;
            // Both gates use 3000 ms. A back press in the last 3000 ms blocks firing. Otherwise it
            // fires once 3000 ms have passed since startTime, or sooner if GameView.canMove()
            // returns true.
            if (System.currentTimeMillis() - activity.lastBackPressMillis >= 3000L) {
                if (System.currentTimeMillis() - this.startTime >= 3000L) {
                    conditionMet = true;
                } else if (GameView.canMove()) {
                    conditionMet = true;
                }
            }
            if (conditionMet) {
                activity.onGameEvent(actionId);
            } else {
                // Poll again until the delay has passed or a move is possible
                handler.postDelayed(this, 100L);
            }
        }
    }
}
