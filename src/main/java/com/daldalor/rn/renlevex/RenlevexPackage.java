/*
 * Registers RenlevexModule and three view managers with React Native; each call builds fresh
 * instances.
 */
package com.daldalor.rn.renlevex;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

public class RenlevexPackage implements ReactPackage {
    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(
                new RenlevexModule(reactContext));
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        // The view managers are built without a context; each one receives a themed context later
        // when asked to create a view.
        return Arrays.<ViewManager>asList(
                new RenlevexViewManager(),
                new RenlevexVisiomapManager(),
                new RenlevexPlaceViewManager());
    }
}
