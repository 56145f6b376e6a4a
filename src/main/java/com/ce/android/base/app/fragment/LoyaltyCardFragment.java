/*
 * Shows a loyalty card screen that either lets the user type a card ID and save it through the
 * point service, or displays the saved ID as a QR code or CODE_128 barcode. onCreate registers the
 * fragment as both point-balance and external-ID listener and asks for the point balance. The
 * balance callback then picks entry or display mode from the brand's member card mode and a
 * shared-preferences flag. Saving an ID calls setExternalID; on success the ID is written to
 * preferences, encoded on a background task and shown in display mode. The isLoading and
 * isSendingLoyaltyID flags tell the alert dialog's retry handler which request to repeat.
 */
package com.ce.android.base.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.blur.BlurDrawable;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointExternalIDRequest;
import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointExternalIDServiceListener;
import com.ce.sdk.services.point.PointService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Fragment used to display/enter Loyalty Card ID.
 */
public class LoyaltyCardFragment extends BaseFragment implements View.OnClickListener, PointBalanceListener, PointExternalIDServiceListener {

    private static final String TAG = LoyaltyCardFragment.class.getSimpleName();

    /**
     * Taken from ServiceConnectionsHolder in onCreate; while it is null, no balance or save
     * request is ever sent and the progress dialog is not shown.
     */
    private PointService pointService;
    private EditText loyaltyIDEditText;
    private LinearLayout enterCardButtonRow;
    private LinearLayout displayCardButtonRow;
    private LinearLayout enterCardLinearLayout;
    private LinearLayout closeLinearLayout;
    private LinearLayout displayCardLinearLayout;
    private TextView loyaltyCardId;
    private ImageView qrCodeImageView;

    /**
     * The last known ID, trimmed. It is set from the balance response's external ID or from the
     * edit text after a save, and is used to prefill the edit text when switching to entry mode.
     */
    private String loyaltyID = null;
    //True when a request is currently loading Loyalty ID
    private boolean isLoading = false;
    //True when a request is currently saving Loyalty ID
    private boolean isSendingLoyaltyID = false;
    //True when the loyalty ID has been received from the point balance call
    private boolean isLoyaltyIDReceived = false;

    /**
     * Keys in the "myPreference" shared-preferences file; saveData writes both, and only the
     * boolean is read back in this class.
     */
    private static final String IS_ALREADY_ENTERED_LOYALTY_ID = "is_already_entered_loyalty_id";
    private static final String ENTERED_LOYALTY_ID = "entered_loyalty_id";

    /**
     * Built lazily inside the delayed blur runnable and released through recycleBitmaps in
     * onDestroy.
     */
    private BlurDrawable blurDrawable = null;

    public LoyaltyCardFragment() {
        Log.d(TAG, "[LoyaltyCardFragment]Creating Fragment");
    }

