package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.interfaces.VMEStyleInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This component is the API bridge of the map's style.
 * The map's font can only be set if the underlying tech supports it: libVisioMove's font manager only takes the
 * screen density of the map's texts (see VMESceneView.updateMapFontDPI), it has no call that changes the font.
 */
@Component
public class VMEStyleAPIBridge extends VgAfComponent implements VMEStyleInterface {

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
    public boolean setMapFont(String mapFont) {
        // Not supported by the underlying tech: the font has not been set.
        return false;
    }
}
