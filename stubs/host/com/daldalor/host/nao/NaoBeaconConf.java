/*
 * Stand-in for the NAO engine's beacon configuration service (part of the native library's stand-in, see NaoEngine):
 * the IBeaconConfService the engine hands a registered INAOBeaconConfClient.
 * - downloadMissions fetches the site's missions from the client's cloud URL (<url>/sites/missions-<siteID>, see
 *   stubs/data/nao/README.md) through the SDK's ISynchroBroker and reports them (onMissionsFound);
 * - startMission needs BLE (NaoSensors) until stopMission, and walks the mission's beacons as its scans hear them
 *   (by address): their RSSI, SEEN, then CONNECTABLE at or above the BLE settings' RSSI threshold; the mission's
 *   state (STARTED, COMPLETED once every beacon is processed, STOPPED). A simulated mission takes each connectable
 *   beacon through the configuration states by itself; otherwise synchronizeBeaconWithConf does it for the caller's
 *   beacon, which must be connectable with the given settings (else ERRORED). The GATT exchange itself is the
 *   device's: here a processed beacon reports the configuration's version; no flash is written, so none is lost;
 * - sendMissionsReports uploads the started missions' reports (JSON) to <url>/uploads/beaconconf/<siteID>/;
 * - the BLE settings are kept (BLESettings' defaults at first).
 */
package com.daldalor.host.nao;

import com.telmeno.models.BleScanResult;
import com.telmeno.naosdk.api.INAOBeaconConfClient;
import com.telmeno.naosdk.api.ISensorRequestListener;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.ThreadFunc;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.fota.BLESettings;
import com.telmeno.naosdk.fota.Beacon;
import com.telmeno.naosdk.fota.BeaconConfMission;
import com.telmeno.naosdk.fota.BeaconConfiguration;
import com.telmeno.naosdk.fota.BeaconState;
import com.telmeno.naosdk.fota.BluespotVersion;
import com.telmeno.naosdk.fota.IBeaconConfListener;
import com.telmeno.naosdk.fota.IBeaconConfService;
import com.telmeno.naosdk.fota.MissionState;
import com.telmeno.naosdk.gatt.GattInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.telmeno.naosdk.fota.BLESettings.*;

class NaoBeaconConf extends IBeaconConfService implements NaoSensors.Reader<List<BleScanResult>> {

    private final NaoEngine engine;
    private final NaoSensors sensors;
    private final INAOBeaconConfClient client;
    private final ISensorRequestListener requests;
    private final File dir;
    private IBeaconConfListener listener;
    private String cloudToken;
    private int siteId;
    private BLESettings settings = new BLESettings(READ_WRITE_TIMEOUT_DEFAULT, CONNECTION_DEFAULT, SERVICES_TIMEOUT_DEFAULT,
            MAX_CONNECTIONS_TRIES_DEFAULT, AUTO_CONNECT_DEFAULT, OPS_MAINTHREAD_DEFAULT, NB_SIMULTANEOUS_CONNECTIONS_DEFAULT,
            STOP_SCAN_ON_CONNECTION_DEFAULT, TTW_AFTER_AUTH_DEFAULT, TTW_BETWEEN_ACTIONS_DEFAULT,
            TTW_AFTER_GATT_CONNECTION_ERROR, CONNECTION_RSSI_THRESHOLD);
    private final Map<Integer, Mission> missions = new LinkedHashMap<>();
    private Mission running;

    NaoBeaconConf(NaoEngine engine, NaoSensors sensors, INAOBeaconConfClient client, ISensorRequestListener requests) {
        this.engine = engine;
        this.sensors = sensors;
        this.client = client;
        this.requests = requests;
        this.dir = new File(engine.getRootDir(), "beaconconf");
    }

    @Override public void setBeaconConfListener(IBeaconConfListener listener) { this.listener = listener; }
    @Override public void setGattInterface(GattInterface gattInterface) { }
    @Override public void setCloudToken(String token) { cloudToken = token; }
    @Override public void setSiteID(int siteId) { this.siteId = siteId; }
    @Override public synchronized BLESettings getBLESettings() { return settings; }
    @Override public synchronized void setBLESettings(BLESettings bleSettings) { settings = bleSettings; }

    // ---- missions

