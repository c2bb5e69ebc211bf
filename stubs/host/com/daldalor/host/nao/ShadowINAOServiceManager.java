/*
 * Stand-in for the static natives of the NAO engine (libnaojni) on com.telmeno.naosdk.api.INAOServiceManager:
 * a Robolectric shadow (registered in src/test/resources/robolectric.properties) that hands in the Java engine
 * stand-in NaoEngine and does the plain work of the static helpers the jobs reach (getGeofenceGPS: the GPS wake-up
 * circles of a synced site file).
 */
package com.daldalor.host.nao;

import com.telmeno.naosdk.api.DeviceInfo;
import com.telmeno.naosdk.api.GeofencePDB;
import com.telmeno.naosdk.api.IConnectivityHelper;
import com.telmeno.naosdk.api.IHttpHelper;
import com.telmeno.naosdk.api.INAOServiceManager;
import com.telmeno.naosdk.api.IPlatformThreadFactory;
import com.telmeno.naosdk.api.IPrefHelper;
import com.telmeno.naosdk.api.ISensorProxyFactory;
import com.telmeno.naosdk.api.ISynchroBroker;
import com.telmeno.naosdk.api.external.NaoAlert;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;

@Implements(value = INAOServiceManager.class, isInAndroidSdk = false)
public class ShadowINAOServiceManager {

    @Implementation
    protected static INAOServiceManager createInstance(ISensorProxyFactory sensorProxyFactory, IPlatformThreadFactory threadFactory,
                                                       ISynchroBroker synchroBroker, IHttpHelper httpHelper, IPrefHelper prefHelper,
                                                       IConnectivityHelper connectivityHelper, DeviceInfo deviceInfo, String javaClientVersion) {
        // NaoContext hands the SDK's root directory (<external files>/.nao) as the last argument
        return new NaoEngine(sensorProxyFactory, threadFactory, synchroBroker, javaClientVersion, prefHelper);
    }

    /** The GPS wake-up circles of the site synced for the key under the SDK's root directory (none if not synced). */
    @Implementation
    protected static ArrayList<GeofencePDB> getGeofenceGPS(String rootDir, String apiKey) {
        // the SDK's callers hand the root directory first (NaoContext.getGeofenceGPS, GeofenceController.loadGeofences)
        NaoSite site = NaoSite.read(new File(new File(rootDir, apiKey), apiKey + ".json"));
        return site == null ? new ArrayList<>() : site.wakeUp;
    }

    /** The alerts of an alerts file; a missing or unreadable file is an error, as the callers expect. */
    @Implementation
    protected static ArrayList<NaoAlert> parseAlertsFromFile(String path) {
        try {
            return NaoSite.readAlerts(path);
        } catch (Exception e) {
            throw new RuntimeException("cannot parse alerts from " + path, e);
        }
    }

    /** The app's assets are copied again when the app's configuration is newer than the site file copied before. */
    @Implementation
    protected static boolean needsToCopyAssets(String naoFilePath, String appFilePath) {
        File naoFile = new File(naoFilePath);
        return !naoFile.exists() || new File(appFilePath).lastModified() > naoFile.lastModified();
    }
}
