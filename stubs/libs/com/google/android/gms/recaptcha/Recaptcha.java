// Stand-in for the reCAPTCHA (play-services-recaptcha) class com.google.android.gms.recaptcha.Recaptcha, which is not served: hands out the client.
package com.google.android.gms.recaptcha;

import android.content.Context;

public final class Recaptcha {

    private Recaptcha() {
    }

    public static RecaptchaClient getClient(Context context) {
        return new RecaptchaClient();
    }
}