    @Override
    public void downloadMissions() {
        engine.threadFactory.createThread("NAO_MISSIONS", new ThreadFunc() {
            @Override
            public void run() {
                File local = new File(dir, "missions-" + siteId + ".json");
                int code = engine.synchroBroker.getFile(client.getCloudURL() + "/sites/missions-" + siteId, local.getPath());
                ArrayList<BeaconConfMission> found = new ArrayList<>();
                try {
                    if (code != 200) {
                        throw new IOException("HTTP " + code);
                    }
                    JSONArray json = new JSONObject(new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8)).getJSONArray("missions");
                    synchronized (NaoBeaconConf.this) {
                        for (int i = 0; i < json.length(); i++) {
                            Mission mission = new Mission(json.getJSONObject(i));
                            missions.put(mission.id, mission);
                            found.add(new BeaconConfMission(mission.id, mission.name));
                        }
                    }
                } catch (IOException | JSONException e) {
                    client.onError(NAOERRORCODE.GENERIC_ERROR, "missions of site " + siteId + " not downloaded: " + e);
                    return;
                }
                listener.onMissionsFound(found);
            }
        });
    }

    @Override
    public synchronized ArrayList<Beacon> getBeaconsFromMission(int missionId) {
        ArrayList<Beacon> beacons = new ArrayList<>();
        if (missions.containsKey(missionId)) {
            for (MissionBeacon b : missions.get(missionId).beacons.values()) {
                beacons.add(b.beacon);
            }
        }
        return beacons;
    }

    @Override
    public synchronized MissionState getMissionState(int missionId) {
        return missions.containsKey(missionId) ? missions.get(missionId).state : null;
    }

    @Override
    public synchronized BeaconState getBeaconState(int missionId, int beaconId) {
        MissionBeacon b = beacon(missionId, beaconId);
        return b == null ? null : b.state;
    }

    @Override
    public synchronized BeaconConfiguration getBeaconConfToSynchronize(int missionId, int beaconId) {
        MissionBeacon b = beacon(missionId, beaconId);
        return b == null ? null : b.conf;
    }

    private MissionBeacon beacon(int missionId, int beaconId) {
        Mission mission = missions.get(missionId);
        return mission == null ? null : mission.beacons.get(beaconId);
    }

    /** The running mission (if any) stops; this one runs, BLE needed for it. */
    @Override
    public void startMission(int missionId, boolean simulate) {
        synchronized (this) {
            halt();
            running = missions.get(missionId);
            if (running == null) {
                client.onError(NAOERRORCODE.GENERIC_ERROR, "unknown mission " + missionId);
                return;
            }
            running.simulated = simulate;
            missionState(running, MissionState.STARTED);
        }
        sensors.need(client, TSENSORTYPE.BLE, this, requests);
    }

    @Override
    public void stopMission() {
        sensors.release(client);
        synchronized (this) {
            halt();
        }
    }

    private void halt() {
        if (running != null && running.state == MissionState.STARTED) {
            missionState(running, MissionState.STOPPED);
        }
        running = null;
    }

    // ---- the walk

    @Override
    public synchronized void read(List<BleScanResult> scan) {
        if (running == null) {
            return;
        }
        for (BleScanResult result : scan) {
            for (MissionBeacon b : running.beacons.values()) {
                if (b.beacon.getMacAddress().equalsIgnoreCase(result.deviceName)) {
                    heard(b, result.rssi);
                }
            }
        }
    }

    /** A beacon of the running mission is heard: its RSSI and state. */
    private void heard(MissionBeacon b, int rssi) {
        if (b.rssi != rssi || b.state == BeaconState.NOT_SEEN) {
            b.rssi = rssi;
            listener.onBeaconRSSIChanged(b.beacon.getId(), rssi);
        }
        if (b.state == BeaconState.NOT_SEEN) {
            beaconState(b, BeaconState.SEEN);
            listener.onBeaconsSeen(running.id);
        }
        int threshold = settings.getConnectionRssiThreshold();
        if (b.state == BeaconState.SEEN && rssi >= threshold) {
            beaconState(b, BeaconState.CONNECTABLE);
        } else if (b.state == BeaconState.CONNECTABLE && rssi < threshold) {
            beaconState(b, BeaconState.SEEN);
        }
        if (running.simulated && b.state == BeaconState.CONNECTABLE) {
            process(b, b.conf);
        }
    }

    @Override
    public synchronized void synchronizeBeaconWithConf(Beacon beacon, BeaconConfiguration beaconConf, BLESettings bleSettings) {
        MissionBeacon b = running == null ? null : running.beacons.get(beacon.getId());
        if (b == null) {
            client.onError(NAOERRORCODE.GENERIC_ERROR, "beacon " + beacon.getId() + " is not in the running mission");
        } else if (b.state == BeaconState.NOT_SEEN || b.rssi < bleSettings.getConnectionRssiThreshold()) {
            beaconState(b, BeaconState.ERRORED);
        } else {
            process(b, beaconConf);
        }
    }

    /** Connection to processing, as the GATT exchange would go; the beacon then runs the configuration's version. */
    private void process(MissionBeacon b, BeaconConfiguration conf) {
        for (BeaconState state : BeaconState.values()) {
            if (state.compareTo(BeaconState.CONNECTABLE) > 0 && state.compareTo(BeaconState.PROCESSED) <= 0) {
                beaconState(b, state);
            }
        }
        b.applied = conf;
        listener.onBeaconVersionFound(b.beacon.getId(), conf.getVersion());
        for (MissionBeacon other : running.beacons.values()) {
            if (other.state != BeaconState.PROCESSED) {
                return;
            }
        }
        missionState(running, MissionState.COMPLETED);
    }

    private void beaconState(MissionBeacon b, BeaconState state) {
        b.state = state;
        listener.onBeaconStateChanged(b.beacon.getId(), state);
    }

    private void missionState(Mission mission, MissionState state) {
        mission.state = state;
        listener.onMissionStateChanged(mission.id, state);
    }

    // ---- reports

    @Override
    public void sendMissionsReports() {
        File file = new File(dir, "reports-" + siteId + ".json");
        String url = client.getCloudURL() + "/uploads/beaconconf/" + siteId + "/" + file.getName();
        Runnable failed = () -> client.onError(NAOERRORCODE.GENERIC_ERROR, "upload of the mission reports to " + url + " failed");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", cloudToken);
        JSONArray reports = new JSONArray();
        try {
            synchronized (this) {
                for (Mission mission : missions.values()) {
                    if (mission.state != MissionState.NOT_STARTED) {
                        reports.put(mission.report());
                    }
                }
            }
            engine.upload(file, new JSONObject().put("siteId", siteId).put("missions", reports).toString().getBytes(StandardCharsets.UTF_8),
                    url, headers, failed);
        } catch (JSONException e) {
            failed.run();
        }
    }

    private static class Mission {
        final int id;
        final String name;
        final Map<Integer, MissionBeacon> beacons = new LinkedHashMap<>();
        MissionState state = MissionState.NOT_STARTED;
        boolean simulated;

        Mission(JSONObject json) throws JSONException {
            id = json.getInt("id");
            name = json.getString("name");
            JSONArray list = json.getJSONArray("beacons");
            for (int i = 0; i < list.length(); i++) {
                MissionBeacon b = new MissionBeacon(list.getJSONObject(i));
                beacons.put(b.beacon.getId(), b);
            }
        }

        JSONObject report() throws JSONException {
            JSONArray list = new JSONArray();
            for (MissionBeacon b : beacons.values()) {
                JSONObject beacon = new JSONObject().put("id", b.beacon.getId()).put("macAddress", b.beacon.getMacAddress())
                        .put("state", b.state).put("rssi", b.rssi);
                if (b.applied != null) {
                    beacon.put("version", b.applied.getVersion()).put("txPower", b.applied.getTxPower())
                            .put("advertisingInterval", b.applied.getAdvertisingInterval());
                }
                list.put(beacon);
            }
            return new JSONObject().put("id", id).put("name", name).put("state", state).put("simulated", simulated).put("beacons", list);
        }
    }

    private static class MissionBeacon {
        final Beacon beacon;
        final BeaconConfiguration conf;
        BeaconState state = BeaconState.NOT_SEEN;
        BeaconConfiguration applied;
        int rssi;

        MissionBeacon(JSONObject json) throws JSONException {
            beacon = new Beacon(json.getInt("id"), json.getString("macAddress"), json.getInt("factoryBabid"),
                    json.getString("label"), json.getInt("number"));
            JSONObject c = json.getJSONObject("conf");
            conf = new BeaconConfiguration(BluespotVersion.valueOf(c.getString("version")), c.getInt("txPower"), c.getInt("advertisingInterval"));
        }
    }
}
