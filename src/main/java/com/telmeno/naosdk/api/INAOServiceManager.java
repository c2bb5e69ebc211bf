/*
 * Declares the Java side of a native service manager: static native functions that need no
 * instance, abstract instance methods for starting and stopping the service, registering and
 * unregistering several kinds of clients, replay, power modes, sync settings and geofence queries,
 * and a private nested proxy that implements every abstract method. The proxy holds an opaque
 * native handle and forwards each call to a matching private native method, passing that handle
 * first. Its destroyed flag is the only Java-side state, and once destroy has run the proxy must
 * not be used again. Clients are registered with an id but removed by passing the same client
 * object, which the per-client power-mode setters also take.
 */
package com.telmeno.naosdk.api;

import com.telmeno.naosdk.api.external.NAOGeofenceData;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TPOWERMODE;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/*
  Top class abstraction of the native NAO service. Connects with multiple receiving clients to pass relevant information as well as control the services
 */
public abstract class INAOServiceManager {

    /**
     * Static native factory that needs no existing manager. Every platform helper and the client
     * version string go in through this one call, so each helper has to be built before the
     * manager can exist.
     */
    public static native INAOServiceManager createInstance(ISensorProxyFactory sensorProxyFactory, IPlatformThreadFactory threadFactory, ISynchroBroker synchroBroker, IHttpHelper httpHelper, IPrefHelper prefHelper, IConnectivityHelper connectivityHelper, DeviceInfo deviceInfo, String javaClientVersion);

    /**
     * Static native parser that turns the file at the given path into a list of alerts. Being
     * static, it can be called with no manager instance.
     */
    public static native ArrayList<NaoAlert> parseAlertsFromFile(String path);

    /**
     * Static native function that maps a root URL to a relative directory string. Because it is
     * static, it can be used before any manager has been created.
     */
    public static native String getAPIKeyRelDirectory(String rootUrl);

    /**
     * Abstract getter paired with setMinTimeBetweenSyncs further down. In the proxy, both pass the
     * int straight through the native handle.
     */
    public abstract int getMinTimeBetweenSyncs();

    public static native String getDefaultRootURL();

    public static native String getSoftwareVersion();

    /**
     * Static native check over two file paths. Its boolean lets the caller decide whether assets
     * need copying without holding a manager instance.
     */
    public static native boolean needsToCopyAssets(String naoFilePath,String appFilePath);

    /**
     * start, stop and isRunning form the run-state group. isRunning reads its answer from the
     * native side on every call and keeps no Java copy.
     */
    public abstract void start();

    public abstract void stop();

    public abstract boolean isRunning();

    /**
     * resetServices and stopAndDestroyServices are plain forwarded calls. Neither touches the
     * proxy's destroyed flag or releases the native handle.
     */
    public abstract void resetServices();

    public abstract void stopAndDestroyServices();

    public abstract String getRootDir();

    public abstract void setRootURL(String url);

    public abstract String getRootURL();

    public abstract IMeasureLogger getMeasureLogger();

    public abstract void setAutoStartStop(boolean autoStartStop);

    /**
     * Forwarded on every call with no Java-side caching, so the result reflects native state at
     * the moment of the call, for example after a register or unregister.
     */
    public abstract boolean hasServiceClients();

    public abstract String getDatabaseVersions();

    public abstract String getClientServiceStatus();

    public abstract String getServiceState();

    /**
     * writeToLog, uploadNAOLogInfo and stopServiceLog form the logging group. The first two pass
     * the message string through unchanged.
     */
    public abstract void writeToLog(String message);

    public abstract void uploadNAOLogInfo(String message);

    public abstract void stopServiceLog();

    /**
     * getAppLocalDir and getAppFilePath are both keyed by the api key string and return whatever
     * path string the native side builds.
     */
    public abstract String getAppLocalDir(String apiKey);

    public abstract String getAppFilePath(String apiKey);

    /**
     * Each register method takes a client, an id string and a sensor request listener, and returns
     * a boolean from the native side. The matching unregister method identifies the client by
     * object, not by id.
     */
    public abstract boolean registerLocationClient(INAOLocationClient client, String clientId, ISensorRequestListener requestListener);

    public abstract boolean registerGeofencingClient(INAOGeofencingClient client, String clientId, ISensorRequestListener requestListener);

