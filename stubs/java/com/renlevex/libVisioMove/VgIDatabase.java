/*
 * Stand-in for the native 3D map engine libVisioMove (absent from the repository). It draws nothing.
 * VgIDatabase: loads a map configuration (the stand-in's own format: see VgMapData) and selects its dataset.
 */
package com.renlevex.libVisioMove;

public class VgIDatabase {
    private final VgEngine mEngine;
    VgIDatabaseDatasetDescriptor mCurrentDataset;

    VgIDatabase(VgEngine pEngine) {
        mEngine = pEngine;
    }

    /**
     * Loads the map described by the file at pConfigurationPath (vg_config.xml, see VgMapData).
     * The secret and the key are not used by the stand-in. False, with the engine's last error set, on failure.
     */
    public boolean loadConfiguration(String pConfigurationPath, int pSecret, String pKey) {
        VgMapData lData;
        try {
            lData = VgMapData.read(pConfigurationPath);
        } catch (Exception e) {
            mEngine.setLastError(VgEngine.ERROR_CONFIGURATION, "Could not read " + pConfigurationPath + ": " + e.getMessage());
            return false;
        }
        mCurrentDataset = null;
        mEngine.load(lData);
        return true;
    }

    /** Selects the loaded map's dataset (there is one: index 0). */
    public boolean selectDataset(int pIndex) {
        VgMapData lData = mEngine.mData;
        if (lData == null) {
            mEngine.setLastError(VgEngine.ERROR_DATASET, "No map configuration is loaded");
            return false;
        }
        if (pIndex != 0) {
            mEngine.setLastError(VgEngine.ERROR_DATASET, "No dataset " + pIndex + " in the map configuration");
            return false;
        }
        mCurrentDataset = new VgIDatabaseDatasetDescriptor(lData.mDatasetName, lData.mMinimum, lData.mMaximum);
        mEngine.datasetSelected();
        return true;
    }

    public VgIDatabaseDatasetDescriptor getCurrentDatasetDescriptor() {
        return mCurrentDataset;
    }
}
