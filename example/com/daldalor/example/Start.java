// The start: does React Native's part (com.daldalor.host.ReactHost: the context, the JS side's events and promises,
// the main looper) and calls each package's @ReactMethods as the JS side would, printing what comes back.
// Run it from the repository root:  mvn -q -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
// Input (system properties, -D on that command line):
//   msal.accountMode    SINGLE or MULTIPLE (default MULTIPLE; empty: left out)
//   msal.redirectUri    default: the broker redirect URI of the certificate below (empty: left out)
//   msal.signin.account the account the sign-in page signs in (default adele@daldalor.example; empty: the user cancels)
//   telmeno.apiKey      the location SDK's API key: a site file of stubs/data/nao, or "emulator" (default daldalor-hq)
//   telmeno.powerMode   HIGH or LOW (default HIGH)
//   telmeno.walk        the device's GPS fixes, "lat,lon;lat,lon;..." (default: from the street through the site's
//                       lobby and meeting room and out again)
//   telmeno.gps         off: the device's location providers are off
//   renlevex.mapHash    the map the map view loads from the map server stand-in (default sample-venue)
//   renlevex.pinch      the user's two fingers about the map's middle, from and to that far apart, "from,to" pixels
//                       (default 300,75: zoom out)
//   renlevex.drag       then a finger dragged over the map, "x,y,x,y" pixels (default: from building B2 to the middle)
package com.daldalor.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldalor.R;
import com.daldalor.host.Fingers;
import com.daldalor.host.ReactHost;
import com.daldalor.host.map.MapServer;
import com.daldalor.host.nao.NaoDevice;
import com.daldalor.msal.MSALModule;
import com.daldalor.msal.MSALPackage;
import com.daldalor.rn.renlevex.RenlevexModule;
import com.daldalor.rn.renlevex.RenlevexPackage;
import com.daldalor.rn.renlevex.RenlevexVisiomapManager;
import com.daldalor.rn.renlevex.RenlevexVisiomapView;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIEngineContext;
import com.renlevex.libVisioMove.VgIEnginePostDrawCallback;
import com.renlevex.libVisioMove.VgIEnginePostDrawCallbackRefPtr;
import com.renlevex.libVisioMove.VgShown;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.utils.VMELayoutSpecification;
import com.daldalor.telmeno.TelmeNoModule;
import com.daldalor.telmeno.TelmeNoPackage;
import com.daldalor.telmeno.TelmeNoService;
import com.daldalor.telmeno.types.geofence.TelmeNoGeofenceService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Start {

    /** The app's signing certificate, as Android reports it. */
    static final byte[] CERTIFICATE = "Daldalor release certificate".getBytes(StandardCharsets.UTF_8);

    @Test
    public void msal() {
        ReactHost host = new ReactHost();
        host.sign(CERTIFICATE);
        System.setProperty("msal.signin.account", System.getProperty("msal.signin.account", "adele@daldalor.example"));
        MSALModule msal = host.module(new MSALPackage(), MSALModule.class);

        Map<String, Object> config = new LinkedHashMap<>();
        config.put("clientId", "6f1c2a9e-3b7d-4c1a-9e55-0d2b8f4a7c31");
        config.put("tenantId", "daldalor.onmicrosoft.com");
        put(config, "redirectUri", System.getProperty("msal.redirectUri", "msauth://com.daldalor/pmCLxBGVZ7C9L9XKkueQMmJcZRM%3D"));
        put(config, "accountMode", System.getProperty("msal.accountMode", "MULTIPLE"));
        config.put("scopes", Map.of("graph", Collections.singletonList("User.Read"),
                "server", Collections.singletonList("api://daldalor-server/access_as_user")));
        msal.configure(Arguments.makeNativeMap(config), ReactHost.promise("MSALModule.configure"));
        host.idle();

        ReactHost.HostPromise login = ReactHost.promise("MSALModule.login");
        msal.login(login);
        host.idle();
        ReadableMap credentials = login.value instanceof ReadableMap ? (ReadableMap) login.value : ReactHost.map();

        msal.assureToken("graph", credentials, ReactHost.promise("MSALModule.assureToken graph"));
        host.idle();
        msal.assureToken("server", credentials, ReactHost.promise("MSALModule.assureToken server"));
        host.idle();
        msal.allAccounts(ReactHost.promise("MSALModule.allAccounts"));
        host.idle();
        System.out.println("MSALModule.logout " + ReactHost.json(credentials));
        msal.logout(credentials);
        host.idle();
        msal.allAccounts(ReactHost.promise("MSALModule.allAccounts"));
        host.idle();
    }

    @Test
    public void renlevex() throws Exception {
        ReactHost host = new ReactHost();
        Activity activity = host.context.getCurrentActivity();
        // The host's theme points the map SDK at the map server stand-in (its mapServerUrl), which listens there.
        activity.getTheme().applyStyle(R.style.Theme_Daldalor_MapServer, true);
        TypedArray theme = activity.obtainStyledAttributes(new int[]{R.attr.mapServerUrl});
        MapServer server = MapServer.at(theme.getString(0));
        theme.recycle();
        try {
            RenlevexPackage renlevexPackage = new RenlevexPackage();
            RenlevexModule module = host.module(renlevexPackage, RenlevexModule.class);
            RenlevexVisiomapManager manager = null;
            for (ViewManager viewManager : host.viewManagers(renlevexPackage))
                if (viewManager instanceof RenlevexVisiomapManager)
                    manager = (RenlevexVisiomapManager) viewManager;
            RenlevexVisiomapView view = manager.createView(1, new ThemedReactContext(host.context, activity), null, null, null);
            activity.setContentView(view);

            ReadableMap props = JavaOnlyMap.of(
                    "mapHash", System.getProperty("renlevex.mapHash", MapServer.SAMPLE_HASH),
                    "poisInfos", JavaOnlyArray.of(
                            JavaOnlyMap.of("planId", "B1-00-shop", "color", "#00aa00", "label", "Shop"),
                            JavaOnlyMap.of("planId", "B1-00-cafe", "label", "Cafe"),
                            JavaOnlyMap.of("planId", "B1-01-office", "color", "#0000ff")),
                    "placeIds", JavaOnlyArray.of("B1-00-shop", "B1-00-cafe", "B1-01-office", "B1-01-meeting", "B2-00-library"),
                    "selectColor", "#ff0000",
                    "altitudesMap", JavaOnlyArray.of(
                            JavaOnlyMap.of("from", 30.0, "to", 34.0, "buildingId", "B1", "floorId", "B1-00"),
                            JavaOnlyMap.of("from", 34.0, "to", 38.0, "buildingId", "B1", "floorId", "B1-01")),
                    "location", JavaOnlyMap.of("latitude", 48.85015, "longitude", 2.35010, "altitude", 36.0, "accuracy", 3.0),
                    "hideSelectorView", true);
            System.out.println("RenlevexVisiomapView props " + ReactHost.json(props));
            manager.updateProperties(view, new ReactStylesDiffMap(props));
            if (!awaitEvent(host, "mapDidLoad")) {
                TextView error = view.findViewById(R.id.errorText);
                System.out.println("  error view: " + (error == null ? null : error.getText()));
                return;
            }
            settle(1000);
            VMEMapView mapView = (VMEMapView) view.getChildAt(0);
            VgIApplication map = ((VgSurfaceView) view.findViewById(R.id.surface_view)).getApplication();
            for (String placeId : mapView.queryAllPlaceIDs())
                if (mapView.getPlace(placeId) != null)
                    System.out.println("  place " + placeId + ": label \"" + mapView.getPlace(placeId).getName() + "\", colour " + VgShown.placeColor(map, placeId));
            System.out.println("  user's location on layer " + VgShown.pointLayer(map, VMELayoutSpecification.VMEZIndexOrder.LOCATION_MARKER_OVERLAY.getValue()));
            System.out.println("  selector view visible: " + mapView.getSelectorViewVisible());

            for (ReadableMap position : new ReadableMap[]{
                    JavaOnlyMap.of("type", "floor", "floorId", "B1-01"),
                    JavaOnlyMap.of("type", "location", "location", JavaOnlyMap.of("latitude", 48.85005, "longitude", 2.35030, "altitude", 32.0)),
                    JavaOnlyMap.of("type", "global"),
                    JavaOnlyMap.of("placeId", "B1-00-cafe"),
                    JavaOnlyMap.of("type", "building"),
                    JavaOnlyMap.of("type", "place", "placeId", "B1-00-cafe")}) {
                module.gotoPosition(position, ReactHost.promise("RenlevexModule.gotoPosition " + ReactHost.json(position)));
                settle(3000);
            }
            float[] cafe = VgShown.onScreen(map, "B1-00-cafe", view.getWidth(), view.getHeight());
            System.out.println("tap at " + Math.round(cafe[0]) + "," + Math.round(cafe[1]) + " (B1-00-cafe on screen)");
            Fingers.tap(view, cafe[0], cafe[1]);
            settle(1000);

            ReadableMap place = JavaOnlyMap.of(
                    "position", JavaOnlyMap.of("type", "place", "placeId", "B1-00-shop"),
                    "topContent", JavaOnlyArray.of(
                            JavaOnlyMap.of("type", "text", "label", "Shop", "accessibilityLabel", "The shop", "theme", "dark"),
                            JavaOnlyMap.of("type", "availability", "label", "Open", "color", "#00ff00")),
                    "bottomContent", JavaOnlyArray.of(
                            JavaOnlyMap.of("type", "button", "id", "book", "label", "Book", "backgroundColor", "#3366ff",
                                    "data", JavaOnlyMap.of("room", "shop"))));
            module.displayPlace(place, ReactHost.promise("RenlevexModule.displayPlace " + ReactHost.json(place)));
            settle(3000);
            View panel = view.findViewById(R.id.placeContentTop);
            System.out.println("  place panel:" + (panel == null ? " none" : texts((View) panel.getParent())) + "; B1-00-shop colour " + VgShown.placeColor(map, "B1-00-shop"));
            if (panel != null) {
                System.out.println("click " + ((TextView) view.findViewById(R.id.button_text)).getText());
                view.findViewById(R.id.button_back).performClick();
                System.out.println("click close");
                view.findViewById(R.id.placeClose).performClick();
            }
            module.clearPlaceSelection(ReactHost.promise("RenlevexModule.clearPlaceSelection"));
            settle(1000);
            System.out.println("  place panel: " + (view.findViewById(R.id.placeContentTop) == null ? "none" : "shown") + "; B1-00-shop colour " + VgShown.placeColor(map, "B1-00-shop"));

            module.gotoPosition(JavaOnlyMap.of("type", "global"), ReactHost.promise("RenlevexModule.gotoPosition global"));
            settle(3000);
            String[] pinch = System.getProperty("renlevex.pinch", "300,75").split(",");
            System.out.println("pinch from " + pinch[0] + " to " + pinch[1] + " pixels apart");
            Fingers.pinch(view, Float.parseFloat(pinch[0]), Float.parseFloat(pinch[1]));
            settle(1000);
            System.out.println("  camera " + map.editEngine().editCamera().getPosition());
            float[] b2 = VgShown.onScreen(map, "B2", view.getWidth(), view.getHeight());
            String[] drag = System.getProperty("renlevex.drag",
                    Math.round(b2[0]) + "," + Math.round(b2[1]) + "," + view.getWidth() / 2 + "," + view.getHeight() / 2).split(",");
            System.out.println("drag from " + drag[0] + "," + drag[1] + " to " + drag[2] + "," + drag[3]);
            Fingers.drag(view, Float.parseFloat(drag[0]), Float.parseFloat(drag[1]), Float.parseFloat(drag[2]), Float.parseFloat(drag[3]));
            settle(2000);
            System.out.println("  camera " + map.editEngine().editCamera().getPosition());

            int[] frames = {0};
            map.editEngine().addPostDrawCallback(new VgIEnginePostDrawCallbackRefPtr(new VgIEnginePostDrawCallback() {
                @Override
                public void postDraw(VgIEngineContext context) {
                    frames[0]++;
                }
            }));
            System.out.println("host pause");
            host.context.onHostPause();
            module.gotoPosition(JavaOnlyMap.of("type", "floor", "floorId", "B1-00"), ReactHost.promise("RenlevexModule.gotoPosition B1-00"));
            settle(3000);
            System.out.println("  frames drawn: " + frames[0]);
            System.out.println("host resume");
            host.context.onHostResume(activity);
            settle(3000);
            System.out.println("  frames drawn: " + frames[0]);

            for (ReadableMap request : new ReadableMap[]{
                    JavaOnlyMap.of("from", JavaOnlyMap.of("type", "place", "placeId", "B1-00-shop"),
                            "to", JavaOnlyMap.of("type", "place", "placeId", "B1-01-meeting"), "excludedAttributes", JavaOnlyArray.of("stairs")),
                    JavaOnlyMap.of("from", JavaOnlyMap.of("type", "place", "placeId", "B1-00-shop"),
                            "to", JavaOnlyMap.of("type", "place", "placeId", "B1-01-meeting"), "excludedAttributes", JavaOnlyArray.of("stairs", "elevator")),
                    JavaOnlyMap.of("from", JavaOnlyMap.of("type", "location", "location", JavaOnlyMap.of("latitude", 48.85015, "longitude", 2.35010, "altitude", 36.0)),
                            "to", JavaOnlyMap.of("type", "place", "placeId", "B1-00-cafe")),
                    JavaOnlyMap.of("from", JavaOnlyMap.of("type", "place", "placeId", "B1-00-shop"),
                            "to", JavaOnlyMap.of("type", "place", "placeId", "B9-99-nowhere"))}) {
                module.computeRoute(request, ReactHost.promise("RenlevexModule.computeRoute " + ReactHost.json(request)));
                settle(3000);
                System.out.println("  route view shown: " + view.isRouteRunning());
            }

            System.out.println("host destroy");
            host.context.onHostDestroy();
            settle(1000);
            frames[0] = 0;
            module.gotoPosition(JavaOnlyMap.of("type", "floor", "floorId", "B1-01"), ReactHost.promise("RenlevexModule.gotoPosition B1-01"));
            settle(3000);
            System.out.println("  frames drawn: " + frames[0]);
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper, its clock going on, for that many milliseconds, half of them in real time (for the GL thread). */
    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** The texts a view shows, in order. */
    private static String texts(View view) {
        if (view instanceof TextView)
            return " \"" + ((TextView) view).getText() + "\"";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }

    /** Runs the main looper (its clock going on) until the view has sent the action to JS, answering the SDK's prompts. */
    private static boolean awaitEvent(ReactHost host, String action) throws InterruptedException {
        int seen = host.emitted.size();
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (prompt != null && prompt.isShowing()) {
                System.out.println("prompt \"" + shadowOf(prompt).getMessage() + "\" -> yes");
                prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            for (int e = seen; e < host.emitted.size(); e++) {
                Object[] call = host.emitted.get(e);
                if (call.length > 3 && call[3] instanceof ReadableMap && action.equals(((ReadableMap) call[3]).getString("action")))
                    return true;
            }
            Thread.sleep(20);
        }
        System.out.println("(no " + action + ")");
        return false;
    }

    private static void put(Map<String, Object> map, String key, String value) {
        if (!value.isEmpty())
            map.put(key, value);
    }

    @Test
    public void telmeno() throws Exception {
        ReactHost host = new ReactHost();
        NaoDevice device = new NaoDevice(RuntimeEnvironment.getApplication(), TelmeNoService.class);
        TelmeNoModule telmeno = host.module(new TelmeNoPackage(), TelmeNoModule.class);
        String apiKey = System.getProperty("telmeno.apiKey", "daldalor-hq");
        String powerMode = System.getProperty("telmeno.powerMode", "HIGH");
        device.setLocationOn(!"off".equals(System.getProperty("telmeno.gps")));
        System.out.println("NAO cloud at " + device.cloudUrl());

        telmeno.configure(apiKey, ReactHost.promise("TelmeNoModule.configure " + apiKey));
        try {
            telmeno.setPowerMode(powerMode);
            System.out.println("TelmeNoModule.setPowerMode " + powerMode);
        } catch (RuntimeException e) {
            System.out.println("TelmeNoModule.setPowerMode " + powerMode + " -> error " + e);
        }
        System.out.println("TelmeNoModule.startLocation");
        telmeno.startLocation();
        System.out.println("TelmeNoModule.startGeofencing");
        telmeno.startGeofencing();
        device.await(device::gpsListened);
        TelmeNoGeofenceService geofencing = device.service(TelmeNoGeofenceService.class);
        Notification notification = geofencing == null ? null
                : shadowOf(geofencing).getLastForegroundNotification();
        if (notification != null) {
            System.out.println("foreground notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " [action: " + notification.actions[0].title + "]");
        }
        for (String place : System.getProperty("telmeno.walk",
                "48.8550,2.3500;48.8568,2.3512;48.8562,2.3514;48.8567,2.3524;48.8550,2.3500").split(";")) {
            String[] latLon = place.split(",");
            System.out.println("device at " + place);
            int before = host.emitted.size();
            device.moveTo(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]), 5);
            device.await(() -> host.emitted.size() > before, 2000);
            device.await(() -> false, 200);
        }
        if (notification != null) {
            System.out.println("notification action " + notification.actions[0].title);
            notification.actions[0].actionIntent.send();
        } else {
            System.out.println("TelmeNoModule.stopGeofencing");
            telmeno.stopGeofencing();
        }
        device.await(() -> device.service(TelmeNoGeofenceService.class) == null, 2000);
        System.out.println("foreground service running: " + (device.service(TelmeNoGeofenceService.class) != null));
        System.out.println("TelmeNoModule.stopLocation");
        telmeno.stopLocation();
        device.await(() -> false, 200);
        device.shutdown();
    }
}
