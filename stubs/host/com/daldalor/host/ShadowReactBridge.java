// Stand-in for React Native's native bridge library (libreactnativejni), which does not run here:
// ReactBridge.staticInit would load it; under Robolectric it does nothing.
package com.daldalor.host;

import com.facebook.react.bridge.ReactBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ReactBridge.class, isInAndroidSdk = false)
public class ShadowReactBridge {

    @Implementation
    protected static void staticInit() {
    }
}
