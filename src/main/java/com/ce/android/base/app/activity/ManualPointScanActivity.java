/*
 * A screen where the user types a check-in code instead of scanning one. An empty entry marks the
 * field with an error. Any other entry opens ScanProductResultActivity with the code under
 * "checkInCode" and closes this screen. The action bar's up button and the back key both just
 * finish. Every start and finish plays a transition animation.
 */
package com.ce.android.base.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.Validator;

public class ManualPointScanActivity extends Activity {
	private static final String TAG = ManualPointScanActivity.class
			.getSimpleName();

	private TextView codeTextView;
	private Button proceedButton;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manual_point_scan);

		CommonUtils.setupSurface(
				(LinearLayout) findViewById(R.id.manualPointScanRootView), this);

		// Get the views
		codeTextView = (TextView) findViewById(R.id.code);
		proceedButton = (Button) findViewById(R.id.operationButton);

		// Proceed to next screen after entering the code
		proceedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String checkInCode = String.valueOf(codeTextView.getText());
				if (Validator.isEmpty(checkInCode)) {
					// The error is shown inline on the field, and the screen stays open.
					codeTextView.setError("Please enter code");
				} else {
					Log.d(TAG, "Manually enter code : [" + checkInCode + "]");

					// Start the result screen to display the scan product
					// results
					Intent intent = new Intent(ManualPointScanActivity.this,
							ScanProductResultActivity.class);
					intent.putExtra("checkInCode", checkInCode);
					startActivity(intent);
					// Finishing removes this screen from the back stack, so backing out of the
					// results does not return to code entry.
					finish();
				}
			}
		});

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setIcon(R.drawable.transparent_back_button);
		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.color.action_bar_background_color));
		setTitle(R.string.scan_points_page_header);
		CommonUtils.centerActionBarTitle(this, 40);

		// Hide the application icon
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayUseLogoEnabled(false);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow acts like back and simply closes this screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// View transition Animations
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// The animation call follows the start so the slide-up transition applies to the activity
		// just launched.
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}

}
