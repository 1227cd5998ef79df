/*
 * Handles the download button of the update dialog. It opens the url from params[0] in whatever
 * activity handles ACTION_VIEW, finishes the game if the update is forced, and dismisses the
 * dialog.
 */
package com.velbedor.PandaTravel;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;

final class UpdateClickListener implements View.OnClickListener {
	private final String[] params;
	private final Dialog dialog;
	final UiHandler handler;

	UpdateClickListener(UiHandler h, String[] p, Dialog d) {
		handler = h;
		params = p;
		dialog = d;
	}

	@Override
	public final void onClick(View v) {
		// params[0] is the download url, params[2] the force-update flag
		if (params[0] != null) {
			// A null url or a non-network url does nothing, and the dialog stays open.
			if (URLUtil.isNetworkUrl(params[0])) {
				Uri uri = Uri.parse(params[0]);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				handler.travel.startActivity(intent);
				if (params[2] != null
						&& params[2].equals("true")) {
					handler.travel.finish();
				}
				dialog.dismiss();
			}
		}
	}
}
