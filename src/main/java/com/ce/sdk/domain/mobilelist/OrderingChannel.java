package com.ce.sdk.domain.mobilelist;

/**
 * The ordering channels.
 */
public enum OrderingChannel {
    /** Ordering via facebook channel. */
    FACEBOOK,
    /**
     * Ordering via mobile channel.
     */
    MOBILE,
    /** No channels. */
    NONE
}
