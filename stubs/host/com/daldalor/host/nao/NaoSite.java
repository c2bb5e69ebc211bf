/*
 * Stand-in for the NAO engine's site data (part of the native library's stand-in, see NaoEngine): reads a site file
 * as the NAO cloud stand-in serves it (stubs/data/nao/README.md) and an alerts file, and tells whether a point
 * is inside the site's outline or a geofence (a circle or a polygon), and which of its beacons a BLE device is; it
 * also holds the site's GPS wake-up circles and gives its geofences as the engine reports them.
 */
package com.daldalor.host.nao;

import com.telmeno.naosdk.api.CGeofencePolygon;
import com.telmeno.naosdk.api.GeofencePDB;
import com.telmeno.naosdk.api.external.NAOAlertRule;
import com.telmeno.naosdk.api.external.NaoAlert;
import com.telmeno.naosdk.api.external.TALERTRULE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

class NaoSite {

    final String name;
    final double[][] outline;
    final List<Geofence> geofences = new ArrayList<>();
    final ArrayList<NaoAlert> alerts;
    final ArrayList<GeofencePDB> wakeUp = new ArrayList<>();
    final List<Beacon> beacons = new ArrayList<>();

    private NaoSite(JSONObject json) throws JSONException {
        name = json.getString("name");
        outline = points(json.getJSONArray("outline"));
        JSONArray fences = json.optJSONArray("geofences");
        for (int i = 0; fences != null && i < fences.length(); i++) {
            geofences.add(new Geofence(fences.getJSONObject(i)));
        }
        alerts = alerts(json.optJSONArray("alerts"));
        JSONArray circles = json.optJSONArray("wakeUp");
        for (int i = 0; circles != null && i < circles.length(); i++) {
            JSONObject c = circles.getJSONObject(i);
            wakeUp.add(new GeofencePDB(c.getString("name"), c.getDouble("lat"), c.getDouble("lon"), (float) c.getDouble("radius")));
        }
        JSONArray beaconList = json.optJSONArray("beacons");
        for (int i = 0; beaconList != null && i < beaconList.length(); i++) {
            beacons.add(new Beacon(beaconList.getJSONObject(i)));
        }
    }

    /** The site in the file, or null if the file is absent or not a site file. */
    static NaoSite read(File file) {
        try {
            return new NaoSite(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /** The alerts of an alerts file: {"alerts": [...]}. */
    static ArrayList<NaoAlert> readAlerts(String path) throws IOException, JSONException {
        return alerts(new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)).getJSONArray("alerts"));
    }

    boolean contains(double lat, double lon) {
        return inPolygon(outline, lat, lon);
    }

    ArrayList<CGeofencePolygon> polygons() {
        ArrayList<CGeofencePolygon> polygons = new ArrayList<>();
        for (Geofence geofence : geofences) {
            polygons.add(geofence.toPolygon());
        }
        return polygons;
    }

    List<NaoAlert> alertsFor(int regionId, TALERTRULE type) {
        List<NaoAlert> fired = new ArrayList<>();
        for (NaoAlert alert : alerts) {
            for (NAOAlertRule rule : alert.getRules()) {
                if (rule.getRegionId() == regionId && rule.getType() == type) {
                    fired.add(alert);
                    break;
                }
            }
        }
        return fired;
    }

    /** The site's beacon with this address, or advertising this name as its id; null if none. */
    Beacon beacon(String address, String name) {
        for (Beacon beacon : beacons) {
            if (address.equalsIgnoreCase(beacon.address) || name.equals(beacon.id)) {
                return beacon;
            }
        }
        return null;
    }

    static class Beacon {
        final String address;
        final String id;
        final String zone;

        Beacon(JSONObject json) throws JSONException {
            address = json.optString("address", null);
            id = json.optString("id", null);
            zone = json.getString("zone");
        }
    }

    static class Geofence {
        final int id;
        final String name;
        final double[][] polygon;
        final double lat, lon, radius;

        Geofence(JSONObject json) throws JSONException {
            id = json.getInt("id");
            name = json.getString("name");
            JSONObject circle = json.optJSONObject("circle");
            if (circle != null) {
                polygon = null;
                lat = circle.getDouble("lat");
                lon = circle.getDouble("lon");
                radius = circle.getDouble("radius");
            } else {
                polygon = points(json.getJSONArray("polygon"));
                lat = lon = radius = 0;
            }
        }

        boolean contains(double pLat, double pLon) {
            return polygon != null ? inPolygon(polygon, pLat, pLon) : distance(lat, lon, pLat, pLon) <= radius;
        }

        /** As the engine reports it: the polygon's corners, or the circle's centre and radius. */
        CGeofencePolygon toPolygon() {
            ArrayList<Double> lats = new ArrayList<>(), lons = new ArrayList<>();
            for (double[] corner : polygon != null ? polygon : new double[][]{{lat, lon}}) {
                lats.add(corner[0]);
                lons.add(corner[1]);
            }
            return new CGeofencePolygon(id, name, lats, lons, radius);
        }
    }

    private static ArrayList<NaoAlert> alerts(JSONArray json) throws JSONException {
        ArrayList<NaoAlert> alerts = new ArrayList<>();
        for (int i = 0; json != null && i < json.length(); i++) {
            JSONObject a = json.getJSONObject(i);
            ArrayList<NAOAlertRule> rules = new ArrayList<>();
            JSONArray r = a.optJSONArray("rules");
            for (int j = 0; r != null && j < r.length(); j++) {
                JSONObject rule = r.getJSONObject(j);
                rules.add(new NAOAlertRule(rule.getInt("id"), rule.getInt("regionId"), TALERTRULE.valueOf(rule.getString("type"))));
            }
            alerts.add(new NaoAlert(a.getInt("id"), a.getString("name"), a.optString("content", null),
                    a.optLong("startTime"), a.optLong("endTime"), rules));
        }
        return alerts;
    }

    private static double[][] points(JSONArray json) throws JSONException {
        double[][] points = new double[json.length()][];
        for (int i = 0; i < json.length(); i++) {
            points[i] = new double[]{json.getJSONArray(i).getDouble(0), json.getJSONArray(i).getDouble(1)};
        }
        return points;
    }

    /** Ray casting on [lat, lon] corners. */
    private static boolean inPolygon(double[][] polygon, double lat, double lon) {
        boolean inside = false;
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            if ((polygon[i][0] > lat) != (polygon[j][0] > lat)
                    && lon < (polygon[j][1] - polygon[i][1]) * (lat - polygon[i][0]) / (polygon[j][0] - polygon[i][0]) + polygon[i][1]) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
