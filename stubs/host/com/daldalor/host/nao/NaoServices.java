/*
 * Part of the NAO engine stand-in (see NaoEngine): its proximity, analytics and beacon reporting clients, each a reader
 * of the sensor it needs (NaoSensors).
 * - Proximity reads BLE batches: in each, the range of each zone's nearest site beacon (the site file's beacons, by
 *   address or by the name they advertise as id; metres from the RSSI, -59 dBm at 1 m in free space) goes to
 *   onBeaconRange, and the zone's state (NEAR within 2 m, FAR beyond, UNSEEN in a batch without its beacons) to
 *   onProximityChange when it changes.
 * - Analytics keeps the located fixes (LOCOS), beacon reporting the beacons seen (BLE); when the client goes, each
 *   sends them as a CSV file through the SDK's ISynchroBroker to <rootURL>/uploads/<apiKey>/<kind>-<time>.csv;
 *   a failed upload goes to the client's onError.
 */
package com.daldalor.host.nao;

import com.telmeno.models.BleScanResult;
import com.telmeno.naosdk.api.INAOProximityClient;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.external.NAOERRORCODE;
import com.telmeno.naosdk.api.external.TBEACONSTATE;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

class NaoServices {

    static class Proximity implements NaoSensors.Reader<List<BleScanResult>> {
        private final INAOProximityClient client;
        private final NaoSite site;
        private final Map<String, TBEACONSTATE> states = new LinkedHashMap<>();

        Proximity(INAOProximityClient client, NaoSite site) {
            this.client = client;
            this.site = site;
            for (NaoSite.Beacon beacon : site.beacons) {
                states.put(beacon.zone, TBEACONSTATE.UNSEEN);
            }
        }

        @Override
        public void read(List<BleScanResult> batch) {
            Map<String, Double> ranges = new HashMap<>();
            for (BleScanResult result : batch) {
                NaoSite.Beacon beacon = site.beacon(result.deviceName, result.localName);
                if (beacon != null) {
                    ranges.merge(beacon.zone, Math.pow(10, (-59 - result.rssi) / 20.0), Math::min);
                }
            }
            for (Map.Entry<String, TBEACONSTATE> zone : states.entrySet()) {
                Double range = ranges.get(zone.getKey());
                TBEACONSTATE state = range == null ? TBEACONSTATE.UNSEEN : range <= 2 ? TBEACONSTATE.NEAR : TBEACONSTATE.FAR;
                if (range != null) {
                    client.onBeaconRange((int) Math.round(range), zone.getKey());
                }
                if (state != zone.getValue()) {
                    zone.setValue(state);
                    client.onProximityChange(state, zone.getKey());
                }
            }
        }
    }

    /** A client whose CSV lines are uploaded when it goes. */
    abstract static class Upload<T> implements NaoSensors.Reader<T> {
        private final NaoEngine engine;
        private final String apiKey;
        private final String kind;
        private final BiConsumer<NAOERRORCODE, String> onError;
        protected final NaoSite site;

        Upload(NaoEngine engine, String apiKey, NaoSite site, String kind, BiConsumer<NAOERRORCODE, String> onError) {
            this.engine = engine;
            this.apiKey = apiKey;
            this.site = site;
            this.kind = kind;
            this.onError = onError;
        }

        /** The header and the lines kept. */
        abstract List<String> lines();

        @Override
        public void close() {
            List<String> lines = lines();
            if (lines.size() < 2) {
                return;
            }
            File file = new File(engine.getAppLocalDir(apiKey), kind + "-" + System.currentTimeMillis() + ".csv");
            String url = engine.getRootURL() + "/uploads/" + apiKey + "/" + file.getName();
            engine.upload(file, String.join("\n", lines).concat("\n").getBytes(StandardCharsets.UTF_8), url, new HashMap<>(),
                    () -> onError.accept(NAOERRORCODE.GENERIC_ERROR, "upload of " + file.getName() + " to " + url + " failed"));
        }
    }

    static class Analytics extends Upload<LocationFix> {
        private final List<String> fixes = new ArrayList<>();

        Analytics(NaoEngine engine, String apiKey, NaoSite site, BiConsumer<NAOERRORCODE, String> onError) {
            super(engine, apiKey, site, "analytics", onError);
            fixes.add("time,latitude,longitude,altitude,accuracy,inSite");
        }

        @Override
        public synchronized void read(LocationFix fix) {
            fixes.add(fix.getTime() + "," + fix.getY() + "," + fix.getX() + "," + fix.getZ() + "," + fix.getHrzAccuracy() + ","
                    + site.contains(fix.getY(), fix.getX()));
        }

        @Override
        synchronized List<String> lines() {
            return new ArrayList<>(fixes);
        }
    }

    static class Reporting extends Upload<List<BleScanResult>> {
        private final Map<String, Heard> heard = new LinkedHashMap<>();

        private static class Heard {
            String name;
            int times;
            int bestRssi = Integer.MIN_VALUE;
            long last;
        }

        Reporting(NaoEngine engine, String apiKey, NaoSite site, BiConsumer<NAOERRORCODE, String> onError) {
            super(engine, apiKey, site, "beacons", onError);
        }

        @Override
        public synchronized void read(List<BleScanResult> batch) {
            for (BleScanResult result : batch) {
                Heard beacon = heard.computeIfAbsent(result.deviceName, address -> new Heard());
                beacon.name = result.localName;
                beacon.times++;
                beacon.bestRssi = Math.max(beacon.bestRssi, result.rssi);
                beacon.last = result.timestamp;
            }
        }

        @Override
        synchronized List<String> lines() {
            List<String> lines = new ArrayList<>();
            lines.add("address,name,zone,heard,bestRssi,lastHeard");
            for (Map.Entry<String, Heard> entry : heard.entrySet()) {
                Heard beacon = entry.getValue();
                NaoSite.Beacon known = site.beacon(entry.getKey(), beacon.name);
                lines.add(entry.getKey() + "," + beacon.name + "," + (known == null ? "" : known.zone) + "," + beacon.times + ","
                        + beacon.bestRssi + "," + beacon.last);
            }
            return lines;
        }
    }
}
