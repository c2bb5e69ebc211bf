// Stand-in for the native half of React Native's ReadableNativeArray (an array held in libreactnativejni):
// the items are kept here and handed to the Java half through its import calls.
package com.daldalor.host;

import com.facebook.react.bridge.ReadableNativeArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@Implements(value = ReadableNativeArray.class, isInAndroidSdk = false)
public class ShadowReadableNativeArray {

    @RealObject
    private ReadableNativeArray realArray;
    private final ArrayList<Object> items = new ArrayList<>();

    @Implementation
    protected Object[] importArray() {
        return items.toArray();
    }

    @Implementation
    protected Object[] importTypeArray() {
        return items.stream().map(ShadowReadableNativeMap::typeOf).toArray();
    }

    void push(Object value) {
        items.add(value);
        // the Java half caches what it imported: drop it so that it imports again
        ReflectionHelpers.setField(realArray, "mLocalArray", null);
        ReflectionHelpers.setField(realArray, "mLocalTypeArray", null);
    }
}
