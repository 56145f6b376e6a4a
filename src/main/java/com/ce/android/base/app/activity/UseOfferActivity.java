/*
 * Shows an offer code as text and as a Code 128 barcode or QR code image, both built from intent
 * extras, optionally over a blurred background. When the brand enables deleting offers after
 * redeem, onCreate registers a connection listener and either reuses or binds the distributed
 * offer service. In that mode, the back key, the action bar back button and the close button send
 * a DELETED status request for the offer, and the screen finishes only when the success callback
 * arrives. Failures show an alert whose retry button sends the request again. onDestroy cancels
 * pending delayed work, unbinds the service and recycles the blur and barcode bitmaps.
 */
package com.ce.android.base.app.activity;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.ServiceConnectionsHolder.ServiceConnectionsHolderListener;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.blur.BlurDrawable;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.offers.DistributedOfferService;
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Receives the server result of the delete request through DistributedOfferUpdateStatusListener,
 * and handles clicks on the action bar back button through OnClickListener.
 */
public class UseOfferActivity extends RootActivity implements DistributedOfferUpdateStatusListener, OnClickListener {

    private IncentivioAplication appContext;

    private static final String TAG = "UseOfferActivity";

    private TextView offerCodeView;

    private Button closeButton;

    private ImageView barCodeImageView;

    private String offerId;

    /**
     * Sent as the id in the DELETED request and read from the "distributed_offer_id" extra inside
     * initLayout. With blur enabled it stays null for about 750 ms after onCreate, so leaving in
     * that window finishes without a delete request.
     */
    private String distributedOfferId;

    private boolean isFromCheckInResult = false;

    private int offerPosition;

    private String offerCode;

    /**
     * Created lazily in the delayed blur runnable, then recycled and cleared in onDestroy.
     */
    private BlurDrawable blurDrawable = null;

    private RelativeLayout relativeLayout = null;
    
    /**
     * Stays null until the holder reports the service as connected; deleteOffer shows a generic
     * error instead of calling it while null.
     */
    private DistributedOfferService distributedOfferService = null;

    /**
     * Runs the delayed blur and layout steps; onDestroy removes every pending callback so they
     * cannot touch views after the activity is gone.
     */
    private final Handler handler = new Handler();

