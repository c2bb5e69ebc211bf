package com.renlevex.visiomoveessential;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface.RouteDestinationsOrder;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface.RouteRequest;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface.RouteRequestType;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface.RouteResult;
import com.renlevex.visiomoveessential.interfaces.VMELifeCycleListener;
import com.renlevex.visiomoveessential.model.VMEInstruction;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMESceneContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.renlevex.visiomoveessential.SampleMap.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Route setup, route computation and display, navigation with its instructions and route removal, through VMEMapView
 * on the sample map (stubs/data/mapserver/sample-venue), then the instruction building they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class VMEMapViewRouteTest {

    /** Listens to the map's life cycle: what it displayed, in order. */
    private static List<String> listen(SampleMap map) {
        List<String> events = new ArrayList<>();
        map.mapView.setLifeCycleListener(new VMELifeCycleListener() {
            @Override
            public void mapDidDisplayRoute(VMEMapView mapView, RouteResult routeResult) {
                events.add("route");
            }

            @Override
            public void mapDidDisplayRouteSetup(VMEMapView mapView) {
                events.add("routeSetup");
            }

            @Override
            public void mapDidDisplayPlaceInfo(VMEMapView mapView, String placeID) {
                events.add("placeInfo " + placeID);
            }
        });
        return events;
    }

    private static RouteRequest request(RouteDestinationsOrder order, String origin, String... destinations) {
        RouteRequest request = new RouteRequest(RouteRequestType.FASTEST, order);
        request.setOrigin(origin);
        for (String destination : destinations) {
            request.addDestination(destination);
        }
        return request;
    }

    /** computeRoute; returns what the callback was told: a RouteResult, or "fail: <error>". */
    private static Object computeRoute(SampleMap map, RouteRequest request, boolean accept) {
        List<Object> answers = new ArrayList<>();
        map.mapView.computeRoute(request, new VMEComputeRouteInterface.ComputeRouteCallback() {
            @Override
            public boolean computeRouteDidFinish(VMEMapView mapView, RouteRequest request, RouteResult response) {
                answers.add(response);
                return accept;
            }

            @Override
            public void computeRouteDidFail(VMEMapView mapView, RouteRequest request, String errorMessage) {
                answers.add("fail: " + errorMessage);
            }
        });
        SampleMap.waitFor(() -> !answers.isEmpty());
        return answers.get(0);
    }

    private static boolean shown(SampleMap map, int id) {
        View view = map.mapView.findViewById(id);
        return view != null && view.getParent() == map.mapView;
    }

    /** Waits for the navigation view to show its instructions (navigation ready), and returns their texts. */
    private static List<String> instructions(SampleMap map) {
        until(() -> shown(map, R.id.navigationView)
                && map.mapView.findViewById(R.id.generatingInstructions).getVisibility() != View.VISIBLE);
        ListView list = map.mapView.findViewById(R.id.navigationList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((VMEInstruction) list.getAdapter().getItem(i)).mText);
        }
        return texts;
    }

    private static void click(SampleMap map, int id) {
        map.mapView.findViewById(id).performClick();
    }

    private static void backKey(SampleMap map) {
        map.mapView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        map.mapView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The route setup view's waypoint rows: name, building, floor. */
    private static List<String> waypoints(SampleMap map) {
        ListView list = map.mapView.findViewById(R.id.routeWaypointList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.waypointName) == null) {
                continue; // the footer: the start button
            }
            String text = ((TextView) row.findViewById(R.id.waypointName)).getText().toString();
            if (row.findViewById(R.id.floorName).getVisibility() == View.VISIBLE) {
                text += " (" + ((TextView) row.findViewById(R.id.buildingName)).getText() + ", "
                        + ((TextView) row.findViewById(R.id.floorName)).getText() + ")";
            }
            rows.add(text);
        }
        return rows;
    }

    private static void clickWaypoint(SampleMap map, int position) {
        ListView list = map.mapView.findViewById(R.id.routeWaypointList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void routeSetupFromPlaceInfoTakesStartAndWaypointsThenShowsTheRoute() throws Exception {
        try (SampleMap map = new SampleMap().shown()) {
            List<String> events = listen(map);
            map.mapView.showSearchViewWithTitle("Search", null);
            until(() -> shown(map, R.id.locatePlaceBackground));
            map.pick("Office", "B1-01-office");
            until(() -> events.contains("placeInfo B1-01-office"));
            click(map, R.id.goButton);
            until(() -> events.contains("routeSetup") && shown(map, R.id.routeSetupView));
            assertEquals(Arrays.asList("Add a start", "Office 101 (Building 1, First floor)"), waypoints(map));

            clickWaypoint(map, 0);
            until(() -> shown(map, R.id.locatePlaceBackground));
            map.pick("Cafe", "B1-00-cafe");
            TextView info = map.mapView.findViewById(R.id.routeInfoText);
            until(() -> info.getText().length() > 0);
            String oneWaypoint = info.getText().toString();
            assertTrue(oneWaypoint, oneWaypoint.matches("< 1 min \\(\\d+ m\\)"));
            clickWaypoint(map, 2);
            until(() -> shown(map, R.id.locatePlaceBackground));
            map.pick("Lobby", "B2-00-lobby");
            until(() -> waypoints(map).size() == 4);
            assertEquals(Arrays.asList("Cafe (Building 1, Ground floor)", "Office 101 (Building 1, First floor)",
                    "Lobby (Building 2, Ground floor)", "Add a destination"), waypoints(map));
            until(() -> !info.getText().toString().equals(oneWaypoint));
            assertTrue(info.getText().toString().matches("\\d+ min \\(\\d+ m\\)"));

            click(map, R.id.startRouteButton);
            until(() -> events.contains("route"));
            assertEquals(Arrays.asList("Exit: Cafe then Go up: First floor",
                    "Once at First floor, Arrive at waypoint: Office 101",
                    "Exit: Office 101 then Go down: Ground floor",
                    "Once at Ground floor, Exit: Building 1",
                    "Once outside, Enter: Building 2",
                    "Once inside, Arrive at destination: Lobby"), instructions(map));
        }
    }

    @Test
    public void aRouteAskedForWhileTheSearchViewIsShownIsShown() throws Exception {
        try (SampleMap map = new SampleMap().shown()) {
            List<String> events = listen(map);
            map.mapView.showSearchViewWithTitle("Search", null);
            until(() -> shown(map, R.id.locatePlaceBackground));
            computeRoute(map, request(RouteDestinationsOrder.IN_ORDER, "B1-00-shop", "B1-00-cafe"), true);
            until(() -> events.contains("route") && shown(map, R.id.routeView) && !shown(map, R.id.locatePlaceBackground));
        }
    }

    @Test
    public void routeSetupBackKeyAndDismissKeepTheShownRoute() throws Exception {
        try (SampleMap map = new SampleMap()) {
            List<String> events = listen(map);
            computeRoute(map, request(RouteDestinationsOrder.IN_ORDER, "B1-00-shop", "B1-01-office"), true);
            List<String> texts = instructions(map);
            assertEquals("Options", ((TextView) map.mapView.findViewById(R.id.routeSetupButton)).getText().toString());
            click(map, R.id.routeSetupButton);
            until(() -> shown(map, R.id.routeSetupView));
            assertEquals(Arrays.asList("Bookshop (Building 1, Ground floor)", "Office 101 (Building 1, First floor)",
                    "Add a destination"), waypoints(map));
            backKey(map);
            until(() -> events.size() == 3 && !shown(map, R.id.routeSetupView));
            assertEquals(texts, instructions(map));
            click(map, R.id.routeSetupButton);
            until(() -> shown(map, R.id.routeSetupView));
            click(map, R.id.dismissButton);
            until(() -> events.size() == 5 && !shown(map, R.id.routeSetupView));
            assertEquals(Arrays.asList("route", "routeSetup", "route", "routeSetup", "route"), events);
            assertEquals(texts, instructions(map));
        }
    }

    @Test
    public void computeRouteBetweenTwoFloorsOfB1ShowsTheRouteAndItsInstructions() throws Exception {
        try (SampleMap map = new SampleMap()) {
            List<String> events = listen(map);
            RouteResult result = (RouteResult) computeRoute(map,
                    request(RouteDestinationsOrder.IN_ORDER, "B1-00-shop", "B1-01-office"), true);
            assertEquals(Arrays.asList("B1-01-office"), result.getDestinations());
            assertTrue(result.getLength() > 10 && result.getDuration() > 0);
            until(() -> events.contains("route") && shown(map, R.id.routeView));
            assertEquals(Arrays.asList("Exit: Bookshop then Go up: First floor",
                    "Once at First floor, Arrive at destination: Office 101"), instructions(map));
            // The floor change's label, over the start floor the camera shows.
            ViewGroup overlays = map.mapView.findViewById(R.id.overlay_container);
            until(() -> overlays.getChildCount() == 1);

            // Another route while this one is shown replaces it, the floor change's label with it.
            computeRoute(map, request(RouteDestinationsOrder.IN_ORDER, "B1-00-shop", "B1-00-cafe"), true);
            until(() -> instructions(map).equals(Arrays.asList("Exit: Bookshop then Arrive at destination: Cafe")));
            until(() -> overlays.getChildCount() == 0);
        }
    }

    @Test
    public void navigationNextAndPreviousInstruction() throws Exception {
        try (SampleMap map = new SampleMap()) {
            computeRoute(map, request(RouteDestinationsOrder.IN_ORDER, "B1-01-meeting", "B2-00-library"), true);
            assertEquals(Arrays.asList("Exit: Meeting room then Go down: Ground floor",
                    "Once at Ground floor, Exit: Building 1",
                    "Once outside, Enter: Building 2",
                    "Once inside, Arrive at destination: Library"), instructions(map));
            ViewPager pager = map.mapView.findViewById(R.id.instructionPager);
            View previous = map.mapView.findViewById(R.id.navigationViewLeftButton);
            View next = map.mapView.findViewById(R.id.navigationViewRightButton);
            until(() -> previous.getVisibility() == View.INVISIBLE);
            assertEquals(0, pager.getCurrentItem());
            for (int i = 1; i < 4; i++) {
                next.performClick();
                final int item = i;
                until(() -> pager.getCurrentItem() == item);
            }
            assertEquals(View.INVISIBLE, next.getVisibility());
            assertEquals(View.VISIBLE, previous.getVisibility());
            previous.performClick();
            until(() -> pager.getCurrentItem() == 2 && next.getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void routeRemovalByClearButtonAndBackKey() throws Exception {
        try (SampleMap map = new SampleMap()) {
            computeRoute(map, request(RouteDestinationsOrder.IN_ORDER, "B1-00-shop", "B1-01-office"), true);
            instructions(map);
            ViewGroup overlays = map.mapView.findViewById(R.id.overlay_container);
            until(() -> overlays.getChildCount() == 1);
            click(map, R.id.clearRouteButton);
            until(() -> !shown(map, R.id.routeView) && !shown(map, R.id.navigationView)
                    && shown(map, R.id.locatePlaceViewButton));
            assertEquals(0, overlays.getChildCount());

            computeRoute(map, request(RouteDestinationsOrder.IN_ORDER, "B1-00-shop", "B1-00-cafe"), true);
            assertEquals(Arrays.asList("Exit: Bookshop then Arrive at destination: Cafe"), instructions(map));
            backKey(map);
            until(() -> !shown(map, R.id.routeView) && !shown(map, R.id.navigationView));
        }
    }

    /**
     * What computeRoute tells its callback when it can't route; a result the callback refuses is not shown; accessible
     * routes, excluded attributes and modalities.
     */
    @Test
    public void computeRouteFailuresRefusalAndExclusions() throws Exception {
        try (SampleMap map = new SampleMap().shown()) {
            assertEquals("fail: Route failed: Origin not valid \"nowhere\"",
                    computeRoute(map, request(RouteDestinationsOrder.IN_ORDER, "nowhere", "B1-00-shop"), true));
            assertEquals("fail: Route failed: No valid destinations",
                    computeRoute(map, request(RouteDestinationsOrder.IN_ORDER, "B1-00-shop", "nowhere"), true));
            RouteResult result = (RouteResult) computeRoute(map,
                    request(RouteDestinationsOrder.IN_ORDER, "B1-00-shop", "B1-00-cafe"), false);
            assertEquals(Arrays.asList("B1-00-cafe"), result.getDestinations());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertNull(map.mapView.findViewById(R.id.routeView));
            // A destination it can't route is left out of an optimal route: the others, in the order it visits them.
            result = (RouteResult) computeRoute(map, request(RouteDestinationsOrder.OPTIMAL, "B1-01-office", "nowhere",
                    "B2-00-library", "B1-01-meeting"), false);
            assertEquals(Arrays.asList("B1-01-meeting", "B2-00-library"), result.getDestinations());

            // Accessible: without the app parameters' attributes (stairs): by the lift, longer; excluded: no route.
            RouteRequest request = request(RouteDestinationsOrder.IN_ORDER, "B1-00-cafe", "B1-01-meeting");
            double length = ((RouteResult) computeRoute(map, request, false)).getLength();
            request.setAccessible(true);
            assertTrue(((RouteResult) computeRoute(map, request, false)).getLength() > length + 10);
            map.mapView.setExcludedAttributes(Arrays.asList("stairs", "elevator"));
            assertEquals("fail: Route failed: Route not available", computeRoute(map, request, false));
            // The map's one modality (vg_config.xml: walk) excluded: no route.
            map.mapView.setExcludedAttributes(new ArrayList<>());
            map.mapView.setExcludedModalities(Arrays.asList("walk"));
            assertEquals("fail: Route failed: Route not available", computeRoute(map, request, false));
        }
    }

    /**
     * Instruction building: places are named from the request in the order the route visits them; positions (the
     * user's location) are not named: the route starts with its first maneuver and leaves a waypoint.
     */
    @Test
    public void instructionsNamePlacesInVisitOrderAndPositionsUnnamed() throws Exception {
        try (SampleMap map = new SampleMap()) {
            RouteResult result = (RouteResult) computeRoute(map,
                    request(RouteDestinationsOrder.OPTIMAL, "B1-01-office", "B2-00-library", "B1-01-meeting"), true);
            assertEquals(Arrays.asList("B1-01-meeting", "B2-00-library"), result.getDestinations());
            assertEquals(Arrays.asList("Exit: Office 101 then Arrive at waypoint: Meeting room",
                    "Exit: Meeting room then Go down: Ground floor",
                    "Once at Ground floor, Exit: Building 1",
                    "Once outside, Enter: Building 2",
                    "Once inside, Arrive at destination: Library"), instructions(map));
            click(map, R.id.clearRouteButton);
            until(() -> !shown(map, R.id.navigationView));

            RouteRequest request = new RouteRequest();
            request.setOrigin(new VMEPosition(48.85004, 2.35010, 0, new VMESceneContext("B1", "B1-00")));
            request.addDestination(new VMEPosition(48.85012, 2.35008, 0, new VMESceneContext("B1", "B1-01")));
            request.addDestination("B1-01-meeting");
            computeRoute(map, request, true);
            assertEquals(Arrays.asList("Go up: First floor", "Once at First floor, Arrive at waypoint",
                    "Leave waypoint then Arrive at destination: Meeting room"), instructions(map));
        }
    }
}
