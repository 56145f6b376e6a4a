/*
 * Bound service driving two payment steps, initialising a payment order and making the payment,
 * each through its own intent service. Each step has a listener setter, a request method that
 * validates input and starts the intent service, and a receiver that turns the resulting local
 * broadcast into listener callbacks. Both receivers are registered in onCreate and removed in
 * onDestroy. Each reads only its own listener field, so the two flows are configured
 * independently. makePayment also chooses between a signed-in and a guest intent service,
 * depending on whether the SDK context holds an access token.
 */
package com.ce.sdk.services.payment;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.core.services.payment.InitPaymentIntentService;
import com.ce.sdk.core.services.payment.MakeGuestPaymentIntentService;
import com.ce.sdk.core.services.payment.MakePaymentIntentService;
import com.ce.sdk.domain.payment.InitPaymentRequest;
import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.domain.payment.MakePaymentRequest;
import com.ce.sdk.domain.payment.MakePaymentResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class PaymentService extends Service{
    /**
     * Android creates services through a public no-argument constructor; binder creation and
     * receiver registration happen in onCreate instead.
     */
    public PaymentService(){

    }

    /**
     * Read by the init receiver; initPaymentOrder refuses to start while it is null.
     */
    private InitPaymentListener initPaymentListener = null;
    private LocalBinder<PaymentService> binder = null;
    /**
     * Handles init-payment broadcasts. A non-null InitPaymentResponse goes to
     * onInitPaymentServiceSuccess. A null response with is_error true yields an
     * INCENTIVIO_REST_CLIENT_EXCEPTION when incentivio_code is present, and otherwise a
     * RESULT_IS_EMPTY error built from the exception_code and exception extras. A null response
     * without the error flag produces no callback at all. A missing response key, missing extras
     * or another action produce an Empty Response error.
     */
    private BroadcastReceiver initPaymentOrderServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtra = intent.getExtras();
            if (intent.getAction().equals("com.incentivio.sdk.core.payment.init_payment_order") && intentExtra != null) {
                if (intentExtra.containsKey("init_payment_order_response_object")) {
                    InitPaymentResponse response = (InitPaymentResponse) intentExtra.get("init_payment_order_response_object");
                    if (response != null) {
                        if (initPaymentListener != null)
                            initPaymentListener.onInitPaymentServiceSuccess(response);
                    } else {
                        if (intentExtra.containsKey("is_error") && intentExtra.getBoolean("is_error")) {
                            if (intentExtra.containsKey("incentivio_code"))
                                initPaymentListener.onInitPaymentServiceError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, intentExtra.getString("incentivio_code"), intentExtra.getString("incentivio_message")));
                            else
                                initPaymentListener.onInitPaymentServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, intentExtra.getString("exception_code"), intentExtra.getString("exception")));
                        }
                    }
                } else {
                    initPaymentListener.onInitPaymentServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Init payment response is empty."));
                }
            }
            else{
                initPaymentListener.onInitPaymentServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Init payment response is empty."));
            }
        }
    };

    public void setInitPaymentListener(InitPaymentListener listener){
        this.initPaymentListener = listener;
    }

    /**
     * Read by the make-payment receiver; makePayment refuses to start while it is null.
     */
    private MakePaymentListener makePaymentListener = null;
    /**
     * Handles make-payment broadcasts, testing is_error before looking for a response, so an error
     * broadcast is reported as an error even if it also carries a response object. Error
     * broadcasts with incentivio_code become INCENTIVIO_REST_CLIENT_EXCEPTION, and those without
     * use exception_code and exception. A missing or null response gives an Empty Response error,
     * and a broadcast with another action or no extras is ignored.
     */
    private BroadcastReceiver makePaymentOrderServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle intentExtra = intent.getExtras();
            if (intent.getAction().equals("com.incentivio.sdk.services.payment.make_payment") && intentExtra != null) {
                if (intentExtra.containsKey("is_error") && intentExtra.getBoolean("is_error")){
                    if (intentExtra.containsKey("incentivio_code"))
                        makePaymentListener.onMakePaymentServiceError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION, intentExtra.getString("incentivio_code"), intentExtra.getString("incentivio_message")));
                    else
                        makePaymentListener.onMakePaymentServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, intentExtra.getString("exception_code"), intentExtra.getString("exception")));
                }
                else if (intentExtra.containsKey("make_order_payment_response_object")) {
                    MakePaymentResponse response = (MakePaymentResponse) intentExtra.get("make_order_payment_response_object");
                    if (response != null) {
                        if (makePaymentListener != null)
                            makePaymentListener.onMakePaymentServiceSuccess(response);
                    } else{
                        makePaymentListener.onMakePaymentServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Make payment response is empty."));
                    }
                } else {
                    makePaymentListener.onMakePaymentServiceError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY, "Empty Response", "Make payment response is empty."));
                }
            }
        }
    };

    public void setMakePaymentListener(MakePaymentListener listener){
        this.makePaymentListener = listener;
    }

    @Override
    public void onCreate(){
        super.onCreate();
        this.binder = new LocalBinder<>(this);
        // Each receiver listens only for its own action, so init and make-payment results never
        // reach the wrong handler.
        LocalBroadcastManager.getInstance(this).registerReceiver((initPaymentOrderServiceBroadcastReceiver),
                new IntentFilter("com.incentivio.sdk.core.payment.init_payment_order"));
        LocalBroadcastManager.getInstance(this).registerReceiver((makePaymentOrderServiceBroadcastReceiver),
                new IntentFilter("com.incentivio.sdk.services.payment.make_payment"));
    }

    @Override
    public void onDestroy(){
        LocalBroadcastManager.getInstance(this).unregisterReceiver(initPaymentOrderServiceBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(makePaymentOrderServiceBroadcastReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * Checks the request before the listener, so a null request reports PARAMETER_REQUIRED even
     * when no listener is set. On success the request travels as an extra, and the method returns
     * before the intent service finishes.
     */
    public void initPaymentOrder(InitPaymentRequest requestObject) throws IncentivioException {
        if (requestObject == null)
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED,
                    "InitPaymentRequest is null",
                    "InitPaymentRequest parameter should be provided.");
        if (this.initPaymentListener == null)
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE,
                    "InitPaymentListener is null",
                    "InitPaymentListener is not set.");
        Intent intent = new Intent(this, InitPaymentIntentService.class);
        intent.putExtra("init_payment_order_request_object", requestObject);
        this.startService(intent);
    }

    /**
     * Validation order is request, order workflow id, then listener, each failing with its own
     * IncentivioException; reservedString and captcha are not checked and may be null.
     */
    public void makePayment(MakePaymentRequest requestObject, String orderWorkflowId, String reservedString, String captcha) throws IncentivioException {
        if (requestObject == null)
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED,
                    "MakePaymentRequest is null",
                    "MakePaymentRequest parameter should be provided.");
        if (orderWorkflowId == null)
            throw new IncentivioException(IncentivioException.PARAMETER_REQUIRED,
                    "Order ID is null",
                    "Order ID parameter should be provided.");
        if (makePaymentListener == null)
            throw new IncentivioException(IncentivioException.LISTENER_NOT_AVAILABLE, "MakePaymentListener is null", "MakePaymentListener is not set.");

        // A non-null access token selects MakePaymentIntentService; otherwise the guest service is
        // used. Both get the request, order id and captcha, but only the signed-in path also
        // passes reservedString, stored under the language key.
        if (SDKContext.getContextInstance().getAccessToken() != null) {
            Intent intent = new Intent(this, MakePaymentIntentService.class);
            intent.putExtra("make_order_payment_request_object", requestObject);
            intent.putExtra("make_order_payment_extra_order_id", orderWorkflowId);
            intent.putExtra("make_order_payment_extra_language", reservedString);
            intent.putExtra("make_order_payment_extra_captcha", captcha);
            this.startService(intent);
        }
        else{
            Intent intent = new Intent(this, MakeGuestPaymentIntentService.class);
            intent.putExtra("make_order_payment_request_object", requestObject);
            intent.putExtra("make_order_payment_extra_order_id", orderWorkflowId);
            intent.putExtra("make_order_payment_extra_captcha", captcha);
            this.startService(intent);
        }
    }
}
