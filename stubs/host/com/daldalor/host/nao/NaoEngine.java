/*
 * Stand-in for the NAO engine: the native library (libnaojni) behind com.telmeno.naosdk.api.INAOServiceManager,
 * handed to the SDK by ShadowINAOServiceManager.createInstance. Plain Java, computing from its input:
 * - synchronizeData downloads the site file of the API key from the cloud through the SDK's ISynchroBroker
 *   (<rootURL>/sites/<apiKey> into getAppFilePath(apiKey)) and reports success, or failure (unknown key, no cloud);
 * - a registered location client makes it start the LOCOS sensor through the SDK's ISensorProxyFactory; each
 *   LocationPacket the sensor sends becomes a LocationFix (GNSS pass-through) with the fix status and the site's
 *   enter/exit against the site's outline;
 * - a registered geofencing client gets each fix checked against the site's geofences (circles, polygons) and the
 *   alert rules: onGeofenceStatusChange and onFireNaoAlert;
 * - unregistering the last client stops the sensor; power modes go to the sensor;
 * - the logger's internal clients and measure logger are NaoLogger's; getGeofencePolygons (the logger passes its API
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
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxy;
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

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NaoEngine extends INAOServiceManager {

    private final ISensorProxyFactory sensorFactory;
    private final IPlatformThreadFactory threadFactory;
    private final ISynchroBroker synchroBroker;
    private final String rootDir;
    private String rootUrl;

    private final Map<String, NaoSite> sites = new ConcurrentHashMap<>();
    private final Map<INAOLocationClient, LocationTrack> locationClients = new LinkedHashMap<>();
    private final Map<INAOGeofencingClient, GeofenceTrack> geofencingClients = new LinkedHashMap<>();
    private final Map<Object, TPOWERMODE> powerModes = new LinkedHashMap<>();
    private final ISensorObserver observer = new FixObserver();
    private final ISensorProxy locos;
    private final NaoLogger logger = new NaoLogger();

    public NaoEngine(ISensorProxyFactory sensorFactory, IPlatformThreadFactory threadFactory, ISynchroBroker synchroBroker,
                     String rootDir) {
        this.sensorFactory = sensorFactory;
        this.threadFactory = threadFactory;
        this.synchroBroker = synchroBroker;
        this.rootDir = rootDir;
        this.locos = sensorFactory.create(TSENSORTYPE.LOCOS, observer);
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
                listener.onSyncSuccess();
            }
        });
    }

    // ---- clients

    @Override
    public boolean registerLocationClient(INAOLocationClient client, String clientId, ISensorRequestListener requestListener) {
        NaoSite site = sites.get(clientId);
        if (site == null) {
            client.onError(NAOERRORCODE.GENERIC_ERROR, "no synchronized site data for " + clientId);
            return false;
        }
        synchronized (this) {
            locationClients.put(client, new LocationTrack(site));
        }
        startSensors(requestListener);
        return true;
    }

    @Override
    public boolean registerGeofencingClient(INAOGeofencingClient client, String clientId, ISensorRequestListener requestListener) {
        NaoSite site = sites.get(clientId);
        if (site == null) {
            client.onError(NAOERRORCODE.GENERIC_ERROR, "no synchronized site data for " + clientId);
            return false;
        }
        synchronized (this) {
            geofencingClients.put(client, new GeofenceTrack(site));
        }
        startSensors(requestListener);
        return true;
    }

    @Override
    public boolean unregisterLocationClient(INAOLocationClient client) {
        boolean removed;
        synchronized (this) {
            removed = locationClients.remove(client) != null;
            powerModes.remove(client);
        }
        stopSensorsIfUnused();
        return removed;
    }

    @Override
    public boolean unregisterGeofencingClient(INAOGeofencingClient client) {
        boolean removed;
        synchronized (this) {
            removed = geofencingClients.remove(client) != null;
            powerModes.remove(client);
        }
        stopSensorsIfUnused();
        return removed;
    }

    private void startSensors(ISensorRequestListener requestListener) {
        if (!locos.isActive()) {
            requestListener.onRequestedLocation(TSENSORTYPE.LOCOS.name());
        }
        locos.start();
    }

    private void stopSensorsIfUnused() {
        synchronized (this) {
            if (!locationClients.isEmpty() || !geofencingClients.isEmpty()) {
                return;
            }
        }
        locos.stop();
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

    private boolean setPowerMode(TPOWERMODE powerMode, Object client) {
        if (powerMode == null) {
            return false;
        }
        synchronized (this) {
            powerModes.put(client, powerMode);
        }
        locos.setPowerMode(TSENSORPOWERMODE.valueOf(getPowerMode().name()));
        return true;
    }

    @Override
    public synchronized TPOWERMODE getPowerMode() {
        return powerModes.containsValue(TPOWERMODE.HIGH) || powerModes.isEmpty() ? TPOWERMODE.HIGH : TPOWERMODE.LOW;
    }

    // ---- fixes

    private class FixObserver extends ISensorObserver {
        @Override
        public void notifyOfNewData(TSENSORTYPE type, byte[] data) {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            try {
                long time = in.readLong();
                in.skipBytes(in.readUnsignedShort()); // provider name
                double lat = in.readInt() / 1000000.0;
                double lon = in.readInt() / 1000000.0;
                double alt = in.readInt() / 1000.0;
                double accuracy = in.readUnsignedShort() / 4.0;
                in.readUnsignedShort();
                in.readUnsignedShort(); // speed
                int bearing = in.readUnsignedShort();
                onFix(time, lat, lon, alt, accuracy, bearing == 65535 ? Double.NaN : bearing / 100.0);
            } catch (IOException e) {
                // a short packet carries no fix
            }
        }
    }

    private void onFix(long time, double lat, double lon, double alt, double accuracy, double heading) {
        Map<INAOLocationClient, LocationTrack> locations;
        Map<INAOGeofencingClient, GeofenceTrack> geofencings;
        synchronized (this) {
            locations = new LinkedHashMap<>(locationClients);
            geofencings = new LinkedHashMap<>(geofencingClients);
        }
        for (Map.Entry<INAOLocationClient, LocationTrack> entry : locations.entrySet()) {
            INAOLocationClient client = entry.getKey();
            LocationTrack track = entry.getValue();
            boolean inside = track.site.contains(lat, lon);
            if (!track.fixAvailable) {
                track.fixAvailable = true;
                client.onStatusChanged(TNAOFIXSTATUS.NAO_FIX_AVAILABLE);
            }
            client.onNewLocation(new LocationFix(time, lon, lat, alt, accuracy, heading, inside));
            if (inside != track.inSite) {
                track.inSite = inside;
                if (inside) {
                    client.onEnterSite(track.site.name);
                } else {
                    client.onExitSite(track.site.name);
                }
            }
        }
        for (Map.Entry<INAOGeofencingClient, GeofenceTrack> entry : geofencings.entrySet()) {
            INAOGeofencingClient client = entry.getKey();
            GeofenceTrack track = entry.getValue();
            for (NaoSite.Geofence geofence : track.site.geofences) {
                boolean inside = geofence.contains(lat, lon);
                if (inside == track.inside.contains(geofence.id)) {
                    continue;
                }
                TALERTRULE rule = inside ? TALERTRULE.ENTERGEOFENCERULE : TALERTRULE.EXITGEOFENCERULE;
                if (inside) {
                    track.inside.add(geofence.id);
                } else {
                    track.inside.remove(geofence.id);
                }
                client.onGeofenceStatusChange(rule, geofence.id, geofence.name);
                for (NaoAlert alert : track.site.alertsFor(geofence.id, rule)) {
                    client.onFireNaoAlert(alert, rule);
                }
            }
        }
    }

    private static class LocationTrack {
        final NaoSite site;
        boolean fixAvailable;
        boolean inSite;

        LocationTrack(NaoSite site) {
            this.site = site;
        }
    }

    private static class GeofenceTrack {
        final NaoSite site;
        final Set<Integer> inside = new HashSet<>();

        GeofenceTrack(NaoSite site) {
            this.site = site;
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
    }

    @Override
    public synchronized boolean hasServiceClients() {
        return !locationClients.isEmpty() || !geofencingClients.isEmpty();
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
    @Override public boolean registerProximityClient(INAOProximityClient client, String clientId, ISensorRequestListener requestListener) { return false; }
    @Override public boolean registerBeaconConfSynchroClient(String clientId, INAOBeaconConfClient client, ISensorRequestListener requestListener) { return false; }
    @Override public boolean registerBeaconReportingClient(INAOBeaconReportingClient client, String clientId, ISensorRequestListener requestListener) { return false; }
    @Override public boolean registerAnalyticsClient(INAOAnalyticsClient client, String clientId, ISensorRequestListener requestListener) { return false; }
    @Override public boolean registerInternalClient(INAOInternalClient client, String clientId, ISensorRequestListener requestListener) { return logger.register(client, requestListener); }
    @Override public void startReplay(String replayName, int replayPortion, float replaySpeed, ICallback callback) { }
    @Override public void stopReplay() { }
    @Override public boolean isInReplay() { return false; }
    @Override public boolean unregisterBeaconReportingClient(INAOBeaconReportingClient client) { return false; }
    @Override public boolean unregisterBeaconConfSynchroClient(INAOBeaconConfClient client) { return false; }
    @Override public boolean unregisterProximityClient(INAOProximityClient client) { return false; }
    @Override public boolean unregisterAnalyticsClient(INAOAnalyticsClient client) { return false; }
    @Override public boolean unregisterInternalClient(INAOInternalClient client) { return logger.unregister(client); }
    @Override public void setInstanceID(String instanceID) { }
    @Override public String getInstanceID() { return null; }
    @Override public boolean setBeaconReportingClientPowerMode(TPOWERMODE powerMode, INAOBeaconReportingClient client) { return false; }
    @Override public boolean setBeaconProximityClientPowerMode(TPOWERMODE powerMode, INAOProximityClient client) { return false; }
    @Override public boolean setAnalyticsClientPowerMode(TPOWERMODE powerMode, INAOAnalyticsClient client) { return false; }
    @Override public void setSensorBypass(TSENSORTYPE type, boolean isOn) { }
    @Override public void setMinTimeBetweenSyncs(int minTimePeriod) { }
    @Override public NAOGeofenceData getGeofenceData(int type) { return null; }
    @Override public boolean hasTriggeredEnterSite() { return false; }
    @Override public void setMainLoopSleepIntervalMs(int sleepTime) { }
    @Override public ISensorObserver getSensorObserver() { return observer; }
    @Override public ArrayList<NAOGeofenceData> getRegionsWithAlerts() { return new ArrayList<>(); }
    @Override public ArrayList<CGeofencePolygon> getGeofencePolygons(String regionType) { return sites.containsKey(regionType) ? sites.get(regionType).polygons() : new ArrayList<>(); }
}
