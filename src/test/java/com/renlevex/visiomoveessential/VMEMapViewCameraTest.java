package com.renlevex.visiomoveessential;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.daldalor.host.Fingers;
import com.daldalor.host.stats.StatsServer;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgICamera;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgShown;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface.CameraHeading;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface.CameraUpdate;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface.SceneUpdate;
import com.renlevex.visiomoveessential.interfaces.VMEMapListener;
import com.renlevex.visiomoveessential.model.VMELocation;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMEStatisticsHelper;
import com.renlevex.visiomoveessential.model.VMEViewMode;
import com.renlevex.visiomoveessential.utils.VMELocationUpdateAcceptanceDelta;
import com.renlevex.visiomoveessential.utils.VMELocationUpdateAcceptanceFrequency;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VMEMapView's location, tracking, compass, camera, panning and zooming by hand, style, view control, statistics and dispose, on the sample map. */
@RunWith(RobolectricTestRunner.class)
public class VMEMapViewCameraTest {

    /** The sample map, with what its map listener is told (the scene the camera shows). */
    static class Map extends SampleMap {
        final List<String> scenes = new ArrayList<>();
        final VgICamera camera;

        Map() throws Exception {
            mapView.setMapListener(new VMEMapListener() {
                @Override
                public void mapSceneDidUpdate(VMEMapView view, VMESceneContext scene, VMEViewMode viewMode) {
                    scenes.add(scene + " " + viewMode);
                }
            });
            camera = ((VgSurfaceView) mapView.findViewById(R.id.surface_view)).getApplication().editEngine().editCamera();
            shown();
        }

        String lastScene() {
            return scenes.isEmpty() ? null : scenes.get(scenes.size() - 1);
        }

        /** The floor layer the user's pin is on. */
        String pinLayer() {
            VgPointRefPtr pin = ReflectionHelpers.getField(component("locationOverlay"), "mPin");
            return pin == null || !pin.getLayer().isValid() ? null : pin.getLayer().getName();
        }
    }