    public abstract boolean registerProximityClient(INAOProximityClient client, String clientId, ISensorRequestListener requestListener);

    /**
     * Argument order differs from every other register method here: the id comes before the
     * client. Copying a neighbouring call and changing only the type would therefore put the
     * arguments in the wrong order.
     */
    public abstract boolean registerBeaconConfSynchroClient(String clientId, INAOBeaconConfClient client, ISensorRequestListener requestListener);

    public abstract boolean registerBeaconReportingClient(INAOBeaconReportingClient client, String clientId, ISensorRequestListener requestListener);

    public abstract boolean registerAnalyticsClient(INAOAnalyticsClient client, String clientId, ISensorRequestListener requestListener);

    public abstract boolean registerInternalClient(INAOInternalClient client, String clientId, ISensorRequestListener requestListener);

    /**
     * Replay takes a name, an int portion, a float speed and a callback. stopReplay and isInReplay
     * are its companions and take no arguments.
     */
    public abstract void startReplay(String replayName, int replayPortion, float replaySpeed, ICallback callback);

    public abstract void stopReplay();

    public abstract boolean isInReplay();

    /**
     * Unregister methods take only the client object. The same instance passed at registration has
     * to be kept so it can be removed later.
     */
    public abstract boolean unregisterLocationClient(INAOLocationClient client);

    public abstract boolean unregisterGeofencingClient(INAOGeofencingClient client);

    public abstract boolean unregisterBeaconReportingClient(INAOBeaconReportingClient client);

    /**
     * Unlike its register counterpart, this takes only the client and no id.
     */
    public abstract boolean unregisterBeaconConfSynchroClient(INAOBeaconConfClient client);

    public abstract boolean unregisterProximityClient(INAOProximityClient client);

    public abstract boolean unregisterAnalyticsClient(INAOAnalyticsClient client);

    public abstract boolean unregisterInternalClient(INAOInternalClient client);

    /**
     * Instance ID setter and getter, each forwarded as a string.
     */
    public abstract void setInstanceID(String instanceID);

    public abstract String getInstanceID();

    /**
     * Each per-client power-mode setter takes the mode first and the client second, and returns a
     * boolean from native code. getPowerMode takes no client and returns a single TPOWERMODE for
     * the whole manager.
     */
    public abstract boolean setLocationClientPowerMode(TPOWERMODE powerMode, INAOLocationClient client);

    public abstract boolean setGeofencingClientPowerMode(TPOWERMODE powerMode, INAOGeofencingClient client);

    public abstract boolean setBeaconReportingClientPowerMode(TPOWERMODE powerMode, INAOBeaconReportingClient client);

    public abstract boolean setBeaconProximityClientPowerMode(TPOWERMODE powerMode, INAOProximityClient client);

    public abstract boolean setAnalyticsClientPowerMode(TPOWERMODE powerMode, INAOAnalyticsClient client);

    public abstract TPOWERMODE getPowerMode();

    /**
     * Switches the bypass for one sensor type on or off. The enum value and flag are forwarded as
     * given.
     */
    public abstract void setSensorBypass(TSENSORTYPE type, boolean isOn);

    public abstract void setMinTimeBetweenSyncs(int minTimePeriod);

    public abstract void setGPSGeofenceController(IGPSGeofencingManager gpsGeofencingController);

    /**
     * The region type here is an int, while getGeofencePolygons takes its region type as a String.
     * The two parameters are not interchangeable.
     */
    public abstract NAOGeofenceData getGeofenceData(int type);

    public abstract boolean hasTriggeredEnterSite();

    public abstract void setMainLoopSleepIntervalMs(int sleepTime);

    /**
     * Returns nothing, so the listener is the only object handed over through which a sync outcome
     * can be reported.
     */
    public abstract void synchronizeData(String apiKey, INAOSyncListener listener);

    public abstract ISensorObserver getSensorObserver();

    /**
     * Static, so it takes the root directory explicitly instead of reading it from an instance. A
     * caller that already has a manager can pass getRootDir() here.
     */
    public static native ArrayList<GeofencePDB> getGeofenceGPS(String rootDir, String apiKey);

    public abstract ArrayList<NAOGeofenceData> getRegionsWithAlerts();

