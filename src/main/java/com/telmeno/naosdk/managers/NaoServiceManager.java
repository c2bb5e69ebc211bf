/*
 * Abstract bound Android service that hosts the SDK engine. startService binds the given subclass
 * from the application context, and the static connection stores the bound instance for
 * getService. onBind creates the NaoContext that providers reach through getNaoContext, and
 * stopService unbinds and clears the instance. Static helpers also manage one process-wide partial
 * wake lock. It is acquired only when the app holds the WAKE_LOCK permission and declares the
 * geofencing service.
 */
package com.telmeno.naosdk.managers;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import com.telmeno.helpers.ComponentChecker;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PermissionHelper;
import com.telmeno.helpers.PrefHelper;

public abstract class NaoServiceManager extends Service {

    /**
     * Binder that hands this service instance to clients bound to it.
     */
    public class LocalBinder extends Binder {
        public NaoServiceManager getServiceManager() {
            return NaoServiceManager.this;
        }
    }

    protected final IBinder binder = new LocalBinder();
    /**
     * Application context used for binding; it is kept so that stopService unbinds from the same
     * context that bound.
     */
    private static Context appContext;

    protected ContextWrapper contextWrapper = null;
    private NaoContext naoContext;
    private static String logTag = "com.telmeno.naosdk.managers.NaoServiceManager";
    private static PowerManager.WakeLock wakeLock;

    /**
     * Set only when the connection reports the service as connected. Binding is asynchronous, so
     * getService() can still return null right after startService.
     */
    private static NaoServiceManager instance;
    private static boolean bound;

    /**
     * One static connection serves every bind and unbind, because unbindService must receive the
     * same connection that bindService used.
     */
    private static ServiceConnection connection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.alwaysWarn(getClass().getName(), "onServiceConnected --> " + className.getPackageName() + " : "+className.getShortClassName());
            // Bound to the service: cast the IBinder and keep the service instance
            LocalBinder binder = (LocalBinder) service;
            instance = binder.getServiceManager();
            bound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.alwaysWarn(getClass().getName(), "onServiceDisconnected --> " + className.getPackageName() + " : "+className.getShortClassName());
            // Disconnection leaves instance set; only stopService clears it.
            bound = false;
        }
    };

    public NaoContext getNaoContext() {
        return naoContext;
    }

    public static NaoServiceManager getService() {
        return instance;
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Return the communication channel to the service.
        Log.alwaysWarn(this.getClass().getName(), "onBind service ............. ");

        // Each onBind call creates a new NaoContext, replacing any earlier one.
        naoContext = new NaoContext(this);
        PrefHelper.put(this.getApplicationContext(),"[logger]service_name", this.getClass().getName());
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false tells Android not to call onRebind for later clients.
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        contextWrapper = this;

        Log.alwaysWarn(this.getClass().getName(), "onCreate service ............. ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.alwaysWarn(this.getClass().getName(), "onStartCommand service ............. START_STICKY");
        PrefHelper.put(this.getApplicationContext(),"[logger]service_name", this.getClass().getName());
        // START_STICKY asks Android to recreate the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void startService(Context context, Class<?> serviceClass) {
        appContext = context.getApplicationContext();
        Intent intent = new Intent(context, serviceClass);
        // BIND_AUTO_CREATE creates the service if it is not already running. The connection
        // callback arrives later and asynchronously.
        appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static void stopService() {
        // Does nothing unless a bind has connected. unbindService throws IllegalArgumentException
        // for an unregistered connection; that case is only logged.
        if (appContext != null && bound) {
            try {
                appContext.unbindService(connection);
            } catch (IllegalArgumentException e) {
                Log.alwaysWarn(logTag, "can't unbind nao service : " + e.toString());
            }

            instance = null;
            bound = false;
        }
    }

    public static boolean isWakeLockEnabledForBackground(Context context) {
        return PermissionHelper.hasPermission(context, "android.permission.WAKE_LOCK")
                && ComponentChecker.isServiceDeclared(context, "com.telmeno.naosdk.controllers.AndroidGeofencingService");
    }

    public static void acquireWakeLock(Context context) {

        if (!isWakeLockEnabledForBackground(context)) {
            return;
        }

        // The lock is created once and reused, so calling acquire again while it is held does
        // nothing.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NAO_SDK_PARTIAL_WAKE_LOCK");
        }

        if (wakeLock != null && !wakeLock.isHeld()) {
            Log.writeToLog(logTag, "acquireWakeLock");
            // acquire() with no timeout keeps the CPU awake until releaseWakeLock runs.
            wakeLock.acquire();

            if (!wakeLock.isHeld()) {
                Log.writeToLog(logTag, "Unable to hold wakeLock.");
            }

        }
    }

    public static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            Log.writeToLog(logTag, "releaseWakeLock");
            wakeLock.release();
            if (wakeLock.isHeld()) {
                Log.writeToLog(logTag, "Unable to release wakeLock.");
            }
        }
    }
}
