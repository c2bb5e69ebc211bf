package com.daldalor.rn.renlevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.widget.TextView;

import com.daldalor.host.Fingers;
import com.daldalor.host.ReactHost;
import com.daldalor.host.map.MapServer;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIEngineContext;
import com.renlevex.libVisioMove.VgIEnginePostDrawCallback;
import com.renlevex.libVisioMove.VgIEnginePostDrawCallbackRefPtr;
import com.renlevex.libVisioMove.VgShown;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.utils.VMELayoutSpecification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The package as React Native creates it: the map view through its manager and props, the module's methods, the host's life cycle. */
@RunWith(RobolectricTestRunner.class)
public class RenlevexPackageTest {

    private ReactHost host;
    private Activity activity;
    private MapServer server;
    private RenlevexModule module;
    private RenlevexVisiomapManager manager;
    private RenlevexVisiomapView view;
    private VMEMapView mapView;
    private VgIApplication map;

    @Before
    public void loadMap() throws Exception {
        host = new ReactHost();
        activity = host.context.getCurrentActivity();
        activity.getTheme().applyStyle(R.style.Theme_Daldalor_MapServer, true);
        TypedArray theme = activity.obtainStyledAttributes(new int[]{R.attr.mapServerUrl});
        server = MapServer.at(theme.getString(0));
        theme.recycle();
        RenlevexPackage renlevexPackage = new RenlevexPackage();
        module = host.module(renlevexPackage, RenlevexModule.class);
        manager = null;
        for (ViewManager viewManager : host.viewManagers(renlevexPackage))
            if (viewManager instanceof RenlevexVisiomapManager)
                manager = (RenlevexVisiomapManager) viewManager;
        view = manager.createView(1, new ThemedReactContext(host.context, activity), null, null, null);
        activity.setContentView(view);
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of(
                "mapHash", MapServer.SAMPLE_HASH,
                "poisInfos", JavaOnlyArray.of(
                        JavaOnlyMap.of("planId", "B1-00-shop", "color", "#00aa00", "label", "Shop"),
                        JavaOnlyMap.of("planId", "B1-01-office", "color", "#0000ff")),
                "placeIds", JavaOnlyArray.of("B1-00-shop", "B1-01-office", "B2-00-library"),
                "selectColor", "#ff0000",
                "altitudesMap", JavaOnlyArray.of(
                        JavaOnlyMap.of("from", 30.0, "to", 34.0, "buildingId", "B1", "floorId", "B1-00"),
                        JavaOnlyMap.of("from", 34.0, "to", 38.0, "buildingId", "B1", "floorId", "B1-01")),
                "location", JavaOnlyMap.of("latitude", 48.85015, "longitude", 2.35010, "altitude", 36.0, "accuracy", 3.0),
                "hideSelectorView", true)));
        until(() -> {
            AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (prompt != null && prompt.isShowing())
                prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return events().contains("mapDidLoad {=}");
        });
        mapView = (VMEMapView) view.getChildAt(0);
        map = ((VgSurfaceView) view.findViewById(R.id.surface_view)).getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void propsLoadTheMapColourAndLabelPlacesAndPutTheUserOnHisFloor() throws Exception {
        until(() -> VgShown.pointLayer(map, VMELayoutSpecification.VMEZIndexOrder.LOCATION_MARKER_OVERLAY.getValue()) != null);
        assertEquals("[mapDidGainFocus {=}, mapSceneDidUpdate {floorId=B1-00}, mapDidLoad {=}]", events().toString());
        assertEquals("#00aa00", VgShown.placeColor(map, "B1-00-shop"));
        assertEquals("#0000ff", VgShown.placeColor(map, "B1-01-office"));
        assertEquals("Shop", mapView.getPlace("B1-00-shop").getName());
        // placeIds: the places RN labels; those without a label get an empty one, the others keep theirs
        assertEquals("", mapView.getPlace("B1-01-office").getName());
        assertEquals("", mapView.getPlace("B2-00-library").getName());
        assertEquals("Lobby", mapView.getPlace("B2-00-lobby").getName());
        // altitude 36 m: the altitudes map's B1-01
        assertEquals("B1-01", VgShown.pointLayer(map, VMELayoutSpecification.VMEZIndexOrder.LOCATION_MARKER_OVERLAY.getValue()));
        assertFalse(mapView.getSelectorViewVisible());

        // A location without an accuracy: at 32 m, on B1-00 (one location a second is taken)
        Thread.sleep(1100);
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("location",
                JavaOnlyMap.of("latitude", 48.85005, "longitude", 2.35030, "altitude", 32.0))));
        until(() -> "B1-00".equals(VgShown.pointLayer(map, VMELayoutSpecification.VMEZIndexOrder.LOCATION_MARKER_OVERLAY.getValue())));
    }

    @Test
    public void gotoPositionMovesToEachTypeAndRejectsOthersAndTapsClickPlaces() throws Exception {
        ReactHost.HostPromise floor = goTo(JavaOnlyMap.of("type", "floor", "floorId", "B1-01"));
        until(() -> events().contains("mapSceneDidUpdate {floorId=B1-01}"));
        assertTrue(floor.settled && floor.code == null);
        goTo(JavaOnlyMap.of("type", "location", "location", JavaOnlyMap.of("latitude", 48.85005, "longitude", 2.35030, "altitude", 32.0)));
        until(() -> events().get(events().size() - 1).equals("mapSceneDidUpdate {floorId=B1-00}"));
        assertNull(goTo(JavaOnlyMap.of("type", "global")).code);
        assertEquals("type missing", goTo(JavaOnlyMap.of("placeId", "B1-00-cafe")).message);
        assertEquals("type : building", goTo(JavaOnlyMap.of("type", "building")).message);

        assertNull(goTo(JavaOnlyMap.of("type", "place", "placeId", "B1-00-cafe")).code);
        float[] cafe = {-1, -1};
        until(() -> {  // the camera has come to the cafe
            float[] now = VgShown.onScreen(map, "B1-00-cafe", view.getWidth(), view.getHeight());
            boolean still = Math.abs(now[0] - cafe[0]) < 1 && Math.abs(now[1] - cafe[1]) < 1;
            System.arraycopy(now, 0, cafe, 0, 2);
            return still;
        });
        Fingers.tap(view, cafe[0], cafe[1]);
        until(() -> events().contains("placeClick {placeId=B1-00-cafe}"));
        assertTrue(events().contains("touched {=}"));
    }

    @Test
    public void displayPlaceShowsItsItemsInTheSelectColourUntilCleared() throws Exception {
        goTo(place("B1-00-shop"));  // as after a tap: the panel shows on the place's floor
        ReactHost.HostPromise shown = ReactHost.promise("displayPlace");
        module.displayPlace(JavaOnlyMap.of(
                "position", JavaOnlyMap.of("type", "place", "placeId", "B1-00-shop"),
                "topContent", JavaOnlyArray.of(JavaOnlyMap.of("type", "text", "label", "Shop", "theme", "dark"),  // no place_text_dark: the plain one
                        JavaOnlyMap.of("type", "availability", "label", "Open", "color", "#00ff00")),
                "bottomContent", JavaOnlyArray.of(JavaOnlyMap.of("type", "button", "id", "book", "label", "Book",
                        "data", JavaOnlyMap.of("room", "shop")))), shown);
        until(() -> view.findViewById(R.id.placeClose) != null);
        assertTrue(shown.settled && shown.code == null);
        assertEquals("Shop", ((TextView) view.findViewById(R.id.placeText)).getText().toString());
        assertEquals("Open", ((TextView) view.findViewById(R.id.placeAvailabilityLabel)).getText().toString());
        assertEquals("Book", ((TextView) view.findViewById(R.id.button_text)).getText().toString());
        assertEquals("#ff0000", VgShown.placeColor(map, "B1-00-shop"));

        view.findViewById(R.id.button_back).performClick();
        view.findViewById(R.id.placeClose).performClick();
        assertEquals("[buttonClick {buttonId=book, placeId=B1-00-shop, room=shop}, closeClick]",
                events().subList(events().size() - 2, events().size()).toString());

        ReactHost.HostPromise cleared = ReactHost.promise("clearPlaceSelection");
        module.clearPlaceSelection(cleared);
        until(() -> cleared.settled);
        assertNull(view.findViewById(R.id.placeClose));
        until(() -> "#00aa00".equals(VgShown.placeColor(map, "B1-00-shop")));
    }

    @Test
    public void displayPlaceWithAnUnknownThemeAgainAfterClearingOffTheMapOrWithNoView() throws Exception {
        goTo(place("B1-00-shop"));
        // no place_dark layout: the plain panel
        displayPlace(JavaOnlyMap.of("position", place("B1-00-shop"), "theme", "dark"));
        until(() -> view.findViewById(R.id.placeClose) != null);
        ReactHost.HostPromise cleared = ReactHost.promise("clearPlaceSelection");
        module.clearPlaceSelection(cleared);
        until(() -> cleared.settled && view.findViewById(R.id.placeClose) == null);
        displayPlace(JavaOnlyMap.of("position", place("B1-00-shop")));
        until(() -> view.findViewById(R.id.placeClose) != null);
        // a location off the map: no panel
        displayPlace(JavaOnlyMap.of("position", JavaOnlyMap.of("type", "location", "location",
                JavaOnlyMap.of("latitude", 48.86, "longitude", 2.35010, "altitude", 32.0))));
        until(() -> view.findViewById(R.id.placeClose) == null);

        // before React Native has made a map view
        RenlevexModule.setCurrent(null);
        assertEquals("illegalState", goTo(place("B1-00-shop")).code);
    }

    @Test
    public void computeRouteBetweenPlacesOrFromALocationAvoidingExcludedAttributes() throws Exception {
        assertNull(route(place("B1-00-shop"), place("B1-01-meeting"), "stairs").code);
        assertTrue(view.isRouteRunning());
        assertEquals("exception", route(place("B1-00-shop"), place("B1-01-meeting"), "stairs", "elevator").code);
        assertNull(route(JavaOnlyMap.of("type", "location", "location",
                JavaOnlyMap.of("latitude", 48.85015, "longitude", 2.35010, "altitude", 36.0)), place("B1-00-cafe")).code);
        ReactHost.HostPromise unknown = route(place("B1-00-shop"), place("B9-99-nowhere"));
        assertTrue(unknown.message, unknown.message.startsWith("Unable to compute route [from=B1-00-shop, to=B9-99-nowhere"));
    }

    @Test
    public void hostPauseStopsDrawingResumeRestartsItDestroyDisposesTheMap() throws Exception {
        AtomicInteger frames = new AtomicInteger();
        map.editEngine().addPostDrawCallback(new VgIEnginePostDrawCallbackRefPtr(new VgIEnginePostDrawCallback() {
            @Override
            public void postDraw(VgIEngineContext context) {
                frames.incrementAndGet();
            }
        }));
        host.context.onHostPause();
        settle(500);
        frames.set(0);
        goTo(JavaOnlyMap.of("type", "floor", "floorId", "B1-01"));
        until(() -> events().contains("mapSceneDidUpdate {floorId=B1-01}"));
        settle(500);
        assertEquals(0, frames.get());
        host.context.onHostResume(activity);
        until(() -> frames.get() > 0);

        host.context.onHostDestroy();
        settle(500);
        int events = events().size();
        goTo(JavaOnlyMap.of("type", "floor", "floorId", "B1-00"));
        settle(1000);
        assertEquals(events, events().size());
    }

    private static ReadableMap place(String placeId) {
        return JavaOnlyMap.of("type", "place", "placeId", placeId);
    }

    private ReactHost.HostPromise goTo(ReadableMap position) throws InterruptedException {
        ReactHost.HostPromise promise = ReactHost.promise("gotoPosition");
        module.gotoPosition(position, promise);
        until(() -> promise.settled);
        return promise;
    }

    private void displayPlace(ReadableMap place) {
        ReactHost.HostPromise shown = ReactHost.promise("displayPlace");
        module.displayPlace(place, shown);
        assertTrue(shown.settled && shown.code == null);
    }

    private ReactHost.HostPromise route(ReadableMap from, ReadableMap to, String... excludedAttributes) throws InterruptedException {
        ReactHost.HostPromise promise = ReactHost.promise("computeRoute");
        module.computeRoute(JavaOnlyMap.of("from", from, "to", to, "excludedAttributes", JavaOnlyArray.of((Object[]) excludedAttributes)), promise);
        until(() -> promise.settled);
        return promise;
    }

    /** The onVGEvent events sent so far: "action {data}". */
    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (Object[] call : host.emitted)
            if (call.length > 3 && "onVGEvent".equals(call[2])) {
                ReadableMap event = (ReadableMap) call[3];
                events.add(event.getString("action") + (event.hasKey("data") ? " " + event.getMap("data").toHashMap() : ""));
            }
        return events;
    }

    /** Runs the main looper, its clock going on, until the condition holds (the GL thread runs in real time). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }
}
