// Stand-in for the native half of React Native's ReadableNativeMap (a map held in libreactnativejni):
// the entries are kept here, in order, and handed to the Java half through its import calls.
package com.daldalor.host;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;

@Implements(value = ReadableNativeMap.class, isInAndroidSdk = false)
public class ShadowReadableNativeMap {

    @RealObject
    private ReadableNativeMap realMap;
    private final LinkedHashMap<String, Object> entries = new LinkedHashMap<>();

    @Implementation
    protected String[] importKeys() {
        return entries.keySet().toArray(new String[0]);
    }

    @Implementation
    protected Object[] importValues() {
        return entries.values().toArray();
    }

    @Implementation
    protected Object[] importTypes() {
        return entries.values().stream().map(ShadowReadableNativeMap::typeOf).toArray();
    }

    void put(String key, Object value) {
        entries.put(key, value);
        // the Java half caches what it imported: drop it so that it imports again
        ReflectionHelpers.setField(realMap, "mKeys", null);
        ReflectionHelpers.setField(realMap, "mLocalMap", null);
        ReflectionHelpers.setField(realMap, "mLocalTypeMap", null);
    }

    static ReadableType typeOf(Object value) {
        if (value == null)
            return ReadableType.Null;
        if (value instanceof Boolean)
            return ReadableType.Boolean;
        if (value instanceof Double)
            return ReadableType.Number;
        if (value instanceof String)
            return ReadableType.String;
        if (value instanceof ReadableNativeMap)
            return ReadableType.Map;
        if (value instanceof ReadableNativeArray)
            return ReadableType.Array;
        throw new IllegalArgumentException("not a bridge value: " + value);
    }
}