    /** Lets the engine's thread and the main looper run for a while. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static VMELocation location(double latitude, double longitude, String building, String floor, float bearing) {
        return new VMELocation(new VMEPosition(latitude, longitude, 0, new VMESceneContext(building, floor)), bearing, 3);
    }

    @Test
    public void userLocationShowsOnItsFloorAndTheTrackerFollowsIt() throws Exception {
        try (Map map = new Map()) {
            View tracker = map.mapView.findViewById(R.id.trackerButton);
            assertFalse(tracker.isEnabled());

            map.mapView.updateLocation(location(48.85005, 2.35010, "B1", "B1-00", 45));
            settle();
            assertTrue(tracker.isEnabled());
            assertEquals("B1-00", map.pinLayer());

            tracker.performClick();
            settle();
            assertTrue(tracker.isSelected());
            // One location a second is taken.
            Thread.sleep(1100);
            map.mapView.updateLocation(location(48.85015, 2.35015, "B1", "B1-01", 90));
            SampleMap.waitFor(() -> "B1-01".equals(map.pinLayer()) && map.camera.getHeading() == 90);
            assertEquals("VMESceneContext{Building ID=B1, Floor ID=B1-01} FLOOR", map.lastScene());

            // A touch on the map ends the tracking.
            map.mapView.findViewById(R.id.surface_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
            settle();
            assertFalse(tracker.isSelected());

            // The location is lost: no pin, no tracker.
            map.mapView.updateLocation(null);
            settle();
            assertFalse(tracker.isEnabled());
            assertNull(map.pinLayer());
        }
    }

    @Test
    public void locationFloorChoiceAndAcceptance() throws Exception {
        try (Map map = new Map()) {
            Location location = new Location("gps");
            location.setLatitude(48.85015);
            location.setLongitude(2.35015);
            // In building B1, at 5 m: its first floor (4..8 m).
            location.setAltitude(5);
            assertEquals("B1-01", map.mapView.createPositionFromLocation(location).getScene().getFloorID());
            location.setAltitude(1);
            assertEquals("B1-00", map.mapView.createLocationFromLocation(location).getPosition().getScene().getFloorID());
            // Without an altitude: the global layer, outside.
            location.removeAltitude();
            assertTrue(map.mapView.createPositionFromLocation(location).getScene().isOutside());
            // In building B2 (one floor).
            location.setLongitude(2.35085);
            location.setAltitude(1);
            assertEquals("B2-00", map.mapView.createPositionFromLocation(location).getScene().getFloorID());
            // Between the buildings: outside.
            location.setLatitude(48.84990);
            assertTrue(map.mapView.createPositionFromLocation(location).getScene().isOutside());
            // Outside the map's limits: no position.
            location.setLatitude(48.86);
            assertNull(map.mapView.createPositionFromLocation(location));
        }
        // The same location again, or another one within a second, is not taken.
        VMELocationUpdateAcceptanceDelta delta = new VMELocationUpdateAcceptanceDelta();
        assertTrue(delta.accept(location(48.85005, 2.35010, "B1", "B1-00", 45)));
        assertFalse(delta.accept(location(48.85005, 2.35010, "B1", "B1-00", 45)));
        assertTrue(delta.accept(location(48.85005, 2.35010, "B1", "B1-01", 45)));
        VMELocationUpdateAcceptanceFrequency frequency = new VMELocationUpdateAcceptanceFrequency();
        assertTrue(frequency.accept(null));
        assertFalse(frequency.accept(null));
    }

    @Test
    public void compassTurnsTheMapWithTheDevice() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        try (Map map = new Map()) {
            View compass = map.mapView.findViewById(R.id.compassButton);
            compass.performClick();
            settle();
            assertEquals(1, shadowSensors.getListeners().size());

            // The device turned to the east: a rotation of -90° about the vertical axis (a unit quaternion).
            double half = Math.toRadians(-90) / 2;
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR))
                    .setValues(new float[] {0, 0, (float) Math.sin(half), (float) Math.cos(half)}).build());
            SampleMap.waitFor(() -> Math.abs(map.camera.getHeading() - 90) < 0.01);
            // The user's location gets its heading marker while the compass is on.
            assertNotNull(ReflectionHelpers.getField(map.component("locationOverlay"), "mHeading"));

            compass.performClick();
            settle();
            assertTrue(shadowSensors.getListeners().isEmpty());
            assertNull(ReflectionHelpers.getField(map.component("locationOverlay"), "mHeading"));
        }
    }

    @Test
    public void cameraUpdatesMoveTheCameraToPlacesAndPositions() throws Exception {
        try (Map map = new Map()) {
            final boolean[] finished = {false};
            map.mapView.animateCamera(new CameraUpdate.Builder().setTargets(Arrays.asList("B1-01-office"))
                    .setHeading(CameraHeading.newHeading(90)).build(), 0.5f, () -> finished[0] = true);
            SampleMap.waitFor(() -> finished[0]);
            assertEquals(90, map.camera.getHeading(), 0.01);
            assertEquals("VMESceneContext{Building ID=B1, Floor ID=B1-01} FLOOR", map.lastScene());

            map.mapView.updateCamera(new CameraUpdate.Builder()
                    .setTargets(Arrays.asList(new VMEPosition(48.85015, 2.35085, 0, new VMESceneContext("B2", "B2-00"))))
                    .setViewMode(VMEViewMode.FLOOR).build());
            SampleMap.waitFor(() -> map.lastScene().contains("B2-00"));
            assertEquals(48.85015, map.camera.getPosition().getMYOrLatitude(), 0.0001);
            // The pitch is the map's (vg_app_params.json: explore.pitch).
            assertEquals(-60, map.camera.getPitch(), 0.01);

            // The scene: a floor, then the global view.
            map.mapView.animateScene(SceneUpdate.newViewModeFloorID(VMEViewMode.FLOOR, "B1-01"));
            SampleMap.waitFor(() -> map.lastScene().equals("VMESceneContext{Building ID=B1, Floor ID=B1-01} FLOOR"));
            map.mapView.updateScene(SceneUpdate.newViewMode(VMEViewMode.GLOBAL));
            SampleMap.waitFor(() -> map.lastScene().endsWith("GLOBAL"));
        }
    }

    @Test
    public void cameraUpdateRules() throws Exception {
        try (Map map = new Map()) {
            // The camera keeps within the altitudes asked for.
            map.mapView.updateCamera(new CameraUpdate.Builder().setTargets(Arrays.asList("B2-00-library"))
                    .setHeading(CameraHeading.newHeading(45)).setMinAltitude(300).setMaxAltitude(400).build());
            SampleMap.waitFor(() -> map.camera.getHeading() == 45);
            assertEquals(300, map.camera.getPosition().getMZOrAltitude(), 0.01);
            assertEquals("VMESceneContext{Building ID=B2, Floor ID=B2-00} FLOOR", map.lastScene());
            // The current heading is kept; the place's floor is shown.
            map.mapView.updateCamera(new CameraUpdate.Builder().setTargets(Arrays.asList("B1-00-cafe")).build());
            SampleMap.waitFor(() -> map.lastScene().contains("B1-00"));
            assertEquals(45, map.camera.getHeading(), 0.01);
            // The global view, turned as a place is (heading 0).
            map.mapView.updateCamera(new CameraUpdate.Builder().setTargets(Arrays.asList("outside"))
                    .setViewMode(VMEViewMode.GLOBAL).setHeading(CameraHeading.newPlaceID("B1-00-cafe")).build());
            SampleMap.waitFor(() -> map.lastScene().endsWith("GLOBAL"));
            assertEquals(0, map.camera.getHeading(), 0.01);
            // An unknown place: the camera stays.
            String camera = map.camera.getPosition().toString();
            int scenes = map.scenes.size();
            map.mapView.updateCamera(new CameraUpdate.Builder().setTargets(Arrays.asList("nowhere")).build());
            settle();
            assertEquals(camera, map.camera.getPosition().toString());
            assertEquals(scenes, map.scenes.size());
        }
    }

    /**
     * A drag pans the camera (the map point under the finger follows it) within the map's limits and a pinch changes its
     * altitude; the building then under the camera is explored.
     */
    @Test
    public void dragAndPinchMoveTheCameraWithinItsBoundariesAndExploreTheBuildingUnderIt() throws Exception {
        try (Map map = new Map()) {
            SampleMap.engineIdle(map.mapView);
            View surface = map.mapView.findViewById(R.id.surface_view);
            VgIApplication app = ((VgSurfaceView) surface).getApplication();
            float[] building = VgShown.onScreen(app, "B2", surface.getWidth(), surface.getHeight());
            Fingers.drag(surface, building[0], building[1], surface.getWidth() / 2f, surface.getHeight() / 2f);
            SampleMap.until(() -> map.scenes.toString().contains("Building ID=B2"));
            building = VgShown.onScreen(app, "B2", surface.getWidth(), surface.getHeight());
            assertEquals(surface.getWidth() / 2f, building[0], 1);
            assertEquals(surface.getHeight() / 2f, building[1], 1);

            double altitude = map.camera.getPosition().getMZOrAltitude();
            Fingers.pinch(surface, 100, 200);
            SampleMap.waitFor(() -> Math.abs(map.camera.getPosition().getMZOrAltitude() - altitude / 2) < 0.01);

            // Dragged far to the west, the camera stops over the map's west boundary (vg_config.xml: limits).
            for (int i = 0; i < 20; i++) {
                Fingers.drag(surface, 0, 500, surface.getWidth(), 500);
            }
            SampleMap.engineIdle(map.mapView);
            assertEquals(2.34970, map.camera.getPosition().getMXOrLongitude(), 1e-7);
        }
    }

