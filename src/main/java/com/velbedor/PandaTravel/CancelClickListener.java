/*
 * Handles the cancel button of the update dialog that UiHandler builds for message 1000. It shares
 * that message's params array and dialog with UpdateClickListener, finishes the activity when the
 * update is forced, and dismisses the dialog in every case.
 */
package com.velbedor.PandaTravel;

import android.app.Dialog;
import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	private final String[] params;
	private final Dialog dialog;
	final UiHandler handler;

	CancelClickListener(UiHandler h, String[] p, Dialog d) {
		handler = h;
		params = p;
		dialog = d;
	}

	@Override
	public final void onClick(View v) {
		// params[2] is the force-update flag
		if (params[2] != null
				&& params[2].equals("true")) {
			handler.travel.finish();
		}
		// Runs whether or not the activity was finished.
		dialog.dismiss();
	}
}
