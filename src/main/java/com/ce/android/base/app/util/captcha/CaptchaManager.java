/*
 * Entry point for reCAPTCHA. The reCAPTCHA service is not part of this build, so it answers as an
 * unavailable service does: initCaptcha gives a null handle, which makes callers send their
 * requests without a token, and getCaptchaToken gives a null token. No token is ever made up.
 */
package com.ce.android.base.app.util.captcha;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.recaptcha.RecaptchaHandle;

public class CaptchaManager {

    private static final String TAG = "CaptchaManager";

    public static void initCaptcha(Context context, String siteKey, CaptchaListener.onCaptchaInitListener listener) {
        Log.w(TAG, "reCAPTCHA service unavailable; no handle");
        listener.onCaptchaInit(null);
    }

    public static void getCaptchaToken(Context context, RecaptchaHandle recaptchaHandle, CaptchaListener.onCaptchaTokenListener listener) {
        Log.w(TAG, "reCAPTCHA service unavailable; no token");
        listener.onCaptchaToken(null);
    }

    public static void closeCaptcha(Context context, RecaptchaHandle recaptchaHandle) {
    }
}
