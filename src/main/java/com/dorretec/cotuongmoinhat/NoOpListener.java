/*
 * Click listener that ignores the click; the activity passed in is not kept.
 */
package com.dorretec.cotuongmoinhat;

import android.content.DialogInterface;

final class NoOpListener implements DialogInterface.OnClickListener {

	NoOpListener(MainActivity activity) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
	}
}
