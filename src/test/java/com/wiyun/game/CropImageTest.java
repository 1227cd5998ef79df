/*
 * Tests CropImage, the crop screen, on a 200 by 100 PNG written to the cache directory after
 * WiGameTest.signIn. Each pixel's colour encodes its own coordinates, so the corners of a cropped
 * bitmap show exactly which region was cut. Drags go to the crop view as down, move and up events
 * in view pixels. scale converts image pixels to view pixels, so offsets and expected crop
 * rectangles can be written in image coordinates. The tests cover moving and resizing the
 * highlight, the zoom that follows a small selection, saving the region and cancelling.
 */
package com.wiyun.game;

import static com.wiyun.game.WiGameTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.velbedor.PandaTravel.R;
import com.wiyun.game.widget.CropHighlight;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {
    private File image;

    @Before
    public void setUp() throws Exception {
        Application app = WiGameTest.signIn();

        // 200x100, each pixel's colour telling its place.
        BufferedImage picture = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                picture.setRGB(x, y, color(x, y));
            }
        }
        image = new File(app.getCacheDir(), "picture.png");
        ImageIO.write(picture, "png", image);
    }

    private static int color(int x, int y) {
        // Red holds x and green holds y, each below 256, so for example color(20, 10) and
        // color(179, 89) stand for exactly one pixel each.
        return 0xFF000000 | x << 16 | y << 8 | 0x40;
    }

    private CropImage open() {
        return Robolectric.buildActivity(CropImage.class, new Intent().setData(Uri.fromFile(image))).setup().get();
    }

    /** A drag by (dx, dy) view pixels starting at (x, y). */
    private static void drag(CropImage a, float x, float y, float dx, float dy) {
        CropImageView view = (CropImageView) a.findViewById(R.id.wy_iv_crop);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move jumps straight to the end point in one event, so the whole offset is applied in
        // a single step.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static float scale(CropHighlight h) {
        // The ratio of drawn width to crop width; for example, a 160-pixel crop drawn 320 view
        // pixels wide gives 2.
        return h.drawRect.width() / h.cropRect.width();
    }

    @Test
    public void dragInsideMovesHighlightKeptInsideImage() {
        CropImage a = open();
        CropHighlight h = a.selectedHighlight;
        // The first highlight is a 160 by 80 box centred in the 200 by 100 image, inset 20 at the
        // sides and 10 at top and bottom.
        assertEquals(new RectF(20, 10, 180, 90), h.cropRect);
        float s = scale(h);
        // Moving by (-8, 4) image pixels takes the left from 20 to 12 and the top from 10 to 14.
        drag(a, h.drawRect.centerX(), h.drawRect.centerY(), -8 * s, 4 * s);
        assertEquals(12, h.cropRect.left, 0.05);
        assertEquals(14, h.cropRect.top, 0.05);
        // A drag far past the top right is clamped: the box keeps its 160 by 80 size and stops
        // against the right edge at 200 and the top at 0.
        drag(a, h.drawRect.centerX(), h.drawRect.centerY(), 300 * s, -300 * s);
        assertEquals(new RectF(40, 0, 200, 80), h.cropRect);
    }

    @Test
    public void dragOnEdgeGrowsOrShrinks() {
        CropImage a = open();
        CropHighlight h = a.selectedHighlight;
        float s = scale(h);
        // Grabbing the left edge and pulling out by 10 moves only the left, from 20 to 10; the
        // bottom edge pulled up by 30 then goes from 90 to 60.
        drag(a, h.drawRect.left, h.drawRect.centerY(), -10 * s, 0);
        assertEquals(10, h.cropRect.left, 0.05);
        drag(a, h.drawRect.centerX(), h.drawRect.bottom, 0, -30 * s);
        assertEquals(60, h.cropRect.bottom, 0.05);
        assertEquals(new Rect(10, 10, 180, 60), roundRect(h.cropRect));

        // Shrunk to a small square, the view zooms in on it (over 300 ms) and the highlight follows.
        drag(a, h.drawRect.right, h.drawRect.centerY(), -120 * s, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(new Rect(10, 10, 60, 60), roundRect(h.cropRect));
        assertTrue(scale(h) > 2 * s);
        RectF shown = new RectF(h.cropRect);
        ((CropImageView) a.findViewById(R.id.wy_iv_crop)).getImageMatrix().mapRect(shown);
        // After the zoom, the draw rectangle must equal the crop rectangle mapped through the
        // view's current image matrix and rounded.
        assertEquals(roundRect(shown), h.drawRect);
    }

    private static Rect roundRect(RectF r) {
        Rect rounded = new Rect();
        r.round(rounded);
        return rounded;
    }

    @Test
    public void saveReturnsRegionUnderHighlightAndIgnoresTouchesWhileBusy() {
        CropImage a = open();
        CropHighlight h = a.selectedHighlight;
        // Save sets busy at once and finishes later, and a drag in the meantime leaves the crop
        // rectangle where it was.
        a.findViewById(R.id.wy_b_save).performClick();
        assertTrue(a.busy);
        drag(a, h.drawRect.centerX(), h.drawRect.centerY(), 40, 0);
        assertEquals(new RectF(20, 10, 180, 90), h.cropRect);
        await(() -> a.isFinishing() ? true : null);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap cropped = shadowOf(a).getResultIntent().getParcelableExtra("data");
        // The result is the 160 by 80 region from (20, 10) to (179, 89), with its corner pixels
        // matching those coordinates' colours.
        assertEquals(160, cropped.getWidth());
        assertEquals(80, cropped.getHeight());
        assertEquals(color(20, 10), cropped.getPixel(0, 0));
        assertEquals(color(179, 89), cropped.getPixel(159, 79));

        // Cancel finishes at once with RESULT_CANCELED and no result intent.
        CropImage cancelled = open();
        cancelled.findViewById(R.id.wy_b_cancel).performClick();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertNull(shadowOf(cancelled).getResultIntent());
    }
}
