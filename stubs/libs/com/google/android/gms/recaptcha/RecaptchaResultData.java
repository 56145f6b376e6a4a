// Stand-in for the reCAPTCHA (play-services-recaptcha) class com.google.android.gms.recaptcha.RecaptchaResultData, which is not served: the result of an executed action, which the client stand-in never makes.
package com.google.android.gms.recaptcha;

public class RecaptchaResultData {

    private RecaptchaResultData() {
    }

    public String getTokenResult() {
        return null;
    }
}
