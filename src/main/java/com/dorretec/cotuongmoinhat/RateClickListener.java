/*
 * Click handler that stores the dontshowrateagain preference as true, committing it synchronously,
 * then dismisses the dialog; with a null editor it only dismisses.
 */
package com.dorretec.cotuongmoinhat;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class RateClickListener implements View.OnClickListener {
	private final SharedPreferences.Editor editor;
	private final Dialog dialog;

	RateClickListener(SharedPreferences.Editor editor, Dialog dialog) {
		this.editor = editor;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if(editor != null) {
			editor.putBoolean("dontshowrateagain", true);
			editor.commit();
		}
		dialog.dismiss();
	}
}
