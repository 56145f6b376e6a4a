// Stand-in for the Intercom SDK class io.intercom.android.sdk.push.IntercomPushClient, which is not served: tokens go nowhere.
package io.intercom.android.sdk.push;

import android.app.Application;

public class IntercomPushClient {
    public void sendTokenToIntercom(Application application, String token) {
    }
}
