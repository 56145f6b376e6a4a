/*
 * Shows the user's loyalty card id, confirmed points and balance, or an entry form when no card is
 * on file. In onCreate the fragment registers itself as both listeners on the shared point service
 * and asks for the balance. The balance callback then picks display mode or enter mode. Submitting
 * an id sends it, and a successful send asks for the balance again, which refreshes display mode.
 * isSendingLoyaltyID tells the shared alert retry handler which request to repeat, and
 * isChangeTaped decides whether cancel goes home or back to display mode.
 */
package com.ce.android.base.app.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.domain.point.PointLoyaltyCardIdRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointExternalIDServiceListener;
import com.ce.sdk.services.point.PointService;

/**
 * Fragment for showing display or enter mode for Loyalty Card.
 */

public class LoyaltyCardPointsFragment extends BaseFragment implements View.OnClickListener, PointBalanceListener, PointExternalIDServiceListener {

    /**
     * The instance of the service used to get point balances and set the loyalty card id.
     */
    private PointService pointService;

    /**
     * Flag to know if a loyalty id is currently being sent.
     */
    private boolean isSendingLoyaltyID = false;

    /**
     * Flag to know if the change link is taped or not.
     */
    private boolean isChangeTaped = false;

    /**
     * Linear layout for enter mode.
     */
    private LinearLayout enterCardLinearLayout;

    /**
     * Linear layout for display mode.
     */
    private LinearLayout displayCardLinearLayout;

    /**
     * Edit text to enter card id.
     */
    private EditText loyaltyIDEditText;

    /**
     * Text view to display card id.
     */
    private TextView loyaltyIdTextView;

    /**
     * Text view to display points of the card.
     */
    private TextView pointsTextView;

    /**
     * Text view to display amount of the card.
     */
    private TextView amountTextView;

    /**
     * Submit button for set loyalty id.
     */
    private ImageButton submitButton;

    /**
     * The tag needed for logging.
     */
    private static final String TAG = LoyaltyCardPointsFragment.class.getSimpleName();

    /**
     * Default constructor
     */
    public LoyaltyCardPointsFragment() {
        Log.d(TAG, "[LoyaltyCardPointsFragment]Creating Fragment");
    }

    /**
     * Creates the alert dialog listener.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        // Every alert in this fragment uses this listener. CUSTOM_ERROR alerts are never retried;
        // for the other types only the RETRY button acts, and it repeats the request that failed.
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonPressed, CustomAlertDialog.CustomAlertDialogType dialogType) {
            if(dialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR && buttonPressed == CustomAlertDialog.ButtonEvent.RETRY){
                // isSendingLoyaltyID is cleared only in onPointExternalIDServiceSuccess, so after
                // a failed send it is still true and a retry resends the typed id instead of
                // reloading the balance.
                if(isSendingLoyaltyID){
                    //Set loyaltyID to update balance information.
                    setLoyaltyID();
                }else{
                    //Get point balances again.
                    showProgressDialog(getString(R.string.prog_title_get_point_balance));
                    // getPointBalance does not open the progress dialog itself, though its failure
                    // paths close it, so the retry opens it first.
                    getPointBalance();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Initialize service for getting point balance.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();

        // With no service, getPointBalance and setLoyaltyID skip their requests. In
        // getPointBalance this only closes the progress dialog.
        if(pointService != null){
            pointService.setPointBalanceListener(this);
            pointService.setPointExternalIDServiceListener(this);
        }

        //Show progress dialog and get point balance.
        showProgressDialog(getString(R.string.prog_title_get_point_balance));
        // The result comes back through onPointBalanceServiceSuccess or
        // onPointBalanceServiceError, and both of those update views bound in onCreateView.
        getPointBalance();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are detached only when the fragment is leaving for good. On an ordinary pause
        // they stay set, so a response that is still pending reaches this fragment.
        if(pointService != null && (isRemoving() || requireActivity().isFinishing())){
            pointService.setPointBalanceListener(null);
            pointService.setPointExternalIDServiceListener(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "[LoyaltyCardFragment]Creating View");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_loyalty_points_card, container, false);

        //Setup screen pattern
        CommonUtils.setupSurface(view.findViewById(R.id.fragment_loyalty_card_main_layout), getActivity());

        /*
        Bind member variables to the UI components.
         */
        enterCardLinearLayout = (LinearLayout)view.findViewById(R.id.enterMode);
        displayCardLinearLayout = (LinearLayout)view.findViewById(R.id.displayMode);
        loyaltyIdTextView = (TextView) view.findViewById(R.id.display_id);
        pointsTextView = (TextView) view.findViewById(R.id.display_points);
        amountTextView = (TextView) view.findViewById(R.id.display_amount);
        // The submit button's parent is shown or hidden by both mode switches, so that parent
        // holds the enter-mode actions.
        submitButton = (ImageButton) view.findViewById(R.id.view_button);

