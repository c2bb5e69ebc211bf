package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.utils.VMELocatePlaceFilter;
import com.renlevex.visiomoveessential.utils.VMELocatePlaceStyler;

import java.util.UUID;

/**
 * Signal used to initiate a search for one or several places.
 */
@Signal(name = "LocatePlaceRequest")
public class VMELocatePlaceRequestSignal extends AbstractSignal {
    /**
     * Fields left unset stay null. The no-argument constructor leaves all four null, and a null
     * styler or filter means none was supplied.
     */
    public UUID mReceiverId;
    public String mTitle;
    public VMELocatePlaceStyler mStyler;
    public VMELocatePlaceFilter mFilter;

    /**
     * Constructs a VMELocatePlaceRequestSignal.
     *
     * @param receiverId UUID of the object that sent the request, VgMOVEAF will send it directly to this object using its UUID
     * @param title      Title of the place or category to search
     */
    public VMELocatePlaceRequestSignal(UUID receiverId, String title) {
        mReceiverId = receiverId;
        mTitle = title;
        mStyler = null;
        mFilter = null;
    }

    /**
     * Constructs a VMELocatePlaceRequestSignal.
     *
     * @param receiverId UUID of the object that sent the request, VgMOVEAF will send it directly to this object using its UUID
     * @param title      Title of the place or category to search
     * @param styler     The styler used to configure the style of the places that will be located
     */
    public VMELocatePlaceRequestSignal(UUID receiverId, String title, VMELocatePlaceStyler styler) {
        // The styler and filter overloads have the same arity. Passing a bare null as the third
        // argument is ambiguous at compile time, so cast it.
        mReceiverId = receiverId;
        mTitle = title;
        mStyler = styler;
        mFilter = null;
    }

    /**
     * Constructs a VMELocatePlaceRequestSignal.
     *
     * @param receiverId UUID of the object that sent the request, VgMOVEAF will send it directly to this object using its UUID
     * @param title      Title of the place or category to search
     * @param filter     The filter used to reject some places depending on their properties
     */
    public VMELocatePlaceRequestSignal(UUID receiverId, String title, VMELocatePlaceFilter filter) {
        // Filter-only variant; the styler stays null.
        mReceiverId = receiverId;
        mTitle = title;
        mStyler = null;
        mFilter = filter;
    }

    /**
     * Constructs a VMELocatePlaceRequestSignal.
     *
     * @param receiverId UUID of the object that sent the request, VgMOVEAF will send it directly to this object using its UUID
     * @param title      Title of the place or category to search
     * @param styler     The styler used to configure the style of the places that will be located
     * @param filter     The filter used to reject some places depending on their properties
     */
    public VMELocatePlaceRequestSignal(UUID receiverId, String title, VMELocatePlaceStyler styler, VMELocatePlaceFilter filter) {
        // Sets both styler and filter.
        mReceiverId = receiverId;
        mTitle = title;
        mStyler = styler;
        mFilter = filter;
    }

    /**
     * Constructs a VMELocatePlaceRequestSignal.
     */
    public VMELocatePlaceRequestSignal() {
    }
}
