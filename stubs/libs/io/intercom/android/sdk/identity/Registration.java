// Stand-in for the Intercom SDK class io.intercom.android.sdk.identity.Registration, which is not served.
package io.intercom.android.sdk.identity;

public class Registration {
    private String userId;

    private Registration() {
    }

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
