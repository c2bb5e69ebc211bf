package com.telmeno.naosdk.api;

import java.util.HashMap;

public final class UuidMap {
    public UuidMap(
            HashMap<String, String> options) {
        this.options = options;
    }

    final HashMap<String, String> options;

    public HashMap<String, String> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "UuidMap{"
                + "options=" + options
                + "}";
    }
}
