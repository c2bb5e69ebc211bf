package com.renlevex.visiomoveessential;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldalor.host.Fingers;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface.CameraUpdate;
import com.renlevex.visiomoveessential.interfaces.VMEMapListener;
import com.renlevex.visiomoveessential.interfaces.VMEPlaceInterface;
import com.renlevex.visiomoveessential.interfaces.VMEPlaceListener;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMEViewMode;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The place jobs VMEMapView offers its users, on the sample map: the selector, a tap on a place, search, place
 * colours and data, dynamic places, overlay views; then how place data merges (VMEPlaceDataSource).
 */
@RunWith(RobolectricTestRunner.class)
public class VMEMapViewPlacesTest {
    private final List<String> mEvents = new ArrayList<>();

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** Shows the floor of a place; the scenes shown and the places selected go to mEvents. */
    private void focus(VMEMapView mapView, String placeId, final String floorId) {
        mapView.setMapListener(new VMEMapListener() {
            @Override
            public void mapSceneDidUpdate(VMEMapView view, VMESceneContext scene, VMEViewMode viewMode) {
                mEvents.add("scene " + scene.getFloorID());
            }
        });
        mapView.setPlaceListener(new VMEPlaceListener() {
            @Override
            public boolean mapDidSelectPlace(VMEMapView view, String placeID, VMEPosition position) {
                mEvents.add("selected " + placeID + " on " + position.getScene().getFloorID());
                return false;
            }
        });
        mapView.updateCamera(new CameraUpdate.Builder().setTargets(Arrays.asList(placeId))
                .setViewMode(VMEViewMode.FLOOR).build());
        SampleMap.waitFor(() -> mEvents.contains("scene " + floorId));
    }

    /** A finger's tap where a place of the map is on screen (the engine picks what is under it). */
    private static void tapAt(VMEMapView mapView, double longitude, double latitude) {
        VMESurfaceView surface = mapView.findViewById(R.id.surface_view);
        SampleMap.engineIdle(mapView); // the camera moves queued before are done
        double[] x = new double[1];
        double[] y = new double[1];
        surface.getApplication().editEngine().editCamera().projectOnScreen(
                new VgPosition(longitude, latitude, 0), x, y, new double[1]);
        float screenX = (float) (x[0] * surface.getWidth());
        float screenY = (float) ((1 - y[0]) * surface.getHeight());
        Fingers.tap(surface, screenX, screenY);
    }

    private static void waitForPlaceInfo(VMEMapView mapView, String name) {
        SampleMap.waitFor(() -> mapView.findViewById(R.id.placeInfoView) != null
                && name.equals(((TextView) mapView.findViewById(R.id.placeName)).getText().toString()));
    }

    @Test
    public void theSelectorShowsTheBuildingsThenTheFloorsAndHides() throws Exception {
        try (SampleMap map = new SampleMap().shown()) {
            LinearLayout buildings = map.mapView.findViewById(R.id.selectorBuildings);
            LinearLayout floors = map.mapView.findViewById(R.id.selectorFloors);
            assertEquals(Arrays.asList("Sample venue", "Building 1", "Building 2"), texts(buildings));
            assertEquals(0, floors.getChildCount());
            tapAt(map.mapView, 2.3502, 48.8501); // building 1, seen from above: a tap explores it
            SampleMap.waitFor(() -> texts(floors).equals(Arrays.asList("First floor", "Ground floor")));
            assertTrue(buildings.getChildAt(1).isSelected());
            buildings.getChildAt(2).performClick();
            SampleMap.waitFor(() -> texts(floors).equals(Arrays.asList("Ground floor")));

            map.mapView.setSelectorViewVisible(false);
            assertNull(map.mapView.findViewById(R.id.selectorView));
            map.mapView.setSelectorViewVisible(true);
            assertTrue(map.mapView.findViewById(R.id.selectorView).isShown());
        }
    }

    @Test
    public void aTapOnAPlaceTellsThePlaceListenerAndShowsItsInfo() throws Exception {
        try (SampleMap map = new SampleMap().shown()) {
            focus(map.mapView, "B1-00-shop", "B1-00");
            tapAt(map.mapView, 2.3501, 48.850055);
            SampleMap.waitFor(() -> mEvents.contains("selected B1-00-shop on B1-00"));
            waitForPlaceInfo(map.mapView, "Bookshop");
        }
    }

