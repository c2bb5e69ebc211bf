package com.renlevex.visiomoveessential.interfaces;

import com.renlevex.visiomoveessential.VMEMapView;

/**
 * Interface to show the search view.
 */
public interface VMESearchViewInterface {

    /**
     * Shows the search view with a destination title, or hides it if the destination is empty.
     * @param destination The destination to display in the search view.
     * @param callback The callback to notify when the search view is closed. May be null.
     */
    void showSearchViewWithTitle(String destination, SearchViewCallback callback);

    /**
     * A callback notified when the search view is closed.
     */
    interface SearchViewCallback {

        /**
         * Called when the search view is closed.
         * @param mapView The map view that showed the search view.
         * @param placeId The ID of the place selected, or null if the search was canceled.
         */
        void searchViewDidSelectPlace(VMEMapView mapView, String placeId);
    }
}
