/*
 * Shows the user's loyalty ID as a QR code or a Code 128 barcode in a bottom sheet that opens
 * fully expanded. In onCreate the fragment registers as the point service listener and requests
 * the point balance right away. The success callback decides, from the brand's member-card mode
 * and a saved preference flag, whether to render the balance's external ID. If it renders, a
 * background task encodes the ID into a bitmap and then fills the image, the ID text and its
 * accessibility label, and hides the loading frame. Every failure path shows an alert or toast and
 * then dismisses the sheet.
 */
package com.ce.android.base.app.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointService;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Objects;

public class LoyaltyCardBottomSheetFragment extends BottomSheetDialogFragment implements PointBalanceListener{

    private View rootView;
    private TextView loyaltyIdTextView;
    private ImageView qrOrBarCodeImageView;
    private LinearLayout loadingLayout;
    private PointService pointService;
    /**
     * Key of a boolean in the "myPreference" SharedPreferences file. It is set once an ID has been
     * shown, and nothing here clears it.
     */
    private static final String IS_ALREADY_ENTERED_LOYALTY_ID = "is_already_entered_loyalty_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is registered before getLoyaltyID sends the request, so the callback has a
        // receiver. If there is no service, no request is made.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();
        if (pointService != null) {
            pointService.setPointBalanceListener(this);
        }
        getLoyaltyID();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The listener is cleared only when the fragment is being removed or the activity is
        // finishing. An ordinary pause keeps receiving callbacks.
        if (pointService != null && (isRemoving() || requireActivity().isFinishing())) {
            pointService.setPointBalanceListener(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Objects.requireNonNull(getDialog()).getWindow().getAttributes().windowAnimations = R.style.bottomDialogAnimation;
        // The expand runs as a posted message with no delay, not inside the show callback itself.
        // It finds the standard bottom sheet container and sets it to STATE_EXPANDED.
        getDialog().setOnShowListener(dialog -> new Handler().postDelayed(() -> {
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior behavior = null;
            if (bottomSheet != null) {
                behavior = BottomSheetBehavior.from(bottomSheet);
            }
            if (behavior != null) {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }, 0));

    }

    /**
     * The layout is inflated only on the first call, and later calls reuse rootView. All view
     * lookups and styling run on every call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // link view to  java file
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_bottom_sheet_loyalty_card, container, false);
        TextView loyaltyIdTitleTextView = rootView.findViewById(R.id.tv_heading);
        TextView infoTextView = rootView.findViewById(R.id.tv_info);
        TextView userNameTextView = rootView.findViewById(R.id.tv_user_name);
        loyaltyIdTextView = rootView.findViewById(R.id.tv_loyalty_id);
        qrOrBarCodeImageView = rootView.findViewById(R.id.iv_qr_or_bar_code);
        loadingLayout  = rootView.findViewById(R.id.loading_frame);
        TextView loadingTextView = rootView.findViewById(R.id.tv_loading_text);


        CommonUtils.setTextViewStyle(getActivity(), loadingTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity(), loyaltyIdTitleTextView, TextViewUtils.TextViewTypes.LOYALTY_CARD_ID_TITLE);
        CommonUtils.setTextViewStyle(getActivity(), infoTextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity(), userNameTextView, TextViewUtils.TextViewTypes.NAVIGATION_DRAWER_HEADER);
        CommonUtils.setTextViewStyle(getActivity(), loyaltyIdTextView, TextViewUtils.TextViewTypes.LABELS);

        // The user name comes from the in-memory cache, not a network call. If there is no cached
        // entry or no first name, the layout's text stays.
        UserDetailsResponse response = (UserDetailsResponse) IncentivioAplication.getIncentivioAplicationInstance().getSimpleCacheManager().get("user_details_cache");

        if (response != null && !CommonUtils.isStringEmpty(response.getFirstName())) {
            // The last name is appended only when it is non-empty. For example, first "Ann" with
            // an empty last name gives just "Ann".
            if (!CommonUtils.isStringEmpty(response.getLastName()))
                userNameTextView.setText(CommonUtils.getFormattedText(response.getFirstName() + " " + response.getLastName()));
            else
                userNameTextView.setText(CommonUtils.getFormattedText(response.getFirstName()));

            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyCardUserNameUpperCase())
                userNameTextView.setAllCaps(true);
        }

        return rootView;

    }


    /**
     * Offline leads to a NO_INTERNET alert, and a synchronous service exception leads to a
     * GENERIC_ERROR alert. Either way the sheet is dismissed. Success and asynchronous errors
     * arrive later through the listener methods.
     */
    private void getLoyaltyID() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if ( pointService != null )
                try {
                    pointService.getPointBalance();
                } catch (IncentivioException exception) {

                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                    dismiss();
                }
        } else {

            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            dismiss();
        }
    }

