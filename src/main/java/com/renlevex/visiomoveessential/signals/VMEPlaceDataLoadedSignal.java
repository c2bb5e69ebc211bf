package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.utils.VMECategoryDao;
import com.renlevex.visiomoveessential.utils.VMEPlaceDao;
import com.renlevex.visiomoveessential.utils.VMEPoiDao;

/**
 * This signal is sent once all the places, and categories loading has been done.
 */
@Signal(name = "PlaceDataLoaded")
public class VMEPlaceDataLoadedSignal extends AbstractSignal {
    public VMEPlaceDao mPlaceDao;
    public VMECategoryDao mCategoryDao;
    public VMEPoiDao mPoiDao;

    /**
     * Constructs a signal with all the DataAccessObject used to store place informations.
     *
     * @param placeDao    The place DAO
     * @param categoryDao The category DAO
     * @param poiDao      The POI DAO
     */
    public VMEPlaceDataLoadedSignal(VMEPlaceDao placeDao, VMECategoryDao categoryDao, VMEPoiDao poiDao) {
        // The DAOs are stored as given and shared with the sender. They are complete because the
        // signal is sent after loading finishes.
        mPlaceDao = placeDao;
        mCategoryDao = categoryDao;
        mPoiDao = poiDao;
    }
}
