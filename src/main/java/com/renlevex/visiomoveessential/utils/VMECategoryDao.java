package com.renlevex.visiomoveessential.utils;

import com.renlevex.visiomoveessential.model.VMECategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that encapsulates a set of {@link VMECategory}.
 */
public class VMECategoryDao {
    private Map<String, VMECategory> mCategoryDao = new HashMap<>();

    /**
     * Default VMECategoryDao constructor.
     */
    public VMECategoryDao() {
    }

    /**
     * Add the given {@link VMECategory} to VMECategoryDao.
     *
     * @param category to be added
     */
    public void add(VMECategory category) {
        // Keyed by category ID, so adding a category whose ID already exists replaces the earlier
        // one.
        mCategoryDao.put(category.getID(), category);
    }

    /**
     * Get the {@link VMECategory} with the given id
     *
     * @param id of the desired {@link VMECategory}. (e.g. "basic_toilets")
     * @return the desired {@link VMECategory} or null in case the id is not valid
     */
    public VMECategory get(String id) {
        return mCategoryDao.get(id);
    }

    /**
     * Get all categories ids
     *
     * @return Unmodifiable List that contains the list of available categories ids
     */
    public List<String> getAllIDs() {
        // Keys are copied into a new list, so later adds do not show in a list already returned.
        // Order follows HashMap iteration and is not defined.
        List<String> idList = new ArrayList();
        idList.addAll(mCategoryDao.keySet());
        return Collections.unmodifiableList(idList);
    }
}