    @Override
    public void onPointBalanceServiceSuccess(PointBalanceResponse pointBalanceResponse) {
        // The ID is rendered only in WITHOUT_EDIT mode or once the flag is set. Otherwise
        // LOYALTY_MODE_CARD_ID shows an error and dismisses, and any other mode does nothing,
        // leaving the loading frame up.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getMemberCardMode() != IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT && !isAlreadyEnteredLoyaltyID()){
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getMemberCardMode() == IBrandProperties.MemberCardMode.LOYALTY_MODE_CARD_ID) {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                dismiss();
            }
        } else if ( pointBalanceResponse != null && pointBalanceResponse.getExternalId() != null) {

            // The ID is trimmed first. For example, " 123 " becomes "123". An ID that is blank
            // after trimming does not set the flag.
            String loyaltyId = pointBalanceResponse.getExternalId().trim();

            if(!loyaltyId.equalsIgnoreCase("") && loyaltyId.length() > 0){
                saveData();
            }

            // A blank ID still goes to GenerateCode, which returns null for it, so
            // showErrorMessage runs.
            new GenerateCode(loyaltyId).execute();
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            dismiss();
        }
    }

    @Override
    public void onPointBalanceServiceError(IncentivioException exception) {
        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        dismiss();
    }

    /**
     * Reads the flag, defaulting to false when it was never written.
     */
    private boolean isAlreadyEnteredLoyaltyID() {
        SharedPreferences sharedPreferences = IncentivioAplication.getContext().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(IS_ALREADY_ENTERED_LOYALTY_ID, false);
    }

    private void saveData() {
        SharedPreferences sharedPreferences = IncentivioAplication.getContext().getSharedPreferences("myPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_ALREADY_ENTERED_LOYALTY_ID, true);
        // apply() updates the in-memory preferences right away and writes to disk in the
        // background.
        editor.apply();
    }

    /**
     * Picks the toast wording with the same "QRCODE" test GenerateCode uses. A missing config or
     * any other type gets the barcode message. Then it dismisses.
     */
    private void showErrorMessage(){
        AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();

        if (appConfigResponse != null && appConfigResponse.getLoyaltyCardCodeType() != null && appConfigResponse.getLoyaltyCardCodeType().equalsIgnoreCase("QRCODE")){
            Toast.makeText(IncentivioAplication.getContext(), requireContext().getString(R.string.toast_generating_qr_code_error_message), Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(IncentivioAplication.getContext(), requireContext().getString(R.string.toast_generating_bar_code_error_message), Toast.LENGTH_SHORT).show();
        }
        dismiss();
    }

    /**
     * The payload comes from the constructor field. execute() is called with no arguments.
     */
    private class GenerateCode extends AsyncTask<String, Void, Bitmap> {

        String data;

        public GenerateCode(String data) {
            this.data = data;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
            // The default is an 800x800 QR code. Any code type other than "QRCODE", including a
            // missing config, switches to a 1000x500 CODE_128.
            int codeWidth = 800;
            int codeHeight = 800;
            BarcodeFormat codeFormat  = BarcodeFormat.QR_CODE;

            if (appConfigResponse != null && appConfigResponse.getLoyaltyCardCodeType() != null && appConfigResponse.getLoyaltyCardCodeType().equalsIgnoreCase("QRCODE")){
                codeFormat = BarcodeFormat.QR_CODE;
            }else {
                codeWidth = 1000;
                codeHeight = 500;
                codeFormat = BarcodeFormat.CODE_128;
            }

            // null or "" returns null before encoding, so onPostExecute shows the error toast.
            if (data == null || data.equalsIgnoreCase("")) return null;

            try{

                BitMatrix bitMatrix = multiFormatWriter.encode(data, codeFormat, codeWidth, codeHeight);

                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();

                // Each module of the matrix is copied to one pixel, black when set and white
                // otherwise. A WriterException falls through to return null.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int i = 0; i < width; i++) {
                    for (int j = 0; j < height; j++) {
                        bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                    }
                }
                return bitmap;
            }catch (WriterException e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // After the fragment is detached the result is dropped, so requireContext() below
            // cannot be reached without a context.
            if (!isAdded()) return;

            if ( bitmap != null && qrOrBarCodeImageView != null ) {
                qrOrBarCodeImageView.setImageBitmap(bitmap);
                qrOrBarCodeImageView.setPadding(10, 10, 10, 10);
                qrOrBarCodeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }else {
               showErrorMessage();
            }

            // The ID text and its content description are set even when the code failed.
            if (loyaltyIdTextView != null && data != null){
                loyaltyIdTextView.setText(data);
                loyaltyIdTextView.setContentDescription(requireContext().getString(R.string.accessability_loyalty_code, data));
            }
            loadingLayout.setVisibility(View.GONE);

        }
    }
}
