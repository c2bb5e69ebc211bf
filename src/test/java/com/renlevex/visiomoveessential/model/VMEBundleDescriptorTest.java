package com.renlevex.visiomoveessential.model;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Which bundle descriptors the SDK accepts (the engine stand-in is version 2.3.0; the data floor is 2.1.3). */
@RunWith(RobolectricTestRunner.class)
public class VMEBundleDescriptorTest {

    private static JSONObject entry(String name, String... keysAndValues) throws Exception {
        JSONObject entry = new JSONObject().put("name", name).put("sdk_type", "move").put("sdk_version", "2.1.3")
                .put("sdk_min_version", "2.1.3").put("timestamp", 1).put("zip_file", name + ".zip");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] == null) {
                entry.remove(keysAndValues[i]);
            } else {
                entry.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return entry;
    }

    private static boolean valid(String... keysAndValues) throws Exception {
        return new VMEBundleDescriptor(entry("map", keysAndValues)).isValid();
    }

    @Test
    public void acceptsOnlyMoveBundlesWithinTheVersionRangeAndNotExpired() throws Exception {
        assertTrue(valid());
        assertTrue(valid("sdk_version", "2.10", "sdk_min_version", "2.3.0", "expiry_date", "2999/01/01"));
        assertFalse(valid("sdk_type", "view"));
        assertFalse(valid("sdk_version", "2.1.2"));
        assertFalse(valid("sdk_min_version", "2.3.1"));
        assertFalse(valid("sdk_min_version", ""));
        assertFalse(valid("expiry_date", "2000/01/01"));
        assertFalse(valid("expiry_date", "soon"));
        // A missing required key stops the reading there: the later keys keep their defaults.
        VMEBundleDescriptor noVersion = new VMEBundleDescriptor(entry("map", "sdk_version", null));
        assertFalse(noVersion.isValid());
        assertEquals(-1, noVersion.mTimestamp);
    }

    @Test
    public void aListGivesItsFirstValidDescriptor() throws Exception {
        JSONObject descriptor = new JSONObject().put("bundles", new org.json.JSONArray()
                .put(entry("old", "sdk_version", "1.0")).put(entry("a/b")).put(entry("later")));
        VMEBundleDescriptorList list = new VMEBundleDescriptorList(descriptor);
        assertEquals("a.b", list.getFirstValidDescriptor().mID);

        JSONObject none = new JSONObject().put("bundles", new org.json.JSONArray().put(entry("old", "sdk_type", "")));
        assertNull(new VMEBundleDescriptorList(none).getFirstValidDescriptor());
    }
}
