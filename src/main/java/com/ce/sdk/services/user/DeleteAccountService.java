package com.ce.sdk.services.user;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ce.sdk.core.services.user.DeleteAccountIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/** Service responsible for deleting user account.
 *  This is the interface for a service which is responsible for deleting a user account.
 *  To delete an account, call deleteAccount().
 *  To observe the progress of the request, provide an object that implements the DeleteAccountListener
 *  interface and pass it to the setDeleteAccountListener() method.
 */
public class DeleteAccountService extends Service {

    private LocalBinder<DeleteAccountService> binder = null;
    private DeleteAccountListener deleteAccountListener = null;
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if(intent.getAction().equals("com.ce.sdk.services.user.deleteaccount")) {
                if(bundle.getBoolean("is_error")) {
                    if(bundle.containsKey("incentivio_code")) {
                        deleteAccountListener.onDeleteAccountError(new IncentivioException(IncentivioException.INCENTIVIO_REST_CLIENT_EXCEPTION,
                                bundle.getString("incentivio_code"),
                                bundle.getString("incentivio_message")));
                    } else {
                        deleteAccountListener.onDeleteAccountError(new IncentivioException(IncentivioException.RESULT_IS_EMPTY,
                                bundle.getString("exception_code"),
                                bundle.getString("exception")));
                    }

                } else {
                    deleteAccountListener.onDeleteAccountSuccess();
                }

            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<DeleteAccountService>(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("com.ce.sdk.services.user.deleteaccount"));
    }

    @Override
    public IBinder onBind(Intent intent) {

        System.out.println("print");

        return binder;
    }

    /**
     * Starts the deleteAccount process.
     */
    public void deleteAccount() {
        Intent intent = new Intent(getApplicationContext(), DeleteAccountIntentService.class);
        startService(intent);
    }

    /**
     * Sets the DeleteAccount Listener.
     *
     * @param deleteAccountListener The object which will be notified of the progress of the delete
     *                              account process. This object must implement the DeleteAccountListener
     *                              interface and should be responsible for handling the success and
     *                              failure of the delete account request.
     */
    public void setDeleteAccountListener(DeleteAccountListener deleteAccountListener) {
        this.deleteAccountListener = deleteAccountListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
