// Stand-in for the reCAPTCHA (play-services-recaptcha) class com.google.android.gms.recaptcha.RecaptchaActionType, which is not served: an action's name.
package com.google.android.gms.recaptcha;

public class RecaptchaActionType {

    public static final String OTHER = "other";

    public RecaptchaActionType(String name) {
    }
}
