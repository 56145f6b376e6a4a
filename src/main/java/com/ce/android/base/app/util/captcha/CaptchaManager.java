/*
 * Entry point for reCAPTCHA, through the reCAPTCHA client: initCaptcha gets a handle for the site
 * key, getCaptchaToken a token for an action with that handle, closeCaptcha lets the handle go.
 * When the service can't answer, the listener gets null, and callers send their requests without
 * a token.
 */
package com.ce.android.base.app.util.captcha;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.recaptcha.Recaptcha;
import com.google.android.gms.recaptcha.RecaptchaAction;
import com.google.android.gms.recaptcha.RecaptchaActionType;
import com.google.android.gms.recaptcha.RecaptchaHandle;

public class CaptchaManager {

    private static final String TAG = "CaptchaManager";

    public static void initCaptcha(Context context, String siteKey, CaptchaListener.onCaptchaInitListener listener) {
        Recaptcha.getClient(context).init(siteKey)
                .addOnSuccessListener(listener::onCaptchaInit)
                .addOnFailureListener(e -> {
                    Log.w(TAG, "reCAPTCHA init failed: " + e.getMessage());
                    listener.onCaptchaInit(null);
                });
    }

    public static void getCaptchaToken(Context context, RecaptchaHandle recaptchaHandle, CaptchaListener.onCaptchaTokenListener listener) {
        Recaptcha.getClient(context).execute(recaptchaHandle, new RecaptchaAction(new RecaptchaActionType(RecaptchaActionType.OTHER)))
                .addOnSuccessListener(result -> listener.onCaptchaToken(result.getTokenResult()))
                .addOnFailureListener(e -> {
                    Log.w(TAG, "reCAPTCHA token failed: " + e.getMessage());
                    listener.onCaptchaToken(null);
                });
    }

    public static void closeCaptcha(Context context, RecaptchaHandle recaptchaHandle) {
        Recaptcha.getClient(context).close(recaptchaHandle)
                .addOnFailureListener(e -> Log.w(TAG, "reCAPTCHA close failed: " + e.getMessage()));
    }
}
