/*
 * Drawable that shows a blurred picture of another view (for a frosted background over it). The
 * view is drawn once into a bitmap at 1/8 of its size, blurred with repeated box blurs of the
 * given radius (in full-size pixels), and drawn scaled back up, lined up with that view on screen.
 * recycleBitmaps frees the bitmaps; the next draw takes a new picture.
 */
package com.ce.android.base.app.util.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BlurDrawable extends Drawable {

    /**
     * The capture size is the view size divided by 8 with integer division. For example, a 400×240
     * view gives a 50×30 bitmap, and a side under 8 pixels gives 0.
     */
    private static final int DOWNSAMPLE_FACTOR = 8;
    /**
     * Each pass is one horizontal and one vertical box blur, so the blur runs six times in all.
     */
    private static final int BLUR_PASSES = 3;

    private final View blurredView;
    private final int radius;
    /**
     * Bitmap filtering smooths the eightfold upscale that happens when the small bitmap is drawn.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap blurredBitmap;
    /**
     * This flag is true only while capture draws blurredView. If this drawable is drawn during
     * that time, draw returns at once instead of recursing.
     */
    private boolean isCapturing;

    public BlurDrawable(View blurredView, int radius) {
        this.blurredView = blurredView;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        if (isCapturing) {
            return;
        }
        // The bitmap is reused until it is recycled. Later changes to blurredView are not shown
        // until recycleBitmaps forces a new capture.
        if (blurredBitmap == null || blurredBitmap.isRecycled()) {
            blurredBitmap = capture();
            // A view that is not laid out or is too small draws nothing now, and the next draw
            // tries again.
            if (blurredBitmap == null) {
                return;
            }
        }
        int left = 0;
        int top = 0;
        // Shifts the bitmap to where blurredView sits relative to the owning view. For example,
        // blurred at y 100 and owner at y 300 gives top = -200.
        if (getCallback() instanceof View) {
            int[] ownerLocation = new int[2];
            int[] blurredLocation = new int[2];
            ((View) getCallback()).getLocationInWindow(ownerLocation);
            blurredView.getLocationInWindow(blurredLocation);
            left = blurredLocation[0] - ownerLocation[0];
            top = blurredLocation[1] - ownerLocation[1];
        }
        canvas.save();
        canvas.clipRect(getBounds());
        // A null source rectangle stretches the whole bitmap over blurredView's full size, which
        // scales it up by about 8. clipRect keeps only the part inside this drawable's bounds.
        canvas.drawBitmap(blurredBitmap, null,
                new Rect(left, top, left + blurredView.getWidth(), top + blurredView.getHeight()), paint);
        canvas.restore();
    }

    private Bitmap capture() {
        int width = blurredView.getWidth() / DOWNSAMPLE_FACTOR;
        int height = blurredView.getHeight() / DOWNSAMPLE_FACTOR;
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Scaling by 1/8 makes the full-size view fit into the reduced bitmap.
        canvas.scale(1f / DOWNSAMPLE_FACTOR, 1f / DOWNSAMPLE_FACTOR);
        isCapturing = true;
        try {
            blurredView.draw(canvas);
        } finally {
            isCapturing = false;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The radius is converted to downsampled pixels with a minimum of 1. For example, radius
        // 20 gives 2 and radius 5 gives 1.
        int r = Math.max(1, radius / DOWNSAMPLE_FACTOR);
        int[] buffer = new int[pixels.length];
        for (int i = 0; i < BLUR_PASSES; i++) {
            // Horizontal goes from pixels to buffer and vertical goes back, so each pass leaves
            // its result in pixels.
            boxBlur(pixels, buffer, width, height, r, true);
            boxBlur(buffer, pixels, width, height, r, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from src into dst.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                // The window is clipped at the edges, so fewer pixels are averaged there. With r 2
                // at i 0, only 3 pixels count.
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int p = horizontal ? src[line * width + k] : src[k * width + line];
                    // The unsigned shift keeps alpha in 0 to 255 even when the top bit is set.
                    a += p >>> 24;
                    red += (p >> 16) & 0xff;
                    green += (p >> 8) & 0xff;
                    blue += p & 0xff;
                    count++;
                }
                // Each channel average is truncated by integer division, so every pass can only
                // lower the values slightly.
                int value = ((a / count) << 24) | ((red / count) << 16) | ((green / count) << 8) | (blue / count);
                if (horizontal) {
                    dst[line * width + i] = value;
                } else {
                    dst[i * width + line] = value;
                }
            }
        }
    }

    /**
     * Safe to call repeatedly; after it runs, the next draw captures a fresh picture.
     */
    public void recycleBitmaps() {
        if (blurredBitmap != null) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the captured view may have transparent areas and
        // setAlpha can fade the paint.
        return PixelFormat.TRANSLUCENT;
    }
}
