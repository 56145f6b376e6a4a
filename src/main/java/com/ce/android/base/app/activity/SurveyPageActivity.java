/*
 * Shows one survey, named by an intent extra, as a list of questions framed by a short-description
 * header and a long-description footer, and lets the user submit answers, delete the survey
 * message and have a NEW message marked as read. Each SDK service (survey retrieval, answer
 * submission, message status update) is used the same way: if ServiceConnectionsHolder reports it
 * connected the request goes out at once, otherwise the service is bound and the holder listener
 * registered in onCreate sends the request when it connects. Shared fields carry state across
 * these asynchronous hops: answersList for a pending submit, messageUpdateRequestMode for which
 * status change to send and how to react to its result, and isSubmitSuccess and
 * isMessageDeleteInProgress for what dialog buttons trigger. A successful submit leads, once the
 * user presses OK, to deleting the message, and a successful delete ends the activity with
 * RESULT_OK.
 */
package com.ce.android.base.app.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.SurveyListAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.DistributedMessageUpdateStatusListener;
import com.ce.sdk.services.survey.GetSurveyQuestionService;
import com.ce.sdk.services.survey.SubmitSurveyAnswersService;
import com.ce.sdk.services.survey.SurveyRetrieveListener;
import com.ce.sdk.services.survey.SurveySubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * This {@link RootActivity} gets the survey id and shows respective survey details
 * and participate options. Also the respective network calls for retrieval and
 * participation are made here.
 */
public class SurveyPageActivity extends RootActivity {

    /**
     * Key for the survey id both when reading the launching intent and in the result intent set
     * after the message is deleted.
     */
    public static final String EXTRA_KEY_SURVEY_ID = "survey_id";

    private ListView surveyList;
    private TextView tvShortDescription;
    private TextView tvLongDescription;
    private String surveyId;
    private TextView activityTitle;

    private SurveyListAdapter surveyListAdapter;
    /**
     * Service references start null and are re-read from ServiceConnectionsHolder before each use;
     * the holder listener sets them back to null when a service disconnects.
     */
    private GetSurveyQuestionService surveyQuestionService = null;
    /**
     * Kept as a field so that a submit which first had to bind the submit service can be replayed
     * from onServiceConnected with the same filtered answers.
     */
    private ArrayList<Answer> answersList;
    /**
     * Set by the submit listener; only when true does pressing OK on a CUSTOM_ERROR dialog go on
     * to delete the message.
     */
    private boolean isSubmitSuccess = false;

