/*
 * Builds a feedback screen with a styled label, a message field and a submit button. Each
 * onCreateView call inflates a fresh layout, applies surface and text styles, and makes the
 * fragment itself the button's click handler. The click handler only checks for an empty message
 * and marks the field with an error.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = FeedbackFragment.class.getSimpleName();
    private EditText feedbackEditText;
    private Button submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Feedback page created");

        View inflatedView = inflater.inflate(R.layout.feedback_layout, container, false);

        LinearLayout mainContent = (LinearLayout) inflatedView.findViewById(R.id.feedbackRootView);
        CommonUtils.setupSurface(mainContent, getActivity());

        TextView tvTitle = (TextView) inflatedView.findViewById(R.id.feedback_lbl);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tvTitle, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        feedbackEditText = (EditText) inflatedView.findViewById(R.id.feedback_message);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), feedbackEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        submitButton = (Button) inflatedView.findViewById(R.id.submit_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), submitButton, TextViewUtils.TextViewTypes.BUTTON);
        // Clicks come back to this fragment's onClick, which tells the submit button apart from
        // other views by reference.
        submitButton.setOnClickListener(this);

        return inflatedView;
    }

    @Override
    public void onClick(View v) {
        // The test is by identity against the stored button, and the text is not trimmed, so ""
        // sets the error but a message of spaces such as "  " passes without one.
        if(v == submitButton && (feedbackEditText.getText() == null || feedbackEditText.getText().toString().isEmpty())) {
            feedbackEditText.setError(getActivity().getString(R.string.empty_feedback_message_error));

        }
    }
}
