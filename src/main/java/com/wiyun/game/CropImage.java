/*
 * Shows the decoded image in a CropImageView with one focused CropHighlight, whose cropRect in
 * image coordinates is read when Save is pressed. The crop runs on a worker thread, and the result
 * is set and the activity finished back on the UI thread.
 */
package com.wiyun.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.wiyun.game.widget.CropHighlight;

/**
 * Crops the image file named by the intent's data. The highlight starts over the middle four
 * fifths of the image. Save returns RESULT_OK with the Bitmap extra "data", the image region
 * under the highlight; Cancel returns nothing. While the crop is being made the screen is busy
 * and ignores touches.
 */
public class CropImage extends Activity implements View.OnClickListener {
    /**
     * Set on the first Save press and never cleared, so later presses are ignored while the crop
     * thread runs.
     */
    boolean busy;
    boolean waitingToPick;
    CropHighlight selectedHighlight;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResHelper.layout("wy_activity_crop_image"));
        findViewById(ResHelper.id("wy_b_save")).setOnClickListener(this);
        findViewById(ResHelper.id("wy_b_cancel")).setOnClickListener(this);

        // Decoded at full size from the path of the intent's data uri.
        bitmap = BitmapFactory.decodeFile(getIntent().getData().getPath());
        CropImageView imageView = (CropImageView) findViewById(ResHelper.id("wy_iv_crop"));
        imageView.setImageBitmap(bitmap);
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        selectedHighlight = new CropHighlight(imageView, new RectF(0, 0, w, h),
                new RectF(w / 10, h / 10, w * 9 / 10, h * 9 / 10));
        selectedHighlight.setFocused(true);
        imageView.addItem(selectedHighlight);
    }

    @Override
    public void onClick(View view) {
        // Any click other than Save, Cancel included, finishes with no result.
        if (view.getId() != ResHelper.id("wy_b_save")) {
            finish();
        } else if (!busy) {
            busy = true;
            final Rect r = new Rect();
            // Rounded to whole pixels because createBitmap takes integer bounds.
            selectedHighlight.cropRect.round(r);
            new Thread() {
                public void run() {
                    final Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
                    // setResult and finish run on the UI thread, after the copy is made.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setResult(RESULT_OK, new Intent().putExtra("data", cropped));
                            finish();
                        }
                    });
                }
            }.start();
        }
    }
}
