// Stand-in for the Twitter Kit class com.twitter.sdk.android.core.TwitterException, which is not served.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
