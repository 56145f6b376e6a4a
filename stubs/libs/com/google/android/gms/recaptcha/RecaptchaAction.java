// Stand-in for the reCAPTCHA (play-services-recaptcha) class com.google.android.gms.recaptcha.RecaptchaAction, which is not served: the action a token is asked for.
package com.google.android.gms.recaptcha;

public class RecaptchaAction {

    public RecaptchaAction(RecaptchaActionType action) {
    }
}
