/*
 * Shows a redeemed offer's code in a bottom sheet, both as text and as a QR code or CODE_128
 * barcode drawn into a bitmap, with today's date as the redeem date. The offer details come from
 * the fragment arguments and are applied in initLayout, either at once or after a delayed blur
 * background is set. When the brand deletes offers after redeem, onCreateView gets hold of the
 * DistributedOfferService, either directly from ServiceConnectionsHolder or through a bind whose
 * connection callback arrives later. Dismissing the sheet then sends a DELETED status for the
 * distributed offer and finishes the host activity once the service reports back; otherwise
 * dismissing finishes the activity right away. Errors show an alert whose RETRY resends the
 * delete.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomProgressDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.blur.BlurDrawable;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class UseOfferBottomSheetFragment extends BottomSheetDialogFragment implements DistributedOfferUpdateStatusListener {
    private static final String TAG = UseOfferBottomSheetFragment.class.getSimpleName();
    private IncentivioAplication appContext;
    private View rootView;
    private ImageView barCodeImageView;
    private TextView offerCodeView;
    private CustomProgressDialog customProgress;
    private boolean isFromCheckInResult = false;
    /**
     * distributedOfferId decides the delete path in onDismiss and in the alert retry; it is filled
     * only in initLayout, so it stays null until that has run.
     */
    private String distributedOfferId, offerId, offerCode;
    private int offerPosition;
    private BlurDrawable blurDrawable = null;
    private RelativeLayout relativeLayout = null;
    private DistributedOfferService distributedOfferService = null;
    /**
     * Captured in onDismiss so finishHostActivity can still finish the activity when the service
     * callback arrives after getActivity has begun returning null.
     */
    private Activity hostActivity = null;
    /**
     * A single handler carries all delayed work, so onDestroy can cancel every pending runnable
     * with one removeCallbacksAndMessages(null) call.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override

    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        // Sets the window animation style before the dialog is shown; the show listener below then
        // opens the sheet fully.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.bottomDialogAnimation;
        // The zero-delay post moves the lookup of design_bottom_sheet to a later message-queue
        // turn after the dialog reports shown, and STATE_EXPANDED opens the sheet at full height
        // instead of its collapsed height.
        getDialog().setOnShowListener((dialogInterface) -> new Handler().postDelayed(() -> {
            BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior.from(bottomSheet)
                    .setState(BottomSheetBehavior.STATE_EXPANDED);
        }, 0));
    } @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stored before any delete starts, because the success or error callback may come back
        // when the fragment is no longer attached.
        hostActivity = getActivity();
        // With the brand flag set and an offer ID known, the activity is finished later by
        // finishHostActivity after the delete request; in every other case it finishes here at
        // once.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().deleteOfferAfterRedeem()) {
            if (distributedOfferId != null) {
                deleteOffer(distributedOfferId);
            } else {
                getActivity().finish();
            }
        } else {
            getActivity().finish();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The view is inflated once and kept in rootView, so a repeated onCreateView call reuses
        // the same hierarchy and views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bottom_sheet_use_offer_card, container, false);
        }

        appContext = IncentivioAplication.getIncentivioAplicationInstance();
        final RelativeLayout mainRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.use_offer_relative_layout_main);
        final LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.use_offer_linear_layout);
        // Kept hidden until initLayout fills in the code and makes it visible.
        linearLayout.setVisibility(View.GONE);
        barCodeImageView = (ImageView) rootView.findViewById(R.id.barcode_image);
        TextView offerCodeLabelView = (TextView) rootView.findViewById(R.id.offer_code_lbl);
        TextView useOfferTitleView = (TextView) rootView.findViewById(R.id.use_offer_title_text_view);
        CommonUtils.setTextViewStyle(getActivity(), offerCodeLabelView, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity(), useOfferTitleView, TextViewUtils.TextViewTypes.TITLE);
        offerCodeLabelView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        offerCodeView = (TextView) rootView.findViewById(R.id.offer_code);
        TextView offerRedeemDate = (TextView) rootView.findViewById(R.id.txt_offer_redeem_date);
        CommonUtils.setTextViewStyle(getActivity(), offerRedeemDate, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        CommonUtils.setTextViewStyle(getActivity(), offerCodeView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

        TextView offerDetailLbl = (TextView) rootView.findViewById(R.id.offer_detail);
        CommonUtils.setTextViewStyle(getActivity(), offerDetailLbl, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

        // Appends today's date in MM/dd/yyyy form from getCurrentDate after the redeemed label
        // resource.
        offerRedeemDate.setText(getString(R.string.txt_redeeemed) + " " + getCurrentDate());

        final Bundle bundle = getArguments();
        // With blur on, the BlurDrawable is built from the main layout 500 ms after creation and
        // initLayout runs another 250 ms later, so the card appears after 750 ms in total; without
        // blur it fills at once. Both runnables go through the shared handler, so onDestroy
        // cancels them if the sheet closes first.
        if (IncentivioAplication.getIncentivioAplicationInstance().isBlurDetailViewBackground()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (blurDrawable == null) {
                        blurDrawable = new BlurDrawable(mainRelativeLayout, 75);
                    }

                    // setBackground exists only from API 16 (JELLY_BEAN); older devices take the
                    // deprecated setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        linearLayout.setBackgroundDrawable(blurDrawable);
                    } else {
                        linearLayout.setBackground(blurDrawable);
                    }

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initLayout(bundle, linearLayout);
                        }
                    }, 250);
                }
            }, 500);
        } else {
            initLayout(bundle, linearLayout);
        }


        // The delete service is needed only when the brand deletes offers after redeem. If it is
        // already connected the fragment becomes its status listener now; otherwise a bind is
        // requested and serviceConnectionsHolderListener attaches the listener when the connection
        // arrives.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().deleteOfferAfterRedeem()) {
            ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
            if (ServiceConnectionsHolder.getInstance().isDistributedOfferServiceConnected()) {
                distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
                if (distributedOfferService != null) {
                    distributedOfferService.setDistributedOfferUpdateStatusListener(UseOfferBottomSheetFragment.this);
                }
            } else {
                appContext.bindService(Constants.DISTRIBUTED_OFFER_SERVICE);
            }
        }
        return rootView;
    }

    private String getCurrentDate() {
        // Uses the device's default locale and time zone; the pattern fixes month before day
        // whatever the locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        return sdf.format(c.getTime());
    }

    @Override
    public void onDestroy() {
        // Cancels the pending blur and initLayout runnables so they cannot run against a destroyed
        // view.
        handler.removeCallbacksAndMessages(null);
        // Clears the holder's listener under the same brand check that set it in onCreateView.
        if (appContext.getBrand() != null && appContext.getBrand().deleteOfferAfterRedeem()) {
            ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(null);
        }
        appContext.unbindService(Constants.DISTRIBUTED_MSG_SERVICE);
        appContext.unbindService(Constants.ACTIVITY_BASED_CONTENT_SERVICE);

        // Recycles the blur bitmaps right away rather than leaving their memory to garbage
        // collection.
        if (blurDrawable != null) {
            blurDrawable.recycleBitmaps();
            blurDrawable = null;
        }

        if (relativeLayout != null) {
            BlurDrawable blur = (BlurDrawable) relativeLayout.getBackground();
            relativeLayout.setBackgroundResource(0);
            if (blur != null) {
                blur.setCallback(null);
                blur.recycleBitmaps();
            }
        }

        // setImageResource(0) detaches the generated bitmap from the view before recycle, since
        // drawing a recycled bitmap throws; clearing the callback drops the drawable's link to the
        // view.
        if (barCodeImageView != null) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) barCodeImageView.getDrawable();
            barCodeImageView.setImageResource(0);

            if (bitmapDrawable != null) {
                bitmapDrawable.setCallback(null);
                bitmapDrawable.getBitmap().recycle();
            }
        }

        Log.v(TAG, "Destroying Message Detail Activity.");
        super.onDestroy();
    }

    /**
     * Reads the offer from the arguments: offer_code is both shown as text and encoded, and
     * code_format picks QR or CODE_128 case-insensitively. A missing format defaults to BARCODE,
     * and any other value leaves the image empty. A null bundle leaves the card hidden and the
     * offer IDs null.
     */
    private void initLayout(Bundle bundle, LinearLayout linearLayout) {
        if (bundle != null) {
            String barcodeData = bundle.getString("offer_code");
            offerCodeView.setText(barcodeData);
            offerCode = bundle.getString("offer_code");
            distributedOfferId = bundle.getString("distributed_offer_id");
            String codeFormat = bundle.getString("code_format");
            offerPosition = bundle.getInt("checkin.result.position");
            isFromCheckInResult = bundle.getBoolean("from_checkin_result");
            if (codeFormat == null) {
                codeFormat = "BARCODE";
            }
            try {
                if (codeFormat.equalsIgnoreCase("QRCODE")) {
                    generateQRCode(offerCode, barCodeImageView);
                } else if (codeFormat.equalsIgnoreCase("BARCODE")) {
                    generateBarCode(offerCode, barCodeImageView);
                }
            } catch (WriterException e) {
                Toast.makeText(getActivity(), "Error occurred while generating barcode", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Error occurred while generating barcode. " + e);
            }
            offerId = bundle.getString("OfferID");
            distributedOfferId = bundle.getString("distributed_offer_id");
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Encodes the code at 450×450 and copies the matrix pixel by pixel, set modules in
     * barcode_color and the rest in barcode_background_color. RGB_565 holds no alpha, so any
     * transparency in those colors is lost. An encoding failure shows a toast instead of
     * propagating.
     */
    private void generateQRCode(String barcodeData, ImageView barCodeImageView) {
        String data = barcodeData;
        QRCodeWriter writer = new QRCodeWriter();
        try {
            int size = 450;
            BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.QR_CODE, size, size);
            int bitMatrixWidth = bitMatrix.getWidth();
            int bitMatrixHeight = bitMatrix.getHeight();
            Bitmap qrcode = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.RGB_565);

            for (int i = 0; i < bitMatrixWidth; i++) {
                for (int j = 0; j < bitMatrixHeight; j++) {
                    qrcode.setPixel(i, j, bitMatrix.get(i, j) ? getResources().getColor(R.color.barcode_color) : getResources().getColor(R.color.barcode_background_color));
                }
            }

            if (qrcode != null) {
                barCodeImageView.setImageBitmap(qrcode);
                // 10 px padding on each side, and FIT_CENTER keeps the square image's aspect ratio
                // inside the view.
                barCodeImageView.setPadding(10, 10, 10, 10);
                barCodeImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                Toast.makeText(getActivity(), getString(R.string.toast_generating_qr_code_error_message), Toast.LENGTH_SHORT).show();
            }
        } catch (WriterException e) {
            Toast.makeText(getActivity(), getString(R.string.toast_generating_qr_code_error_message), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Encodes as CODE_128 into a 600×200 ARGB_8888 bitmap, a 3:1 shape, with the same two colors
     * as the QR path. WriterException is passed up to initLayout's catch. FIT_XY then stretches
     * the bitmap to the view's bounds, which can change its aspect ratio.
     */
    private void generateBarCode(String barcodeData, ImageView barCodeImageView) throws
            WriterException {

        String data = barcodeData;
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix bitMatrix = writer.encode(data, BarcodeFormat.CODE_128, 600, 200);
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        Bitmap barcode = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);

        for (int i = 0; i < bitMatrixWidth; i++) {
            for (int j = 0; j < bitMatrixHeight; j++) {
                barcode.setPixel(i, j, bitMatrix.get(i, j) ? getResources().getColor(R.color.barcode_color) : getResources().getColor(R.color.barcode_background_color));
            }
        }

        if (barcode != null) {
            barCodeImageView.setImageBitmap(barcode);
            barCodeImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            Toast.makeText(getActivity(), getString(R.string.toast_generating_bar_code_error_message), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offline, shows the NO_INTERNET alert. Online with a service, shows progress and sends a
     * DELETED status whose result comes back in onDistributedOfferUpdateStatusSuccess or
     * onDistributedOfferUpdateStatusError. With no service yet, it just finishes the host
     * activity. A synchronous IncentivioException hides the progress and shows GENERIC_ERROR,
     * whose RETRY calls this method again.
     */
    private void deleteOffer(String distributedOfferId) {
        if (CommonUtils.isConnectionAvailable(getActivity())) {

            DistributedOfferStatusUpdateRequest offerStatusUpdateRequest = new DistributedOfferStatusUpdateRequest(distributedOfferId, "DELETED");
            try {
                if (distributedOfferService != null) {
                    showProgressDialog(getString(R.string.prog_title_delete_offer));
                    distributedOfferService.updateDistributedOfferStatus(offerStatusUpdateRequest);
                } else {
                    finishHostActivity();
                }
            } catch (IncentivioException e) {
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + e.getErrorMessage());
                e.printStackTrace();
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);

            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Reuses the shared progress instance; stopProgressDialog drops the reference, so the next
     * show fetches it again.
     */
    protected void showProgressDialog(String message) {
        if (customProgress == null) {
            customProgress = CustomProgressDialog.getInstance();
        }

        customProgress.showProgress(getActivity(), message);
    }

    protected void stopProgressDialog() {
        if (customProgress != null) {
            customProgress.hideProgress();
            customProgress = null;
        }
    }

    @Override
    public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse) {
        stopProgressDialog();
        // Every reply finishes the activity; the status code only decides whether success is
        // logged, so 200 logs and 404 does not.
        if (HttpURLConnection.HTTP_OK == offerStatusUpdateResponse.getStatusCode()) {
            Log.v(TAG, "Offer deleted successfully");
        }
        finishHostActivity();
    }

    private void finishHostActivity() {
        // Falls back to the activity captured in onDismiss because getActivity returns null once
        // the fragment is detached.
        Activity activity = getActivity() != null ? getActivity() : hostActivity;
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onDistributedOfferUpdateStatusError(IncentivioException incentivioException) {
        // Leaves the activity open; the GENERIC_ERROR alert's RETRY resends the delete.
        stopProgressDialog();
        Log.d(TAG, "Error Occurred: " + incentivioException.getErrorMessage());
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }

    /**
     * Picks up the service once the bind requested in onCreateView completes; events for other
     * service identifiers are ignored, and a disconnect is only logged.
     */
    private ServiceConnectionsHolder.ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolder.ServiceConnectionsHolderListener() {


        @Override
        public void onServiceConnected(int identifier) {

            if (identifier == Constants.DISTRIBUTED_OFFER_SERVICE) {
                distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
                if (distributedOfferService != null) {
                    distributedOfferService.setDistributedOfferUpdateStatusListener(UseOfferBottomSheetFragment.this);
                }
            }
        }

        @Override
        public void onServiceDisconnected(int identifier) {

            if (identifier == Constants.DISTRIBUTED_OFFER_SERVICE) {
                Log.v(TAG, "Distribute Offer Service Disconnected.");
            }
        }

    };
    /**
     * Ignores CUSTOM_ERROR dialogs and every button except RETRY; RETRY repeats the delete only
     * when an offer ID is known.
     */
    private final CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = (buttonEvent, customAlertDialogType) -> {
        if (customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {

            switch (buttonEvent) {

                case RETRY:
                    if (distributedOfferId != null) {
                        deleteOffer(distributedOfferId);
                    }
                    break;

            }
        }
    };
}
