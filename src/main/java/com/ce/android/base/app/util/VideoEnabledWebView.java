/*
 * WebView that knows its VideoEnabledWebChromeClient, so callers can ask whether a video is shown
 * full screen.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class VideoEnabledWebView extends WebView {

    /**
     * Set only through setWebChromeClient, and null whenever the current client is of another
     * type.
     */
    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns false when no video-enabled client is installed, instead of failing on the null
     * field.
     */
    public boolean isVideoFullscreen() {
        return videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.isVideoFullscreen();
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // instanceof is false for null, so setting a null or plain client clears the field. After
        // that, isVideoFullscreen no longer reads a client that is out of use.
        if (client instanceof VideoEnabledWebChromeClient) {
            videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
        } else {
            videoEnabledWebChromeClient = null;
        }
        // Every client, of any type, is still handed to WebView itself.
        super.setWebChromeClient(client);
    }
}
