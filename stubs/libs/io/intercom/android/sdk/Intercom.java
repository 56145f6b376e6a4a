// Stand-in for the Intercom SDK class io.intercom.android.sdk.Intercom, which is not served: it answers as an unreachable chat service (no unread conversations).
package io.intercom.android.sdk;

import android.app.Application;

import io.intercom.android.sdk.identity.Registration;

public class Intercom {
    private static final Intercom CLIENT = new Intercom();

    public enum Visibility {
        VISIBLE, GONE
    }

    private Intercom() {
    }

    public static void initialize(Application application, String apiKey, String appId) {
    }

    public static Intercom client() {
        return CLIENT;
    }

    public void setUserHash(String userHash) {
    }

    public void registerIdentifiedUser(Registration registration) {
    }

    public void updateUser(UserAttributes userAttributes) {
    }

    public int getUnreadConversationCount() {
        return 0;
    }

    /**
     * The listener is never called back here, unlike Intercom, which reports each change in the
     * unread count.
     */
    public void addUnreadConversationCountListener(UnreadConversationCountListener listener) {
    }

    public void removeUnreadConversationCountListener(UnreadConversationCountListener listener) {
    }

    public void setBottomPadding(int bottomPadding) {
    }

    public void setLauncherVisibility(Visibility visibility) {
    }

    public void setInAppMessageVisibility(Visibility visibility) {
    }

    public void logout() {
    }
}
