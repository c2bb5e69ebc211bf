/*
 * Converts between React Native bridge containers and plain Java values in both directions.
 * toArray and toMap read ReadableArray and ReadableMap into Object[] and HashMap. toWritableArray
 * and toWritableMap build bridge containers back from those Java values. Each pair recurses
 * through the other for nested values, so an array inside a map inside an array is converted at
 * every depth. Numbers read from the bridge always come out as Double. On the way back, only
 * Boolean, Double, Integer, String, Map, Object[] and null are written.
 */
package com.daldalor.rn.renlevex;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

public class RNMapUtil {

    /**
     * Builds an array of the same size and fills each slot according to its bridge type. Nested
     * arrays recurse here and nested maps go through toMap. Every number is read with getDouble,
     * so a JS 3 becomes 3.0.
     */
    public static Object[] toArray(ReadableArray inputArray) {
        Object[] outputArray = new Object[inputArray.size()];
        for (int i = 0; i < inputArray.size(); i++) {
            switch (inputArray.getType(i)) {
                case Array:
                    outputArray[i] = toArray(inputArray.getArray(i));
                    break;
                case Boolean:
                    outputArray[i] = inputArray.getBoolean(i);
                    break;
                case Map:
                    outputArray[i] = toMap(inputArray.getMap(i));
                    break;
                case Null:
                    outputArray[i] = null;
                    break;
                case Number:
                    outputArray[i] = inputArray.getDouble(i);
                    break;
                case String:
                    outputArray[i] = inputArray.getString(i);
                    break;
            }
        }
        return outputArray;
    }

    /**
     * Runs every type test on each item with no early exit. The tests are mutually exclusive for
     * the handled types, so each item is pushed at most once, and an item of any other type, such
     * as Long or Float, is dropped. Array items are cast to Object[], so nested arrays must hold
     * objects, as toArray produces.
     */
    public static WritableArray toWritableArray(Object[] inputArray) {
        WritableArray outputArray = Arguments.createArray();
        for(int i = 0; i < inputArray.length; i++) {
            Object item =inputArray[i];
            if (item == null) {
                outputArray.pushNull();
            }
            if (item instanceof Boolean) {
                outputArray.pushBoolean((Boolean) item);
            }
            if (item instanceof Double) {
                outputArray.pushDouble((Double) item);
            }
            if (item instanceof Integer) {
                outputArray.pushInt((Integer) item);
            }

            if (item instanceof java.lang.String) {
                outputArray.pushString((String) item);
            }
            if (item instanceof java.util.Map) {
                outputArray.pushMap(toWritableMap((Map) item));
            }
            // The null check is needed because getClass on a null item would throw; null items
            // were already pushed above.
            if (item != null && item.getClass().isArray()) {
                outputArray.pushArray(toWritableArray((Object[]) item));
            }
        }
        return outputArray;
    }

    /**
     * Walks the key iterator and stores each value under its key in a new HashMap, recursing
     * through toMap and toArray for nested containers. A Null entry is kept as a key mapped to
     * null rather than omitted, so containsKey still reports it.
     */
    public static Map<String, Object> toMap(ReadableMap readableMap) {
        Map<String, Object> map = new HashMap<>();
        ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = readableMap.getType(key);
            switch (type) {
                case Boolean:
                    map.put(key, readableMap.getBoolean(key));
                    break;
                case Null:
                    map.put(key, null);
                    break;
                case Number:
                    // As in toArray, all numbers are widened to Double here, so integer values do
                    // not come back as Integer.
                    map.put(key, readableMap.getDouble(key));
                    break;
                case String:
                    map.put(key, readableMap.getString(key));
                    break;
                case Map:
                    map.put(key, toMap(readableMap.getMap(key)));
                    break;
                case Array:
                    map.put(key, toArray(readableMap.getArray(key)));
                    break;
            }
        }
        return map;
    }

    /**
     * Writes each entry with the first matching type, then skips to the next entry. Null values
     * become explicit JS nulls, and values of unhandled types are left out of the result. Nested
     * maps and Object[] arrays recurse through toWritableMap and toWritableArray.
     */
    public static WritableMap toWritableMap(Map<String, Object> map) {
        WritableMap writableMap = Arguments.createMap();
        for(Map.Entry<String, Object> entry : map.entrySet()) {
            Object item =entry.getValue();
            if (item == null) {
                writableMap.putNull(entry.getKey());
                continue;
            }
            if (item instanceof Boolean) {
                writableMap.putBoolean(entry.getKey(), (Boolean) item);
                continue;
            }
            // Double is tested before Integer, but the two never overlap, so a value keeps the
            // numeric kind it was stored with.
            if (item instanceof Double) {
                writableMap.putDouble(entry.getKey(), (Double) item);
                continue;
            }
            if (item instanceof Integer) {
                writableMap.putInt(entry.getKey(), (Integer) item);
                continue;
            }

            if (item instanceof java.lang.String) {
                writableMap.putString(entry.getKey(), (String) item);
                continue;
            }
            if (item instanceof java.util.Map) {
                writableMap.putMap(entry.getKey(), toWritableMap((Map) item));
                continue;
            }
            //noinspection ConstantConditions
            if (item.getClass() != null && item.getClass().isArray()) {
                writableMap.putArray(entry.getKey(), toWritableArray((Object[]) item));
                continue;
            }
        }
        return writableMap;
    }
}
