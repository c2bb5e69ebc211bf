package com.renlevex.visiomoveessential.interfaces;

import android.view.View;

import com.renlevex.visiomoveessential.model.VMEAnchorMode;
import com.renlevex.visiomoveessential.model.VMEPosition;

/**
 * The overlayID given when adding is the only handle that removeOverlayView and setOverlayAnchor
 * accept, so the caller must keep it. Every method reports success as a boolean rather than by
 * throwing.
 */
public interface VMEOverlayViewInterface {

    /**
     * Adds a View onto the screen linked to provided position as an overlay. The<p/>
     * view will be displayed at the given screen position.
     * The view is anchored by {@link VMEAnchorMode#BOTTOM_CENTER}
     * @param overlayID The id of the added view
     * @param view View to add<p/>
     * @param position The position that the view should be linked to.
     * @return true if the overlay was added and false otherwise.
     */
    boolean addOverlayView(String overlayID, View view, VMEPosition position);

    /**
     * Adds a View onto the screen linked to provided position as an overlay. The
     * view will be displayed at the given screen position.
     * @param overlayID The id of the added view
     * @param view View to add<p/>
     * @param position The position that the view should be linked to.
     * @param anchorMode The anchor mode to use with the view.
     * @return true if the overlay was added and false otherwise.
     */
    boolean addOverlayView(String overlayID, View view, VMEPosition position,
                           VMEAnchorMode anchorMode);

    /**
     * Adds a View onto the screen linked to provided place as an overlay. The
     * view will be displayed at the given place position.
     * The view is anchored by {@link VMEAnchorMode#BOTTOM_CENTER}.
     * @param overlayID The id of the added view
     * @param view View to add<p/>
     * @param placeID The place that the view should be linked to.
     * @return true if the overlay was added and false otherwise.
     */
    boolean addOverlayView(String overlayID, View view, String placeID);

    /**
     * Adds a View onto the screen linked to provided place as an overlay. The
     * view will be displayed at the given place position.
     * @param overlayID The id of the added view
     * @param view View to add<p/>
     * @param placeID The place that the view should be linked to.
     * @param anchorMode The anchor mode to use with the view.
     * @return true if the overlay was added and false otherwise.
     */
    boolean addOverlayView(String  overlayID, View view, String placeID,
                           VMEAnchorMode anchorMode);

    /**
     * Removes an added View from overlay.
     * @param overlayID The id of the overlay view to be removed.
     * @return true if the overlay was removed and false otherwise.
     */
    boolean removeOverlayView(String  overlayID);

    /**
     * Set anchor to be used for the overlay view corresponding to the given overlayID.
     * @param overlayID The overlay identification number
     * @param position The position that the view should be linked to.
     * @return true if the overlay was modified and false otherwise
     */
    boolean setOverlayAnchor(String overlayID, VMEPosition position);

    /**
     * Set anchor to be used for the overlay view corresponding to the given overlayID.
     * @param overlayID The overlay identification number
     * @param placeID  The placeID to which the view should be anchored.
     * @return true if the overlay was modified and false otherwise
     */
    boolean setOverlayAnchor(String overlayID, String placeID);
}
