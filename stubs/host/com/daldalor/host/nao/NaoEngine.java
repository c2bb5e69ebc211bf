/*
 * Stand-in for the NAO engine: the native library (libnaojni) behind com.telmeno.naosdk.api.INAOServiceManager,
 * handed to the SDK by ShadowINAOServiceManager.createInstance. Plain Java, computing from its input:
 * - synchronizeData downloads the site file of the API key from the cloud through the SDK's ISynchroBroker
 *   (<rootURL>/sites/<apiKey> into getAppFilePath(apiKey)) and reports success, or failure (unknown key, no cloud);
 *   on success it keeps the key in the preference "[logger]logs_app_key" (through the SDK's IPrefHelper) and registers
 *   the site's GPS wake-up circles through the GeofenceController it was handed (setGPSGeofenceController);
 * - each registered client makes it ask for the sensors it needs (NaoSensors: made through the SDK's
 *   ISensorProxyFactory, each packet read by its type, a sensor stopped when its last client goes, power modes to each);
 * - a location client needs LOCOS: each fix (GNSS pass-through) goes to it with the fix status and the site's
 *   enter/exit against the site's outline;
 * - a geofencing client needs LOCOS: each fix is checked against the site's geofences (circles, polygons) and the
 *   alert rules: onGeofenceStatusChange and onFireNaoAlert;
 * - proximity (BLE), analytics (LOCOS) and beacon reporting (BLE) clients: see NaoServices;
 * - a beacon configuration client gets its GATT listener, then its service (NaoBeaconConf: a mission needs BLE);
 * - the logger's internal clients and measure logger: see NaoLogger; getGeofencePolygons (the logger passes its API
 *   key) gives the synchronized site's geofences.
 * No licence is checked or passed. Members no job reaches do nothing.
 */
package com.daldalor.host.nao;

