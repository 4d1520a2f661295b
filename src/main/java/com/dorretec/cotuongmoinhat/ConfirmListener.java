/*
 * Confirms the warning dialog: on the positive button it makes the activity reset progress, then
 * closes the dialog.
 */
package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

final class ConfirmListener implements DialogInterface.OnClickListener {

    ConfirmListener(MenuActionHandler menuactionhandler)   
    {   
        menu = menuactionhandler;   
    }   
   
    @Override
    public final void onClick(DialogInterface dialog, int which)   
    {   
        // The reset runs before the dismiss, so the dialog is still open while the activity clears
        // its state.
        menu.activity.resetProgress();   
        dialog.dismiss();   
    }   

	private MenuActionHandler menu;
}