    private ServiceConnectionsHolderListener serviceConnectionsHolderListener = new ServiceConnectionsHolderListener() {
        @Override
        public void onServiceConnected(int serviceId) {
            // Reacts only to the distributed offer service id and ignores connection reports for
            // any other service.
            if (serviceId == Constants.DISTRIBUTED_OFFER_SERVICE) {
                distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
                if (distributedOfferService != null) {
                    // Routes the success and error callbacks of status updates back to this
                    // activity.
                    distributedOfferService.setDistributedOfferUpdateStatusListener(UseOfferActivity.this);
                }
            }
        }

        @Override
        public void onServiceDisconnected(int serviceId) {
            if (serviceId == Constants.DISTRIBUTED_OFFER_SERVICE) {
                Log.v(TAG, "Distribute Offer Service Disconnected.");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so it applies when the
        // layout is inflated.
        setTheme(R.style.AppThemeMaterial);
        super.onCreate(savedInstanceState);
        appContext = IncentivioAplication.getIncentivioAplicationInstance();
        setContentView(R.layout.use_offer_card);
        initActionBar();

        // Code for creating blur background
        final RelativeLayout mainRelativeLayout = (RelativeLayout) findViewById(R.id.use_offer_relative_layout_main);
        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.use_offer_linear_layout);
        // Hidden until initLayout has filled the code views. If the intent has no extras it stays
        // hidden.
        linearLayout.setVisibility(View.GONE);
        barCodeImageView = (ImageView) findViewById(R.id.barcode_image);
        closeButton = (Button) findViewById(R.id.btn_close);

        TextView tv = (TextView) findViewById(R.id.offer_code_lbl);
        CommonUtils.setTextViewStyle(getApplicationContext(), tv, TextViewTypes.TITLE);
        tv.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        offerCodeView = (TextView) findViewById(R.id.offer_code);
        CommonUtils.setTextViewStyle(getApplicationContext(), offerCodeView, TextViewTypes.TITLE);
        offerCodeView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        TextView offerDetalView = (TextView) findViewById(R.id.offer_detail);
        CommonUtils.setTextViewStyle(getApplicationContext(), offerDetalView, TextViewTypes.LONG_DESCRIPTION);
        final Bundle extra = getIntent().getExtras();

        // Same decision as onClick and onBackPressed: delete first when the brand requires it and
        // an id is known, otherwise just finish.
        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null
                        && IncentivioAplication.getIncentivioAplicationInstance().getBrand().deleteOfferAfterRedeem()) {
                    if (UseOfferActivity.this.distributedOfferId != null) {
                        deleteOffer(UseOfferActivity.this.distributedOfferId);
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });

        // Code for creating blur background
        if (IncentivioAplication.getIncentivioAplicationInstance().isBlurDetailViewBackground()) {
            // The blur is built 500 ms after onCreate and the content is shown a further 250 ms
            // later, so the code appears about 750 ms after start. Without blur, initLayout runs
            // at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (blurDrawable == null) {
                        blurDrawable = new BlurDrawable(mainRelativeLayout, 75);
                    }
                    // View.setBackground exists only from API 16, so older devices use the
                    // deprecated setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        linearLayout.setBackgroundDrawable(blurDrawable);
                    } else {
                        linearLayout.setBackground(blurDrawable);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initLayout(extra,linearLayout);
                        }
                    }, 250);
                }
            }, 500);
        }else {
            initLayout(extra,linearLayout);
        }

        // The service is needed only to send the delete request, so it is connected only when the
        // brand deletes offers after redeem.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null
                && IncentivioAplication.getIncentivioAplicationInstance().getBrand().deleteOfferAfterRedeem()) {
            // The listener is registered before binding, so the later onServiceConnected call
            // reaches this activity.
            ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(serviceConnectionsHolderListener);
            
            // An already connected service is taken at once; otherwise binding starts and
            // serviceConnectionsHolderListener picks the service up on connection.
            if (ServiceConnectionsHolder.getInstance().isDistributedOfferServiceConnected()) {
                distributedOfferService = ServiceConnectionsHolder.getInstance().getDistributedOfferService();
                if (distributedOfferService != null) {
                    distributedOfferService.setDistributedOfferUpdateStatusListener(this);
                }
            } else {
                appContext.bindService(Constants.DISTRIBUTED_OFFER_SERVICE);
            }
        }
    }


    /**
     * Hides the platform action bar, because the layout has its own title view and back button;
     * that button is routed to this activity's onClick.
     */
    private void initActionBar() {
        if(getSupportActionBar() != null){
            getSupportActionBar().hide();
        }

        TextView actionBarTextView = (TextView) findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTextView, TextViewTypes.ACTION_BAR);
        actionBarTextView.setText(getString(R.string.use_offer_button_caption));
        if (CommonUtils.isUpperCaseTitlesEnabled()) {
            actionBarTextView.setAllCaps(true);
        }

        ImageButton imageView = (ImageButton) findViewById(R.id.action_bar_back_image_button);
        imageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the two listed view ids trigger leaving. For them it is a delete-then-finish when
        // the brand flag is set and an id exists, otherwise a plain finish.
        if (view.getId() == R.id.action_bar_back_image_button || view.getId() == R.id.btn_close) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null
                    && IncentivioAplication.getIncentivioAplicationInstance().getBrand().deleteOfferAfterRedeem()) {
                // Delete the redeemed offer from server
                if (distributedOfferId != null) {
                    deleteOffer(distributedOfferId);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // Mirrors the condition in onCreate, so the service is unbound and the holder listener
        // cleared only in the mode that set them up.
        if (appContext.getBrand() != null && appContext.getBrand().deleteOfferAfterRedeem()) {
            appContext.unbindService(Constants.DISTRIBUTED_OFFER_SERVICE);
            ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(null);
        }

        //recycle blur background bitmaps
        if(blurDrawable != null) {
            blurDrawable.recycleBitmaps();
            blurDrawable = null;
        }

        //recycle blur background relative layout bitmaps. Usually not needed. Additional check.
        if(relativeLayout != null){
            BlurDrawable relativeLayoutBackGround = (BlurDrawable)relativeLayout.getBackground();
            relativeLayout.setBackgroundResource(0);
            if(relativeLayoutBackGround != null){
                relativeLayoutBackGround.setCallback(null);
                relativeLayoutBackGround.recycleBitmaps();
            }
        }

        //Recycle bitmap of the barcode image.
        if(barCodeImageView != null){
            // The drawable is detached with setImageResource(0) before its bitmap is recycled, so
            // the view never draws a recycled bitmap.
            BitmapDrawable bannerImage = (BitmapDrawable) barCodeImageView.getDrawable();
            barCodeImageView.setImageResource(0);
            if(bannerImage != null){
                bannerImage.setCallback(null);
                bannerImage.getBitmap().recycle();
            }
        }
        Log.v(TAG, "Destroying Message Detail Activity.");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key follows the same delete-before-finish rule as the on-screen buttons, so the
        // offer is not left undeleted by leaving this way.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand() != null
                && IncentivioAplication.getIncentivioAplicationInstance().getBrand().deleteOfferAfterRedeem()) {
            // Delete the redeemed offer from server
            if (distributedOfferId != null) {
                deleteOffer(distributedOfferId);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Fills the offer code views from the intent extras and renders the code image.
     *
     * @param extra
     * @param contentLayout
     */
    private void initLayout(Bundle extra, LinearLayout contentLayout) {
        // Null extras leave the code views empty, generate no image and keep the content layout
        // hidden.
        if (extra != null) {
            offerCodeView.setText(extra.getString("offer_code"));
            offerCode = extra.getString("offer_code");
            distributedOfferId = extra.getString("distributed_offer_id");
            String codeFormat = extra.getString("code_format");
            offerPosition = extra.getInt("checkin.result.position");
            isFromCheckInResult  = extra.getBoolean("from_checkin_result");
			
            // A missing format defaults to a barcode. For example, "qrcode" matches QRCODE through
            // equalsIgnoreCase, while an unknown value such as "TEXT" shows the code text with no
            // image.
            if (codeFormat == null)
                codeFormat = "BARCODE";
            try {
                if (codeFormat.equalsIgnoreCase("QRCODE")) {
                    generateQRCode(offerCode, barCodeImageView);
                } else if (codeFormat.equalsIgnoreCase("BARCODE")) {
                    // generateBarCode throws WriterException, which the catch below turns into a
                    // toast. generateQRCode catches its own.
                    generateBarCode(offerCode, barCodeImageView);
                }
            } catch (WriterException et) {
                Toast.makeText(getApplicationContext(), "Error occurred while generating barcode", Toast.LENGTH_SHORT).show();
                Log.d(TAG, "Error occurred while generating barcode. " + et);
            }
            offerId = extra.getString("OfferID");
            distributedOfferId = extra.getString("distributed_offer_id");
            // Shown only after the extras are read, whether or not image generation failed.
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Method for QR code generation
     */
    private void generateQRCode(String str, ImageView imageView) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // Asks ZXing for a 450 by 450 matrix; the width and height are read back from the
            // matrix rather than assumed.
            BitMatrix bitMatrix = writer.encode(str, BarcodeFormat.QR_CODE, 450, 450);
            int WIDTH = bitMatrix.getWidth();
            int HEIGHT = bitMatrix.getHeight();

            Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Config.RGB_565);
            for (int x = 0; x < WIDTH; x++) {
                for (int y = 0; y < HEIGHT; y++) {
                    // Each matrix cell becomes one pixel: set cells take barcode_color and clear
                    // cells take barcode_background_color, both from resources.
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? getResources().getColor(R.color.barcode_color) : getResources().getColor(R.color.barcode_background_color));
                }
            }

            if (bmp != null) {
                imageView.setImageBitmap(bmp);
                // The 10 px padding plus FIT_CENTER keep the square code unstretched inside the
                // view.
                imageView.setPadding(10, 10, 10, 10);
                imageView.setScaleType(ScaleType.FIT_CENTER);
            } else {
                Toast.makeText(getApplicationContext(), "Error occurred while generating QR code", Toast.LENGTH_SHORT).show();
            }

        } catch (WriterException e) {
            Toast.makeText(getApplicationContext(), "Error occurred while generating QR code", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /*
     * Method to generate BarCode
     */
    private void generateBarCode(String str, ImageView imageView) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix bitMatrix;

        // Code 128 prints ASCII as written; only other characters are escaped
        str = Uri.encode(str, " !\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~");
        // Requests a 600 by 200 matrix. The writer can return a wider matrix when the content
        // needs more modules, which is why the size is read back below.
        bitMatrix = writer.encode(str, BarcodeFormat.CODE_128, 600, 200);
        int WIDTH = bitMatrix.getWidth();
        int HEIGHT = bitMatrix.getHeight();

        // Unlike the QR path, this bitmap uses ARGB_8888; the pixel colors are filled the same
        // way.
        Bitmap bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Config.ARGB_8888);
        for (int x = 0; x < WIDTH; x++) {
            for (int y = 0; y < HEIGHT; y++) {
                bmp.setPixel(x, y, bitMatrix.get(x, y) ? getResources().getColor(R.color.barcode_color) : getResources().getColor(R.color.barcode_background_color));
            }
        }

        if (bmp != null) {
            imageView.setImageBitmap(bmp);
            // FIT_XY stretches the bitmap to the view bounds. Only the bar widths scale, and the
            // bars stay vertical.
            imageView.setScaleType(ScaleType.FIT_XY);
        } else {
            Toast.makeText(getApplicationContext(), "Error occurred while generating barcode", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the distributed offer as deleted on the server.
     */
    private void deleteOffer(String offerId) {
        // Offline, a NO_INTERNET dialog is shown; its retry button also calls deleteOffer, because
        // customAlertDialogListener handles every dialog type except CUSTOM_ERROR.
        if (CommonUtils.isConnectionAvailable(this)) {
            DistributedOfferStatusUpdateRequest offerStatusUpdateRequest = new DistributedOfferStatusUpdateRequest(offerId, "DELETED");
            try {
                // If the service is not connected yet, a generic error is shown and the activity
                // stays open until the user retries or leaves another way.
                if (distributedOfferService != null) {
                    // The progress dialog opens before the request, and the success and error
                    // callbacks close it.
                    showProgressDialog(getString(R.string.prog_title_delete_offer));
                    distributedOfferService.updateDistributedOfferStatus(offerStatusUpdateRequest);
                } else {
                    CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
                }
            } catch (IncentivioException ex) {
                // A synchronous failure closes the progress dialog here, because no callback will
                // arrive to close it.
                stopProgressDialog();
                Log.v(TAG, "Exception Occurred:: " + ex.getErrorMessage());
                ex.printStackTrace();
                CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
            }
        } else {
            CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * 
     * @param message
     */
    private void showProgressDialog(String message) {
        showCustomProgressDialog(message);
    }

    private void stopProgressDialog() {
        closeCustomProgressDialog();
    }

    @Override
    public void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse response) {
        stopProgressDialog();
        // The activity finishes for any response; only the log line depends on a 200 status code.
        if (200 == response.getStatusCode()) {
            Log.v(TAG, "Offer deleted successfully");
        }
        finish();
    }

    @Override
    public void onDistributedOfferUpdateStatusError(IncentivioException exception) {
        stopProgressDialog();
        Log.d(TAG, "Error Occurred: " + exception.getErrorMessage());
        // The activity stays open on error, so the RETRY button in this dialog can send the
        // request again with the same distributedOfferId.
        CommonUtils.displayAlertDialog(getSupportFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
    }

    /**
     * Listener for custom alert dialog
     */
    private final CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {

        @Override
        public void onCustomAlertDialogClicked(ButtonEvent evt, CustomAlertDialogType dialogType) {
            // Retry the deletion unless the dialog is a custom error.
            if (dialogType != CustomAlertDialogType.CUSTOM_ERROR) {
                // Retry needs a known id. Any other button or a null id just dismisses the dialog,
                // and the activity stays open.
                if (evt == ButtonEvent.RETRY && distributedOfferId != null) {
                    deleteOffer(distributedOfferId);
                }
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Every finish path, including the delete success callback, gets the back transition
        // animation, because it runs after super.finish.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

}