    private SubmitSurveyAnswersService submitSurveyAnswersService = null;
    private DistributedMessageService distributedMessageService = null;
    /**
     * Lets RETRY on a NO_INTERNET or GENERIC_ERROR dialog re-run deleteMessage; set once a delete
     * was sent or could not be sent for lack of a connection, cleared on delete success or when
     * the update call throws.
     */
    private boolean isMessageDeleteInProgress = false;
    /**
     * Holds the message_id extra; besides deletes, the READ request replayed after binding also
     * takes its id from here, and it is set to null once a delete succeeds.
     */
    private String messageIDToBeDeleted = null;
    /**
     * Either "DELETED" or "READ", compared ignoring case; it tells onServiceConnected which
     * request to replay and tells the status listener whether to finish the activity or just
     * broadcast a refresh. It stays null until a status change is requested.
     */
    private String messageUpdateRequestMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the inflated layout
        // picks it up.
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_survey_page_card);

        // Hide the ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        ((ImageButton) findViewById(R.id.action_bar_back_image_button)).setOnClickListener(
                v -> onBackPressed());
        // The layout's own back button and title view take the place of the hidden action bar; the
        // title shows the optional survey_title extra or, without it, the generic survey title
        // string.
        activityTitle = (TextView) findViewById(R.id.action_bar_title);

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isUpperCaseTitlesEnabled()) {
            activityTitle.setAllCaps(true);
        }

        //check survey title and set
        Intent sourceIntent = getIntent();
        String query = sourceIntent.getStringExtra("survey_title");
        if (query != null) {
            activityTitle.setText(query);
        } else {
            activityTitle.setText(getResources().getString(R.string.fragment_survey_title_text));
        }

        CommonUtils.setTextViewStyle(this, activityTitle, TextViewUtils.TextViewTypes.ACTION_BAR);

        //Call hiding Soft keyboard code, for whole activity
        setupSurface((LinearLayout) findViewById(R.id.main_layout), this);

        // The header and footer holding the descriptions are attached to this list below, before
        // setUpSurveyView sets its adapter.
        surveyList = (ListView) findViewById(R.id.lv_survey_question_list);
        TextView bottomActionView = (TextView) findViewById(R.id.tv_bottom_action);
        CommonUtils.setTextViewStyle(getApplicationContext(), bottomActionView, TextViewUtils.TextViewTypes.BUTTON);
        bottomActionView.setText(CommonUtils.getFormattedText(getString(R.string.accessibility_submit)));
        LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.view_delete);
        TextView tvDelete = (TextView) findViewById(R.id.txt_delete);
        // The underline gives the delete label a link look, while its container deleteLayout
        // receives the clicks.
        tvDelete.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        CommonUtils.setTextViewStyle(getApplicationContext(), tvDelete, TextViewUtils.TextViewTypes.SHARE_MSG_DETAILS_ACTIONS);

        // get intent from previous activity with survey id and call service
        Intent intent = getIntent();
        // With a null surveyId no retrieve or submit request is ever sent, because
        // callSurveyService and callSubmitSurveyService both require a non-null id.
        surveyId = intent.getStringExtra(EXTRA_KEY_SURVEY_ID);
        String messageID = intent.getStringExtra("message_id");
        String messageReadStatus = intent.getStringExtra("message_status");
        messageIDToBeDeleted = messageID;

        LayoutInflater mInflater = this.getLayoutInflater();
        LinearLayout headerView = (LinearLayout) mInflater.inflate(R.layout.survey_page_header, null);
        // setup view needed with this header view
        tvShortDescription = (TextView) headerView.findViewById(R.id.tv_short_description);

        CommonUtils.setTextViewStyle(getApplicationContext(), tvShortDescription, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        surveyList.addHeaderView(headerView);
        // disabled the header  view for performing click action
        headerView.setEnabled(false);
        // click action not performed
        headerView.setOnClickListener(null);

        LinearLayout footerView = (LinearLayout) mInflater.inflate(R.layout.survey_page_footer, null);
        // setup view needed with this footer view
        tvLongDescription = (TextView) footerView.findViewById(R.id.tv_long_description);

        CommonUtils.setTextViewStyle(getApplicationContext(), tvLongDescription, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

        surveyList.addFooterView(footerView);
        // disabled the footer  view for performing click action
        footerView.setEnabled(false);
        // click action not performed
        footerView.setOnClickListener(null);

        // First attempt at loading the survey; if the service is not connected yet this only
        // starts binding, and the listener registered just below reissues the call once the
        // service connects.
        callSurveyService();

        // One listener dispatches connection callbacks by service id and finishes whatever request
        // triggered the bind.
        ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {
            @Override
            public void onServiceConnected(int serviceId) {

                if (serviceId == Constants.SURVEY_SUBMIT_SERVICE) {
                    submitSurveyAnswersService = ServiceConnectionsHolder.getInstance().getSubmitSurveyAnswersService();
                    if (submitSurveyAnswersService != null) {
                        submitSurveyAnswersService.setSubmitMessageListener(surveySubmitListener);
                        // Replays the submit with the answers stored by the submit button.
                        callSubmitSurveyService(surveyId, answersList);
                    } else {
                        // With no service there is nothing to wait for, so the progress dialog
                        // opened by callSubmitSurveyService is closed.
                        stopProgressDialog();
                    }
                } else if (serviceId == Constants.DISTRIBUTED_MSG_SERVICE) {
                    distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
                    // A null mode means no status change was requested from this screen, so a
                    // connection made for another reason sends nothing.
                    if (distributedMessageService != null && messageUpdateRequestMode != null) {
                        distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
                        if (messageUpdateRequestMode.equalsIgnoreCase("DELETED")) {
                            if (messageIDToBeDeleted != null) {
                                deleteMessage(messageIDToBeDeleted);
                            }
                        } else if (messageUpdateRequestMode.equalsIgnoreCase("READ")) {
                            // The READ request reuses messageIDToBeDeleted, which holds the same
                            // message_id extra that onCreate read.
                            messageMarkAsRead(messageIDToBeDeleted);
                        }
                    }
                } else if (serviceId == Constants.SURVEY_SERVICE) {
                    surveyQuestionService = ServiceConnectionsHolder.getInstance().getSurveyQuestionService();
                    if (surveyQuestionService != null) {
                        surveyQuestionService.setRetrieveMessageListener(surveyListener);
                        // Now that the service is connected, callSurveyService reaches
                        // retrieveSurvey instead of binding again.
                        callSurveyService();
                    } else {
                        stopProgressDialog();
                    }
                }

            }

            @Override
            public void onServiceDisconnected(int serviceId) {
                // Only the reference is dropped; the next request reads it from the holder again
                // or binds anew.
                if (serviceId == Constants.SURVEY_SUBMIT_SERVICE) {
                    submitSurveyAnswersService = null;
                } else if (serviceId == Constants.DISTRIBUTED_MSG_SERVICE) {
                    distributedMessageService = null;
                } else if (serviceId == Constants.SURVEY_SERVICE) {
                    surveyQuestionService = null;
                }
            }
        });


        // Submit flow: ignored until the survey is loaded, then answers are validated, then
        // connectivity is checked, then only the non-empty answers are sent; a failed check shows
        // a dialog instead.
        findViewById(R.id.view_bottom_action).setOnClickListener(view -> {

            // Nothing to submit until the survey has been loaded
            if (surveyListAdapter == null) {
                return;
            }

            // Check the answers validated in survey
            if (surveyListAdapter.isValidateAnswersList()) {

                if (CommonUtils.isConnectionAvailable(this)) {
                    // Get answers from survey page and submit survey
                    if (surveyListAdapter != null) {
                        HashMap<?, Answer> answerHashMap = surveyListAdapter.getAnswerHashMap();
                        //list remove empty object (submitted only participated question)
                        answersList = removeEmptyList(new ArrayList<>(answerHashMap.values()));
                        callSubmitSurveyService(surveyId, answersList);
                    }
                } else {
                    // NO_INTERNET is not CUSTOM_ERROR, so its buttons go to the DISMISS/RETRY
                    // branch of customAlertDialogListener.
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
                }
            } else {
                // This dialog shares the CUSTOM_ERROR type with the submit result dialogs, so its
                // OK press passes through the isSubmitSuccess check.
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                        getResources().getString(R.string.survey_submit_validation_error));
            }
        });

        //add delete action listener
        deleteLayout.setOnClickListener(v -> {

            // Connected: the delete goes out at once. Not connected: the mode is stored and
            // onServiceConnected sends the delete after binding.
            if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
                distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
                if (distributedMessageService != null) {
                    distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
                    deleteMessage(messageIDToBeDeleted);
                }
            } else {
                messageUpdateRequestMode = "DELETED";
                IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.DISTRIBUTED_MSG_SERVICE);
            }

        });

        //if message status equals to NEW then mark this as READ
        if (messageReadStatus != null && messageReadStatus.equalsIgnoreCase("NEW")) {
            // Only a message whose status is NEW is marked READ; any other or a missing status
            // leaves it unchanged. The same connect-or-bind split as for delete applies.
            if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
                distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
                if (distributedMessageService != null) {
                    distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
                    messageMarkAsRead(messageID);
                }
            } else {
                messageUpdateRequestMode = "READ";
                IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.DISTRIBUTED_MSG_SERVICE);
            }
        }

    }

    /**
     * This Methods shows the custom progress dialog with the message sent in parameter.
     *
     * @param progMsg Message to be diaplyed on the progress Dialog
     */
    private void showProgressDialog(String progMsg) {
        // Thin wrappers over the RootActivity progress dialog so every request opens and closes it
        // the same way.
        showCustomProgressDialog(progMsg);
    }

    /**
     * This Methods Stops the progress Dialog which is been viewed right now
     */
    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    /**
     * This method calls the {@link SubmitSurveyAnswersService}
     * @param surveyId    id of the survey being answered
     * @param answersList answers to submit
     */
    private void callSubmitSurveyService(String surveyId, ArrayList<Answer> answersList) {
        // submit
        showProgressDialog(getString(R.string.prog_title_send_survey));
        // When not connected the progress dialog stays up; onServiceConnected then either submits,
        // and the submit listener closes it, or finds no service and closes it.
        if (ServiceConnectionsHolder.getInstance().isSubmitSurveyServiceConnected()) {
            submitSurveyAnswersService = ServiceConnectionsHolder.getInstance().getSubmitSurveyAnswersService();
            // The request is sent only when the service, the survey id and the answer list are all
            // present.
            if (submitSurveyAnswersService != null && surveyId != null && answersList != null) {
                submitSurveyAnswersService.setSubmitMessageListener(surveySubmitListener);
                submitSurveyAnswersService.submitSurvey(surveyId, answersList);
            }
        } else {
            IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.SURVEY_SUBMIT_SERVICE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle tap of up button
        if (item.getItemId() == android.R.id.home) {
            // The up button is handled as a back press.
            onBackPressed();
            CommonUtils.makeScreenBackTransitionAnimation(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method calls the {@link DistributedMessageService} service to delete the survey message
     */
    private void deleteMessage(String MessageID) {
        // Offline, no request is built; NO_INTERNET is shown and the delete is flagged as in
        // progress so RETRY on that dialog runs this method again.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (MessageID != null) {
                // call distributed message service
                DistributedMessageStatusUpdateRequest request = new DistributedMessageStatusUpdateRequest(
                        MessageID, "DELETED");
                try {
                    if (distributedMessageService != null) {
                        // Mode, progress dialog and flag are set only after the call returns
                        // without throwing; on IncentivioException the flag is cleared so a later
                        // RETRY does not resend.
                        distributedMessageService.updateDistributedMessageStatus(request);
                        messageUpdateRequestMode = "DELETED";
                        showProgressDialog(getString(R.string.prog_title_delete_survery_msg));
                        isMessageDeleteInProgress = true;
                    }
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    Log.v("SurveyPageActivity", "Exception Occurred:: " + e.getErrorMessage());
                    e.printStackTrace();
                    isMessageDeleteInProgress = false;
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            isMessageDeleteInProgress = true;
        }
    }

    /**
     * This method sets up listener for soft keyboard show and hide
     *
     * @param view     View required to listen for keyboard show and hide events
     * @param activity the reference to instance of {@link Activity} class
     */
    public static void setupSurface(View view, final Activity activity) {

        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText) || !(view instanceof Spinner)) {
            // The listener only hides the keyboard and returns false, so the touch is not consumed
            // and the view still handles it as usual.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);

                    return false;
                }

            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Recurses depth-first through every child, so one call on the root layout covers the
            // view tree as it stands; views added afterwards, such as the list header, footer and
            // question rows, are not visited.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);
                setupSurface(innerView, activity);
            }
        }

        if (view instanceof ProgressBar) {

            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard(activity);
                return false;
            });
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        // Needs a focused view with a window token; with nothing focused there is no window to
        // hide the keyboard from and the method does nothing.
        if (activity != null && activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    //Remove the empty list object or empty choice id list
    private ArrayList<Answer> removeEmptyList(List<Answer> list) {
        // Keeps an answer when it has at least one choice id or, when choiceIds is null, when its
        // text answer is not empty; an answer with an empty non-null choice list is dropped. The
        // result is a new list and the input is left as it is.
        ArrayList<Answer> lstAnswers = new ArrayList<>();
        for (Answer lst : list) {
            if (lst.getChoiceIds() != null) {
                if (lst.getChoiceIds().size() > 0) {
                    lstAnswers.add(lst);
                }
            } else {
                if (!lst.getTextAnswer().equalsIgnoreCase("")) {
                    lstAnswers.add(lst);
                }
            }
        }

        return lstAnswers;
    }

    /**
     * This method calls the {@link DistributedMessageService} service to mark the particular message as
     * READ
     */
    private void messageMarkAsRead(String MessageID) {
        // Offline, NO_INTERNET is shown but, unlike deleteMessage, nothing is flagged, so RETRY on
        // that dialog does not resend the READ request.
        if (CommonUtils.isConnectionAvailable(this)) {
            // call distributed message service
            DistributedMessageStatusUpdateRequest request =
                    new DistributedMessageStatusUpdateRequest(MessageID, "READ");
            try {
                if (distributedMessageService != null) {
                    distributedMessageService.updateDistributedMessageStatus(request);
                    messageUpdateRequestMode = "READ";
                    showProgressDialog(getString(R.string.prog_title_mark_as_read));
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v("SurveyPageActivity", "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }

        //send a broadcast intent from here to refresh the caller list when back pressed
        Intent broadcastIntent = new Intent();
        // The broadcast goes out whether or not the READ request was sent, carrying the message id
        // so receivers can refresh the matching entry.
        broadcastIntent.setAction("messages_offers_update");
        //Include the MESSAGE_ID in the broadcast so that will help to identify the MESSAGE_TYPE as well.
        broadcastIntent.putExtra("extra_key_for_message_id", MessageID);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * This method sends the broadcast to properly update the messages fragment.
     */
    private void broadcastToRefreshMessageFragment() {
        Intent broadcastIntent = new Intent();
        // Sent after a READ update succeeds; LocalBroadcastManager delivers it only to receivers
        // registered in this app for this action.
        broadcastIntent.setAction("com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh");
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }

    /**
     * Only the first display info supplies the descriptions; a null or empty description hides its
     * view, and a null response or info list hides both.
     */
    private void setUpSurveyView(SurveyResponse response) {
        // view short description and long Description
        if (response != null
                && response.getSurveyDisplayInfos() != null) {

            if (response.getSurveyDisplayInfos().get(0).getLongDescription() != null) {
                if (!response.getSurveyDisplayInfos().get(0).getLongDescription().equalsIgnoreCase("")) {
                    // Long description
                    tvLongDescription.setText(response.getSurveyDisplayInfos().get(0).getLongDescription());
                } else {
                    tvLongDescription.setVisibility(View.GONE);
                }
            } else {
                tvLongDescription.setVisibility(View.GONE);
            }
            if (response.getSurveyDisplayInfos().get(0).getShortDescription() != null) {
                if (!response.getSurveyDisplayInfos().get(0).getShortDescription().equalsIgnoreCase("")) {
                    // Short description
                    tvShortDescription.setText(response.getSurveyDisplayInfos().get(0).getShortDescription());
                } else {
                    tvShortDescription.setVisibility(View.GONE);
                }
            } else {
                tvShortDescription.setVisibility(View.GONE);
            }

        } else {
            tvLongDescription.setVisibility(View.GONE);
            tvShortDescription.setVisibility(View.GONE);
        }

        // Populate the question list
        if (response != null && response.getQuestions() != null) {
            // A fresh adapter replaces any previous one and, since the submit button ignores
            // clicks while surveyListAdapter is null, this is what makes submitting possible.
            surveyListAdapter = new SurveyListAdapter(this, response.getQuestions());
            surveyList.setAdapter(surveyListAdapter);
        }
    }

    /**
     * This method calls the {@link GetSurveyQuestionService}
     */
    private void callSurveyService() {
        //call service
        if (ServiceConnectionsHolder.getInstance().isGetSurveyQuestionServiceConnected()) {
            surveyQuestionService = ServiceConnectionsHolder.getInstance().getSurveyQuestionService();
            // With no survey id nothing is sent and no progress dialog is shown.
            if (surveyQuestionService != null && surveyId != null) {
                surveyQuestionService.setRetrieveMessageListener(surveyListener);
                showProgressDialog(getString(R.string.prog_title_call_survey_service));
                //call service
                surveyQuestionService.retrieveSurvey(surveyId, getLanguageCode());
            }
        } else {
            IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.SURVEY_SERVICE);
        }

    }

    /**
     * Example: a device language of "fr" with a brand list of {"EN", "FR"} returns "fr", the
     * locale's own spelling; a device language of "de" with the same list falls through to "EN".
     */
    private String getLanguageCode() {
        Configuration resources = getResources().getConfiguration();
        // From API 24 the first entry of the configuration's locale list is used; older versions
        // read the deprecated single locale field.
        Locale systemLocale = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? getSystemLocale(resources) : getSystemLocaleLegacy(resources);

        String language = systemLocale.getLanguage();
        String[] languagesList = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLanguageCode();

        for (String languageCode : languagesList) {
            if (languageCode.equalsIgnoreCase(language)) {
                return language;
            }
        }

        return "EN";
    }

    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Configuration config) {
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Configuration config) {
        return config.getLocales().get(0);
    }

    @Override
    public void onBackPressed() {
        // The back transition animation is applied after the default back handling.
        super.onBackPressed();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * This method is used as Survey Submit response listener
     */
    private final SurveySubmitListener surveySubmitListener = new SurveySubmitListener() {
        @Override
        public void onSurveySubmitServiceSuccess(SurveySubmitResponse surveySubmitResponse) {
            // isSubmitSuccess is set before the dialog appears so that pressing OK on it starts
            // the message delete.
            stopProgressDialog();
            isSubmitSuccess = true;
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    getResources().getString(R.string.survey_submit_success));
        }

        @Override
        public void onSurveySubmitServiceError(IncentivioException e) {
            stopProgressDialog();
            // Clearing the flag makes OK on the failure dialog do nothing more, leaving the user
            // on the survey to try again.
            isSubmitSuccess = false;
            CommonUtils.displayAlertDialog(getSupportFragmentManager(),
                    customAlertDialogListener,CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                    getResources().getString(R.string.survey_submit_fail));
        }
    };

    private final SurveyRetrieveListener surveyListener = new SurveyRetrieveListener() {


        @Override
        public void onSurveyRequestServiceSuccess(SurveyResponse response) {
            stopProgressDialog();
            setUpSurveyView(response);
        }

        @Override
        public void onSurveyRequestServiceError(IncentivioException e) {
            // Token errors route to sign-in instead of a dialog; if the auth session is already
            // cleared, nothing more happens here and the activity stays open.
            stopProgressDialog();
            //check session and send user login screen if needed
            if (e.getErrorDescription().equalsIgnoreCase("invalid_token") ||
                    e.getErrorDescription().equalsIgnoreCase("unauthorized")) {
                if (!IncentivioAplication.getIncentivioAplicationInstance().isServerAuthSessionCleared()) {
                    Intent merchantLoginIntent = new Intent().setAction("open_sign_in");
                    LocalBroadcastManager.getInstance(SurveyPageActivity.this).sendBroadcast(merchantLoginIntent);
                    finish();
                }
            } else {
                // Any button on this generic error finishes the activity, since there is no survey
                // to show.
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), new CustomAlertDialog.CustomAlertDialogListener() {
                    @Override
                    public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                                                           CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
                        finish();
                    }
                }, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }

        }
    };

    private final DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener = new DistributedMessageUpdateStatusListener() {
        @Override
        public void onDistributedMessageUpdateStatusSuccess(MessageStatusUpdateResponse response) {

            // The stored mode decides the outcome; with a null mode the callback only closes the
            // progress dialog.
            stopProgressDialog();
            if (messageUpdateRequestMode != null) {
                if (messageUpdateRequestMode.equalsIgnoreCase("DELETED")) {
                    if (response != null && 200 == response.getStatusCode()) {
                        Log.v("SurveyPageActivity", "Message deleted successfully. MessageID::" + messageIDToBeDeleted);
                    }
                    //reset everything
                    isMessageDeleteInProgress = false;
                    // Cleared so a RETRY cannot resend the delete for a message already gone.
                    messageIDToBeDeleted =null;
                    Intent data = new Intent();
                    data.putExtra(EXTRA_KEY_SURVEY_ID, surveyId);
                    // The caller gets the survey id with RESULT_OK; the activity finishes whenever
                    // this callback arrives in DELETED mode, and the 200 check only decides
                    // whether the success line is logged.
                    setResult(RESULT_OK, data);
                    finish();
                } else if (messageUpdateRequestMode.equalsIgnoreCase("READ")) {
                    Log.v("SurveyPageActivity", "Message status changed to read.");

                    broadcastToRefreshMessageFragment();
                }
            }
        }

        @Override
        public void onDistributedMessageUpdateStatusError(IncentivioException e) {
            // Any failed update, READ or DELETE, shows GENERIC_ERROR; isMessageDeleteInProgress is
            // left as it was, so RETRY on this dialog resends a pending delete.
            stopProgressDialog();
            e.printStackTrace();
            Log.v("SurveyPageActivity", "Message Update to DELETE failed. \nException Occurred:: " + e.getErrorMessage());

            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    /**
     * Routes by dialog type: CUSTOM_ERROR dialogs (submit success, submit failure, validation) act
     * only on OK after a successful submit, while the others (NO_INTERNET, GENERIC_ERROR) can
     * RETRY a pending delete.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                                               CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

            if(customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case DISMISS:
                        //user wants to dismiss the alert dialog
                        Log.v("SurveyPageActivity", "Custom Alert Dialog dismissed.");
                        break;
                    case RETRY:
                        //user wants to retry the response
                        Log.v("SurveyPageActivity", "Custom Alert Dialog retry clicked.");
                        if (isMessageDeleteInProgress && messageIDToBeDeleted != null) {
                            deleteMessage(messageIDToBeDeleted);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // After a successful submit, delete the survey message
                if (buttonEvent == CustomAlertDialog.ButtonEvent.OK && isSubmitSuccess) {
                    if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
                        distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
                        if (distributedMessageService != null) {
                            distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
                            // Setting the mode before deleteMessage makes the status listener
                            // treat the result as a delete and finish the activity on success.
                            messageUpdateRequestMode = "DELETED";
                            deleteMessage(messageIDToBeDeleted);
                        }
                    } else {
                        messageUpdateRequestMode = "DELETED";
                        IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.DISTRIBUTED_MSG_SERVICE);
                    }
                }
            }
        }
    };
}
