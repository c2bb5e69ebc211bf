// Stand-in for the native half of React Native's WritableNativeMap (libreactnativejni): keeps what is put.
package com.daldalor.host;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = WritableNativeMap.class, isInAndroidSdk = false)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {

    @Implementation
    protected void putBoolean(String key, boolean value) {
        put(key, value);
    }

    @Implementation
    protected void putDouble(String key, double value) {
        put(key, value);
    }

    @Implementation
    protected void putInt(String key, int value) {
        put(key, (double) value);
    }

    @Implementation
    protected void putNull(String key) {
        put(key, null);
    }

    @Implementation
    protected void putString(String key, String value) {
        put(key, value);
    }

    @Implementation
    protected void putNativeMap(String key, ReadableNativeMap value) {
        put(key, value);
    }

    @Implementation
    protected void putNativeArray(String key, ReadableNativeArray value) {
        put(key, value);
    }
}