    public abstract ArrayList<CGeofencePolygon> getGeofencePolygons(String regionType);

    /**
     * The only concrete implementation in this file. It wraps a native handle and forwards each
     * abstract method to a private native method named with a native_ prefix, passing nativeRef
     * first. Both the class and its constructor are private, so only code nested in
     * INAOServiceManager or native code can construct one.
     */
    private static final class CppProxy extends INAOServiceManager
    {
        /**
         * Opaque handle to the native object. The constructor guarantees it is non-zero, it is the
         * first argument of every native call, and destroy hands it to nativeDestroy at most once.
         */
        private final long nativeRef;
        /**
         * Set to true the first time destroy runs. It is atomic so that an explicit destroy racing
         * the finalizer thread still reaches nativeDestroy at most once.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Rejects a zero handle so every proxy that exists holds a non-zero reference. For
         * example, passing 0 throws RuntimeException and no object is produced.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        /**
         * Called only from destroy, which guards it so the same handle is never passed here twice.
         */
        private native void nativeDestroy(long nativeRef);
        /**
         * getAndSet(true) returns the previous value. The first caller sees false and calls
         * nativeDestroy; every later caller sees true and does nothing, so repeated or concurrent
         * calls release the handle once. destroy is not declared on the abstract class, so code
         * holding only an INAOServiceManager reference cannot call it directly.
         */
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        /**
         * Runs destroy when the garbage collector finalizes the proxy, and then calls
         * super.finalize. If destroy was already called explicitly, the flag turns this into a
         * no-op for the native side. As with any finalizer, the JVM does not promise when, or
         * whether, this runs.
         */
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public void start()
        {
            // Callers must not use the proxy after destroy. This check, like every identical one
            // below, throws AssertionError only when the JVM runs with assertions enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_start(this.nativeRef);
        }
        /**
         * Each native_ method is an instance native that receives the handle explicitly as
         * _nativeRef, plus the public method's arguments in the same order.
         */
        private native void native_start(long _nativeRef);

        @Override
        public void stop()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stop(this.nativeRef);
        }
        private native void native_stop(long _nativeRef);

