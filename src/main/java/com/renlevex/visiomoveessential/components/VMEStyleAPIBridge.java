package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.interfaces.VMEStyleInterface;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * This component is the API bridge of the map's style: the map's font goes to the engine's font manager (on the
 * GL thread, as VMESceneView sets the font's DPI there), once the map is loaded.
 */
@Component
public class VMEStyleAPIBridge extends VgAfComponent implements VMEStyleInterface {

    private VMESurfaceView mSurfaceView;

    public VMEStyleAPIBridge(VgAfStateMachine stateMachine,
            JSONObject jsonObject) throws JSONException {
        super(stateMachine, jsonObject);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    /*
     * (non-Javadoc)
     * @see com.renlevex.visiomoveessential.interfaces.VMEStyleInterface#setMapFont(java.lang.String)
     */
    @Override
    public boolean setMapFont(final String mapFont) {
        if (mSurfaceView == null) {
            return false;
        }
        FutureTask<Boolean> lTask = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mSurfaceView.getApplication().editEngine().editFontManager().setFont(mapFont);
            }
        });
        mSurfaceView.runOrQueueEvent(lTask);
        try {
            return lTask.get();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        @Override
        public void handleSignal(VMEMapLoadedSignal signal) {
            mSurfaceView = signal.mVgSurfaceView;
        }
    }
}
