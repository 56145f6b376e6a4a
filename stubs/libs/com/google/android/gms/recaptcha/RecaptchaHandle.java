// Stand-in for the reCAPTCHA (play-services-recaptcha) class com.google.android.gms.recaptcha.RecaptchaHandle, which is not served: a type only.
package com.google.android.gms.recaptcha;

public class RecaptchaHandle {
}
