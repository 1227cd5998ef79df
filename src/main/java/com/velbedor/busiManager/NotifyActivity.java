/*
 * Builds its whole view in code: a single TextView filled from the intent extra named by
 * MessageKeys.keys[3][1], the notice's content key.
 */
package com.velbedor.busiManager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Opened from the notice's notification: shows the notice's text.
 */
public class NotifyActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra(MessageKeys.keys[3][1].name));
		setContentView(text);
	}
}
