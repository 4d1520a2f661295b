/*
 * Click listener that dismisses the dialog it was built with, whatever view was clicked.
 */
package com.dorretec.cotuongmoinhat;

import android.app.Dialog;
import android.view.View;

final class DismissButtonListener implements View.OnClickListener {
	private final Dialog dialog;

	DismissButtonListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
