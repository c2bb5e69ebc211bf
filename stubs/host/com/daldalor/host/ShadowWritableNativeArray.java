// Stand-in for the native half of React Native's WritableNativeArray (libreactnativejni): keeps what is pushed.
package com.daldalor.host;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = WritableNativeArray.class, isInAndroidSdk = false)
public class ShadowWritableNativeArray extends ShadowReadableNativeArray {

    @Implementation
    protected void pushNull() {
        push(null);
    }

    @Implementation
    protected void pushBoolean(boolean value) {
        push(value);
    }

    @Implementation
    protected void pushDouble(double value) {
        push(value);
    }

    @Implementation
    protected void pushInt(int value) {
        push((double) value);
    }

    @Implementation
    protected void pushString(String value) {
        push(value);
    }

    @Implementation
    protected void pushNativeArray(ReadableNativeArray value) {
        push(value);
    }

    @Implementation
    protected void pushNativeMap(ReadableNativeMap value) {
        push(value);
    }
}
