// Stand-in for the ImageZoomCrop class io.togoto.imagezoomcrop.photoview.PhotoView, which is not served:
// it shows its drawable scaled and centred on the crop window, can be dragged, and crops to the crop window.
package io.togoto.imagezoomcrop.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Keeps a scale and a drag offset and turns them into the image matrix that centres the drawable
 * on the crop window given by the bounds listener; getCroppedImage redraws through that matrix
 * into a bitmap the size of the window.
 */
public class PhotoView extends ImageView {
    private IGetImageBounds imageBoundsListener;
    private float minimumScale = 1f;
    private float mediumScale = 2f;
    private float maximumScale = 3f;
    private float scale = 1f;
    private float offsetX;
    private float offsetY;
    private float lastX;
    private float lastY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setImageBoundsListener(IGetImageBounds listener) {
        this.imageBoundsListener = listener;
    }

    // Returns the smallest scale at which the drawable covers the crop window.
    public float setMinimumScaleToFit(Drawable drawable) {
        Rect bounds = imageBoundsListener.getImageBounds();
        minimumScale = Math.max(bounds.width() / (float) drawable.getIntrinsicWidth(), bounds.height() / (float) drawable.getIntrinsicHeight());
        return minimumScale;
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = maximumScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    public void setScale(float scale) {
        this.scale = Math.max(minimumScale, Math.min(maximumScale, scale));
        offsetX = 0;
        offsetY = 0;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    public Bitmap getCroppedImage() {
        Rect bounds = imageBoundsListener.getImageBounds();
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-bounds.left, -bounds.top);
        canvas.concat(getImageMatrix());
        getDrawable().draw(canvas);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offsetX += event.getX() - lastX;
                offsetY += event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                updateMatrix();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    // Centres the scaled drawable on the crop window, moved by the drag offset but never uncovering the window.
    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || imageBoundsListener == null) {
            return;
        }
        Rect bounds = imageBoundsListener.getImageBounds();
        float width = drawable.getIntrinsicWidth() * scale;
        float height = drawable.getIntrinsicHeight() * scale;
        float maxX = Math.max(0, (width - bounds.width()) / 2);
        float maxY = Math.max(0, (height - bounds.height()) / 2);
        offsetX = Math.max(-maxX, Math.min(maxX, offsetX));
        offsetY = Math.max(-maxY, Math.min(maxY, offsetY));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(bounds.exactCenterX() - width / 2 + offsetX, bounds.exactCenterY() - height / 2 + offsetY);
        setImageMatrix(matrix);
    }
}
