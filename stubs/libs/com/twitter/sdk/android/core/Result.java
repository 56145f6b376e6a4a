// Stand-in for the Twitter Kit class com.twitter.sdk.android.core.Result, which is not served.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    Result(T data) {
        this.data = data;
    }
}
