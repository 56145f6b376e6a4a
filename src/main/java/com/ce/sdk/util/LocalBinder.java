/*
 * Binder that hands a bound service instance to local clients through a weak reference, so holding
 * the binder does not keep the service alive. After onDestroy, getService returns null.
 */
package com.ce.sdk.util;

import android.os.Binder;
import android.util.Log;

import java.lang.ref.WeakReference;

public class LocalBinder<S> extends Binder {

    private transient WeakReference<S> mService;
    private transient String TAG = "LocalBinder";


    public LocalBinder(S service) {
        mService = new WeakReference<S>(service);
    }

    public S getService() {
        return mService == null ? null : mService.get();
    }

    public void onDestroy() {
        Log.d(TAG,"BINDER DESTORY:" + TAG);
        this.mService = null;
        this.TAG = null;
    }
}
