package com.daldalor.telmeno.types.location;

import android.location.Location;

import com.daldalor.telmeno.types.location.TelmeNoLocationState.TelmenoServices;
import com.telmeno.naosdk.api.external.TNAOFIXSTATUS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TelmeNoLocationStateTest {

    @Test
    public void syncReplacesOnlyTheSameServicesEntry() {
        TelmeNoLocationState state = new TelmeNoLocationState()
                .withSync(TelmenoServices.Location, true, null, null)
                .withSync(TelmenoServices.Geofencing, true, null, null)
                .withSync(TelmenoServices.Location, false, "GENERIC_ERROR", "unknown key");

        assertEquals(2, state.getSyncStatus().length);
        assertEquals(TelmenoServices.Geofencing, state.getSyncStatus()[0].getService());
        assertTrue(state.getSyncStatus()[0].isSynchronizing());
        assertEquals(TelmenoServices.Location, state.getSyncStatus()[1].getService());
        assertFalse(state.getSyncStatus()[1].isSynchronizing());
        assertEquals("GENERIC_ERROR", state.getSyncStatus()[1].getErrorCode());
    }

    @Test
    public void fixStatusKeepsTheLastPositionOrReportsNoneYet() {
        TelmeNoLocationState start = new TelmeNoLocationState().withError("LOCATION_ERROR", "off");

        // no position yet: an available fix is not yet a position
        TelmeNoLocationState none = start.withLocationStatus(TNAOFIXSTATUS.NAO_FIX_AVAILABLE);
        assertEquals("NAO_FIX_UNAVAILABLE", none.getPosition().getStatus());
        assertEquals(0, none.getPosition().getLongitude(), 0);
        assertNull(none.getError());

        Location location = new Location("NAOSDK");
        location.setLongitude(2.35);
        location.setLatitude(48.85);
        location.setAccuracy(5);
        location.setTime(1234);
        TelmeNoLocationState located = start.withLocation(location);
        assertNull(located.getError());
        assertEquals("NAO_FIX_AVAILABLE", located.getPosition().getStatus());

        TelmeNoLocationState lost = located.withError("LOCATION_ERROR", "off").withLocationStatus(TNAOFIXSTATUS.NAO_FIX_UNAVAILABLE);
        assertEquals("NAO_FIX_UNAVAILABLE", lost.getPosition().getStatus());
        assertEquals(2.35, lost.getPosition().getLongitude(), 0);
        assertEquals(1234, lost.getPosition().getPositionDate());
        assertNull(lost.getError());
        // the state it came from is left as it was
        assertEquals("NAO_FIX_AVAILABLE", located.getPosition().getStatus());
    }
}