import com.telmeno.naosdk.api.CGeofencePolygon;
import com.telmeno.naosdk.api.ICallback;
import com.telmeno.naosdk.api.IGPSGeofencingManager;
import com.telmeno.naosdk.api.IMeasureLogger;
import com.telmeno.naosdk.api.INAOAnalyticsClient;
import com.telmeno.naosdk.api.INAOBeaconConfClient;
import com.telmeno.naosdk.api.INAOBeaconReportingClient;
import com.telmeno.naosdk.api.INAOGeofencingClient;
import com.telmeno.naosdk.api.INAOInternalClient;
import com.telmeno.naosdk.api.INAOLocationClient;
import com.telmeno.naosdk.api.INAOProximityClient;
import com.telmeno.naosdk.api.INAOServiceManager;
import com.telmeno.naosdk.api.INAOSyncListener;
import com.telmeno.naosdk.api.IPlatformThreadFactory;
import com.telmeno.naosdk.api.IPrefHelper;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxyFactory;
import com.telmeno.naosdk.api.ISensorRequestListener;
import com.telmeno.naosdk.api.ISynchroBroker;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.ThreadFunc;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.NAOGeofenceData;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TALERTRULE;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;
import com.telmeno.naosdk.api.external.TPOWERMODE;
import com.telmeno.naosdk.gatt.INAOGattListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class NaoEngine extends INAOServiceManager {

    final IPlatformThreadFactory threadFactory;
    final ISynchroBroker synchroBroker;
    private final String rootDir;
    private final IPrefHelper prefHelper;
    private String rootUrl;
    private IGPSGeofencingManager gpsGeofencing;

    private final Map<String, NaoSite> sites = new ConcurrentHashMap<>();
    private final Map<Object, TPOWERMODE> powerModes = new LinkedHashMap<>();
    private final NaoSensors sensors;
    private final Map<INAOBeaconConfClient, NaoBeaconConf> beaconConfClients = new ConcurrentHashMap<>();
    private final NaoLogger logger;

    public NaoEngine(ISensorProxyFactory sensorFactory, IPlatformThreadFactory threadFactory, ISynchroBroker synchroBroker,
                     String rootDir, IPrefHelper prefHelper) {
        this.threadFactory = threadFactory;
        this.synchroBroker = synchroBroker;
        this.rootDir = rootDir;
        this.prefHelper = prefHelper;
        this.sensors = new NaoSensors(sensorFactory);
        this.logger = new NaoLogger(sensors);
    }

    // ---- sync

    @Override
    public void synchronizeData(final String apiKey, final INAOSyncListener listener) {
        threadFactory.createThread("NAO_SYNC", new ThreadFunc() {
            @Override
            public void run() {
                if (rootUrl == null) {
                    listener.onSyncFailure(NAOERRORCODE.GENERIC_ERROR, "no cloud root URL");
                    return;
                }
                File local = new File(getAppFilePath(apiKey));
                String version = local.isFile() ? NaoCloud.httpDate().format(new Date(local.lastModified())) : "";
                int code = synchroBroker.getFileIfModified(rootUrl + "/sites/" + apiKey, local.getPath(), version);
                NaoSite site = (code == 200 || code == 304) ? NaoSite.read(local) : null;
                if (site == null) {
                    listener.onSyncFailure(NAOERRORCODE.GENERIC_ERROR, "synchronization of " + apiKey + " failed (HTTP " + code + ")");
                    return;
                }
                sites.put(apiKey, site);
                prefHelper.setPreferenceString("[logger]logs_app_key", apiKey);
                if (gpsGeofencing != null && !site.wakeUp.isEmpty()) {
                    gpsGeofencing.registerGPSGeofences(site.wakeUp);
                }
                listener.onSyncSuccess();
            }
        });
    }

    /** On an engine thread: the content written to the file and sent to the URL through the SDK's ISynchroBroker; failed if either fails. */
    void upload(final File file, final byte[] content, final String url, final HashMap<String, String> headers, final Runnable failed) {
        threadFactory.createThread("NAO_UPLOAD", new ThreadFunc() {
            @Override
            public void run() {
                try {
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), content);
                    if (synchroBroker.sendFile(file.getPath(), url, headers)) {
                        return;
                    }
                } catch (IOException e) {
                    // reported below
                }
                failed.run();
            }
        });
    }

    // ---- clients

    /** The client needs the sensor, with a reader made for the API key's synchronized site; false if there is none. */
    private boolean register(Object client, String apiKey, BiConsumer<NAOERRORCODE, String> onError, TSENSORTYPE type,
                             Function<NaoSite, NaoSensors.Reader<?>> reader, ISensorRequestListener requestListener) {
        NaoSite site = sites.get(apiKey);
        if (site == null) {
            onError.accept(NAOERRORCODE.GENERIC_ERROR, "no synchronized site data for " + apiKey);
            return false;
        }
        sensors.need(client, type, reader.apply(site), requestListener);
        return true;
    }

    @Override
    public boolean registerLocationClient(INAOLocationClient client, String clientId, ISensorRequestListener requestListener) {
        return register(client, clientId, client::onError, TSENSORTYPE.LOCOS, site -> new LocationTrack(client, site), requestListener);
    }

    @Override
    public boolean registerGeofencingClient(INAOGeofencingClient client, String clientId, ISensorRequestListener requestListener) {
        return register(client, clientId, client::onError, TSENSORTYPE.LOCOS, site -> new GeofenceTrack(client, site), requestListener);
    }

    @Override
    public boolean registerProximityClient(INAOProximityClient client, String clientId, ISensorRequestListener requestListener) {
        return register(client, clientId, client::onError, TSENSORTYPE.BLE, site -> new NaoServices.Proximity(client, site),
                requestListener);
    }

    @Override
    public boolean registerAnalyticsClient(INAOAnalyticsClient client, String clientId, ISensorRequestListener requestListener) {
        return register(client, clientId, client::onError, TSENSORTYPE.LOCOS,
                site -> new NaoServices.Analytics(this, clientId, site, client::onError), requestListener);
    }

    @Override
    public boolean registerBeaconReportingClient(INAOBeaconReportingClient client, String clientId, ISensorRequestListener requestListener) {
        return register(client, clientId, client::onError, TSENSORTYPE.BLE,
                site -> new NaoServices.Reporting(this, clientId, site, client::onError), requestListener);
    }

    @Override public boolean unregisterLocationClient(INAOLocationClient client) { return unregister(client); }
    @Override public boolean unregisterGeofencingClient(INAOGeofencingClient client) { return unregister(client); }
    @Override public boolean unregisterProximityClient(INAOProximityClient client) { return unregister(client); }
    @Override public boolean unregisterAnalyticsClient(INAOAnalyticsClient client) { return unregister(client); }
    @Override public boolean unregisterBeaconReportingClient(INAOBeaconReportingClient client) { return unregister(client); }

    private boolean unregister(Object client) {
        synchronized (this) {
            powerModes.remove(client);
        }
        return sensors.release(client);
    }

    /** The client gets its GATT listener first (it makes the client's GattManager), then its service. */
    @Override
    public boolean registerBeaconConfSynchroClient(String clientId, INAOBeaconConfClient client, ISensorRequestListener requestListener) {
        NaoBeaconConf service = new NaoBeaconConf(this, sensors, client, requestListener);
        beaconConfClients.put(client, service);
        client.setBeaconConfGattListener(new INAOGattListener() { });
        client.setBeaconConfService(service);
        return true;
    }

    @Override
    public boolean unregisterBeaconConfSynchroClient(INAOBeaconConfClient client) {
        NaoBeaconConf service = beaconConfClients.remove(client);
        if (service != null) {
            service.stopMission();
        }
        return service != null;
    }

    // ---- power

    @Override
    public boolean setLocationClientPowerMode(TPOWERMODE powerMode, INAOLocationClient client) {
        return setPowerMode(powerMode, client);
    }

    @Override
    public boolean setGeofencingClientPowerMode(TPOWERMODE powerMode, INAOGeofencingClient client) {
        return setPowerMode(powerMode, client);
    }

    @Override public boolean setBeaconProximityClientPowerMode(TPOWERMODE powerMode, INAOProximityClient client) { return setPowerMode(powerMode, client); }
    @Override public boolean setAnalyticsClientPowerMode(TPOWERMODE powerMode, INAOAnalyticsClient client) { return setPowerMode(powerMode, client); }

    private boolean setPowerMode(TPOWERMODE powerMode, Object client) {
        if (powerMode == null) {
            return false;
        }
        synchronized (this) {
            powerModes.put(client, powerMode);
        }
        sensors.setPowerMode(TSENSORPOWERMODE.valueOf(getPowerMode().name()));
        return true;
    }

    @Override
    public synchronized TPOWERMODE getPowerMode() {
        return powerModes.containsValue(TPOWERMODE.HIGH) || powerModes.isEmpty() ? TPOWERMODE.HIGH : TPOWERMODE.LOW;
    }

    // ---- fixes

    private static class LocationTrack implements NaoSensors.Reader<LocationFix> {
        final INAOLocationClient client;
        final NaoSite site;
        boolean fixAvailable;
        boolean inSite;

        LocationTrack(INAOLocationClient client, NaoSite site) {
            this.client = client;
            this.site = site;
        }

        @Override
        public void read(LocationFix fix) {
            boolean inside = site.contains(fix.getY(), fix.getX());
            if (!fixAvailable) {
                fixAvailable = true;
                client.onStatusChanged(TNAOFIXSTATUS.NAO_FIX_AVAILABLE);
            }
            client.onNewLocation(new LocationFix(fix.getTime(), fix.getX(), fix.getY(), fix.getZ(), fix.getHrzAccuracy(),
                    fix.getHeading(), inside));
            if (inside != inSite) {
                inSite = inside;
                if (inside) {
                    client.onEnterSite(site.name);
                } else {
                    client.onExitSite(site.name);
                }
            }
        }
    }

    private static class GeofenceTrack implements NaoSensors.Reader<LocationFix> {
        final INAOGeofencingClient client;
        final NaoSite site;
        final Set<Integer> inside = new HashSet<>();

        GeofenceTrack(INAOGeofencingClient client, NaoSite site) {
            this.client = client;
            this.site = site;
        }

        @Override
        public void read(LocationFix fix) {
            for (NaoSite.Geofence geofence : site.geofences) {
                boolean in = geofence.contains(fix.getY(), fix.getX());
                if (in == inside.contains(geofence.id)) {
                    continue;
                }
                TALERTRULE rule = in ? TALERTRULE.ENTERGEOFENCERULE : TALERTRULE.EXITGEOFENCERULE;
                if (in) {
                    inside.add(geofence.id);
                } else {
                    inside.remove(geofence.id);
                }
                client.onGeofenceStatusChange(rule, geofence.id, geofence.name);
                for (NaoAlert alert : site.alertsFor(geofence.id, rule)) {
                    client.onFireNaoAlert(alert, rule);
                }
            }
        }
    }

    // ---- directories and settings

    @Override
    public String getRootDir() {
        return rootDir;
    }

    @Override
    public String getAppLocalDir(String apiKey) {
        return rootDir + File.separator + apiKey;
    }

    @Override
    public String getAppFilePath(String apiKey) {
        return getAppLocalDir(apiKey) + File.separator + apiKey + ".json";
    }

    @Override
    public void setRootURL(String url) {
        rootUrl = url;
    }

    @Override
    public String getRootURL() {
        return rootUrl;
    }

    @Override
    public void setGPSGeofenceController(IGPSGeofencingManager gpsGeofencingController) {
        gpsGeofencing = gpsGeofencingController;
    }

    @Override
    public boolean hasServiceClients() {
        return sensors.hasClients();
    }

    // ---- not reached by the module's jobs

    @Override public int getMinTimeBetweenSyncs() { return 0; }
    @Override public void start() { }
    @Override public void stop() { }
    @Override public boolean isRunning() { return hasServiceClients(); }
    @Override public void resetServices() { }
    @Override public void stopAndDestroyServices() { }
    @Override public IMeasureLogger getMeasureLogger() { return logger; }
    @Override public void setAutoStartStop(boolean autoStartStop) { }
    @Override public String getDatabaseVersions() { return ""; }
    @Override public String getClientServiceStatus() { return ""; }
    @Override public String getServiceState() { return ""; }
    @Override public void writeToLog(String message) { }
    @Override public void uploadNAOLogInfo(String message) { }
    @Override public void stopServiceLog() { }
    @Override public boolean registerInternalClient(INAOInternalClient client, String clientId, ISensorRequestListener requestListener) { return logger.register(client, requestListener); }
    @Override public void startReplay(String replayName, int replayPortion, float replaySpeed, ICallback callback) { }
    @Override public void stopReplay() { }
    @Override public boolean isInReplay() { return false; }
    @Override public boolean unregisterInternalClient(INAOInternalClient client) { return logger.unregister(client); }
    @Override public void setInstanceID(String instanceID) { }
    @Override public String getInstanceID() { return null; }
    @Override public boolean setBeaconReportingClientPowerMode(TPOWERMODE powerMode, INAOBeaconReportingClient client) { return false; }
    @Override public void setSensorBypass(TSENSORTYPE type, boolean isOn) { }
    @Override public void setMinTimeBetweenSyncs(int minTimePeriod) { }
    @Override public NAOGeofenceData getGeofenceData(int type) { return null; }
    @Override public boolean hasTriggeredEnterSite() { return false; }
    @Override public void setMainLoopSleepIntervalMs(int sleepTime) { }
    @Override public ISensorObserver getSensorObserver() { return sensors; }
    @Override public ArrayList<NAOGeofenceData> getRegionsWithAlerts() { return new ArrayList<>(); }
    @Override public ArrayList<CGeofencePolygon> getGeofencePolygons(String regionType) { return sites.containsKey(regionType) ? sites.get(regionType).polygons() : new ArrayList<>(); }
}
