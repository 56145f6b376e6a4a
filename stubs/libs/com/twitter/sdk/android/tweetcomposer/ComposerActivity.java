// Stand-in for the Twitter Kit class com.twitter.sdk.android.tweetcomposer.ComposerActivity, which is not served: its Builder makes a plain share Intent with the text and image.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.TwitterSession;

public class ComposerActivity {
    private ComposerActivity() {
    }

    public static class Builder {
        private String text;
        private Uri image;

        public Builder(Context context) {
        }

        public Builder session(TwitterSession session) {
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Intent createIntent() {
            return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_STREAM, image);
        }
    }
}
