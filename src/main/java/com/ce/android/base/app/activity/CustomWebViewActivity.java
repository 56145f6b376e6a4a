/*
 * Loads one URL taken from the brand settings into a WebView with JavaScript enabled. The
 * launching intent's flag picks both the URL and the title text. The progress bar replaces the
 * WebView until onPageFinished runs a script on the page and reveals the view. The back button and
 * any other exit use the back transition animation.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Activity that shows the brand's custom web page, or the private event page
 * when opened from the menu drawer.
 */
public class CustomWebViewActivity extends Activity {

	private WebView webView;
	private ProgressBar progressBar;
	private boolean isComingFromMenuDrawer = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbox_web_view);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// A missing extra reads as false, the same as having no extras at all.
        	isComingFromMenuDrawer = extras.getBoolean("coming_from_menu_drawer");
        }
		// Must run after the flag is read, because the title depends on it.
		initActionBar();

		webView = (WebView) findViewById(R.id.custom_web_view);
		progressBar = (ProgressBar) findViewById(R.id.payment_pb);
		// The WebView stays hidden until the first onPageFinished call, so a partly rendered page
		// is not shown.
		showProgress();
		String webUrl;
		if(isComingFromMenuDrawer)
			webUrl = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getPrivateEventUrl();
		else
			webUrl = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCustomWebUrl();

		webView.loadUrl(webUrl);
		// Needed for the script that onPageFinished loads into the page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hide the page's sticky header
				webView.loadUrl("javascript:(function() { var head = document.getElementsByClassName('header sticky-header')[0].style.display='none'; })()");
				stopProgress();
			}
		});
        
        
	}

	/**
	 * Initialize the action bar for the web view
	 */
	private void initActionBar() {
		// The framework bar is hidden because the layout supplies its own title view and back
		// button.
		if (getActionBar() != null)
			getActionBar().hide();
		TextView tvTitle = (TextView) findViewById(R.id.action_bar_title);
		if(isComingFromMenuDrawer){
			tvTitle.setText(R.string.custom_event_web_view_title);
			setTitle(R.string.custom_event_web_view_title);
		}else{
			tvTitle.setText(R.string.custom_web_view_title);
			setTitle(R.string.custom_web_view_title);
		}
		CommonUtils.setTextViewStyle(getApplicationContext(), tvTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
		ImageButton imageButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	


	/**
	 * showProgress and stopProgress swap visibility, so only one of the progress bar and the
	 * WebView is on screen at a time.
	 */
	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);

	}

	private void stopProgress() {
		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}

}
