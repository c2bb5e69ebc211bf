/*
 * Drives the positioning service for the logging side. The constructor starts the service and
 * builds a SensorRequestHandler. Every later command is queued on one single-thread executor, so
 * commands run one at a time in the order they were called. Each queued task first checks
 * ComponentChecker.isReady(). If that fails, the task reports GENERIC_ERROR through onError, which
 * forwards to the listener given to the constructor, and does nothing else. Otherwise the task
 * works through the service manager on the running service's NaoContext: it registers this client,
 * starts the engine or feeds the measure logger. The engine reads the BLE and Wi-Fi flags back
 * through getMonitoredSensors.
 */
package com.telmeno.naosdk.managers;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.telmeno.helpers.ComponentChecker;
import com.telmeno.naosdk.api.IMeasureLogger;
import com.telmeno.naosdk.api.INAOInternalClient;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.LoggerBeaconData;
import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOSensorsListener;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *         Internal client that starts the NaoService and forwards logging commands to it.
 *
 */
public class NaoInternalClient extends INAOInternalClient {

    /**
     * Receives onError and translated BLE lists with no null check, so it must be set before
     * either callback fires.
     */
    private LoggerNaoLocationListener loggerListener;
    private ContextWrapper contextWrapper;
    private SensorRequestHandler clientCallbackHandler;
    private Handler handler;
    /**
     * Has one worker thread, so a configureLogging queued before startLogging always runs before
     * it.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Until setMonitoredSensors is called, the monitored set is BLE only.
     */
    private boolean bleEnabled = true;
    private boolean wifiEnabled = false;

    public NaoInternalClient(Context context, Class<?> locatorService, LoggerNaoLocationListener listener, Handler handler, @NonNull  NAOSensorsListener sensorsListener){

        this.handler = handler;
        loggerListener = listener;

        contextWrapper = new ContextWrapper(context);

        // The service is only asked to start here; queued commands run later and each checks
        // readiness on its own.
        NaoServiceManager.startService(context, locatorService);

        clientCallbackHandler = new SensorRequestHandler(this.handler, sensorsListener, contextWrapper);

    }

    private void registerClient(String identifier){

        // Registers with the given identifier and the callback handler built in the constructor;
        // this is only reached from executor tasks that passed the readiness check.
        NaoServiceManager.getService().getNaoContext().serviceManager.registerInternalClient(this, identifier, clientCallbackHandler);
    }

    private void unregisterClient(){

        NaoServiceManager.getService().getNaoContext().serviceManager.unregisterInternalClient(this);

    }

    public void startService()
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if(ComponentChecker.isReady()) {

                    // The engine start is skipped while any service client is registered.
                    if(!NaoServiceManager.getService().getNaoContext().serviceManager.hasServiceClients()) {
                        NaoServiceManager.getService().getNaoContext().serviceManager.start();
                    }

                }else{
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

    public void logLocation(final long time, final double lat, final double lon, final double prob, final int locType) {

        executor.execute(new Runnable() {
            @Override
            public void run() {

                if(ComponentChecker.isReady()) {
                    // Longitude is passed before latitude because LocationFix holds longitude as X
                    // and latitude as Y; locType goes to the logger alongside the fix.
                    LocationFix fix = new LocationFix(time, lon, lat, prob, 0, 0, true);
                    NaoServiceManager.getService().getNaoContext().serviceManager.getMeasureLogger().onNewUserLoc(fix, locType);
                }else{
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });

    }

    /** The sensors the client monitors, as the engine asks for them once it is registered. */
    public void setMonitoredSensors(boolean bleEnabled, boolean wifiEnabled) {
        // Applied at once on the calling thread rather than through the executor, so it is not
        // ordered with queued commands.
        this.bleEnabled = bleEnabled;
        this.wifiEnabled = wifiEnabled;
    }

    public void configureLogging(final LoggerNaoLocationListener loggerListener, final String identifier, final boolean shouldRegisterListener, final boolean shouldRegister)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {

                if(ComponentChecker.isReady()) {

                    // Registration runs before the listener is added, both in the same task, and
                    // each step can be skipped by its own flag.
                    if(shouldRegister) {
                        registerClient(identifier);
                    }
                    if(shouldRegisterListener)
                    {
                        // Registers the listener passed to this method, which may differ from the
                        // constructor's listener that receives onError and BLE lists.
                        NaoServiceManager.getService().getNaoContext().registerLoggerListener(loggerListener);
                    }

                }else{
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });

    }

    public void startLogging(final String identifier, final boolean memsRecording) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(ComponentChecker.isReady()) {

                    IMeasureLogger  logger = NaoServiceManager.getService().getNaoContext().serviceManager.getMeasureLogger();
                    // MEMS recording is set before logging starts within the same task.
                    logger.setMemsRecording(memsRecording);
                    logger.startLoggingMeasurements(identifier, false);

                }else{
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }

            }
        });


    }

    public void setSensorsEnabled(final boolean wifiRecordingEnabled, final boolean bleRecordingEnabled, final boolean memsRecordingEnabled, final boolean locosRecordingEnabled)
    {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if(ComponentChecker.isReady()) {

                    // Flags are forwarded in the order wifi, BLE, MEMS, locos, which matches
                    // setLoggingSensors.
                    NaoServiceManager.getService().getNaoContext().getSensorsManager().setLoggingSensors(wifiRecordingEnabled, bleRecordingEnabled, memsRecordingEnabled, locosRecordingEnabled);

                }else{
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });
    }

    public void stopLogging() {

        executor.execute(new Runnable() {
            @Override
            public void run() {

                if(ComponentChecker.isReady()) {

                    IMeasureLogger logger = NaoServiceManager.getService().getNaoContext().serviceManager.getMeasureLogger();
                    logger.stopLoggingMeasurements();

                }else{
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });

    }

    public void shutdown(){

        executor.execute(new Runnable() {
            @Override
            public void run() {

                if(ComponentChecker.isReady()) {

                    // Removes this client from the service manager.
                    unregisterClient();

                }else{
                    onError(NAOERRORCODE.GENERIC_ERROR, "Can't instantiate NaoContext");
                }
            }
        });

    }

    @Override
    public ArrayList<TSENSORTYPE> getMonitoredSensors() {
        // Builds a new list on each call: with both flags set it holds BLE then WIFI, and with
        // neither it is empty.
        ArrayList<TSENSORTYPE> sensors = new ArrayList<TSENSORTYPE>();
        if(bleEnabled) {
            sensors.add(TSENSORTYPE.BLE);
        }
        if(wifiEnabled) {
            sensors.add(TSENSORTYPE.WIFI);
        }
        return sensors;
    }

    @Override
    public void onBleListTranslated(ArrayList<LoggerBeaconData> data){
        loggerListener.onNewNativeBleListArray(data);

    }
    @Override
    public void onError(NAOERRORCODE errorCode, String msg){

        loggerListener.onError(errorCode, msg);

    }

}