        //Set click listeners for buttons
        submitButton.setOnClickListener(this);
        // The submit and cancel buttons share this fragment's onClick, which tells them apart by
        // view id.
        view.findViewById(R.id.cancel_button).setOnClickListener(this);

        //Change Text Values
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), (TextView) view.findViewById(R.id.enter_card_title), TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), (TextView) view.findViewById(R.id.display_title1), TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), loyaltyIdTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), (TextView) view.findViewById(R.id.display_title2), TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointsTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), amountTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), (TextView) view.findViewById(R.id.display_description), TextViewUtils.TextViewTypes.LABELS);

        //Enter Mode
        loyaltyIDEditText = (EditText) view.findViewById(R.id.enter_card_edit_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), loyaltyIDEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        final TextView linkToChange = (TextView) view.findViewById(R.id.link_to_change);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToChange, TextViewUtils.TextViewTypes.LINKS);
        SpannableString content = new SpannableString(linkToChange.getText());
        // The underline spans the whole label, from 0 to its length, with no span flags.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        linkToChange.setText(content);
        linkToChange.setBackgroundColor(getResources().getColor(R.color.background_color));
        // Each touch event sets the highlight colour. Returning false leaves the event unconsumed,
        // so the click listener still runs and restores the normal background.
        linkToChange.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                linkToChange.setBackgroundColor(0xFF00A3CC);
                return false;
            }
        });
        // Tapping the link marks change mode, so a later cancel returns to display mode rather
        // than leaving the screen.
        linkToChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "[LoyaltyCardFragment]Clicked Enter Card Cancel Button.");
                linkToChange.setBackgroundColor(getResources().getColor(R.color.background_color));
                //Mark the change link as tapped and show enter mode.
                isChangeTaped = true;
                switchToEnterLoyaltyIDMode();
            }
        });

        return view;
    }

    /**
     * Requests the point balance from the service.
     */
    private void getPointBalance(){
        // When offline, the progress dialog is closed and a NO_INTERNET alert is shown. Its RETRY
        // comes back here through the alert listener, as long as isSendingLoyaltyID is false.
        if(CommonUtils.isConnectionAvailable(getActivity())){
            if(pointService != null){
                try{
                    // A thrown IncentivioException means the request was not made, so the dialog
                    // is closed here. Otherwise the dialog stays open until a listener callback
                    // closes it.
                    pointService.getPointBalance();
                }catch(IncentivioException ie){
                    stopProgressDialog();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }else{
                // No request can be made without the service, so only the progress dialog is
                // closed and the views are left unchanged.
                stopProgressDialog();
            }
        }else{
            stopProgressDialog();
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);

        }
    }

    /**
     * Method for setting loyaltyID
     */
    private void setLoyaltyID(){

        // The input is trimmed before checking, so blank or whitespace-only text such as "   "
        // only shows a toast and sends nothing.
        if(loyaltyIDEditText.getText().toString().trim().length() > 0){

            if (CommonUtils.isConnectionAvailable(getActivity())) {
                if(pointService != null){
                    try{
                        // The progress dialog opened here stays open through a successful send
                        // until the balance request that follows finishes.
                        showProgressDialog(getString(R.string.prog_title_set_loyalty_id));
                        // The trimmed text is what gets sent, e.g. "  1234 " becomes "1234".
                        PointLoyaltyCardIdRequest request = new PointLoyaltyCardIdRequest(loyaltyIDEditText.getText().toString().trim());
                        // The flag is set before the call, so an error reported by the service
                        // leads a retry to resend the id.
                        isSendingLoyaltyID = true;
                        pointService.setLoyaltyCardId(request);
                    }catch(IncentivioException ie){

                        stopProgressDialog();
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);

                    }
                }
            } else {
                // No progress dialog was opened in this branch, so there is none to close before
                // the alert.
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);

            }

        }else{
            Toast toast = Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_enter_loyalty_id_message), Toast.LENGTH_SHORT);
            toast.show();
        }

    }
    /**
     * Handles clicks on the view and cancel buttons.
     *
     * @param view The view to check the id.
     */
    @Override
    public void onClick(View view) {
        // The submit button with id view_button sends the typed id.
        if(view.getId() == R.id.view_button){
            //Set id.
            Log.d(TAG, "[LoyaltyCardFragment]Clicked view Button.");
            setLoyaltyID();

        }else if(view.getId() == R.id.cancel_button){
            //Go back to home and do nothing.
            Log.d(TAG, "[LoyaltyCardFragment]Clicked Display Card cancel Button.");
            // isChangeTaped is true only after the change link was tapped. Cancel then returns to
            // display mode; otherwise it asks the host to load the home screen, if a status
            // listener is attached.
            if(!isChangeTaped) {
                if (baseFragmentStatusListener != null) {
                    baseFragmentStatusListener.requestLoadFragment(LinkType.LOAD_HOME);
                }
            }else{
                //Return to display Mode
                switchToDisplayLoyaltyIDMode();
            }

        }
    }

    /**
     * Show display mode.
     */
    private void switchToDisplayLoyaltyIDMode(){
        // Clearing the flag here makes the next cancel in display mode lead home again.
        isChangeTaped = false;
        //Show views for displaying loyalty ID
        enterCardLinearLayout.setVisibility(View.GONE);
        // Hiding the submit button's parent removes the enter-mode actions while the card is
        // displayed.
        displayCardLinearLayout.setVisibility(View.VISIBLE);
        ((View) submitButton.getParent()).setVisibility(View.GONE);
    }

    /**
     * Method used to change views for entering loyalty id.
     */
    private void switchToEnterLoyaltyIDMode(){

        //Hide views for displaying loyalty ID
        enterCardLinearLayout.setVisibility(View.VISIBLE);
        // isChangeTaped is not changed here. Enter mode reached from a missing card or a card
        // error leaves it false, so cancel goes home.
        displayCardLinearLayout.setVisibility(View.GONE);
        ((View) submitButton.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * Method to handle call back after getting point balance from service.
     * @param pointBalanceResponse The response from service.
     */
    @Override
    public void onPointBalanceServiceSuccess(PointBalanceResponse pointBalanceResponse) {

        Log.d(TAG, "[LoyaltyCardFragment:onPointBalanceServiceSuccess]Success " + pointBalanceResponse);

        // The dialog is closed whether it was opened for the first load or for the reload after
        // setting an id.
        stopProgressDialog();

        // A null response, or one with no card id, is treated as no card and switches to enter
        // mode.
        if(pointBalanceResponse != null && pointBalanceResponse.getLoyaltyCardId() != null) {
            //Set Id on edit text.
            loyaltyIDEditText.setText(pointBalanceResponse.getLoyaltyCardId());
            loyaltyIdTextView.setText(pointBalanceResponse.getLoyaltyCardId());
            // Points are joined to the localized label with one space, e.g. 120 points gives "120
            // " followed by the label.
            pointsTextView.setText(pointBalanceResponse.getConfirmedPoints() + " " + pointsTextView.getContext().getString(R.string.fragment_loyalty_card_points));
            // The balance line is shown only for a positive confirmed balance. A balance of 0
            // hides it.
            if(pointBalanceResponse.getConfirmedBalance() > 0){
                amountTextView.setText("$" + pointBalanceResponse.getConfirmedBalance() + " " +  amountTextView.getContext().getString(R.string.fragment_loyalty_card_balance));
                amountTextView.setVisibility(View.VISIBLE);
            }else{
                amountTextView.setVisibility(View.GONE);
            }

            // Switching to display mode also clears isChangeTaped, so a successful reload after a
            // change leaves cancel leading home.
            switchToDisplayLoyaltyIDMode();
        }else{
            switchToEnterLoyaltyIDMode();
        }
    }

    /**
     * Method called on point balance service error.
     * @param serviceException The exception.
     */
    @Override
    public void onPointBalanceServiceError(IncentivioException serviceException) {
        stopProgressDialog();

        // An auth failure is recognised by an error description of "invalid_token" or
        // "unauthorized" in any letter case, and hands off to the shared auth-failure handling
        // instead of showing an alert.
        if(serviceException != null && serviceException.getErrorDescription() != null &&
                (serviceException.getErrorDescription().equalsIgnoreCase("invalid_token") || serviceException.getErrorDescription().equalsIgnoreCase("unauthorized"))){

            CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());

        } else if(serviceException != null && serviceException.getErrorMessage() != null &&
                (serviceException.getErrorMessage().equalsIgnoreCase("MISSING_LOYALTY_CARD")
                        || serviceException.getErrorMessage().equalsIgnoreCase("INVALID_LOYALTY_CARD")
                        || serviceException.getErrorMessage().equalsIgnoreCase("INVALID_ASSOCIATED_CARD"))) {

            // The three card error codes are matched against the error message, not the
            // description. The CUSTOM_ERROR alert offers no retry, and the form opens so the user
            // can enter an id.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, serviceException.getErrorDescription(getActivity()));

            //Change views to enter loyalty id so that user can enter id
            switchToEnterLoyaltyIDMode();

        }else if(serviceException != null && serviceException.getErrorDescription(getActivity()) != null){

            // Any other error that has a localized description is shown as a CUSTOM_ERROR alert,
            // which the listener does not retry.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, serviceException.getErrorDescription(getActivity()));

        }else{
            // With no usable description, a GENERIC_ERROR alert is shown. Its RETRY reloads the
            // balance, because isSendingLoyaltyID is false on this path unless an earlier send
            // failed.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Handle success after sending loyalty id.
     * @param pointExternalIDResponse The response from service.
     */
    @Override
    public void onPointExternalIDServiceSuccess(PointExternalIDResponse pointExternalIDResponse) {
        Log.d(TAG, "[LoyaltyCardFragment:onPointExternalIDServiceSuccess]Success " + pointExternalIDResponse);

        //Request get balance again.
        isSendingLoyaltyID = false;
        // The flag is cleared before the reload, so a retry after this point reloads the balance
        // instead of resending. The progress dialog from the send stays open until the balance
        // callback closes it.
        getPointBalance();
    }

    /**
     * Handle error after sending loyalty id.
     * @param serviceException The exception.
     */
    @Override
    public void onPointExternalIDServiceError(IncentivioException serviceException) {
        stopProgressDialog();

        // The same auth-failure check as for balance errors, matched on the description in any
        // letter case.
        if(serviceException != null && serviceException.getErrorDescription() != null &&
                (serviceException.getErrorDescription().equalsIgnoreCase("invalid_token") ||
                        serviceException.getErrorDescription().equalsIgnoreCase("unauthorized"))){

            CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());

        }else if(serviceException != null && serviceException.getErrorDescription() != null){

            // This path uses the description without a context argument, unlike the balance error
            // path, and shows it as a CUSTOM_ERROR alert with no retry.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, serviceException.getErrorDescription());

        }else{
            // A GENERIC_ERROR alert's RETRY resends the id, because isSendingLoyaltyID is still
            // true after a failed send.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Show progress dialog with default text
     *
     * @param description Description text to be shown
     */
    private void showProgressDialog(String description) {
        // All progress dialogs in this fragment open through this wrapper over the inherited
        // dialog method.
        showCustomProgressDialog(description);
    }

    /**
     * Stop progress dialog.
     */
    private void stopProgressDialog() {
        // Every request failure path and both balance callbacks close the dialog through this
        // wrapper.
        closeCustomProgressDialog();
    }
}
