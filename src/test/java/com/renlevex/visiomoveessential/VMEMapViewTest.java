package com.renlevex.visiomoveessential;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VMEMapView builds its components from its state machine description and starts on the splash. */
@RunWith(RobolectricTestRunner.class)
public class VMEMapViewTest {

    @Test
    public void buildsItsMachineAndShowsItsSplash() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No map hash nor path: the machine starts on the splash, then the bundle updater finds no map to load.
        VMEMapView mapView = new VMEMapView(activity, null);
        activity.setContentView(mapView);
        shadowOf(Looper.getMainLooper()).idle();

        mapView.loadMap();
        shadowOf(Looper.getMainLooper()).runOneTask();

        assertNotNull(mapView.findViewById(R.id.splashView));
        TextView status = mapView.findViewById(R.id.statusText);
        assertEquals(activity.getString(R.string.SplashView_UpdatingBundle), status.getText().toString());
        // The choreographer has its nested views: the selector is there to be shown on the map.
        assertTrue(mapView.getSelectorViewVisible());

        String noMap = activity.getString(R.string.BundleUpdater_NoHashNoAsset);
        SampleMap.waitFor(() -> mapView.findViewById(R.id.errorText) != null
                && noMap.equals(((TextView) mapView.findViewById(R.id.errorText)).getText().toString()));
    }
}
