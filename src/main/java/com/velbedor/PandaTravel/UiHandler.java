/*
 * Turns numbered messages posted to the activity's handler into UI on the main thread. Code 1000
 * builds an update dialog, 1002 posts a system notification, 2000 shows a storage alert and 2001
 * shows a screenshot toast. Values arrive in the message Bundle under names taken from the
 * MessageKeys table.
 */
package com.velbedor.PandaTravel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velbedor.busiManager.MessageKeys;
import com.velbedor.busiManager.NotifyActivity;
import com.velbedor.sound.GameConfig;

final class UiHandler extends Handler {
	final PandaTravel travel;
	UiHandler(PandaTravel t) {
		travel = t;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// Row 0 of MessageKeys gives the update fields: columns 1 to 5 fill res[0] to res[4] in
		// order.
		case 1000:
			// update info: url, content, force flag, version, size
			String[] res = new String[5];
			Bundle bundle = msg.getData();
			res[0] = bundle
					.getString(MessageKeys.keys[0][1].name);
			res[1] = bundle
					.getString(MessageKeys.keys[0][2].name);
			res[2] = bundle
					.getString(MessageKeys.keys[0][3].name);
			res[3] = bundle
					.getString(MessageKeys.keys[0][4].name);
			res[4] = bundle
					.getString(MessageKeys.keys[0][5].name);

			// The version and size lines add the values after localized labels, and the
			// description is shown as given.
			final Dialog dlg = new Dialog(travel);
			dlg.setContentView(R.layout.app_update_dialog);
			dlg.setTitle(R.string.update_title);
			TextView v = (TextView) dlg.findViewById(R.id.update_version);
			Resources r = travel.getResources();
			v.setText(r.getString(R.string.version)
					+ res[3]);

			v = (TextView) dlg.findViewById(R.id.update_size);
			v.setText(r.getString(R.string.size)
					+ res[4]);

			v = (TextView) dlg.findViewById(R.id.update_info);
			v.setText(res[1]);

			Button btn = (Button) dlg.findViewById(R.id.btn_update);
			// Both buttons share the same res array and dialog. They read the url at index 0 and
			// the force flag at index 2.
			btn.setOnClickListener(new UpdateClickListener(this, res, dlg));

			btn = (Button) dlg.findViewById(R.id.btn_cancel);
			btn.setOnClickListener(new CancelClickListener(this, res, dlg));
			dlg.show();
			break;
		// The more-games flag is set before the notice is shown.
		case 1002:
			GameConfig.showMoreGames = true;

			// notification: content, id
			String[] nt = new String[2];
			bundle = msg.getData();
			nt[0] = bundle
					.getString(MessageKeys.keys[3][1].name);
			nt[1] = bundle
					.getString(MessageKeys.keys[3][2].name);

			NotificationManager manager = (NotificationManager) travel
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent notifyIntent = new Intent(travel, NotifyActivity.class);
			// The same key names go back into the intent extras, so NotifyActivity can read them
			// under those names.
			notifyIntent.putExtra(MessageKeys.keys[3][1].name,
					nt[0]);
			notifyIntent.putExtra(MessageKeys.keys[3][2].name,
					nt[1]);
			// FLAG_UPDATE_CURRENT puts the newest extras into an existing pending intent with
			// request code 0.
			PendingIntent contentIntent = PendingIntent.getActivity(travel, 0,
					notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			Notification notification = new Notification();
			notification.icon = R.drawable.icon;
			String title = travel.getResources().getString(
					R.string.notify_title);
			notification.tickerText = title;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.setLatestEventInfo(travel,
					title,
					nt[0], contentIntent);
			// The id is always 1, so a new notice replaces the one already shown instead of adding
			// another.
			manager.notify(1, notification);
			break;
		case 2000:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					PandaTravel.instance);
			builder.setTitle(R.string.sdcard_not_available_title);
			builder.setMessage(R.string.sdcard_not_available);
			builder.setPositiveButton(R.string.ok, null);
			builder.create().show();
			break;
		case 2001:
			// One toast is created lazily and stored on the activity. Later messages reuse it and
			// reset its text and duration.
			if (travel.toast == null) {
				travel.toast = Toast.makeText(PandaTravel.instance,
						R.string.screenshot_save, Toast.LENGTH_LONG);
			}
			travel.toast.setText(R.string.screenshot_save);
			travel.toast.setDuration(Toast.LENGTH_LONG);
			travel.toast.show();
			break;
		// Other codes are ignored.
		default:
			break;
		}
	}
}
