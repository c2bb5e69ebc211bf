/*
 * Part of the NAO engine stand-in (see NaoEngine): the internal clients of the SDK's measurement logger and the engine's
 * IMeasureLogger. A registered internal client needs the sensors it monitors (BLE, Wi-Fi) through NaoSensors; each
 * BLE batch is translated for it (onBleListTranslated: each result's time, address as a number, RSSI). The measure
 * logger writes what it is given to the file startLoggingMeasurements names, one line each, in its own plain format,
 * and closes it on stopLoggingMeasurements:
 *   BLE <time>,<address>,<rssi> ...            each BLE batch (its results)
 *   WIFI <bssid>,<ssid>,<level> ...            each Wi-Fi scan (its access points)
 *   USERLOC <time> <x> <y> <z> <locType>       each marker or user location
 * Motion packets reach the engine only from sensors its clients need, and internal clients monitor none: MEMS
 * recording has nothing to record.
 */
package com.daldalor.host.nao;

import com.telmeno.models.BleScanResult;
import com.telmeno.models.WifiScanData;
import com.telmeno.naosdk.api.IMeasureLogger;
import com.telmeno.naosdk.api.INAOInternalClient;
import com.telmeno.naosdk.api.ISensorRequestListener;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.LoggerBeaconData;
import com.telmeno.naosdk.api.TSENSORTYPE;
import com.telmeno.naosdk.api.external.NAOERRORCODE;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class NaoLogger extends IMeasureLogger {

    private final NaoSensors sensors;
    private final List<INAOInternalClient> clients = new CopyOnWriteArrayList<>();
    private Writer out;

    NaoLogger(NaoSensors sensors) {
        this.sensors = sensors;
    }

    boolean register(final INAOInternalClient client, ISensorRequestListener requests) {
        clients.add(client);
        for (TSENSORTYPE type : client.getMonitoredSensors()) {
            if (type == TSENSORTYPE.BLE) {
                sensors.need(client, type, (List<BleScanResult> results) -> {
                    ArrayList<LoggerBeaconData> beacons = new ArrayList<>();
                    StringBuilder line = new StringBuilder("BLE");
                    for (BleScanResult result : results) {
                        beacons.add(new LoggerBeaconData(result.timestamp, Long.parseLong(result.deviceName.replace(":", ""), 16), result.rssi));
                        line.append(' ').append(result.timestamp).append(',').append(result.deviceName).append(',').append(result.rssi);
                    }
                    log(line.toString());
                    client.onBleListTranslated(beacons);
                }, requests);
            } else {
                sensors.need(client, type, (List<WifiScanData.AccessPoint> accessPoints) -> {
                    StringBuilder line = new StringBuilder("WIFI");
                    for (WifiScanData.AccessPoint accessPoint : accessPoints) {
                        line.append(' ').append(accessPoint.bssid).append(',').append(accessPoint.ssid).append(',').append(accessPoint.level);
                    }
                    log(line.toString());
                }, requests);
            }
        }
        return true;
    }

    boolean unregister(INAOInternalClient client) {
        boolean removed = clients.remove(client);
        sensors.release(client);
        return removed;
    }

    @Override
    public void onNewUserLoc(LocationFix fix, int locType) {
        log("USERLOC " + fix.getTime() + " " + fix.getX() + " " + fix.getY() + " " + fix.getZ() + " " + locType);
    }

    @Override
    public void setMemsRecording(boolean memsRecording) {
    }

    @Override
    public synchronized void startLoggingMeasurements(String identifier, boolean append) {
        stopLoggingMeasurements();
        try {
            out = new FileWriter(identifier, append);
        } catch (IOException e) {
            error("cannot log measurements to " + identifier + ": " + e.getMessage());
        }
    }

    @Override
    public synchronized void stopLoggingMeasurements() {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            error("cannot close the measurement log: " + e.getMessage());
        }
        out = null;
    }

    private synchronized void log(String line) {
        if (out == null) {
            return;
        }
        try {
            out.write(line + "\n");
        } catch (IOException e) {
            error("cannot write the measurement log: " + e.getMessage());
        }
    }

    private void error(String message) {
        for (INAOInternalClient client : clients) {
            client.onError(NAOERRORCODE.GENERIC_ERROR, message);
        }
    }
}
