package com.telmeno.models;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocationPacketTest {

    @Test
    public void packsTheFixInFixedPointWithMissingSpeedAndBearingMarked() throws IOException {
        Location location = new Location("gps");
        location.setLatitude(48.8562);
        location.setLongitude(-2.3514);
        location.setAltitude(35.25);
        location.setAccuracy(7.5f);
        LocationPacket packet = new LocationPacket();
        packet.setLocation(42L, location);

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.toBytes()));
        assertEquals(42L, in.readLong());
        assertEquals(3, in.readShort());
        in.readFully(new byte[3]);
        assertEquals(48856200, in.readInt());
        assertEquals(-2351400, in.readInt());
        assertEquals(35250, in.readInt());
        assertEquals(30, in.readShort());
        assertEquals(0, in.readShort());
        assertEquals(65535, in.readUnsignedShort());
        assertEquals(65535, in.readUnsignedShort());

        Location moving = new Location(location);
        moving.setSpeed(1.5f);
        moving.setBearing(270.25f);
        packet.setLocation(43L, moving);
        in = new DataInputStream(new ByteArrayInputStream(packet.toBytes()));
        in.skipBytes(8 + 2 + 3 + 12 + 4);
        assertEquals(150, in.readUnsignedShort());
        assertEquals(27025, in.readUnsignedShort());
    }

    @Test
    public void leavesTheCallersFixesAsTheyWereAndPacksNoFix() throws IOException {
        Location location = new Location("gps");
        location.setLatitude(48.8562);
        LocationPacket packet = new LocationPacket();
        packet.setLocation(42L, location);
        packet.setLocation(43L, new Location("network"));
        assertEquals(48.8562, location.getLatitude(), 0);
        assertEquals("gps", location.getProvider());

        packet.setLocation(44L, null);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.toBytes()));
        assertEquals(0L, in.readLong());
        in.skipBytes(in.readShort());
        assertEquals(0, in.readInt());
    }
}
