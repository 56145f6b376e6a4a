/*
 * Moves a WebView's full-screen custom view into a separate FrameLayout and back again.
 * setVideoWebView and setCustomViewContainer must be called before the WebView asks to show a
 * custom view, because show and hide use both without null checks. customView and
 * customViewCallback hold the one view currently shown.
 */
package com.ce.android.base.app.util;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class CustomWebChromeClient extends WebChromeClient {

    private WebView videoWebView;
    private FrameLayout customViewContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public WebView getVideoWebView() {
        return videoWebView;
    }

    public void setVideoWebView(WebView videoWebView) {
        this.videoWebView = videoWebView;
    }

    public FrameLayout getCustomViewContainer() {
        return customViewContainer;
    }

    public void setCustomViewContainer(FrameLayout customViewContainer) {
        this.customViewContainer = customViewContainer;
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        // This overload ignores the int and goes through the same two-argument handling.
        onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        // Only one custom view is kept at a time. A second request is refused by telling its
        // callback at once that the view is hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        getVideoWebView().setVisibility(View.GONE);
        getCustomViewContainer().setVisibility(View.VISIBLE);
        getCustomViewContainer().addView(view);
        getCustomViewContainer().setBackgroundColor(Color.parseColor("#000000"));
        getCustomViewContainer().bringToFront();
        customViewCallback = callback;
    }

    @Override
    public void onHideCustomView() {

        super.onHideCustomView();
        // If no view is shown, only the superclass call runs.
        if (customView == null)
            return;
        getVideoWebView().setVisibility(View.VISIBLE);
        getCustomViewContainer().setVisibility(View.GONE);
        customView.setVisibility(View.GONE);
        getCustomViewContainer().removeView(customView);
        // Tells the WebView the view is gone. Clearing customView afterwards lets the next show
        // request be accepted.
        customViewCallback.onCustomViewHidden();
        customView = null;
    }

}
