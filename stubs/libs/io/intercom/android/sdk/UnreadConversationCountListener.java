// Stand-in for the Intercom SDK interface io.intercom.android.sdk.UnreadConversationCountListener, which is not served.
package io.intercom.android.sdk;

public interface UnreadConversationCountListener {
    void onCountUpdate(int unreadCount);
}
