/*
 * Runs messages posted to the activity's UI handler: 1 shows the main layout, 5 cancels a visible
 * splash, and 10 ends the wait dialog, calling onWaitTimeout unless the activity is paused.
 * Returning true marks each message as handled.
 */
package com.dorretec.cotuongmoinhat;

import android.os.Handler;
import android.os.Message;

import com.chartboost.sdk.sample.R;

final class MessageHandler implements Handler.Callback
{

    MessageHandler(MainActivity mainactivity)
    {
        activity = mainactivity;
    }

    @Override
    public final boolean handleMessage(Message message)
    {
        if(message.what == 1)
            activity.showScreenFor(R.layout.main);
        if(message.what == 5 && activity.splashDialog != null && activity.splashDialog.isShowing())
            activity.splashDialog.cancel();
        if(message.what == 10)
            if(MainActivity.paused)
                activity.waitDialog.dismiss();
            else
                activity.onWaitTimeout();
        // For 10, the wait dialog is then dismissed in both cases and any queued 10 messages are
        // removed, so a timeout acts only once.
        if(message.what == 10)
        {
            activity.waitDialog.dismiss();
            activity.uiHandler.removeMessages(10);
        }
        return true;
    }

	private MainActivity activity;
}
