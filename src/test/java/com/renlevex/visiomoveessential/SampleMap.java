package com.renlevex.visiomoveessential;

import android.app.Activity;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.daldalor.host.map.MapServer;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.interfaces.VMELifeCycleListener;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The tests' host: an activity holding a VMEMapView made in code, with the sample map loaded from the map server stand-in. */
class SampleMap implements AutoCloseable {
    final Activity activity;
    final VMEMapView mapView;
    final MapServer server;
    /** What the life-cycle listener was told, in order. */
    final List<String> events = new ArrayList<>();

    SampleMap() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        mapView = new VMEMapView(activity, null);
        activity.setContentView(mapView);
        mapView.layout(0, 0, 1080, 1920);
        mapView.setLifeCycleListener(new VMELifeCycleListener() {
            @Override
            public void mapDidLoad(VMEMapView view) {
                events.add("mapDidLoad");
            }

            @Override
            public void mapReadyForPlaceUpdate(VMEMapView view) {
                SampleMap.this.mapReadyForPlaceUpdate(view);
            }
        });
        server = MapServer.start();
        mapView.setMapServerUrl(server.url());
        mapView.setMapHash(MapServer.SAMPLE_HASH);
        mapView.setPromptUserToDownloadMap(false);
        mapView.loadMap();
        waitFor(() -> events.contains("mapDidLoad"));
        // The map's first scene is explored, its camera set, before a test acts on it (the engine's thread may lag).
        waitFor(() -> ReflectionHelpers.getField(component("cameraDrivenExplorer"), "mScene") != null);
        engineIdle(mapView);
    }

    /** A component of the map's state machine (vme_state_machine.json), by its id. */
    Object component(String id) {
        return ((VgAfStateMachine) ReflectionHelpers.getField(mapView, "mStateMachine")).getComponent(id);
    }

    /** A test's own steps when the places can be updated (as an app does them in its life-cycle listener). */
    void mapReadyForPlaceUpdate(VMEMapView view) {
    }

    /** Runs the main looper until the condition holds (the engine and the downloads run on their own threads). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the engine's thread has run what was queued on it before (camera moves, touches). */
    static void engineIdle(VMEMapView mapView) {
        CountDownLatch idle = new CountDownLatch(1);
        ((VMESurfaceView) mapView.findViewById(R.id.surface_view)).queueEvent(idle::countDown);
        waitFor(() -> idle.getCount() == 0);
    }

    /** Runs the main looper, its clock moving on (animations, the navigation's 1.5 s timer), until the condition holds. */
    static void until(BooleanSupplier condition) {
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** Waits for the map state (its buttons are on the map) and returns this map. */
    SampleMap shown() {
        waitFor(() -> mapView.findViewById(R.id.locatePlaceViewButton) != null);
        return this;
    }

    /** Types in the shown search view and chooses its only result, the given place. */
    void pick(String query, String placeId) {
        ((SearchView) mapView.findViewById(R.id.searchText)).setQuery(query, false);
        ListView list = mapView.findViewById(R.id.listView);
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals(placeId, ((VMEPlace) list.getAdapter().getItem(0)).getID());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Override
    public void close() {
        mapView.dispose();
        server.stop();
    }
}
