/*
 * Plays a video inside a web view: onCreate reads the URL extra and picks one of two HTML builders
 * depending on whether the URL contains "vimeo.com". Both builders wrap the video in an iframe
 * sized by getCSS, whose dimensions depend on the screen orientation. Both then hand the page to
 * setUpWebViewForVideo, which installs a chrome client that switches the window's fullscreen flags
 * and loads the HTML under a Vimeo or YouTube base URL. On rotation, injectCSS appends freshly
 * computed styles to the loaded page instead of reloading it. A back press goes to the chrome
 * client first, and the activity finishes only if the client does not handle it.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.VideoEnabledWebChromeClient;
import com.ce.android.base.app.util.VideoEnabledWebView;

public class VideoPlayerActivity extends Activity {

	private static final String TAG = "VideoPlayerActivity";
	/**
	 * Keys of the string extras read in onCreate; callers must attach an extras bundle, because
	 * onCreate calls getExtras() and dereferences the result directly.
	 */
	public static final String INTENT_EXTRA_VIDEO_URL = "intent_extra_video_url";
	public static final String INTENT_EXTRA_VIDEO_TYPE = "intent_extra_video_type";
    private VideoEnabledWebView videoEnabledWebView;
    /**
     * Stays null until setUpWebViewForVideo runs, which is why onBackPressed checks it before use.
     */
    private VideoEnabledWebChromeClient webChromeClient;
    private FrameLayout fullScreenViewFrameLayout;
    /**
     * The normal content layout; it is passed to the chrome client together with the frame that
     * hosts the fullscreen video view.
     */
    private RelativeLayout relativeLayout = null;
	private String videoUrl;
	private String videoType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		Log.v(TAG, "[VideoPlayer:onCreate()]");
		setTitle(getString(R.string.video_player_page_header));
		CommonUtils.centerActionBarTitle(this);
		
		// Looks up the framework's internal "up" view id at runtime; getIdentifier returns 0 when
		// no such id exists, so the back-arrow drawable is replaced only where that view is
		// present.
		int actionBarUpImageId = Resources.getSystem().getIdentifier("up", "id", "android");
		 if (actionBarUpImageId > 0){
			 ImageView upView = (ImageView) findViewById(actionBarUpImageId);
			 if (upView != null)
			 	upView.setImageResource(R.drawable.selector_back_button);
		 }

		videoUrl = getIntent().getExtras().getString(INTENT_EXTRA_VIDEO_URL);
		videoType = getIntent().getExtras().getString(INTENT_EXTRA_VIDEO_TYPE);
        this.relativeLayout = (RelativeLayout) findViewById(R.id.activity_video_player_relative_layout);
        this.fullScreenViewFrameLayout = (FrameLayout) findViewById(R.id.activity_video_player_container);
        this.videoEnabledWebView = (VideoEnabledWebView) findViewById(R.id.activity_video_player_view);
        // URLs containing "vimeo.com" go through setVideo, which reads the videoUrl field itself;
        // any other URL is used as the iframe source as given.
        if (videoUrl.contains("vimeo.com")) {
			setVideo();
		} else {
			setWebViewContent(videoUrl);
		}
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {

		Log.v(TAG, "[VideoPlayer:onConfigurationChanged()]");
        setTitle(getString(R.string.video_player_page_header));
		CommonUtils.centerActionBarTitle(this);
		// Appends CSS recomputed for the new orientation so the player resizes without reloading;
		// this callback only fires when the activity declares that it handles configuration
		// changes itself.
		injectCSS();
		CommonUtils.centerActionBarTitle(this);
        super.onConfigurationChanged(newConfig);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "[VideoPlayer:onResume()]");
		// Forwards the activity's resume and pause to the web view; the null check covers calls
		// made before onCreate has found the view.
		if (videoEnabledWebView != null)
            videoEnabledWebView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "[VideoPlayer:onPause()]");
		if (videoEnabledWebView != null)
			videoEnabledWebView.onPause();
	}

	
	
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's home button takes the same path as the hardware back button.
		case android.R.id.home:
			this.onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
        // A true return means the chrome client handled the press, so the activity stays open.
        if (this.webChromeClient != null && this.webChromeClient.onBackPressed()) {
            return;
        }
        Log.v(TAG, "[VideoPlayer:onBackPressed()]");
        this.finish();
	}

	/**
	 * The URL is HTML-encoded into the src attribute so quotes or ampersands cannot end the
	 * attribute early. The inline script marks the iframe transparent and, when "youtube" or
	 * "vimeo" appears in its src after position 0, rewrites the src with extra query text
	 * appended.
	 */
	private void setWebViewContent(String videoURL){
		String content;
		content = "<html><head><style type=\"text/css\">" + getCSS() + "</style></head><body style=\"background-color:transparent\"><div class=\"video-container\" style=\"background-color:transparent\"><iframe "
				+ "src=\"" + TextUtils.htmlEncode(videoURL) + "\" width=\"100%\" height=\"100%\" frameborder=\"0\" webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe></div>" +
				 "<script>" +
				"document.getElementsByTagName('iframe')[0].setAttribute('allowtransparency', 'true');" +
				"var checkurl = document.getElementsByTagName('iframe')[0].src;" +
				"var isyoutube = checkurl.search(\"youtube\");" +
				"var isvimeo = checkurl.search(\"vimeo\");" +
				"if (isyoutube > 0 || isvimeo > 0) {" +
				  "var value = document.getElementsByTagName('iframe')[0].src;" +
				  "var info = \"?showinfo = 0\";" +
				  "var embedUrl = value + info;" +
				  "document.getElementsByTagName('iframe')[0].src = embedUrl + '&modestbranding=1';" +
				  "var final = document.getElementsByTagName('iframe')[0].src;" +
				"}" +
				 "</script></body></html>";
		setUpWebViewForVideo(content);
	}

	/**
	 * Builds the same page as setWebViewContent, except that the iframe source is the encoded
	 * videoUrl field appended to the Vimeo player prefix. Because that src always contains
	 * "vimeo", the inline script always rewrites it.
	 */
	private void setVideo(){
		String content = "<html><head><style type=\"text/css\">" + getCSS() + "</style></head><body style=\"background-color:transparent\"><div class=\"video-container\" style=\"background-color:transparent\"><iframe "
				+ "src=\"https://player.vimeo.com/video/" + TextUtils.htmlEncode(videoUrl) + "\" width=\"100%\" height=\"100%\" frameborder=\"0\" webkitallowfullscreen mozallowfullscreen allowfullscreen></iframe></div>" +
				"<script>" +
				"document.getElementsByTagName('iframe')[0].setAttribute('allowtransparency', 'true');" +
				"var checkurl = document.getElementsByTagName('iframe')[0].src;" +
				"var isyoutube = checkurl.search(\"youtube\");" +
				"var isvimeo = checkurl.search(\"vimeo\");" +
				"if (isyoutube > 0 || isvimeo > 0) {" +
				"var value = document.getElementsByTagName('iframe')[0].src;" +
				"var info = \"?showinfo = 0\";" +
				"var embedUrl = value + info;" +
				"document.getElementsByTagName('iframe')[0].src = embedUrl + '&modestbranding=1';" +
				"var final = document.getElementsByTagName('iframe')[0].src;" +
				"}" +
				"</script></body></html>";

		setUpWebViewForVideo(content);
	}

	/**
	 * Sizes the player from the display's pixel size. Portrait (width less than height) gives a
	 * fixed 360px by 200px iframe under 200px of top padding, while landscape or square gives a
	 * full-size iframe under 280px. For example, a 1080x1920 display takes the portrait branch.
	 * The container has zero height, so its visible box is exactly the padding, and the absolutely
	 * positioned iframe is anchored at its top-left.
	 */
	private String getCSS(){
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenWidth = size.x;
		int screenHeight = size.y;
		String padTop = "200px";
		String height = "100%";
		String width;
		if (screenWidth < screenHeight) {
			width = "360px";
			height = "200px";
		} else {
			padTop = "280px";
			width = "100%";
		}
		return "body {margin: 0px;}.video-container {position: relative;padding-bottom: 0;padding-top: " + padTop + ";height: 0;overflow: hidden;}.video-container iframe," +
				".video-container object," +
				".video-container embed {position: absolute;top: 0;left: 0;width: " + width + ";height: " + height + ";}";
	}

	/**
	 * Runs a javascript: URL that adds a new style element to the head. Later rules of equal
	 * specificity override earlier ones, so each rotation's styles win over those added before
	 * them. The CSS sits inside single quotes, which works because getCSS produces no single
	 * quotes or line breaks.
	 */
	private void injectCSS(){

		String parentTagReference = "javascript:(function() {var parent = document.getElementsByTagName('head').item(0);";
		String styleTagStart = "var style = document.createElement('style');";
		String styleType = "style.type = 'text/css';";
		String css = "style.innerHTML = '" + getCSS() + "';";
		String closeTag = "parent.appendChild(style)})()";

		videoEnabledWebView.loadUrl(parentTagReference + styleTagStart + styleType + css + closeTag);
	}

	/**
	 * JavaScript must be enabled for the inline script and the embedded players to run. The base
	 * URL is Vimeo's when the page text contains "vimeo.com" and YouTube's otherwise, and the
	 * loaded HTML takes that origin.
	 */
	private void setUpWebViewForVideo(String content){
		videoEnabledWebView.setBackgroundColor(Color.TRANSPARENT);
		videoEnabledWebView.setVisibility(View.VISIBLE);
		// The callback below runs whenever the chrome client moves the video between the normal
		// layout and the fullscreen frame.
		this.webChromeClient = new VideoEnabledWebChromeClient(this.relativeLayout, this.fullScreenViewFrameLayout);
		this.webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
			@Override
			public void toggledFullscreen(boolean fullscreen) {
				if (fullscreen) {
					// Entering fullscreen hides the status bar and keeps the screen on during
					// playback; the else branch clears exactly these two flags again.
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					// The version check guards the system UI visibility calls, which exist only
					// from API 14; low profile dims the navigation controls while the video is
					// fullscreen.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
					Log.v(TAG, "[VideoPlayer:OpeningFullScreen]");
				} else {
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
					Log.v(TAG, "[VideoPlayer:ExitingFullScreen]");
				}
			}
		});
		videoEnabledWebView.setWebChromeClient(this.webChromeClient);
		videoEnabledWebView.setWebViewClient(new InsideWebViewClient());
		videoEnabledWebView.getSettings().setJavaScriptEnabled(true);
		videoEnabledWebView.getSettings().setAppCacheEnabled(true);

		String baseURL;
		if (content.contains("vimeo.com")) {
			baseURL = "http://vimeo.com/";
		} else {
			baseURL = "http://youtube.com/";
		}
		videoEnabledWebView.loadDataWithBaseURL(baseURL, content, "text/html", "UTF-8", null);
	}


	/**
	 * Loading each requested URL in the same view and returning true keeps link navigation inside
	 * this web view instead of passing it to another app.
	 */
	private class InsideWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void finish() {
		// Plays the back transition on every finish, including the one triggered from
		// onBackPressed.
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}

}