    @Test
    public void selectorHiddenBeforeTheMapShowsAndTheMapFont() throws Exception {
        SampleMap map = new SampleMap() {
            @Override
            void mapReadyForPlaceUpdate(VMEMapView view) {
                // Before the map is shown, as an app does it in its life-cycle listener.
                view.setSelectorViewVisible(false);
            }
        };
        try {
            map.shown();
            assertFalse(map.mapView.getSelectorViewVisible());
            assertNull(map.mapView.findViewById(R.id.selectorView));
            // The map's font: one of the app's (assets/fonts), not one the device can't load; "" restores the map's own.
            VgIApplication app = ((VgSurfaceView) map.mapView.findViewById(R.id.surface_view)).getApplication();
            assertTrue(map.mapView.setMapFont("map-sans"));
            assertFalse(map.mapView.setMapFont("serif"));
            assertEquals("map-sans", VgShown.font(app));
            assertTrue(map.mapView.setMapFont(""));
            assertNull(VgShown.font(app));
        } finally {
            map.close();
        }
    }

    @Test
    public void statisticsAreCollectedAndSentInOneBatchToTheSetServer() throws Exception {
        StatsServer stats = StatsServer.start();
        try (Map map = new Map()) {
            VMEStatisticsHelper.getInstance(map.activity).setServerUrl(stats.url());
            assertFalse(map.mapView.isStatisticsLog());
            map.mapView.setStatisticsLog(true);
            map.mapView.setStatisticsLogCamera(true);
            assertTrue(map.mapView.isStatisticsLog());
            // A location logs where the camera looks, at most every 30 s (here the last time 31 s ago).
            ReflectionHelpers.setField(map.component("statisticsManager"), "mLastCameraDataLogTimeMillis",
                    System.currentTimeMillis() - 31000);
            map.mapView.updateLocation(location(48.85005, 2.35010, "B1", "B1-00", 45));
            settle();

            // The data is sent a minute after it was logged.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            SampleMap.waitFor(() -> stats.posts.size() == 1);
            // The session (logged when the collection is turned on), then the camera's position.
            JSONArray log = new JSONArray(stats.posts.get(0).get("log"));
            assertEquals("sessionInfo", log.getJSONObject(0).getString("type"));
            assertEquals("camera", log.getJSONObject(1).getString("id"));
            assertEquals("B1-00", log.getJSONObject(1).getJSONObject("position").getString("floor"));
            assertEquals("false", stats.posts.get(0).get("compress"));
            assertEquals(40, stats.posts.get(0).get("hash").length());
            // What was sent is not sent again.
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
            settle();
            for (int i = 1; i < stats.posts.size(); i++) {
                assertFalse(stats.posts.get(i).get("log").contains("sessionInfo"));
            }
        } finally {
            stats.stop();
        }
    }

