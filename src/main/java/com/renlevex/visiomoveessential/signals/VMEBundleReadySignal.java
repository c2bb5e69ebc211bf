package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.model.VMEBundleDescriptor;
import com.renlevex.visiomoveessential.model.VMEBundleManifest;

/**
 * Signal sent once the map bundle is in the cache and ready to be loaded.
 */
@Signal(name = "BundleReady")
public class VMEBundleReadySignal extends AbstractSignal {
    public VMEBundleManifest mBundleManifest;
    public VMEBundleDescriptor mBundleDescriptor;

    /**
     * Constructs a signal with the manifest and the descriptor of the cached bundle.
     *
     * @param manifest   The manifest of the cached bundle
     * @param descriptor The descriptor of the cached bundle
     */
    public VMEBundleReadySignal(VMEBundleManifest manifest, VMEBundleDescriptor descriptor) {
        mBundleManifest = manifest;
        mBundleDescriptor = descriptor;
    }
}
