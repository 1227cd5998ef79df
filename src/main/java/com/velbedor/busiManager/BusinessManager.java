/*
 * Each check starts its own thread, which sends a GET built from the server string resource, the
 * row's request name and the game's platform, channel and version. The thread reads the reply as
 * UTF-8 text and turns it into a Bundle keyed by MessageKeys names. Only a non-null Bundle is
 * sent, as a message whose what is the check's code. The threads are not ordered against each
 * other, and the Handler's own thread reads the messages.
 */
package com.velbedor.busiManager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.velbedor.PandaTravel.R;
import com.velbedor.sound.GameConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the business server on worker threads and posts its answers to the handler: 1000 offers an
 * update, 1001 carries the current events, 1002 the newest notice. A failed request posts nothing.
 */
public final class BusinessManager {
	private final String server;
	private final Handler handler;

	public BusinessManager(Context context, Handler h) {
		server = context.getString(R.string.business_server);
		handler = h;
	}

	public void checkVersion() {
		ask(0, 1000);
	}

	public void checkEvents() {
		ask(1, 1001);
	}

	public void checkNotices() {
		ask(3, 1002);
	}

	private void ask(final int row, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Bundle data = answer(row, fetch(MessageKeys.keys[row][0].name));
					if (data != null) {
						Message msg = handler.obtainMessage(what);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				} catch (IOException | JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private String fetch(String request) throws IOException {
		// For the update check the URL is the server, then /update?platform=P&channel=C&version=V,
		// each value URL-encoded as UTF-8.
		URL url = new URL(server + "/" + request + "?platform="
				+ URLEncoder.encode(GameConfig.PLATFORM, "UTF-8") + "&channel="
				+ URLEncoder.encode(GameConfig.CHANNEL, "UTF-8") + "&version="
				+ URLEncoder.encode(GameConfig.VERSION, "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			// Any status other than 200 ends the request with an IOException, which ask only
			// prints.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(request + ": HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The message data for the server's answer to the request of a row, or null when there is
	 * nothing to tell: the latest version is the one running, or there is no notice.
	 */
	private static Bundle answer(int row, String body) throws JSONException {
		MessageKeys[] names = MessageKeys.keys[row];
		Bundle data = new Bundle();
		if (row == 1) {
			JSONArray events = new JSONArray(body);
			// Each field after the request name becomes an array with one entry per event: two
			// events give content [c0, c1] and id [i0, i1], with null for a missing field.
			for (int k = 1; k < names.length; k++) {
				String[] values = new String[events.length()];
				for (int i = 0; i < values.length; i++) {
					values[i] = events.getJSONObject(i).optString(names[k].name, null);
				}
				data.putStringArray(names[k].name, values);
			}
			return data;
		}
		JSONObject item = null;
		if (row == 0) {
			item = new JSONObject(body);
			// names[4] is version, so an offer naming the running version posts nothing.
			if (GameConfig.VERSION.equals(item.optString(names[4].name, null))) {
				return null;
			}
		} else {
			// the newest notice has the greatest id
			JSONArray notices = new JSONArray(body);
			for (int i = 0; i < notices.length(); i++) {
				JSONObject notice = notices.getJSONObject(i);
				// Example: ids 5, 9, 7 keep the notice with id 9; a notice without an id makes
				// getLong throw, and nothing is posted.
				if (item == null || notice.getLong(names[2].name) > item.getLong(names[2].name)) {
					item = notice;
				}
			}
			if (item == null) {
				return null;
			}
		}
		for (int k = 1; k < names.length; k++) {
			data.putString(names[k].name, item.optString(names[k].name, null));
		}
		return data;
	}
}