    @Test
    public void statisticsLoggedAsTheMapIsDisposedAreDropped() throws Exception {
        Map map = new Map();
        // The session is logged as the collection is turned on, its data posted to the main looper after the dispose.
        map.mapView.setStatisticsLog(true);
        new Handler(Looper.getMainLooper()).post(map::close);
        settle();
    }

    @Test
    public void disposeReleasesTheViewAndNothingRunsAfter() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        Map map = new Map();
        map.mapView.findViewById(R.id.compassButton).performClick();
        settle();
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        String camera = map.camera.getPosition().toString();
        int scenes = map.scenes.size();
        VgIApplication app = ((VgSurfaceView) map.mapView.findViewById(R.id.surface_view)).getApplication();
        List<?> placeListeners = ReflectionHelpers.getField(app.editMapModule(), "mListeners");
        SampleMap.waitFor(() -> placeListeners.size() == 1);

        map.close();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertTrue(placeListeners.isEmpty());
        final boolean[] finished = {false};
        map.mapView.animateCamera(new CameraUpdate.Builder().setTargets(Arrays.asList("B2-00-lobby")).build(), 0.1f,
                () -> finished[0] = true);
        map.mapView.updateLocation(location(48.85005, 2.35010, "B1", "B1-00", 45));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        settle();
        assertFalse(finished[0]);
        assertEquals(scenes, map.scenes.size());
        assertEquals(camera, map.camera.getPosition().toString());
    }
}
