/*
 * Shows the brand's blog URL in a WebView with back, forward and refresh buttons.
 * CustomWebViewClient keeps every followed link inside the WebView and shows a modal progress
 * dialog when a page starts. When a page finishes, it runs a bundled asset script in the page if
 * the app ships a "blog" asset folder, then updates the buttons and dismisses the dialog. The
 * progressDialog field is shared state between these callbacks and onDestroyView. Button state is
 * recomputed only in onCreateView and onPageFinished.
 */
package com.ce.android.base.app.fragment;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class BlogWebViewFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = BlogWebViewFragment.class.getSimpleName();
    /**
     * Joined with File.separator and ASSET_BLOG_JS_FILE_NAME, this gives the asset path
     * "blog/blog_web_view_updates.js".
     */
    private static final String ASSET_BLOG_FOLDER_NAME = "blog";
    private static final String ASSET_BLOG_JS_FILE_NAME = "blog_web_view_updates.js";

    private ImageButton backButton;
    private ImageButton forwardButton;

    /**
     * Null means no dialog is held, which is what lets showProgressDialog skip creating a second
     * one while one already exists.
     */
    private ProgressDialog progressDialog = null;
    private WebView blogWebView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_blog_web_view, container, false);

        this.blogWebView = (WebView) rootView.findViewById(R.id.fragment_blog_web_view);
        this.blogWebView.setWebViewClient(new CustomWebViewClient());
        this.blogWebView.setWebChromeClient(new WebChromeClient());
        this.blogWebView.getSettings().setLoadsImagesAutomatically(true);
        this.blogWebView.getSettings().setJavaScriptEnabled(true);
        this.blogWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.blogWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.blogWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // An ARGB value with zero alpha makes the WebView fully transparent, so the layout behind
        // it shows until page content paints.
        this.blogWebView.setBackgroundColor(0x00000000);

        String url = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getBlogURL();

        this.blogWebView.loadUrl(url);

        this.backButton = (ImageButton) rootView.findViewById(R.id.fragment_blog_view_button_back);
        this.backButton.setOnClickListener(this);

        this.forwardButton = (ImageButton) rootView.findViewById(R.id.fragment_blog_view_button_forward);
        this.forwardButton.setOnClickListener(this);

        View refreshButton = rootView.findViewById(R.id.fragment_blog_view_button_refresh);
        refreshButton.setOnClickListener(this);

        // initButtons reads backButton and forwardButton, so it must run after both are bound
        // above. Before the first load there is no history, so both start dimmed.
        initButtons();

        return rootView;
    }

    /**
     * A button that can act gets alpha 1.0 and is enabled and clickable. Otherwise it is dimmed to
     * 0.5 and both flags are cleared, so the dimmed look always matches whether it responds.
     */
    private void initButtons() {
        if (this.blogWebView != null && this.blogWebView.canGoBack()) {
            this.backButton.setAlpha(1.0f);
            this.backButton.setEnabled(true);
            this.backButton.setClickable(true);
        } else {
            this.backButton.setAlpha(0.5f);
            this.backButton.setEnabled(false);
            this.backButton.setClickable(false);
        }

        if (this.blogWebView != null && this.blogWebView.canGoForward()) {
            this.forwardButton.setAlpha(1.0f);
            this.forwardButton.setEnabled(true);
            this.forwardButton.setClickable(true);
        } else {
            this.forwardButton.setAlpha(0.5f);
            this.forwardButton.setEnabled(false);
            this.forwardButton.setClickable(false);
        }
    }

    private void showProgressDialog() {
        // A detached fragment has no Activity to own the dialog. In that case nothing is shown and
        // the field stays null.
        if (this.progressDialog == null && this.getActivity() != null) {
            this.progressDialog = new ProgressDialog(getActivity());
            this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.progressDialog.setMessage(this.getString(R.string.progress_dialog_default_message));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    private void stopProgressDialog() {
        // The field is cleared only after a dismiss, so the next onPageStarted builds a fresh
        // dialog.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view is torn down so it does not outlive the
        // fragment's screen.
        stopProgressDialog();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Each branch rechecks history because the button state is only as fresh as the last
        // finished load.
        if (id == R.id.fragment_blog_view_button_back) {
            if (this.blogWebView != null && this.blogWebView.canGoBack()) {
                this.blogWebView.goBack();
            }
        } else if (id == R.id.fragment_blog_view_button_forward) {
            if (this.blogWebView != null && this.blogWebView.canGoForward()) {
                this.blogWebView.goForward();
            }
        } else if (id == R.id.fragment_blog_view_button_refresh) {
            if (this.blogWebView != null) {
                this.blogWebView.reload();
            }
        }
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v(TAG, "[BlogWebViewFragment:CustomWebViewClient] Loading URL:" + url);

            // Returning true means the WebView does not handle the URL itself. Ordinary URLs are
            // reloaded into this same view, so links stay in the fragment, while javascript: URLs
            // are neither loaded nor passed on.
            if (!url.startsWith("javascript:")) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.v(TAG, "[BlogWebViewFragment:CustomWebViewClient] Started Loading URL:" + url);

            showProgressDialog();

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.v(TAG, "[BlogWebViewFragment:CustomWebViewClient] Finished Loading URL:" + url);

            // Once detached, there is no Activity for the asset lookup or button refresh, so only
            // the dialog is cleaned up.
            if (getActivity() == null) {
                stopProgressDialog();
                return;
            }

            try {
                // list("") returns the top-level asset entries. Only the presence of the "blog"
                // folder is checked; the script file itself is opened later.
                List<String> files = Arrays.asList(getActivity().getResources().getAssets().list(""));

                // Inject the bundled blog script into the page when the app ships one
                if (files.contains(ASSET_BLOG_FOLDER_NAME)) {
                    String jsFileContent = getFileContentFromFile();
                    if (jsFileContent != null) {
                        // The "javascript:" prefix runs the text in the current page. Because
                        // getFileContentFromFile joins lines without newlines, a // comment in the
                        // script would swallow all the code after it.
                        view.loadUrl("javascript:" + jsFileContent);
                    }
                }
            } catch (IOException e) {
                Log.v(TAG, "[BlogWebViewFragment:CustomWebViewClient:IOException] Exception Occurred:" + e.getMessage());
                e.printStackTrace();
            }

            // History changes when a load completes, so this is where the back and forward buttons
            // are brought up to date.
            initButtons();

            stopProgressDialog();

            super.onPageFinished(view, url);
        }

        /**
         * Reads the whole asset into one string, dropping line terminators. For example, lines
         * "a();" and "b();" become "a();b();". Returns null on any IOException, so the caller
         * skips injection.
         */
        private String getFileContentFromFile() {
            AssetManager assets = getActivity().getAssets();

            try {
                InputStream inputStream = assets.open(ASSET_BLOG_FOLDER_NAME + File.separator + ASSET_BLOG_JS_FILE_NAME);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();

                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                inputStream.close();
                return stringBuilder.toString();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
