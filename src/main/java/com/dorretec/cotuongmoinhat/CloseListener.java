/*
 * Closes the dialog it is attached to and does nothing else; the menu handler passed in is not
 * kept.
 */
package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

final class CloseListener implements DialogInterface.OnClickListener {

	CloseListener(MenuActionHandler menuactionhandler) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
