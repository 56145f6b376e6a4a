package com.ce.android.base.app.interfaces;

/**
 * Interface to attach listeners to retrieve unread count of messages, notifications or news
 */

public interface IGetCount {
    void getUnreadCount(int count);
}
