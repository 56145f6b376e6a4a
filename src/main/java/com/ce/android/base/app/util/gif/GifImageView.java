/*
 * GifImageView of android-gif-drawable that can show a GIF given as bytes.
 */
package com.ce.android.base.app.util.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class GifImageView extends pl.droidsonroids.gif.GifImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Decodes the whole byte array as one GIF and shows it. If decoding throws an IOException, the
     * error is logged and the drawable already shown is left in place.
     */
    public void setBytes(byte[] bytes) {
        try {
            setImageDrawable(new GifDrawable(bytes));
        } catch (IOException e) {
            Log.e("GifImageView", "Cannot decode GIF", e);
        }
    }

    /**
     * Playback starts only when the current drawable is a GifDrawable, such as one set by
     * setBytes. Any other drawable, or none, is left as it is.
     */
    public void startAnimation() {
        Drawable drawable = getDrawable();
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).start();
        }
    }
}
