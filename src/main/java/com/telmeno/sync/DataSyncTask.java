/*
 * Delivers synchronization results from the SDK's sync callbacks to a NAOSyncListener on the
 * application's main thread. Each callback wraps the listener call in a Runnable and posts it to a
 * Handler bound to the main looper, so the listener never runs on the thread that reported the
 * result.
 */
package com.telmeno.sync;

import android.content.ContextWrapper;
import android.os.Handler;

import com.telmeno.naosdk.api.INAOSyncListener;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSyncListener;

public class DataSyncTask extends INAOSyncListener {
    NAOSyncListener listener;
    Handler handler;

    public DataSyncTask(ContextWrapper context, String channel, NAOSyncListener listener) {
        this.listener = listener;
        // The application context's main looper is used, so posted callbacks run on the main
        // thread whichever context wrapper is passed in.
        handler = new Handler(context.getApplicationContext().getMainLooper());
    }

    @Override
    public void onSyncFailure(final NAOERRORCODE errorCode, final String description) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                listener.onSynchronizationFailure(errorCode, description);
            }
        };
        handler.post(runnable);
    }

    @Override
    public void onSyncSuccess() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                listener.onSynchronizationSuccess();
            }
        };
        handler.post(runnable);
    }
}
