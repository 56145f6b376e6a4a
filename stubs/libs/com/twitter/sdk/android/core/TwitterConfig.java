// Stand-in for the Twitter Kit class com.twitter.sdk.android.core.TwitterConfig, which is not served.
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
    private final TwitterAuthConfig twitterAuthConfig;

    private TwitterConfig(TwitterAuthConfig twitterAuthConfig) {
        this.twitterAuthConfig = twitterAuthConfig;
    }

    public static class Builder {
        private TwitterAuthConfig twitterAuthConfig;

        public Builder(Context context) {
        }

        /**
         * The logger, and the debug flag below, are dropped here, unlike Twitter Kit, whose
         * builder uses them for its log output.
         */
        public Builder logger(DefaultLogger logger) {
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.twitterAuthConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(twitterAuthConfig);
        }
    }
}
