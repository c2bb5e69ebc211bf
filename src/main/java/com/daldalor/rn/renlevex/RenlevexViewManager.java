/*
 * Creates RenlevexView instances for JS under the component name "RenlevexView". The name is taken
 * from the class's simple name, so renaming the class also renames the JS component.
 */
package com.daldalor.rn.renlevex;

import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

public class RenlevexViewManager extends ViewGroupManager {

    @NonNull
    @Override
    public String getName() {
        return RenlevexView.class.getSimpleName();
    }

    @NonNull
    @Override
    protected View createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new RenlevexView(reactContext);
    }

    /**
     * No-op: any extra data is discarded.
     */
    @Override
    public void updateExtraData(@NonNull View root, Object extraData) {

    }
}
