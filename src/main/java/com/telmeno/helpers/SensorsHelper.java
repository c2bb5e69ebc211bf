package com.telmeno.helpers;

import android.os.Handler;
import android.os.Looper;

import com.telmeno.naosdk.api.IPlatformThreadFactory;
import com.telmeno.naosdk.api.ThreadFunc;

/**
 * Threads of the NAO service: named threads, and tasks posted to the main (UI) thread.
 */
public class SensorsHelper extends IPlatformThreadFactory {

    @Override
    public void createThread(String threadName, final ThreadFunc threadFunc) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                threadFunc.run();
            }
        }, threadName).start();
    }

    @Override
    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void postToUIThread(final ThreadFunc task) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
    }
}
