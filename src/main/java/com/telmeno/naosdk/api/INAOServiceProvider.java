/*
 * Base for a service front end that ties an API key and listeners to a background service, and
 * drives either a native engine or, for the key "emulator", a session that replays recorded data.
 * The constructor starts the service through NaoServiceManager, builds the main-thread handler and
 * the sensor request handler, and then asks the subclass for its client. start() first copies
 * app.json, the pdb files and the app file from assets into private storage, then starts the
 * replay session or the engine and reapplies the stored power mode; stop() ends the replay session
 * if one exists and otherwise calls onStop(), while synchronizeData waits for the component to be
 * ready before it syncs site data.
 */
package com.telmeno.naosdk.api;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.telmeno.sync.DataSyncTask;
import com.telmeno.helpers.AssetCopier;
import com.telmeno.helpers.ComponentChecker;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.StorageHelper;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOErrorListener;
import com.telmeno.naosdk.api.external.NAOSensorsListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.managers.NaoServiceManager;
import com.telmeno.naosdk.managers.SensorRequestHandler;
import com.telmeno.naosdk.replay.GeofenceAdapter;

import java.io.File;

/**
 * ExternalListener receives errors through notifyError, and InternalServiceClient is whatever type
 * the subclass's createServiceClient returns.
 */
public abstract class INAOServiceProvider<ExternalListener extends NAOErrorListener, InternalServiceClient>  {
    protected final String myApiKey;
    protected final ExternalListener myExternalListener;
    /**
     * Starts at HIGH, and start() reapplies whatever value is stored here once the engine has
     * started.
     */
    protected TPOWERMODE powerMode = TPOWERMODE.HIGH;
    protected final ContextWrapper myContext;
    final Handler mainHandler;
    protected final SensorRequestHandler myISensorRequestListener;
    protected final StorageHelper mPathHelper;
    /**
     * Created lazily by start(), only for the emulator key, and kept afterwards; while it is
     * non-null, stop() stops it and never calls onStop().
     */
    private GeofenceAdapter localSession; // for use with recorded data.
    protected InternalServiceClient serviceClient;

    public INAOServiceProvider(
            Context context,
            Class<?> clazz,
            @NonNull String apiKey,
            @NonNull ExternalListener externalListener,
            @NonNull NAOSensorsListener sensorsListener) {
        myApiKey = apiKey;
        myExternalListener = externalListener;
        myContext = new ContextWrapper(context);
        // Bound to the application's main looper, so runnables posted through postToMainThread run
        // on the UI thread whichever thread posted them.
        mainHandler = new Handler(myContext.getApplicationContext().getMainLooper());
        myISensorRequestListener = new SensorRequestHandler(mainHandler, sensorsListener, myContext);
        mPathHelper = new StorageHelper(context);
        NaoServiceManager.startService(context, clazz);

        // The comparison ignores case, so "Emulator" also selects replay mode; start() and
        // synchronizeDataNow make the same test.
        if (myApiKey.equalsIgnoreCase("emulator")) {
            Log.alwaysWarn(getClass().getName(), "Using EMULATOR_KEY");
            // the local session is created on start.
        }
        // Runs last, inside the base constructor: every field above is already set, but a
        // subclass's own field initializers have not run yet, so createServiceClient must not
        // depend on them.
        serviceClient = createServiceClient();
    }

    /**
     * The default returns no session, so with the emulator key start() returns false unless a
     * subclass overrides this.
     */
    protected GeofenceAdapter createLocalSession() {
        return null;
    }

    /**
     * Reaches the manager through the running service's context on every call, so it depends on
     * the service started in the constructor being available.
     */
    protected INAOServiceManager getServiceManager() {
        return NaoServiceManager.getService().getNaoContext().serviceManager;
    }

    abstract protected InternalServiceClient createServiceClient();