        @Override
        public boolean isRunning()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isRunning(this.nativeRef);
        }
        private native boolean native_isRunning(long _nativeRef);

        @Override
        public boolean hasTriggeredEnterSite()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_hasTriggeredEnterSite(this.nativeRef);
        }
        private native boolean native_hasTriggeredEnterSite(long _nativeRef);

        @Override
        public void resetServices()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_resetServices(this.nativeRef);
        }
        private native void native_resetServices(long _nativeRef);

        /**
         * Despite its name, this neither sets the destroyed flag nor calls nativeDestroy, so the
         * proxy stays usable. destroy remains the only Java path to nativeDestroy.
         */
        @Override
        public void stopAndDestroyServices()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stopAndDestroyServices(this.nativeRef);
        }
        private native void native_stopAndDestroyServices(long _nativeRef);

        @Override
        public String getRootDir()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getRootDir(this.nativeRef);
        }
        private native String native_getRootDir(long _nativeRef);

        @Override
        public void setRootURL(String rootURL)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setRootURL(this.nativeRef, rootURL);
        }
        private native void native_setRootURL(long _nativeRef, String rootURL);

        @Override
        public String getRootURL()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getRootURL(this.nativeRef);
        }
        private native String native_getRootURL(long _nativeRef);

        /**
         * Returns whatever logger object the native side supplies. Nothing is cached in Java, so
         * each call crosses into native code.
         */
        @Override
        public IMeasureLogger getMeasureLogger()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMeasureLogger(this.nativeRef);
        }
        private native IMeasureLogger native_getMeasureLogger(long _nativeRef);

        @Override
        public void setAutoStartStop(boolean autoStartStop)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setAutoStartStop(this.nativeRef, autoStartStop);
        }
        private native void native_setAutoStartStop(long _nativeRef, boolean autoStartStop);

        /**
         * Forwarded on each call, so the answer changes as clients are registered and unregistered
         * through the methods below.
         */
        @Override
        public boolean hasServiceClients()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_hasServiceClients(this.nativeRef);
        }
        private native boolean native_hasServiceClients(long _nativeRef);

        @Override
        public String getDatabaseVersions()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDatabaseVersions(this.nativeRef);
        }
        private native String native_getDatabaseVersions(long _nativeRef);

        @Override
        public String getClientServiceStatus()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getClientServiceStatus(this.nativeRef);
        }
        private native String native_getClientServiceStatus(long _nativeRef);

        @Override
        public String getServiceState()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getServiceState(this.nativeRef);
        }
        private native String native_getServiceState(long _nativeRef);

        @Override
        public void writeToLog(String message)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_writeToLog(this.nativeRef, message);
        }
        private native void native_writeToLog(long _nativeRef, String message);

        @Override
        public void uploadNAOLogInfo(String message)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_uploadNAOLogInfo(this.nativeRef, message);
        }
        private native void native_uploadNAOLogInfo(long _nativeRef, String message);

        @Override
        public void stopServiceLog()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stopServiceLog(this.nativeRef);
        }
        private native void native_stopServiceLog(long _nativeRef);

        @Override
        public String getAppLocalDir(String apiKey)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAppLocalDir(this.nativeRef, apiKey);
        }
        private native String native_getAppLocalDir(long _nativeRef, String apiKey);

        @Override
        public String getAppFilePath(String apiKey)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAppFilePath(this.nativeRef, apiKey);
        }
        private native String native_getAppFilePath(long _nativeRef, String apiKey);

        /**
         * The client and listener objects are handed to native code as they are. Callers should
         * keep the same client instance for the later unregister and power-mode calls, which
         * identify it by object.
         */
        @Override
        public boolean registerLocationClient(INAOLocationClient client, String clientId, ISensorRequestListener requestListener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_registerLocationClient(this.nativeRef, client, clientId, requestListener);
        }
        private native boolean native_registerLocationClient(long _nativeRef, INAOLocationClient client, String clientId, ISensorRequestListener requestListener);

        @Override
        public boolean registerGeofencingClient(INAOGeofencingClient client, String clientId, ISensorRequestListener requestListener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_registerGeofencingClient(this.nativeRef, client, clientId, requestListener);
        }
        private native boolean native_registerGeofencingClient(long _nativeRef, INAOGeofencingClient client, String clientId, ISensorRequestListener requestListener);

        @Override
        public boolean registerProximityClient(INAOProximityClient client, String clientId, ISensorRequestListener requestListener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_registerProximityClient(this.nativeRef, client, clientId, requestListener);
        }
        private native boolean native_registerProximityClient(long _nativeRef, INAOProximityClient client, String clientId, ISensorRequestListener requestListener);

        /**
         * Passes the id before the client, mirroring the abstract signature, so the native method
         * receives its arguments in that order too.
         */
        @Override
        public boolean registerBeaconConfSynchroClient(String clientId, INAOBeaconConfClient client, ISensorRequestListener requestListener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_registerBeaconConfSynchroClient(this.nativeRef, clientId, client, requestListener);
        }
        private native boolean native_registerBeaconConfSynchroClient(long _nativeRef, String clientId, INAOBeaconConfClient client, ISensorRequestListener requestListener);

        @Override
        public boolean registerBeaconReportingClient(INAOBeaconReportingClient client, String clientId, ISensorRequestListener requestListener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_registerBeaconReportingClient(this.nativeRef, client, clientId, requestListener);
        }
        private native boolean native_registerBeaconReportingClient(long _nativeRef, INAOBeaconReportingClient client, String clientId, ISensorRequestListener requestListener);

        @Override
        public boolean registerAnalyticsClient(INAOAnalyticsClient client, String clientId, ISensorRequestListener requestListener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_registerAnalyticsClient(this.nativeRef, client, clientId, requestListener);
        }
        private native boolean native_registerAnalyticsClient(long _nativeRef, INAOAnalyticsClient client, String clientId, ISensorRequestListener requestListener);

        @Override
        public boolean registerInternalClient(INAOInternalClient client, String clientId, ISensorRequestListener requestListener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_registerInternalClient(this.nativeRef, client, clientId, requestListener);
        }
        private native boolean native_registerInternalClient(long _nativeRef, INAOInternalClient client, String clientId, ISensorRequestListener requestListener);

        /**
         * All four arguments go through unchanged, including the float speed and the int portion.
         * Nothing on the Java side checks their ranges.
         */
        @Override
        public void startReplay(String replayName, int replayPortion, float replaySpeed, ICallback callback)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_startReplay(this.nativeRef, replayName, replayPortion, replaySpeed, callback);
        }
        private native void native_startReplay(long _nativeRef, String replayName, int replayPortion, float replaySpeed, ICallback callback);

        /**
         * Takes no name, so it stops whatever replay the native side currently has running.
         */
        @Override
        public void stopReplay()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_stopReplay(this.nativeRef);
        }
        private native void native_stopReplay(long _nativeRef);

        @Override
        public boolean isInReplay()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isInReplay(this.nativeRef);
        }
        private native boolean native_isInReplay(long _nativeRef);

        /**
         * Returns the native side's boolean. Passing a client other than the exact object used at
         * registration gives whatever result native code produces for it.
         */
        @Override
        public boolean unregisterLocationClient(INAOLocationClient client)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_unregisterLocationClient(this.nativeRef, client);
        }
        private native boolean native_unregisterLocationClient(long _nativeRef, INAOLocationClient client);

        @Override
        public boolean unregisterGeofencingClient(INAOGeofencingClient client)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_unregisterGeofencingClient(this.nativeRef, client);
        }
        private native boolean native_unregisterGeofencingClient(long _nativeRef, INAOGeofencingClient client);

        @Override
        public boolean unregisterBeaconReportingClient(INAOBeaconReportingClient client)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_unregisterBeaconReportingClient(this.nativeRef, client);
        }
        private native boolean native_unregisterBeaconReportingClient(long _nativeRef, INAOBeaconReportingClient client);

        @Override
        public boolean unregisterBeaconConfSynchroClient(INAOBeaconConfClient client)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_unregisterBeaconConfSynchroClient(this.nativeRef, client);
        }
        private native boolean native_unregisterBeaconConfSynchroClient(long _nativeRef, INAOBeaconConfClient client);

        @Override
        public boolean unregisterProximityClient(INAOProximityClient client)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_unregisterProximityClient(this.nativeRef, client);
        }
        private native boolean native_unregisterProximityClient(long _nativeRef, INAOProximityClient client);

        @Override
        public boolean unregisterAnalyticsClient(INAOAnalyticsClient client)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_unregisterAnalyticsClient(this.nativeRef, client);
        }
        private native boolean native_unregisterAnalyticsClient(long _nativeRef, INAOAnalyticsClient client);

        @Override
        public boolean unregisterInternalClient(INAOInternalClient client)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_unregisterInternalClient(this.nativeRef, client);
        }
        private native boolean native_unregisterInternalClient(long _nativeRef, INAOInternalClient client);

        @Override
        public void setInstanceID(String instanceID)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setInstanceID(this.nativeRef, instanceID);
        }
        private native void native_setInstanceID(long _nativeRef, String instanceID);

        @Override
        public String getInstanceID()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getInstanceID(this.nativeRef);
        }
        private native String native_getInstanceID(long _nativeRef);

        /**
         * Mode and client reach native code in the same order as in the public signature. The
         * boolean result comes entirely from the native side.
         */
        @Override
        public boolean setLocationClientPowerMode(TPOWERMODE powerMode, INAOLocationClient client)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setLocationClientPowerMode(this.nativeRef, powerMode, client);
        }
        private native boolean native_setLocationClientPowerMode(long _nativeRef, TPOWERMODE powerMode, INAOLocationClient client);

        @Override
        public boolean setGeofencingClientPowerMode(TPOWERMODE powerMode, INAOGeofencingClient client)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setGeofencingClientPowerMode(this.nativeRef, powerMode, client);
        }
        private native boolean native_setGeofencingClientPowerMode(long _nativeRef, TPOWERMODE powerMode, INAOGeofencingClient client);

        @Override
        public boolean setBeaconReportingClientPowerMode(TPOWERMODE powerMode, INAOBeaconReportingClient client)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setBeaconReportingClientPowerMode(this.nativeRef, powerMode, client);
        }
        private native boolean native_setBeaconReportingClientPowerMode(long _nativeRef, TPOWERMODE powerMode, INAOBeaconReportingClient client);

        @Override
        public boolean setBeaconProximityClientPowerMode(TPOWERMODE powerMode, INAOProximityClient client)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setBeaconProximityClientPowerMode(this.nativeRef, powerMode, client);
        }
        private native boolean native_setBeaconProximityClientPowerMode(long _nativeRef, TPOWERMODE powerMode, INAOProximityClient client);

        @Override
        public boolean setAnalyticsClientPowerMode(TPOWERMODE powerMode, INAOAnalyticsClient client)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_setAnalyticsClientPowerMode(this.nativeRef, powerMode, client);
        }
        private native boolean native_setAnalyticsClientPowerMode(long _nativeRef, TPOWERMODE powerMode, INAOAnalyticsClient client);

        /**
         * A single manager-wide value, read from native code on each call rather than stored in
         * Java.
         */
        @Override
        public TPOWERMODE getPowerMode()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getPowerMode(this.nativeRef);
        }
        private native TPOWERMODE native_getPowerMode(long _nativeRef);

        @Override
        public void setSensorBypass(TSENSORTYPE type, boolean isOn)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setSensorBypass(this.nativeRef, type, isOn);
        }
        private native void native_setSensorBypass(long _nativeRef, TSENSORTYPE type, boolean isOn);

        /**
         * Getter and setter both forward the int unchanged. There is no range check on the Java
         * side, so a negative value, for example, reaches native code as given.
         */
        @Override
        public int getMinTimeBetweenSyncs()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMinTimeBetweenSyncs(this.nativeRef);
        }
        private native int native_getMinTimeBetweenSyncs(long _nativeRef);

        @Override
        public void setMinTimeBetweenSyncs(int minTimePeriod)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setMinTimeBetweenSyncs(this.nativeRef, minTimePeriod);
        }
        private native void native_setMinTimeBetweenSyncs(long _nativeRef, int minTimePeriod);

        /**
         * The controller object is passed to native code as is; this is a setter with no getter
         * shown alongside it.
         */
        @Override
        public void setGPSGeofenceController(IGPSGeofencingManager gpsGeofencingController)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setGPSGeofenceController(this.nativeRef, gpsGeofencingController);
        }
        private native void native_setGPSGeofenceController(long _nativeRef, IGPSGeofencingManager gpsGeofencingController);

        /**
         * The int type is forwarded without validation, so any value, including zero or a negative
         * number, reaches native code.
         */
        @Override
        public NAOGeofenceData getGeofenceData(int type)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getGeofenceData(this.nativeRef, type);
        }
        private native NAOGeofenceData native_getGeofenceData(long _nativeRef, int type);

        /**
         * No Java-side bound is applied: a sleepTime of 0 or a negative value is forwarded exactly
         * as given.
         */
        @Override
        public void setMainLoopSleepIntervalMs(int sleepTime)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setMainLoopSleepIntervalMs(this.nativeRef, sleepTime);
        }
        private native void native_setMainLoopSleepIntervalMs(long _nativeRef, int sleepTime);

        /**
         * Returns immediately after forwarding. The listener passed here is the only object
         * through which a sync outcome can come back.
         */
        @Override
        public void synchronizeData(String apiKey, INAOSyncListener listener)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_synchronizeData(this.nativeRef, apiKey, listener);
        }
        private native void native_synchronizeData(long _nativeRef, String apiKey, INAOSyncListener listener);

        @Override
        public ISensorObserver getSensorObserver()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getSensorObserver(this.nativeRef);
        }
        private native ISensorObserver native_getSensorObserver(long _nativeRef);

        /**
         * The list is built and returned by native code. No Java copy is kept, so each call
         * returns whatever native code produces for it.
         */
        @Override
        public ArrayList<NAOGeofenceData> getRegionsWithAlerts()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getRegionsWithAlerts(this.nativeRef);
        }
        private native ArrayList<NAOGeofenceData> native_getRegionsWithAlerts(long _nativeRef);

        /**
         * regionType is a String here, unlike the int type accepted by getGeofenceData, and is
         * forwarded unchanged.
         */
        @Override
        public ArrayList<CGeofencePolygon> getGeofencePolygons(String regionType)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getGeofencePolygons(this.nativeRef, regionType);
        }
        private native ArrayList<CGeofencePolygon> native_getGeofencePolygons(long _nativeRef, String regionType);
    }

}
