package com.renlevex.visiomoveessential.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bundles described by a map's descriptor.json:
 * { "bundles": [ { "name": ..., "sdk_type": ..., ... }, ... ] }, in order of preference.
 */
public class VMEBundleDescriptorList {
    public List<VMEBundleDescriptor> mDescriptors = new ArrayList<>();

    public VMEBundleDescriptorList(JSONObject info) throws JSONException {
        JSONArray bundles = info.getJSONArray("bundles");
        for (int i = 0; i < bundles.length(); i++) {
            mDescriptors.add(new VMEBundleDescriptor(bundles.getJSONObject(i)));
        }
    }

    /**
     * @return The first descriptor of a bundle this SDK can load, or null if there is none.
     */
    public VMEBundleDescriptor getFirstValidDescriptor() {
        for (VMEBundleDescriptor descriptor : mDescriptors) {
            if (descriptor.isValid()) {
                return descriptor;
            }
        }
        return null;
    }
}
