/*
 * Part of the NAO engine stand-in (see NaoEngine): the sensors its registered clients need. A client needs a sensor
 * type with a reader of its packets; the first need of a type creates the SDK's sensor through its ISensorProxyFactory,
 * with this one observer, and each need starts it, asking the client's ISensorRequestListener first when the sensor is
 * missing or off. When a client goes, its readers close and each sensor no other client needs stops. Power modes go
 * to every sensor made. Each packet is read by its type and handed to the readers of that type:
 * LOCOS a LocationFix, BLE the batch's BleScanResults, WIFI the scan's access points, MEMS the SensorSamples.
 */
package com.daldalor.host.nao;

import com.telmeno.models.BleScanResult;
import com.telmeno.models.SensorSample;
import com.telmeno.models.WifiScanData;
import com.telmeno.naosdk.api.ISensorObserver;
import com.telmeno.naosdk.api.ISensorProxy;
import com.telmeno.naosdk.api.ISensorProxyFactory;
import com.telmeno.naosdk.api.ISensorRequestListener;
import com.telmeno.naosdk.api.LocationFix;
import com.telmeno.naosdk.api.TSENSORPOWERMODE;
import com.telmeno.naosdk.api.TSENSORTYPE;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class NaoSensors extends ISensorObserver {

    /** What a client does with the packets of a sensor it needs, read. */
    interface Reader<T> {
        void read(T packet);

        /** The client goes. */
        default void close() {
        }
    }

    private final ISensorProxyFactory factory;
    private final Map<TSENSORTYPE, ISensorProxy> sensors = new EnumMap<>(TSENSORTYPE.class);
    private final Map<Object, Map<TSENSORTYPE, Reader<?>>> clients = new LinkedHashMap<>();

    NaoSensors(ISensorProxyFactory factory) {
        this.factory = factory;
    }

    /** The client needs the sensor: it is made if need be, and started. */
    void need(Object client, TSENSORTYPE type, Reader<?> reader, ISensorRequestListener requests) {
        ISensorProxy sensor;
        synchronized (this) {
            clients.computeIfAbsent(client, c -> new EnumMap<>(TSENSORTYPE.class)).put(type, reader);
            sensor = sensors.get(type);
            if (sensor == null && (sensor = factory.create(type, this)) != null) {
                sensors.put(type, sensor);
            }
        }
        if (sensor == null || !sensor.isActive()) {
            if (type == TSENSORTYPE.LOCOS) {
                requests.onRequestedLocation(type.name());
            } else if (type == TSENSORTYPE.BLE) {
                requests.onRequestedBle(type.name());
            } else if (type == TSENSORTYPE.WIFI) {
                requests.onRequestedWifi(type.name());
            }
        }
        if (sensor != null) {
            sensor.start();
        }
    }

    /** The client goes: its readers close, the sensors no other client needs stop. False if it needed none. */
    boolean release(Object client) {
        Map<TSENSORTYPE, Reader<?>> needs;
        List<ISensorProxy> unused = new ArrayList<>();
        synchronized (this) {
            needs = clients.remove(client);
            if (needs == null) {
                return false;
            }
            for (TSENSORTYPE type : needs.keySet()) {
                if (sensors.containsKey(type) && readers(type).isEmpty()) {
                    unused.add(sensors.get(type));
                }
            }
        }
        for (Reader<?> reader : needs.values()) {
            reader.close();
        }
        for (ISensorProxy sensor : unused) {
            sensor.stop();
        }
        return true;
    }

    synchronized boolean hasClients() {
        return !clients.isEmpty();
    }

    void setPowerMode(TSENSORPOWERMODE powerMode) {
        Collection<ISensorProxy> made;
        synchronized (this) {
            made = new ArrayList<>(sensors.values());
        }
        for (ISensorProxy sensor : made) {
            sensor.setPowerMode(powerMode);
        }
    }

    private List<Reader<Object>> readers(TSENSORTYPE type) {
        List<Reader<Object>> readers = new ArrayList<>();
        for (Map<TSENSORTYPE, Reader<?>> needs : clients.values()) {
            @SuppressWarnings("unchecked")
            Reader<Object> reader = (Reader<Object>) needs.get(type);
            if (reader != null) {
                readers.add(reader);
            }
        }
        return readers;
    }

    @Override
    public void notifyOfNewData(TSENSORTYPE type, byte[] data) {
        List<Reader<Object>> readers;
        synchronized (this) {
            readers = readers(type);
        }
        Object packet;
        try {
            packet = read(type, new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            return; // a short packet carries nothing
        }
        for (Reader<Object> reader : readers) {
            reader.read(packet);
        }
    }

    private static Object read(TSENSORTYPE type, DataInputStream in) throws IOException {
        switch (type) {
            case LOCOS:
                return fix(in);
            case BLE:
                return bleBatch(in);
            case WIFI:
                return wifiScan(in);
            default:
                return motion(in);
        }
    }

    /** A LocationPacket: time, provider, latitude and longitude (µ°), altitude (mm), accuracy (¼ m), speed, bearing. */
    private static LocationFix fix(DataInputStream in) throws IOException {
        long time = in.readLong();
        in.skipBytes(in.readUnsignedShort()); // provider name
        double lat = in.readInt() / 1000000.0;
        double lon = in.readInt() / 1000000.0;
        double alt = in.readInt() / 1000.0;
        double accuracy = in.readUnsignedShort() / 4.0;
        in.readUnsignedShort();
        in.readUnsignedShort(); // speed
        int bearing = in.readUnsignedShort();
        return new LocationFix(time, lon, lat, alt, accuracy, bearing == 65535 ? Double.NaN : bearing / 100.0, false);
    }

    /** A BleBatch: length, count, each result's time and fields (type, length, value): 1 |RSSI|, 2 name, 9 address. */
    private static List<BleScanResult> bleBatch(DataInputStream in) throws IOException {
        in.readUnsignedShort(); // length
        List<BleScanResult> results = new ArrayList<>();
        for (int count = in.readUnsignedShort(); results.size() < count; ) {
            BleScanResult result = new BleScanResult();
            result.timestamp = in.readLong();
            for (int fields = in.readUnsignedByte(); fields > 0; fields--) {
                int field = in.readUnsignedByte();
                byte[] value = new byte[in.readUnsignedShort()];
                in.readFully(value);
                if (field == 1) {
                    result.rssi = -(((value[0] & 0xFF) << 8) | (value[1] & 0xFF));
                } else if (field == 2) {
                    result.localName = new String(value, StandardCharsets.ISO_8859_1);
                } else if (field == 9) {
                    result.deviceName = new String(value, StandardCharsets.ISO_8859_1);
                }
            }
            results.add(result);
        }
        return results;
    }

    /** A WifiScanData: time, count, each access point's BSSID (12 hex digits), SSID, channel, |level|, security. */
    private static List<WifiScanData.AccessPoint> wifiScan(DataInputStream in) throws IOException {
        in.readLong();
        WifiScanData scan = new WifiScanData();
        List<WifiScanData.AccessPoint> accessPoints = new ArrayList<>();
        for (int count = in.readInt(); accessPoints.size() < count; ) {
            WifiScanData.AccessPoint accessPoint = scan.new AccessPoint();
            byte[] bssid = new byte[12];
            in.readFully(bssid);
            accessPoint.bssid = new String(bssid, StandardCharsets.ISO_8859_1);
            byte[] ssid = new byte[in.readUnsignedShort()];
            in.readFully(ssid);
            accessPoint.ssid = new String(ssid, StandardCharsets.ISO_8859_1);
            accessPoint.channel = in.readUnsignedByte();
            accessPoint.level = -in.readUnsignedShort();
            accessPoint.security = in.readUnsignedByte();
            accessPoints.add(accessPoint);
        }
        return accessPoints;
    }

    /** A SensorBatch: flags, count, each sample's time, five vectors (1e-7) and six angles (1/100). */
    private static List<SensorSample> motion(DataInputStream in) throws IOException {
        in.readUnsignedByte(); // the sensors' flags
        List<SensorSample> samples = new ArrayList<>();
        for (int count = in.readUnsignedShort(); samples.size() < count; ) {
            SensorSample sample = new SensorSample();
            sample.timestamp = in.readLong();
            for (float[] vector : new float[][]{sample.position, sample.acceleration, sample.velocity, sample.gyroscope, sample.magneticField}) {
                for (int i = 0; i < 3; i++) {
                    vector[i] = (float) (in.readInt() / 1.0E7);
                }
            }
            for (int i = 0; i < 3; i++) {
                sample.orientation[i] = in.readShort() / 100f;
            }
            sample.heading = in.readShort() / 100f;
            sample.pitch = in.readShort() / 100f;
            sample.roll = in.readShort() / 100f;
            samples.add(sample);
        }
        return samples;
    }
}
