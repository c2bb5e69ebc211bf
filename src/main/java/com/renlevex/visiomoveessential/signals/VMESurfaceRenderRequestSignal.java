package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Receivers read mEnableRenderer directly; it is public and not final, so it can change after
 * construction.
 */
@Signal(name = "SurfaceRenderRequest")
public class VMESurfaceRenderRequestSignal extends AbstractSignal {
    public boolean mEnableRenderer = false;

    /**
     * An AbstractSignal subclass used to enable/disable GlobalMapView renderer.
     * @param enableRenderer If true, renderer is enabled, and will update rendering on new frames, if false, not.
     */
    public VMESurfaceRenderRequestSignal(boolean enableRenderer) {
        super();
        mEnableRenderer = enableRenderer;
    }
}
