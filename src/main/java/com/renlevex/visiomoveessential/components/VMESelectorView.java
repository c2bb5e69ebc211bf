package com.renlevex.visiomoveessential.components;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;
import com.renlevex.visiomoveessential.model.VMEBuilding;
import com.renlevex.visiomoveessential.model.VMEFloor;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMETheme;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.model.VMEViewMode;
import com.renlevex.visiomoveessential.signals.VMEExploreRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEExploreSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Building and floor selector, at the bottom of the map: the floors of the focused building, and the buildings
 * (with the whole venue when it has a global layer). The explored scene is highlighted; choosing an item explores it.
 */
@Component
public class VMESelectorView extends VgAfComponent implements VMEViewInterface {

    private LinearLayout mView;
    private LinearLayout mFloorsView;
    private LinearLayout mBuildingsView;
    private VMEVenueLayout mVenueLayout;
    private VMETheme mTheme;
    private VMESceneContext mScene;
    private VMEViewMode mViewMode;

    public VMESelectorView(VgAfStateMachine stateMachine, JSONObject jsonObject) throws JSONException {
        super(stateMachine, jsonObject);
        LayoutInflater inflater = (LayoutInflater) mStateMachine.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mView = (LinearLayout) inflater.inflate(R.layout.vme_selector_view, null, false);
        mFloorsView = (LinearLayout) mView.findViewById(R.id.selectorFloors);
        mBuildingsView = (LinearLayout) mView.findViewById(R.id.selectorBuildings);
    }

    private void addItem(LinearLayout parent, String name, boolean selected, final Object update) {
        TextView item = new TextView(parent.getContext());
        int margin = (int) parent.getContext().getResources().getDimension(R.dimen.margin);
        item.setPadding(margin, margin, margin, margin);
        item.setText(name);
        item.setSelected(selected);
        item.setTextColor(selected ? mTheme.getColorAccent() : mTheme.getTextColorPrimary());
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mStateMachine.sendBroadcast(update instanceof VMEMapInterface.CameraUpdate
                        ? new VMEExploreRequestSignal((VMEMapInterface.CameraUpdate) update, true)
                        : new VMEExploreRequestSignal((VMEMapInterface.SceneUpdate) update, true));
            }
        });
        parent.addView(item);
    }

    private void updateItems() {
        mBuildingsView.removeAllViews();
        mFloorsView.removeAllViews();
        if (mVenueLayout == null || mScene == null) {
            return;
        }
        boolean isGlobal = VMEViewMode.GLOBAL == mViewMode;

        // Buildings, and the whole venue
        if (mVenueLayout.isGlobalModeAvailable()) {
            VMEMapInterface.CameraUpdate global = new VMEMapInterface.CameraUpdate.Builder()
                    .setTargets(Arrays.asList(mVenueLayout.mGlobalLayerName))
                    .setViewMode(VMEViewMode.GLOBAL)
                    .setHeading(VMEMapInterface.CameraHeading.newPlaceID(mVenueLayout.mGlobalLayerName)).build();
            addItem(mBuildingsView, mVenueLayout.mName, isGlobal, global);
        }
        List<VMEBuilding> buildings = new ArrayList<>(mVenueLayout.mBuildings.values());
        Collections.sort(buildings, new Comparator<VMEBuilding>() {
            @Override
            public int compare(VMEBuilding first, VMEBuilding second) {
                return first.mDisplayIndex - second.mDisplayIndex;
            }
        });
        for (VMEBuilding building : buildings) {
            VMEMapInterface.CameraUpdate cameraUpdate = new VMEMapInterface.CameraUpdate.Builder()
                    .setTargets(Arrays.asList(building.mId))
                    .setViewMode(VMEViewMode.FLOOR)
                    .setHeading(VMEMapInterface.CameraHeading.newPlaceID(building.mId)).build();
            addItem(mBuildingsView, building.mName, !isGlobal && building.mId.equals(mScene.getBuildingID()),
                    cameraUpdate);
        }

        // Floors of the focused building, the highest first
        VMEBuilding focusedBuilding = mVenueLayout.mBuildings.get(mScene.getBuildingID());
        if (!isGlobal && focusedBuilding != null) {
            List<VMEFloor> floors = new ArrayList<>(focusedBuilding.mFloors.values());
            Collections.sort(floors, new Comparator<VMEFloor>() {
                @Override
                public int compare(VMEFloor first, VMEFloor second) {
                    return second.mLevelIndex - first.mLevelIndex;
                }
            });
            for (VMEFloor floor : floors) {
                addItem(mFloorsView, floor.mName, floor.mId.equals(mScene.getFloorID()),
                        VMEMapInterface.SceneUpdate.newViewModeFloorID(VMEViewMode.FLOOR, floor.mId));
            }
        }
    }

    @Override
    public void addView(ViewGroup parent, RelativeLayout.LayoutParams layoutParams) {
        if (!mView.isShown()) {
            mView.setLayoutParams(layoutParams);
            if (mView.getParent() == null) {
                parent.addView(mView);
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public int getViewID() {
        return R.id.selectorView;
    }

    @Override
    public boolean onKeyHandler(View view, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void removeView(ViewGroup parent) {
        parent.removeView(mView);
    }

    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
        @Override
        public void handleSignal(VMEParametersLoadedSignal signal) {
            mVenueLayout = signal.mVenueLayout;
            mTheme = signal.mTheme;
            mView.setBackgroundColor(mTheme.getColorPrimary());
            updateItems();
        }
    }

    @SignalHandler(signal = VMEExploreSignal.class)
    public class ExploreHandler extends VgAfSignalHandler<VMEExploreSignal> {
        @Override
        public void handleSignal(VMEExploreSignal signal) {
            mScene = signal.mScene;
            mViewMode = signal.mViewMode;
            updateItems();
        }
    }
}
