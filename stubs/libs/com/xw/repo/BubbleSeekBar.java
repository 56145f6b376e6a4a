// Stand-in for the BubbleSeekBar class com.xw.repo.BubbleSeekBar, which is not served:
// a plain track and thumb between min and max; touch and setProgress move it and report to the OnProgressChangedListener.
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BubbleSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private float min;
    private float max = 100f;
    private int sectionCount = 10;
    private boolean seekStepSection;
    private boolean floatType;
    private float progress;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    /**
     * Range, colours and other bsb_ layout attributes are not read here; the library takes them
     * from the layout.
     */
    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 8 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(thumbRadius / 3);
    }

    public BubbleConfigBuilder getConfigBuilder() {
        BubbleConfigBuilder builder = new BubbleConfigBuilder(this);
        builder.min = min;
        builder.max = max;
        builder.sectionCount = sectionCount;
        builder.seekStepSection = seekStepSection;
        builder.floatType = floatType;
        return builder;
    }

    void config(BubbleConfigBuilder builder) {
        min = builder.min;
        max = builder.max;
        sectionCount = builder.sectionCount;
        seekStepSection = builder.seekStepSection;
        floatType = builder.floatType;
        progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), getProgressFloat(), false);
            listener.getProgressOnFinally(this, getProgress(), getProgressFloat(), false);
        }
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return floatType ? Math.round(progress * 10) / 10f : getProgress();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        float y = getHeight() / 2f;
        canvas.drawLine(left, y, right, y, paint);
        float x = max > min ? left + (right - left) * (progress - min) / (max - min) : left;
        canvas.drawCircle(x, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float left = getPaddingLeft() + thumbRadius;
        float right = getWidth() - getPaddingRight() - thumbRadius;
        float fraction = right > left ? Math.max(0f, Math.min(1f, (event.getX() - left) / (right - left))) : 0f;
        if (seekStepSection && sectionCount > 0) {
            fraction = Math.round(fraction * sectionCount) / (float) sectionCount;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
                progress = min + fraction * (max - min);
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(this, getProgress(), getProgressFloat(), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                progress = min + fraction * (max - min);
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(this, getProgress(), getProgressFloat(), true);
                    listener.getProgressOnActionUp(this, getProgress(), getProgressFloat());
                    listener.getProgressOnFinally(this, getProgress(), getProgressFloat(), true);
                }
                return true;
            default:
                return true;
        }
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }
}
