/*
 * A dialog-style activity that maps a seek bar onto the bet range. The bar runs from 0 to max
 * minus min, and every value shown or returned is min plus the bar position.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Picks a bet between the "min" and "max" extras, starting at "init". OK returns RESULT_OK with
 * the int extra "value"; Cancel returns nothing.
 */
public class BidPicker extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Offset added to every bar position; read once in onCreate.
     */
    private int min;
    private SeekBar seekBar;
    private TextView valueView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResHelper.layout("wy_activity_bid_picker"));

        Intent intent = getIntent();
        min = intent.getIntExtra("min", 0);
        valueView = (TextView) findViewById(ResHelper.id("wy_tv_bid"));
        seekBar = (SeekBar) findViewById(ResHelper.id("wy_sb_bid"));
        // The bar counts from min, and clamps an initial bet outside min..max to the nearest end.
        seekBar.setMax(intent.getIntExtra("max", 0) - min);
        seekBar.setProgress(intent.getIntExtra("init", 0) - min);
        seekBar.setOnSeekBarChangeListener(this);
        // The listener is attached only after setProgress, so the label is filled once by hand
        // here.
        onProgressChanged(seekBar, seekBar.getProgress(), false);
        findViewById(ResHelper.id("wy_b_ok")).setOnClickListener(this);
        findViewById(ResHelper.id("wy_b_cancel")).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResHelper.id("wy_b_ok")) {
            setResult(RESULT_OK, new Intent().putExtra("value", min + seekBar.getProgress()));
        }
        // Both buttons close the screen. Without setResult, the caller sees the activity's default
        // cancelled result.
        finish();
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        valueView.setText(String.valueOf(min + progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }
}
