// Stand-in for the Twitter Kit class com.twitter.sdk.android.core.Twitter, which is not served.
package com.twitter.sdk.android.core;

public class Twitter {
    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
    }
}
