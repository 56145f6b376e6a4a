/*
 * Callbacks of CaptchaManager: one for the handle from initCaptcha, one for the token from
 * getCaptchaToken. A null handle or token means reCAPTCHA could not be used.
 */
package com.ce.android.base.app.util.captcha;

import com.google.android.gms.recaptcha.RecaptchaHandle;

public interface CaptchaListener {

    interface onCaptchaInitListener {
        void onCaptchaInit(RecaptchaHandle recaptchaHandle);
    }

    interface onCaptchaTokenListener {
        void onCaptchaToken(String recaptchaToken);
    }
}