    @Test
    public void theMapListenerIsToldOfATapTooAndMayConsumeIt() throws Exception {
        try (SampleMap map = new SampleMap().shown()) {
            focus(map.mapView, "B1-00-shop", "B1-00");
            map.mapView.setMapListener(new VMEMapListener() {
                @Override
                public boolean mapDidSelectPlace(VMEMapView view, String placeID, VMEPosition position) {
                    mEvents.add("map listener " + placeID);
                    return true;
                }
            });
            tapAt(map.mapView, 2.3501, 48.850055);
            SampleMap.waitFor(() -> mEvents.contains("map listener B1-00-shop") && mEvents.contains("selected B1-00-shop on B1-00"));
            // The tap's reply is handled in the main looper's pass that told the listeners: place info would be there now.
            assertNull(map.mapView.findViewById(R.id.placeInfoView));
        }
    }

    @Test
    public void theLocatePlaceButtonFindsAPlaceAndShowsItsInfo() throws Exception {
        try (SampleMap map = new SampleMap().shown()) {
            map.mapView.findViewById(R.id.locatePlaceViewButton).performClick();
            SampleMap.waitFor(() -> map.mapView.findViewById(R.id.locatePlaceBackground) != null);
            map.pick("caf", "B1-00-cafe");
            waitForPlaceInfo(map.mapView, "Cafe");
        }
    }

    @Test
    public void theSearchViewShowsItsTitleGivesTheChosenPlaceAndHides() throws Exception {
        try (SampleMap map = new SampleMap().shown()) {
            map.mapView.showSearchViewWithTitle("Where to?", (view, placeId) -> mEvents.add("chosen " + placeId));
            SampleMap.waitFor(() -> map.mapView.findViewById(R.id.locatePlaceBackground) != null);
            assertEquals("Where to?", ((TextView) map.mapView.findViewById(R.id.searchTitle)).getText().toString());
            map.pick("libr", "B2-00-library");
            SampleMap.waitFor(() -> mEvents.contains("chosen B2-00-library"));
            waitForPlaceInfo(map.mapView, "Library");

            map.mapView.showSearchViewWithTitle("Again", (view, placeId) -> mEvents.add("chosen " + placeId));
            SampleMap.waitFor(() -> map.mapView.findViewById(R.id.locatePlaceBackground) != null);
            map.mapView.showSearchViewWithTitle("", null);
            SampleMap.waitFor(() -> mEvents.contains("chosen null")
                    && map.mapView.findViewById(R.id.locatePlaceBackground) == null);
        }
    }

    @Test
    public void placeColoursAreSetAndReset() throws Exception {
        try (SampleMap map = new SampleMap().shown()) {
            assertTrue(map.mapView.setPlaceColor("B1-00-shop", 0xffff0000));
            assertFalse(map.mapView.setPlaceColor("nowhere", 0xffff0000));
            assertFalse(map.mapView.setPlaceColor(Collections.singletonMap("nowhere", 0xff0000ff)));
            assertTrue(map.mapView.setPlaceColor(Collections.singletonMap("B2-00-library", 0xff0000ff)));
            assertTrue(map.mapView.resetPlaceColor("B1-00-shop"));
            assertTrue(map.mapView.resetPlaceColor(Arrays.asList("B2-00-library")));
            assertFalse(map.mapView.resetPlaceColor(Arrays.asList("nowhere")));
        }
    }

    @Test
    public void aDynamicPlaceIsTappedColouredMovedAndRemoved() throws Exception {
        try (SampleMap map = new SampleMap().shown()) {
            focus(map.mapView, "B1-00-shop", "B1-00");
            VMEPosition atTheShop = new VMEPosition(48.850055, 2.3501, 0, new VMESceneContext("B1", "B1-00"));
            assertTrue(map.mapView.addPlace("pin", Uri.parse("file:///none.png"), new JSONObject().put("name", "Pin"),
                    atTheShop));
            assertEquals("Pin", map.mapView.getPlace("pin").getName());
            SampleMap.waitFor(() -> map.mapView.setPlaceColor("pin", 0xff00ff00)); // once on the map

            tapAt(map.mapView, 2.3501, 48.850055); // its marker is over the shop
            SampleMap.waitFor(() -> mEvents.contains("selected pin on B1-00"));

            assertTrue(map.mapView.setPlacePosition("pin", new VMEPosition(48.85006, 2.35012, 0,
                    new VMESceneContext("B1", "B1-00")), true));
            assertTrue(map.mapView.setPlaceSize("pin", new VMEPlaceInterface.VMEPlaceSize(30f), false));
            assertTrue(map.mapView.removePlace("pin"));
            assertNull(map.mapView.getPlace("pin"));
            assertFalse(map.mapView.removePlace("pin"));
            assertFalse(map.mapView.removePlace("B1-00-shop"));
        }
    }

