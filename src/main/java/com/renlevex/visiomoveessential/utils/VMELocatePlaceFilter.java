package com.renlevex.visiomoveessential.utils;

/**
 * Filter of the items (places and categories) listed by the locate place view.
 */
public interface VMELocatePlaceFilter {
    /**
     * @param item a VMEPlace or a VMECategory
     * @return true to keep the item in the list
     */
    boolean test(Object item);
}
