/*
 * Renders CustomViewFinderView into a bitmap with native graphics and checks its pixels. With a
 * framing rect, it should draw a mask outside the frame, yellow corners, a scan light that moves
 * down across draws and a white hint below. Without a rect, only the hint at the bottom is drawn.
 * A third test checks that the scan animator follows attach and detach. The choreographer is
 * paused in the instance initializer before any view exists, so the animator's timing is never
 * driven by frame callbacks.
 */
package com.galbevo.commonbusiness.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewFinderViewTest {

    {
        // The scan animator lasts Integer.MAX_VALUE ms: frames must not advance the clock on their
        // own, or idling the looper would play all of it.
        ShadowChoreographer.setPaused(true);
    }
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CustomViewFinderView view = new CustomViewFinderView(activity);

    /**
     * A loose threshold, so anti-aliased text still counts as white.
     */
    private static boolean isWhite(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) > 200;
    }

    @Test
    public void withAFrameItDrawsMaskCornersMovingScanLightAndHintBelow() {
        activity.setContentView(view);
        // Idling the looper for 100 ms lets layout run, which gives the view a size and a framing
        // rect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Rect frame = view.getFramingRect();
        assertNotNull(frame);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < 30; i++) {
            // Erasing before each draw leaves only the latest frame's pixels in the bitmap.
            bitmap.eraseColor(Color.TRANSPARENT);
            view.draw(canvas);
        }
        int centreX = frame.centerX();
        // The light's bottom edge is derived from the view's scanLineY field; the next check
        // confirms that it lies inside the frame.
        int lightBottom = view.scanLineY - 51;
        assertTrue(lightBottom > frame.top);
        assertEquals(0x60000000, bitmap.getPixel(centreX, frame.top - 1));
        assertEquals(0x60000000, bitmap.getPixel(frame.left - 1, frame.centerY()));
        int yellow = activity.getResources().getColor(com.galbevo.commonbusiness.R.color.yellow);
        assertEquals(yellow, bitmap.getPixel(frame.left + 1, frame.bottom - 1));
        assertEquals(yellow, bitmap.getPixel(frame.right - 1, frame.bottom - 1));
        int light = Color.rgb(0x4C, 0xD9, 0x64);
        assertEquals(light, bitmap.getPixel(centreX, lightBottom));
        // Twenty pixels below the light is still empty here. After five more draws it is lit,
        // which shows the light moved down.
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(centreX, lightBottom + 20));

        for (int i = 0; i < 5; i++) {
            bitmap.eraseColor(Color.TRANSPARENT);
            view.draw(canvas);
        }
        assertEquals(light, bitmap.getPixel(centreX, lightBottom + 20));
        assertEquals(0x60000000, bitmap.getPixel(centreX, frame.top - 1));

        boolean hintBelowFrame = false;
        // Only rows below the frame bottom are searched, within the frame's columns, for any white
        // hint pixel.
        for (int y = frame.bottom + 1; y < bitmap.getHeight(); y++) {
            for (int x = frame.left; x < frame.right; x++) {
                hintBelowFrame |= isWhite(bitmap.getPixel(x, y));
            }
        }
        assertTrue(hintBelowFrame);
    }

    @Test
    public void withoutAFrameItDrawsOnlyTheHint() {
        activity.setContentView(view);
        // The looper is not idled, so no layout has run and the view has no framing rect yet.
        assertNull(view.getFramingRect());
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The hint may take up two text lines plus 20 pixels at the bottom of the 470-pixel
        // bitmap, and any visible pixel above that line fails the test.
        int hintTop = (int) (470 - 2 * view.textPaint.getTextSize() - 20);
        int white = 0;
        for (int y = 0; y < 470; y++) {
            for (int x = 0; x < 320; x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) != 0) {
                    assertTrue("drawn outside the hint at " + x + "," + y, y >= hintTop);
                }
                if (isWhite(pixel)) white++;
            }
        }
        assertTrue(white > 0);
    }

    @Test
    public void animatorRunsWhileAttachedStopsWhenDetachedAndResumesOnReattach() {
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(view.isAttachedToWindow());
        assertTrue(view.animator.isRunning());
        ViewGroup parent = (ViewGroup) view.getParent();
        // Removing the view from its parent detaches it, which must stop the animator; adding it
        // back must restart it.
        parent.removeView(view);
        assertFalse(view.animator.isRunning());
        parent.addView(view);
        assertTrue(view.animator.isRunning());
    }
}
