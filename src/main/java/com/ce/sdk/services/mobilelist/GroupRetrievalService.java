/*
 * Acts as a bound Android service that fetches a single group's details for a
 * GroupRetrievalListener, either from the local database cache or by starting GroupIntentService.
 * The caller sets the listener first, which stamps a new request identifier. getGroupDetails sends
 * the group ID, the child-element flag and that identifier, and the local broadcast receiver
 * registered in onCreate passes replies with a matching identifier to the listener. The cached
 * variants answer straight from the database on a hit and fall back to getGroupDetails on a miss.
 */
package com.ce.sdk.services.mobilelist;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.mobilelist.GroupIntentService;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class GroupRetrievalService extends Service {

    /**
     * On a cache hit a null listener means the result is dropped without error; getGroupDetails
     * throws while it is null.
     */
    private GroupRetrievalListener groupRetrievalListener = null;
    /**
     * Millisecond timestamp from the last setGroupRetrievalListener call; both success and error
     * replies must carry this value to reach the listener.
     */
    private long requestIdentifier;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle responseBundle = intent.getExtras();

            if (responseBundle != null) {
                if (responseBundle.containsKey("response")) {
                    // The response is unpacked and its group ID logged before the identifier
                    // check, so replies for other requests are still read here.
                    GroupResponse groupResponse = (GroupResponse) responseBundle.getParcelable("response");
                    Log.d("GroupRetrievalService",
                            "Group response broadcast received. ["
                                    + groupResponse.getGroupId() + "]");
                    if (responseBundle.containsKey("request_identifier")) {
                        // Only replies tagged with the current identifier reach onSuccess; older
                        // ones are discarded.
                        if (responseBundle
                                .getLong("request_identifier") == requestIdentifier) {
                            groupRetrievalListener.onSuccess(groupResponse);
                        }
                    }
                } else {
                    if (responseBundle.containsKey("is_error")) {
                        boolean isError = responseBundle.getBoolean("is_error");
                        // Unlike the catalog receiver, errors are filtered by identifier too; a
                        // bundle without request_identifier yields 0 from getLong, which matches
                        // only while no listener has been set.
                        if (isError && responseBundle.getLong("request_identifier") == requestIdentifier) {
                            if (responseBundle.containsKey("incentivio_code")) {
                                groupRetrievalListener.onError(new IncentivioException(
                                        IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                        responseBundle.getString("incentivio_code"),
                                        responseBundle.getString("incentivio_message")));
                            } else {
                                groupRetrievalListener.onError(new IncentivioException(
                                        IncentivioException.RESULT_IS_EMPTY,
                                        responseBundle.getString("exception_code"),
                                        responseBundle.getString("exception")));
                            }
                        }
                    }
                }
            } else {
                // A broadcast without extras is reported to the listener regardless of identifier,
                // since there is nothing to match against.
                groupRetrievalListener.onError(new IncentivioException(
                        IncentivioException.RESULT_IS_EMPTY,
                        "Empty Response", "Group response is empty."));
            }
        }
    };

    // Use this to bind to the service
    private LocalBinder<GroupRetrievalService> myServiceBinder = null;

    @Override
    public void onCreate() {
        super.onCreate();

        myServiceBinder = new LocalBinder<GroupRetrievalService>(this);

        // Registered on creation and removed in onDestroy, so this instance hears group replies
        // only while it exists.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(
                        broadcastReceiver,
                        new IntentFilter(
                                "com.incentivio.sdk.services.mobilelist.broadcast_group"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return myServiceBinder;
    }

    /**
     * This method sets the listener and request identifier to get the group details.
     */
    public void setGroupRetrievalListener(
            GroupRetrievalListener groupRetrievalListener) {
        // Calling this again makes any request still in flight unmatchable, since its reply
        // carries the old timestamp.
        requestIdentifier = System.currentTimeMillis();
        this.groupRetrievalListener = groupRetrievalListener;
    }

    /**
     * This method gets from the cache database if available; If not it gets from the server.
     */
    public void getCachedGroupDetailsWithOptions(String storeId, String groupId) throws IncentivioException {
        // The extra true argument is the only difference from getCachedGroupDetails; on a miss
        // both fall back to getGroupDetails with child elements included.
        GroupResponse groupResponse = DatabaseHelper.getDbHelper(getApplicationContext())
                .getGroupResponse(storeId, groupId, true);
        if (null != groupResponse) {
            // A hit calls the listener synchronously on the caller's thread, while a miss answers
            // later through the broadcast receiver.
            if (null != groupRetrievalListener) {
                groupRetrievalListener.onSuccess(groupResponse);
            }
        } else {
            // On a miss a null listener or null group ID makes getGroupDetails throw, so these
            // checks apply only to the fallback path.
            getGroupDetails(groupId, true);
        }
    }

    /**
     * This method gets from the cache database if available; If not it gets from the server. It will fetch the group details of the child elements
     */
    public void getCachedGroupDetails(String storeId, String groupId) throws IncentivioException {
        GroupResponse groupResponse = DatabaseHelper.getDbHelper(getApplicationContext())
                .getGroupResponse(storeId, groupId);
        if (null != groupResponse) {
            if (null != groupRetrievalListener) {
                groupRetrievalListener.onSuccess(groupResponse);
            }
        } else {
            getGroupDetails(groupId, true);
        }
    }

    /**
     * This method fetches the group details of the given groupId and its child index.
     */
    public void getGroupDetails(String groupId) throws IncentivioException {
        // Defaults to including child elements.
        getGroupDetails(groupId, true);
    }

    /**
     * This method fetches the group details of the given groupId and its child index.
     */
    public void getGroupDetails(String groupId, boolean includeChildElements) throws IncentivioException {

        // The listener is checked before the group ID, so when both are missing
        // LISTENER_NOT_AVAILABLE is the exception thrown.
        if (groupRetrievalListener == null) {
            throw new IncentivioException(
                    IncentivioException.LISTENER_NOT_AVAILABLE,
                    "GroupRetrievalListener not available",
                    "GroupRetrievalListener is not set");
        }

        if (groupId == null) {
            throw new IncentivioException(
                    IncentivioException.PARAMETER_REQUIRED,
                    "GroupID not available", "GroupID cannot be null");
        }

        Intent incentivioIntent = new Intent(getApplicationContext(),
                GroupIntentService.class);
        // The group ID and child flag are passed to GroupIntentService as extras; the identifier
        // lets the receiver match the reply to the current listener.
        incentivioIntent.putExtra("intent_extras_key_group_id", groupId);
        incentivioIntent.putExtra("intent_extras_key_include_child_elements", includeChildElements);
        incentivioIntent.putExtra("request_identifier", requestIdentifier);
        startService(incentivioIntent);
    }


}
