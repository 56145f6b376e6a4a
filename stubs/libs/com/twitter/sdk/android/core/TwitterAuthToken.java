// Stand-in for the Twitter Kit class com.twitter.sdk.android.core.TwitterAuthToken, which is not served.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    TwitterAuthToken() {
    }

    // Twitter OAuth 1.0a tokens do not expire.
    public boolean isExpired() {
        return false;
    }
}