    /**
     * Copies the application configuration file app.json and pdb files into private storage.
     */
    void copyAppAssets() {
        // Initialize helper class
        AssetCopier helper = new AssetCopier(myContext);

        // Determine path to app.json file
        File appFile = new File(getServiceManager().getRootDir() + File.separator + "app.json");

        // app.json has to be copied first because its path feeds the overwrite check below.
        if (!helper.copyAssetFile(appFile.getName(), appFile.getParent())) {
            return; // without app.json nothing else is copied
        }

        String finalAppPath = getServiceManager().getAppLocalDir(myApiKey);
        String naoFilePath = getServiceManager().getAppFilePath(myApiKey);

        // The overwrite flag comes from comparing the app file with the freshly copied app.json.
        // For example, with the flag false and no app file yet, existing pdbs are kept, but the
        // app file is still copied because it is missing.
        boolean overwrite = INAOServiceManager.needsToCopyAssets(naoFilePath, appFile.getAbsolutePath());

        // Copy pdbs to internal application directory and overwrite if necessary
        helper.copyAssetDirectory("pdbs", finalAppPath, overwrite);
        File naoFile = new File(naoFilePath);
        if (overwrite || !naoFile.exists()) {
            helper.copyAssetFile(naoFile.getName(), finalAppPath);
        }

        // Once assets are copied, remove app.json file
        try {
            // Runs only after the overwrite check has read app.json; a failed delete just returns
            // false, which is ignored.
            appFile.delete();
        } catch (Exception e) {
            // pass
        }
    }

    protected abstract void applyPowerMode(TPOWERMODE powerMode);

    /**
     * Queues the runnable on the main looper, so it runs later and never inline on the caller's
     * stack.
     */
    protected void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public String getApiKey() {
        return myApiKey;
    }

    public Context getApplicationContext() {
        return myContext.getApplicationContext();
    }

    public TPOWERMODE getPowerMode() {
        return powerMode;
    }

    /**
     * Runs on the caller's thread without posting to the main thread; when no listener is set, the
     * error is dropped.
     */
    public void notifyError(NAOERRORCODE code, final String message) {
        if (myExternalListener != null) {
            myExternalListener.onError(code, message);
        }
    }

    public void setPowerMode(@NonNull TPOWERMODE powerMode) {
        // Stored before applyPowerMode so that start() can reapply it after the engine starts.
        this.powerMode = powerMode;

        applyPowerMode(powerMode);

        Log.restricted(getClass().getName(), "Set Power Mode to " + this.powerMode.name());
    }

    protected abstract void onStop();

    protected abstract boolean startEngine();

    /**
     * Returns true in emulator mode once the replay session starts, false if no session could be
     * created, and otherwise the engine's result.
     */
    public boolean start() {
        // make sure assets are copied before starting
        copyAppAssets();

        if (myApiKey.equalsIgnoreCase("emulator")) {
            if (localSession == null) {
                // Created once, so later start() calls reuse the same session and skip the asset
                // copy below.
                localSession = createLocalSession();
                if (localSession == null) {
                    return false;
                } else {
                    // The recording file named by the session is copied from assets into the
                    // storage directory before the session starts.
                    new AssetCopier(myContext).copyAssetFile(localSession.getFileName(), mPathHelper.getDirectoryPath());
                }
            }
            localSession.start();
            // Emulator mode returns here, so neither startEngine nor the power-mode reapplication
            // runs.
            return true;
        }
        // The result is held so that the power mode is reapplied whether or not the engine
        // started.
        boolean result = startEngine();

        // reapply the stored power mode once the engine has started
        setPowerMode(powerMode);

        return result;
    }

    /**
     * Final, so subclasses hook in through onStop(), which runs only when no replay session was
     * ever created.
     */
    public final void stop() {
        if (localSession != null) {
            localSession.stop();
        } else {
            onStop();
        }
    }

    /**
     * Synchronizes the site data once the service bound by the constructor is ready.
     */
    public void synchronizeData(final NAOSyncListener naoSyncListener) {
        // whenReady defers the sync until the component is ready, and the sync listener is passed
        // along with the runnable.
        ComponentChecker.whenReady(new Runnable() {
            @Override
            public void run() {
                synchronizeDataNow(naoSyncListener);
            }
        }, naoSyncListener);
    }

    private void synchronizeDataNow(NAOSyncListener naoSyncListener) {
        DataSyncTask dataSyncTask = new DataSyncTask(myContext, myApiKey, naoSyncListener);
        // Emulator mode never contacts the service manager: the task is told of success at once,
        // on the calling thread.
        if (!myApiKey.equalsIgnoreCase("emulator")) {
            getServiceManager().synchronizeData(myApiKey, dataSyncTask);
        } else {
            dataSyncTask.onSyncSuccess();
            Log.alwaysWarn(getClass().getName(), "onSynchronizationSuccess...");
        }
    }
}