    @Test
    public void anOverlayViewStandsOnItsPlaceMovesAndIsRemoved() throws Exception {
        try (SampleMap map = new SampleMap().shown()) {
            focus(map.mapView, "B1-00-shop", "B1-00");
            TextView label = new TextView(map.activity);
            label.setText("Here");
            assertTrue(map.mapView.addOverlayView("label", label, "B1-00-shop"));
            assertFalse(map.mapView.addOverlayView("other", new TextView(map.activity), "nowhere"));
            View overlays = map.mapView.findViewById(R.id.overlay_container);
            SampleMap.waitFor(() -> label.getParent() == overlays && label.getLeft() > 0);
            // Bottom centre on the shop, in the middle of the map.
            assertEquals(overlays.getWidth() / 2, label.getLeft() + label.getWidth() / 2, 2);
            assertEquals(overlays.getHeight() / 2, label.getBottom(), 2);
            // Another view on the same place, at the same depth: both stand there.
            TextView badge = new TextView(map.activity);
            assertTrue(map.mapView.addOverlayView("badge", badge, "B1-00-shop"));
            SampleMap.waitFor(() -> badge.getParent() == overlays && label.getParent() == overlays);

            int left = label.getLeft();
            assertTrue(map.mapView.setOverlayAnchor("label", "B1-00-cafe"));
            SampleMap.waitFor(() -> label.getLeft() > left); // the cafe is east of the shop
            assertTrue(map.mapView.removeOverlayView("label"));
            SampleMap.waitFor(() -> label.getParent() == null);
            assertFalse(map.mapView.removeOverlayView("label"));
        }
    }

    /**
     * Place data: the bundle's localized data, then the app's updates (updatePlaceData when the map is ready for them),
     * merged: the later wins on each key it names, keeps the others, unites the categories; only places on the map
     * count. Later, setPlaceData merges over the place's current data, or clears it (null).
     */
    @Test
    public void placeDataMergesTheBundlesAndTheAppsData() throws Exception {
        try (SampleMap map = new SampleMap() {
            @Override
            void mapReadyForPlaceUpdate(VMEMapView view) {
                view.updatePlaceData(json("{places: {'B1-00-cafe': {name: 'Coffee bar', categories: ['shops']},"
                        + " nowhere: {name: 'Nowhere'}}, categories: {food: {name: 'Meals'}}}"));
            }
        }.shown()) {
            VMEMapView mapView = map.mapView;
            assertEquals("Coffee bar", mapView.getPlace("B1-00-cafe").getName());
            assertEquals("<p>Coffee and snacks.</p>", mapView.getPlace("B1-00-cafe").getHtmlDescription());
            assertEquals("media/place.png", mapView.getPlace("B1-00-cafe").getIcon());
            assertEquals(new HashSet<>(Arrays.asList("food", "shops")), mapView.getPlace("B1-00-cafe").getCategories());
            assertNull(mapView.getPlace("nowhere"));
            assertEquals("Meals", mapView.getCategory("food").getName());
            assertEquals("media/place.png", mapView.getCategory("food").getIcon());

            assertTrue(mapView.setPlaceData("B1-00-shop", json("{description: '<p>Open late.</p>'}")));
            assertEquals("Bookshop", mapView.getPlace("B1-00-shop").getName());
            assertEquals("<p>Open late.</p>", mapView.getPlace("B1-00-shop").getHtmlDescription());
            assertTrue(mapView.setPlaceData("B1", json("{name: 'Main building'}"))); // on the map, no data yet
            assertEquals("Main building", mapView.getPlace("B1").getName());
            assertTrue(mapView.setPlaceData("B2-00-library", null));
            assertEquals("", mapView.getPlace("B2-00-library").getName());
            assertFalse(mapView.setPlaceData("nowhere", json("{name: 'Nowhere'}")));
            assertNull(mapView.getPlace("nowhere"));
        }
    }

    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }
}
