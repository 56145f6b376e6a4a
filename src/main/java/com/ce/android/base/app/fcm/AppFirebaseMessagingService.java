/*
 * Receives Firebase Cloud Messaging traffic: each incoming message is logged and passed to
 * onReceived, which reads the data map, takes the "message" text, tags the map when it carries a
 * MessageID or OfferID, and hands both to CommonUtils.generateNotification. A RST_FULL command
 * whose sender is google.com/iid returns early, before any notification is built. A refreshed
 * token queues GCMRegistrationIntentService as background work, and that service stores the token
 * and sends it on.
 */
package com.ce.android.base.app.fcm;

import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.ce.android.base.app.util.CommonUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class AppFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMsg";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        onReceived(remoteMessage);
    }

    /**
     * messageText stays an empty string when the map has no "message" key, so a notification is
     * still generated, just with empty text.
     */
    public void onReceived(RemoteMessage remoteMessage) {
        Map bundle = remoteMessage.getData();
        String messageText = "";

        if (bundle != null) {
            Log.d(TAG, "Bundle data (GCM) : " + bundle);

            if (bundle.containsKey("message")) {
                messageText = bundle.get("message").toString();
                Log.d(TAG, "Message received : " + bundle.get("message"));
            }

            if (bundle.containsKey("MessageID")) {
                Log.d(TAG, "MessageID received : " + bundle.get("MessageID"));
                // The raw Map type is what lets a Boolean true sit beside the string values;
                // either MessageID or OfferID alone is enough to add the marker.
                bundle.put("is_push_notification_data", true);
            }

            if (bundle.containsKey("OfferID")) {
                Log.d(TAG, "OfferID received : " + bundle.get("OfferID"));

                bundle.put("is_push_notification_data", true);
            }

            // Both conditions must hold, each compared ignoring case: a RST_FULL command from any
            // other sender still falls through and produces a notification.
            if (bundle.containsKey("CMD") &&
                    bundle.get("CMD").toString().equalsIgnoreCase("RST_FULL")) {
                if (bundle.containsKey("from") && bundle.get("from").toString().equalsIgnoreCase("google.com/iid")) {
                    // if is a reset notification -- do not show alert
                    return;
                }
            }
        }
        // Also reached when the map is null; then the text is empty and null is passed as the
        // data.
        CommonUtils.generateNotification(this, messageText, bundle);
    }

    @Override
    public void onNewToken(String s) {
        Log.d(TAG, "Refreshed token: " + s);
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        // Job id 1000 names this work for JobIntentService, and every enqueue under the same id
        // has to use the same service class.
        JobIntentService.enqueueWork(this, GCMRegistrationIntentService.class, 1000, intent);
    }
}
