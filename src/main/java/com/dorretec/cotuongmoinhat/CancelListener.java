/*
 * Closes the dialog it is attached to and does nothing else; the menu handler passed in is not
 * kept.
 */
package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {

	CancelListener(MenuActionHandler menuactionhandler) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
