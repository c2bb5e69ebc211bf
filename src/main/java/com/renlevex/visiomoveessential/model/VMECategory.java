/*
 * Immutable category read from a JSON object. It keeps the id it is given, plus a name and icon
 * that default to empty strings when their keys are absent. The category object itself must be
 * non-null, because optString is called on it directly.
 */
package com.renlevex.visiomoveessential.model;

import org.json.JSONObject;

/**
 * VMECategory class
 */
public class VMECategory {
    public static final String kNameKey = "name";
    public static final String kIconKey = "icon";
    private final String ID;
    private final String name;
    private final String icon;

    public VMECategory(String ID, JSONObject category) {
        this.ID = ID;
        this.name = category.optString(kNameKey, "");
        this.icon = category.optString(kIconKey, "");
    }

    public String getID() {
        return ID;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