    private RelativeLayout relativeLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listeners must be registered before getLoyaltyID runs, because the balance result is
        // delivered through onPointBalanceServiceSuccess or onPointBalanceServiceError on this
        // fragment.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();
        if(pointService != null){
            pointService.setPointBalanceListener(this);
            pointService.setPointExternalIDServiceListener(this);
        }
        // The balance request goes out from onCreate, before the layout is inflated; its callback
        // is what chooses between entry and display mode.
        getLoyaltyID();
    }

    /**
     * Inflates the layout and styles each label and button through CommonUtils. Visibility and
     * typeface come from brand properties, and click handling is wired here. When blur is enabled,
     * the blurred background is applied after a delay and the mode is re-applied.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Defines the xml file for the fragment
        // Inflater inflates your xml into the container
        View view = inflater.inflate(R.layout.fragment_loyalty_card, container, false);

        final RelativeLayout mainRelativeLayout = (RelativeLayout) view.findViewById(R.id.fragment_loyalty_card_main_relative_layout);

        final FrameLayout parentLayout = (FrameLayout) view.findViewById(R.id.fragment_loyalty_card_frame_layout);

        CommonUtils.setupSurface(parentLayout, getActivity());

        enterCardLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_loyalty_card_linear_layout_enter_card_number);
        enterCardButtonRow = (LinearLayout) view.findViewById(R.id.fragment_loyalty_card_enter_card_button_row);

        displayCardLinearLayout = (LinearLayout) view.findViewById(R.id.fragment_loyalty_card_linear_layout_display_card_number);
        displayCardButtonRow = (LinearLayout) view.findViewById(R.id.fragment_loyalty_card_display_card_button_row);

        closeLinearLayout = (LinearLayout) view.findViewById(R.id.close_linear_layout);

        // Retrieves the button from the fragment layout and sets it onClicktListener.
        Button saveButton = (Button) view.findViewById(R.id.saveButton);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), saveButton, TextViewUtils.TextViewTypes.BUTTON);
        saveButton.setOnClickListener(this);

        // Retrieves the button from the fragment layout and sets it onClicktListener.
        view.findViewById(R.id.fragment_loyalty_card_display_card_done_button).setOnClickListener(this);


        // Retrieves the button from the fragment layout and sets it onClicktListener.
        Button closeButton = (Button) view.findViewById(R.id.close_button);
        // Done and close both route to onClick, which treats them the same way.
        view.findViewById(R.id.close_button).setOnClickListener(this);
        CommonUtils.setTextViewStyle(getActivity(), closeButton, TextViewUtils.TextViewTypes.BUTTON);


        // Retrieves the button from the fragment layout and sets it onClicktListener.
        ImageButton loyaltyCardEditButton = (ImageButton) view.findViewById(R.id.fragment_loyalty_card_display_card_edit_button);
        loyaltyCardEditButton.setOnClickListener(this);
        // In LOYALTY_MODE_CARD_ID_WITHOUT_EDIT the edit button is hidden, so the display screen
        // offers no way back into entry mode.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT) {
            loyaltyCardEditButton.setVisibility(View.GONE);
        }

        final TextView enterCardTitle = (TextView) view.findViewById(R.id.fragment_loyalty_card_enter_card_title);
        final TextView enterCardDescription = (TextView) view.findViewById(R.id.fragment_loyalty_card_enter_card_description);

        final TextView displayCardTitle = (TextView) view.findViewById(R.id.fragment_loyalty_card_display_card_title);
        final TextView displayCardDescription = (TextView) view.findViewById(R.id.fragment_loyalty_card_display_card_description);

        loyaltyCardId = (TextView) view.findViewById(R.id.fragment_loyalty_card_display_barcode_id);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), enterCardTitle, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), enterCardDescription, TextViewUtils.TextViewTypes.LABELS);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), displayCardTitle, TextViewUtils.TextViewTypes.LOYALTY_CARD_ID_TITLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), loyaltyCardId, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), displayCardDescription, TextViewUtils.TextViewTypes.LABELS);

        displayCardTitle.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyDescriptionHidden()) {
            displayCardDescription.setVisibility(View.GONE);
        }

        // Bold or normal style is applied on top of whatever typeface setTextViewStyle just set.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAppSupportsBoldText()) {
            loyaltyCardId.setTypeface(loyaltyCardId.getTypeface(), Typeface.BOLD);
        } else {
            loyaltyCardId.setTypeface(loyaltyCardId.getTypeface(), Typeface.NORMAL);
        }

        // The numeric ID under the code is shown or hidden by the brand's isShowLoyaltyID setting;
        // the code image itself is unaffected.
        if(loyaltyCardId != null) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowLoyaltyID()) {
                loyaltyCardId.setVisibility(View.VISIBLE);
            } else {
                loyaltyCardId.setVisibility(View.GONE);
            }
        }

        loyaltyIDEditText = (EditText) view.findViewById(R.id.fragment_loyalty_card_enter_card_edit_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), loyaltyIDEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        final TextView linkToCancel = (TextView) view.findViewById(R.id.link_to_cancel);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), linkToCancel, TextViewUtils.TextViewTypes.LINKS);

        // The span covers index 0 to the full length, so the entire cancel text is underlined.
        SpannableString spanString = new SpannableString(linkToCancel.getText());
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        linkToCancel.setText(spanString);
        linkToCancel.setBackgroundColor(getResources().getColor(R.color.background_color));
        // Any touch event tints the link as press feedback. Returning false leaves the event
        // unconsumed so the click listener still fires, and the click handler restores the normal
        // background.
        linkToCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                linkToCancel.setBackgroundColor(0xFF00A3CC);
                return false;
            }
        });

        linkToCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "[LoyaltyCardFragment]Clicked Enter Card Cancel Button.");
                if (baseFragmentStatusListener != null) {
                    baseFragmentStatusListener.requestLoadFragment(LinkType.LOAD_HOME);
                }
                linkToCancel.setBackgroundColor(getResources().getColor(R.color.background_color));
            }
        });
        qrCodeImageView = (ImageView) view.findViewById(R.id.fragment_loyalty_card_display_car_qr_code_image);

        // Uses the same config test as the code generators: a case-insensitive "QRCODE" selects
        // the QR description, and anything else, including a null config or type, selects the
        // barcode description.
        AppConfigResponse appconfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

        if (appconfigs != null && appconfigs.getLoyaltyCardCodeType() != null && appconfigs.getLoyaltyCardCodeType().equalsIgnoreCase("QRCODE")) {
            qrCodeImageView.setContentDescription(getActivity().getString(R.string.accessibility_loyalty_card_qrcode));
        } else {
            qrCodeImageView.setContentDescription(getActivity().getString(R.string.accessibility_loyalty_card_barcode));
        }

        // Only with blur enabled: after 500 ms a BlurDrawable over the main layout is set as the
        // frame's background. After another 250 ms the mode is re-applied. Without blur, the
        // balance callback alone sets the mode.
        if (IncentivioAplication.getIncentivioAplicationInstance().isBlurDetailViewBackground()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Reused if it already exists, so a second onCreateView does not build another
                    // drawable.
                    if (blurDrawable == null) {
                        blurDrawable = new BlurDrawable(mainRelativeLayout, 75);
                    }
                    parentLayout.setBackground(blurDrawable);

                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Acts only once the balance has arrived. Received with the saved flag
                            // set gives display mode with the progress dialog closed; received
                            // without it gives entry mode; not yet received does nothing and
                            // leaves the callback to decide.
                            if (isAlreadyEnteredLoyaltyID() && isLoyaltyIDReceived) {
                                switchToDisplayLoyaltyIDMode(true);
                            } else if (isLoyaltyIDReceived) {
                                switchToEnterLoyaltyIDMode();
                            }
                        }
                    }, 250);

                }
            }, 500);

        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are cleared only when the fragment is being removed or the activity is
        // finishing. A pause caused by another screen on top keeps callbacks flowing to this
        // fragment.
        if (pointService != null && (isRemoving() || requireActivity().isFinishing())) {
            pointService.setPointBalanceListener(null);
            pointService.setPointExternalIDServiceListener(null);
        }
    }

    @Override
    public void onDestroy() {

        // Nulling the field after recycling keeps the blur runnable's lazy check from reusing
        // recycled bitmaps.
        if (blurDrawable != null) {
            blurDrawable.recycleBitmaps();
            blurDrawable = null;
        }

        if (relativeLayout != null) {
            // The background is detached first and its callback cleared before recycling, so the
            // view no longer draws from the recycled bitmaps.
            BlurDrawable blurDrawablebackground = (BlurDrawable) relativeLayout.getBackground();
            relativeLayout.setBackgroundResource(0);
            if (blurDrawablebackground != null) {
                blurDrawablebackground.setCallback(null);
                blurDrawablebackground.recycleBitmaps();
            }
        }


        Log.v(TAG, "Destroying Loyalty Card Fragment.");
        super.onDestroy();
    }

    /**
     * Makes a request to the SDK to receive the loyalty card id.
     */
    private void getLoyaltyID() {
        // Set before the connectivity check, so that if the no-internet dialog appears, a retry
        // from it calls this method again.
        isLoading = true;
        if (!CommonUtils.isConnectionAvailable(getActivity())) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
        else{
            if(pointService != null) {
                try {
                    // The dialog is opened before the call; if getPointBalance throws, the catch
                    // closes it before showing the generic error.
                    showProgressDialog(getString(R.string.prog_title_get_loyalty_id));
                    pointService.getPointBalance();
                    isLoading = true;
                } catch (IncentivioException e) {
                    stopProgressDialog();
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                }
            }
        }
    }

    /**
     * Reacts only to RETRY clicks on dialogs other than CUSTOM_ERROR. A pending load is retried
     * before a pending save; for example, a failed balance call leaves isLoading true, so retry
     * calls getLoyaltyID again.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent event, CustomAlertDialog.CustomAlertDialogType alertType) {
            if (alertType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                if (event == CustomAlertDialog.ButtonEvent.RETRY) {
                    if (isLoading) {
                        getLoyaltyID();
                    } else if (isSendingLoyaltyID) {
                        setLoyaltyID();
                    }
                }
            }
        }
    };


    /**
     * Makes a request to the SDK to set the loyalty card id.
     */
    private void setLoyaltyID(){

        // Whitespace-only or empty input never reaches the service; a toast asks for an ID
        // instead.
        if(loyaltyIDEditText.getText().toString().trim().length() > 0) {
            if (!CommonUtils.isConnectionAvailable(getActivity())) {
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            }
            else{
                if(pointService != null) {

                    try {
                        showProgressDialog(getString(R.string.prog_title_set_loyalty_id));
                        // The trimmed text is sent, so input of "  123 " is saved as "123"; the
                        // success callback trims the same way when storing it.
                        PointExternalIDRequest request = new PointExternalIDRequest(loyaltyIDEditText.getText().toString().trim());
                        pointService.setExternalID(request);
                        // Set only after setExternalID returns without throwing, which marks the
                        // save as the request that retry should repeat.
                        isSendingLoyaltyID = true;
                    } catch (IncentivioException e) {
                        stopProgressDialog();
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    }
                }
            }
        }
        else{
            Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_enter_loyalty_id_message), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Gets whether or not the loyalty ID has already been saved.
     * @return true if the loyalty ID has already been saved
     */
    private boolean isAlreadyEnteredLoyaltyID() {
        // Returns false when nothing has been saved yet, since false is the default passed to
        // getBoolean.
        SharedPreferences prefs = IncentivioAplication.getContext().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        return prefs.getBoolean(IS_ALREADY_ENTERED_LOYALTY_ID, false);
    }

    /**
     * Generates the bar code image for the loyalty card id.
     * @param codeText the loyalty card id to encode
     * @param qrCodeImageView the view that shows the generated code
     */
    private void generateCode(String codeText, ImageView qrCodeImageView) {
        if (loyaltyCardId != null && codeText != null) {
            loyaltyCardId.setText(codeText);
        }

        Writer codeWriter;
        codeWriter = new MultiFormatWriter();
        BarcodeFormat barcodeFormat;
        int brandHeight = 800;
        int brandWidth = 800;

        AppConfigResponse appconfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

        // QR codes are requested at 800 by 800. Any other type, including a missing config, gets
        // CODE_128 at 1000 wide by 500 tall to suit a linear barcode.
        if (appconfigs != null && appconfigs.getLoyaltyCardCodeType() != null && appconfigs.getLoyaltyCardCodeType().equalsIgnoreCase("QRCODE")) {
            barcodeFormat = BarcodeFormat.QR_CODE;
            brandHeight = 800;
            brandWidth = 800;
        } else {
            barcodeFormat = BarcodeFormat.CODE_128;
            brandHeight = 500;
            brandWidth = 1000;
        }
        // A null or empty ID leaves the image untouched; only the text may have been set above.
        if (codeText != null && !codeText.equalsIgnoreCase("")) {

            try {
                // The bitmap is sized from the returned matrix rather than the requested size,
                // because the writer may return different dimensions.
                BitMatrix bitMatrix = codeWriter.encode(codeText, barcodeFormat, brandWidth, brandHeight);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                // Each matrix cell becomes one pixel, black when set and white otherwise; RGB_565
                // is enough because no transparency is needed.
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }

                if (bmp != null) {
                    qrCodeImageView.setImageBitmap(bmp);
                    qrCodeImageView.setPadding(10, 10, 10, 10);
                    qrCodeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    Toast.makeText(IncentivioAplication.getContext(), getString(R.string.toast_generating_qr_code_error_message), Toast.LENGTH_SHORT).show();
                }
            } catch (WriterException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.saveButton) {
            Log.d(TAG, "[LoyaltyCardFragment]Clicked Save Button.");
            setLoyaltyID();
        } else if (id == R.id.fragment_loyalty_card_display_card_done_button || id == R.id.close_button) {
            Log.d(TAG, "[LoyaltyCardFragment]Clicked Display Card Done Button.");
            if(baseFragmentStatusListener != null){
                baseFragmentStatusListener.requestLoadFragment(LinkType.LOAD_HOME);
            }
        } else if (id == R.id.fragment_loyalty_card_display_card_edit_button) {
            Log.d(TAG, "[LoyaltyCardFragment]Clicked Display Card Edit Button.");
            // Editing goes through switchToEnterLoyaltyIDMode, which still checks whether the
            // brand allows editing.
            switchToEnterLoyaltyIDMode();
        }
    }

    /**
     * Changes the view to a mode where you can see the bar code for the loyalty card id.
     */
    private void switchToDisplayLoyaltyIDMode(boolean stopProgress) {
        enterCardLinearLayout.setVisibility(View.GONE);
        enterCardButtonRow.setVisibility(View.GONE);
        displayCardLinearLayout.setVisibility(View.VISIBLE);
        // Brands with a custom close button show that row in place of the standard done/edit
        // button row.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomLoyaltyCardCloseButtonEnabled()) {
            closeLinearLayout.setVisibility(View.VISIBLE);
        } else {
            displayCardButtonRow.setVisibility(View.VISIBLE);
        }
        if (stopProgress) {
            stopProgressDialog();
        }
    }

    /**
     * Changes the view to a mode where you can edit the loyalty card id (if editing is enabled).
     */
    private void switchToEnterLoyaltyIDMode() {
        // When the barcode is not editable, the entry form stays hidden and only the exit controls
        // are made visible, so the user remains on the display screen.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBarCodeEditable()) {
            displayCardLinearLayout.setVisibility(View.GONE);
            displayCardButtonRow.setVisibility(View.GONE);
            enterCardLinearLayout.setVisibility(View.VISIBLE);
            enterCardButtonRow.setVisibility(View.VISIBLE);

            // The three tests together mean "non-empty"; an empty or null ID leaves the edit text
            // as it is.
            if (loyaltyID != null && !loyaltyID.equalsIgnoreCase("") && loyaltyID.length() > 0) {
                if (loyaltyIDEditText != null) {
                    loyaltyIDEditText.setText(loyaltyID);
                }
            }
        } else {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isCustomLoyaltyCardCloseButtonEnabled()) {
                closeLinearLayout.setVisibility(View.VISIBLE);
            } else {
                displayCardButtonRow.setVisibility(View.VISIBLE);
            }
        }
        // Closes the dialog in both branches, so the entry path needs no GenerateCode task to
        // finish.
        stopProgressDialog();
    }

    private void showProgressDialog(String progressDialogText) {
        showCustomProgressDialog(progressDialogText);
    }

    /**
     * Closes the custom progress dialog.
     */
    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    @Override
    public void onPointBalanceServiceSuccess(PointBalanceResponse pointBalanceResponse) {
        Log.d(TAG, "[LoyaltyCardFragment:onPointBalanceServiceSuccess]Success " + pointBalanceResponse);

        // Clearing isLoading stops retry from reloading. Setting isLoyaltyIDReceived lets the
        // delayed blur runnable apply a mode.
        isLoading = false;
        isLoyaltyIDReceived = true;

        // Three outcomes: the no-edit mode or an ID saved earlier shows the code;
        // LOYALTY_MODE_CARD_ID without a saved ID opens entry mode; any other mode only closes the
        // dialog.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT || isAlreadyEnteredLoyaltyID()) {

            // With no external ID in the response, only the dialog is closed and neither layout is
            // switched here.
            if (pointBalanceResponse != null && pointBalanceResponse.getExternalId() != null) {
                loyaltyID = pointBalanceResponse.getExternalId().trim();

                // Only a non-empty trimmed ID is persisted. An empty ID still goes to
                // GenerateCode, which returns null and shows the error toast.
                if (!loyaltyID.equalsIgnoreCase("") && loyaltyID.length() > 0) {
                    saveData(true, loyaltyID);
                }

                (new GenerateCode(loyaltyID, qrCodeImageView)).execute();
                // false because the GenerateCode task just started closes the progress dialog when
                // it finishes.
                switchToDisplayLoyaltyIDMode(false);
            } else {
                stopProgressDialog();
            }

        } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID) {
            switchToEnterLoyaltyIDMode();
        } else {
            stopProgressDialog();
        }
    }

    /**
     * Saves the loyalty id.
     *
     * @param isEntered True if the loyalty id has been entered.
     * @param id The value of the loyalty id.
     */
    private void saveData(boolean isEntered, String id) {
        SharedPreferences.Editor editor = IncentivioAplication.getContext().getSharedPreferences(
                "myPreference", Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_ALREADY_ENTERED_LOYALTY_ID, isEntered);
        editor.putString(ENTERED_LOYALTY_ID, id);
        editor.commit();
    }

    /**
     *  Generates a loyalty card barcode in the background.
     */
    private class GenerateCode extends AsyncTask<String, Void, Bitmap> {
        String data;
        ImageView img;
        public GenerateCode(String data, ImageView img) {
            this.data = data;
            this.img = img;
        }

        protected void onPreExecute() {

        }

        /**
         * Ignores params and encodes the data given to the constructor. A QR code is requested at
         * 900 by 900 and CODE_128 at 1000 by 500; the 900 defaults are overwritten in both
         * branches.
         */
        protected Bitmap doInBackground(String... params) {

            Writer codeWriter;
            codeWriter = new MultiFormatWriter();

            int brandHeight = 900;
            int brandWidth = 900;
            BarcodeFormat barcodeFormat;

            AppConfigResponse appconfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

            if(appconfigs != null && appconfigs.getLoyaltyCardCodeType() != null && appconfigs.getLoyaltyCardCodeType().equalsIgnoreCase("QRCODE")) {
                barcodeFormat = BarcodeFormat.QR_CODE;

                brandHeight = 900;
                brandWidth = 900;
            } else {
                barcodeFormat = BarcodeFormat.CODE_128;
                brandHeight = 500;
                brandWidth = 1000;
            }
            // A null or empty ID yields null, which onPostExecute reports as a generation error.
            if(data != null && !data.equalsIgnoreCase("")) {

                try {
                    BitMatrix bitMatrix = codeWriter.encode(data, barcodeFormat, brandWidth, brandHeight);

                    int width = bitMatrix.getWidth();
                    int height = bitMatrix.getHeight();
                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            // Light modules take the brand's loyalty QR background colour instead
                            // of white, so the code blends into the branded card.
                            bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK
                                    : IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoyaltyQRCodeBackgroundColor());
                        }
                    }
                    return bmp;
                } catch (WriterException e1) {
                    e1.printStackTrace();
                    // Failure is reported as null and handled by the toast branch of
                    // onPostExecute.
                    return null;
                }
            } else {
                return null;
            }
        }

        protected void onProgressUpdate(Void... values) {

        }

        /**
         * On failure the toast wording follows the same "QRCODE" test that chose the format.
         */
        protected void onPostExecute(Bitmap bmp) {

            if (bmp != null) {
                img.setImageBitmap(bmp);
                img.setPadding(10, 10, 10, 10);
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                AppConfigResponse appconfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                if (appconfigs != null && appconfigs.getLoyaltyCardCodeType() != null && appconfigs.getLoyaltyCardCodeType().equalsIgnoreCase("QRCODE")) {
                    Toast.makeText(IncentivioAplication.getContext(), IncentivioAplication.getContext().getString(R.string.toast_generating_qr_code_error_message), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(IncentivioAplication.getContext(), IncentivioAplication.getContext().getString(R.string.toast_generating_bar_code_error_message), Toast.LENGTH_SHORT).show();
                }
            }

            // Text and accessibility label are set even when the bitmap failed, so the ID remains
            // readable.
            if(loyaltyCardId != null && data!=null) {
                loyaltyCardId.setText(data);
                loyaltyCardId.setContentDescription(IncentivioAplication.getContext().getString(R.string.accessability_loyalty_code, data));
            }
            // Closes the dialog that the success paths left open by passing false to
            // switchToDisplayLoyaltyIDMode.
            stopProgressDialog();
        }
    }

    /**
     * Case-insensitive "invalid_token" or "unauthorized" is treated as an auth failure and handed
     * to goToBackOnAuthFailed. Any other description appears in a CUSTOM_ERROR dialog, whose
     * buttons the retry handler ignores. With no description a GENERIC_ERROR dialog appears;
     * isLoading is still true, so RETRY there reloads.
     */
    @Override
    public void onPointBalanceServiceError(IncentivioException incentivioException) {
        stopProgressDialog();
        if (incentivioException != null && incentivioException.getErrorDescription() != null
                && (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token") || incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            CommonUtils.goToBackOnAuthFailed(getActivity(), getFragmentManager());
        } else if (incentivioException != null && incentivioException.getErrorDescription() != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription());
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }

    }

    @Override
    public void onPointExternalIDServiceSuccess(PointExternalIDResponse pointExternalIDResponse) {
        Log.d(TAG, "[LoyaltyCardFragment:onPointExternalIDServiceSuccess]Success " + pointExternalIDResponse);
        stopProgressDialog();
        // Trimmed edit text is read for persistence, loyaltyID and the code before it is cleared,
        // so clearing the field must stay the last step.
        saveData(true, loyaltyIDEditText.getText().toString().trim());
        // Cleared so a later RETRY does not resend an ID that has already been saved.
        isSendingLoyaltyID = false;
        loyaltyID = loyaltyIDEditText.getText().toString().trim();
        (new GenerateCode(loyaltyIDEditText.getText().toString().trim(), qrCodeImageView)).execute();
        switchToDisplayLoyaltyIDMode(false);
        loyaltyIDEditText.setText("");
    }

    @Override
    public void onPointExternalIDServiceError(IncentivioException incentivioException) {
        Log.d(TAG, "[LoyaltyCardFragment:onPointExternalIDServiceError]Error occurred while loading point balance: " + incentivioException.getErrorDescription(getActivity()));
        stopProgressDialog();
        if (incentivioException.getErrorDescription(getActivity()) != null && (incentivioException.getErrorDescription(getActivity()).equalsIgnoreCase("invalid_token") || incentivioException.getErrorDescription(getActivity()).equalsIgnoreCase("unauthorized"))) {
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }
}
