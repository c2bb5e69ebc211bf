/*
 * Builds and owns one SDK engine for an Android context. The constructor creates the sensor proxy,
 * the HTTP helper and the REST client. It passes them, together with preference, service-factory
 * and permission wrappers, to INAOServiceManager.createInstance, then applies any static root URL
 * and proxy and installs a GPS geofence controller. Callers use the public serviceManager directly
 * or through the wrapper methods here. shutdown stops the engine's services and sensors and
 * unbinds the NaoServiceManager service.
 */
package com.telmeno.naosdk.managers;

import android.app.Service;
import android.content.ContextWrapper;

import com.telmeno.sync.DataSyncTask;
import com.telmeno.sync.RestApiClient;
import com.telmeno.helpers.HttpHelper;
import com.telmeno.helpers.Log;
import com.telmeno.helpers.PermissionHelper;
import com.telmeno.helpers.PrefHelper;
import com.telmeno.helpers.SensorsHelper;
import com.telmeno.helpers.ServiceFactory;
import com.telmeno.naosdk.api.GeofencePDB;
import com.telmeno.naosdk.api.INAOServiceManager;
import com.telmeno.naosdk.api.LoggerNaoLocationListener;
import com.telmeno.naosdk.api.external.NAOSyncListener;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.controllers.GeofenceController;

import java.util.ArrayList;

public class NaoContext {

    public INAOServiceManager serviceManager;
    private Service service;
    /**
     * True from the end of the constructor until shutdown; no shown code sets it back to true.
     */
    private boolean started = false;
    private SensorProxyManager sensorsManager;
    private HttpHelper httpHelper;

    private RestApiClient apiClient;
    // Root URL applied to every context created after it is set
    public static String rootUrl;

    public static class ProxySettings {
        String host;
        int port;
        String username;
        String password;

        public ProxySettings(String host, int port, String username, String password) {
            this.host = host;
            this.port = port;
            this.username = username;
            this.password = password;
        }
    }

    // Proxy applied to every context created after it is set
    public static ProxySettings proxy;

    static {
        // A missing native library is logged rather than thrown, so class initialization still
        // completes.
        try {
            System.loadLibrary("naojni");
        } catch (UnsatisfiedLinkError e) {
            Log.alwaysError("NaoContext", "naojni : library not found! -- "+e.toString());
        }
    }

    public NaoContext(ContextWrapper context) {

        sensorsManager = new SensorProxyManager(context);

        httpHelper = new HttpHelper(context,true);

        apiClient = new RestApiClient(httpHelper);

        // Falls back to an empty string when the external files directory is unavailable:
        // getExternalFilesDir can return null, and then getAbsolutePath throws.
        String externalDir = "";
        try {
            externalDir = context.getExternalFilesDir(".nao").getAbsolutePath();
        } catch (Exception e) {
            Log.alwaysWarn(this.getClass().getName(), "NaoContext.<init> : Attempt to invoke method  context.getExternalFilesDir(Constants.NAO_ROOT_DIRECTORY).getAbsolutePath()");
        }

        serviceManager = INAOServiceManager.createInstance(sensorsManager,
                new SensorsHelper(),
                apiClient,
                httpHelper.new EndpointCreator(),
                new PrefHelper().new Wrapper(context),
                new ServiceFactory().new Wrapper(context),
                PermissionHelper.getInstance(context),
                externalDir);

        // The static settings are applied after the engine exists, so values set before
        // construction reach this context. The proxy goes to the HTTP helper, not to the engine.
        if (rootUrl!=null)
            serviceManager.setRootURL(rootUrl);

        if (proxy!=null)
            httpHelper.setHttpProxy(proxy.host,proxy.port,proxy.username,proxy.password,true);

        GeofenceController geofenceController = new GeofenceController(context);
        serviceManager.setGPSGeofenceController(geofenceController);

        started = true;
    }


    /**
     * Chains to the ContextWrapper constructor first, then records the service so that getContext
     * can return it. A context built with the other constructor returns null from getContext.
     */
    public NaoContext(Service service) {
        this((ContextWrapper)service);
        this.service = service;
    }

    @Override
    protected void finalize() {
    }

    public TPOWERMODE getPowerMode() {
        return serviceManager.getPowerMode();
    }

    public boolean isStarted() {
        return started;
    }

    public ContextWrapper getContext() {
        return service;
    }

    /**
     * Stops the engine's services, then its sensors, then unbinds the shared service. If that
     * service was bound, this also clears NaoServiceManager.getService().
     */
    public void shutdown() {

        serviceManager.stopAndDestroyServices();

        sensorsManager.stopSensors();

        started = false;

        NaoServiceManager.stopService();
    }

    public SensorProxyManager getSensorsManager() {
        return sensorsManager;
    }

    public void setProxy(String host, int port, String username, String password) {
        httpHelper.setHttpProxy(host,port,username,password,true);
    }

    public static String getRootURL() {
        return INAOServiceManager.getDefaultRootURL();
    }

    /**
     * Also updates the static value, so contexts created later start with the same root URL.
     */
    public void setRootURL(String newRootUrl) {
        rootUrl = newRootUrl;
        serviceManager.setRootURL(newRootUrl);
    }

    public static String getSoftwareVersion() {
        return INAOServiceManager.getSoftwareVersion();
    }

    public void registerLoggerListener(LoggerNaoLocationListener listener) {
        sensorsManager.setLoggerListener(listener);
    }

    public static ArrayList<GeofencePDB> getGeofenceGPS(String rootDir, String apiKey) {
        return INAOServiceManager.getGeofenceGPS(rootDir,apiKey);
    }

    /**
     * The sync task is built with getContext(), which is the Service given to the second
     * constructor.
     */
    public void synchronizeData(String apiKey, NAOSyncListener naoSyncListener) {
        DataSyncTask task = new DataSyncTask(getContext(),apiKey,naoSyncListener);
        serviceManager.synchronizeData(apiKey,task);
    }

    /**
     * Writes to both the Android log and the engine's own log; the engine receives the text as
     * "tag : msg".
     */
    public void writeToLog(String tag, String msg) {
        Log.alwaysWarn(tag,msg);
        serviceManager.writeToLog(tag + " : " +msg);
    }
}
