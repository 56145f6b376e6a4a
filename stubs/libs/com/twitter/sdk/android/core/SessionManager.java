// Stand-in for the Twitter Kit interface com.twitter.sdk.android.core.SessionManager, which is not served: it holds no active session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    SessionManager() {
    }

    public T getActiveSession() {
        return null;
    }
}
