// Stand-in for the ImageZoomCrop class io.togoto.imagezoomcrop.cropoverlay.CropOverlayView, which is not served:
// a centred square crop window (set on the Edge values) drawn as an outline over a dimmed surround.
package io.togoto.imagezoomcrop.cropoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import io.togoto.imagezoomcrop.cropoverlay.edge.Edge;

public class CropOverlayView extends View {
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private final float margin;

    public CropOverlayView(Context context) {
        this(context, null);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        margin = 16 * metrics.density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * metrics.density);
        dimPaint.setColor(0x99000000);
        // Screen size sets the window until onSizeChanged reports the view's own size.
        setCropWindow(metrics.widthPixels, metrics.heightPixels);
    }

    public Rect getImageBounds() {
        return new Rect((int) Edge.LEFT.getCoordinate(), (int) Edge.TOP.getCoordinate(),
                (int) Edge.RIGHT.getCoordinate(), (int) Edge.BOTTOM.getCoordinate());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setCropWindow(w, h);
    }

    /**
     * The side is the shorter dimension less a margin at each side, centred: a 1080 by 1920 view
     * at density 3 gives margin 48, side 984, and edges 48, 468, 1032, 1452.
     */
    private void setCropWindow(int width, int height) {
        float side = Math.min(width, height) - 2 * margin;
        Edge.LEFT.setCoordinate((width - side) / 2);
        Edge.TOP.setCoordinate((height - side) / 2);
        Edge.RIGHT.setCoordinate((width + side) / 2);
        Edge.BOTTOM.setCoordinate((height + side) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float l = Edge.LEFT.getCoordinate(), t = Edge.TOP.getCoordinate(), r = Edge.RIGHT.getCoordinate(), b = Edge.BOTTOM.getCoordinate();
        canvas.drawRect(0, 0, getWidth(), t, dimPaint);
        canvas.drawRect(0, b, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, t, l, b, dimPaint);
        canvas.drawRect(r, t, getWidth(), b, dimPaint);
        canvas.drawRect(l, t, r, b, borderPaint);
    }
}
