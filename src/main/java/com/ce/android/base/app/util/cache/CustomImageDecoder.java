/*
 * Universal Image Loader decoder used by the application's image loader configuration.
 */
package com.ce.android.base.app.util.cache;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

public class CustomImageDecoder extends BaseImageDecoder {

    public CustomImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }
}
