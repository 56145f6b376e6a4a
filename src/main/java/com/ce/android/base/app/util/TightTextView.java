/*
 * After the normal measure, a multi-line view that has a max width and a non-exact width is
 * measured again with its widest line as the AT_MOST bound. This removes the empty space that
 * wrapping leaves beside shorter lines.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view that shrinks its width to the widest wrapped line when a max width is set.
 */
public class TightTextView extends AppCompatTextView {

    public TightTextView(Context context) {
        this(context, null, 0);
    }

    public TightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Has no initializer, so if the superclass constructor calls the overridden setters, the true
     * they store is not reset after super returns. Once true, it stays true.
     */
    private boolean hasMaxWidth;

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        if (this.hasMaxWidth && widthMode != MeasureSpec.EXACTLY) {
            Layout layout = getLayout();
            int lines = layout.getLineCount();

            if (lines > 1) {
                float max_width_2 = 0.0f;
                for (int i = 0; i < lines; i++) {
                    max_width_2 = Math.max(max_width_2, layout.getLineWidth(i));
                }

                // Example: lines of 180.4 and 150 px with no padding in a view measured at 240 give
                // a width of 181, so the view is measured again no wider than 181.
                int width = (int) Math.ceil(max_width_2) + getCompoundPaddingLeft() + getCompoundPaddingRight();

                if (width < getMeasuredWidth()) {
                    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
                }
            }
        }
    }

    @Override
    public void setMaxWidth(int maxPixels) {
        super.setMaxWidth(maxPixels);
        this.hasMaxWidth = true;
    }

    @Override
    public void setMaxEms(int maxems) {
        super.setMaxEms(maxems);
        this.hasMaxWidth = true;
    }
}
