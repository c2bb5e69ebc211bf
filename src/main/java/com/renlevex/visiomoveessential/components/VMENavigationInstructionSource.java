/*
 * Builds the display list of route instructions. On each navigation signal it clears the list,
 * rebinds the navigation and route request, and creates one localized text and maneuver icon per
 * instruction. It then broadcasts the list as VMEInstructionsGeneratedSignal, which the controller
 * counts toward readiness. Place data and venue layout arrive by their own signals and go to the
 * localizer, and a map request clears all of it.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgINavigation;
import com.renlevex.libVisioMove.VgINavigationRefPtr;
import com.renlevex.visiomoveessential.model.VMEInstruction;
import com.renlevex.visiomoveessential.signals.VMEInstructionsGeneratedSignal;
import com.renlevex.visiomoveessential.signals.VMEMapRequestSignal;
import com.renlevex.visiomoveessential.signals.VMENavigationSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.utils.VMEInstructionLocalizer;
import com.renlevex.visiomoveessential.utils.VMENavigationUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMENavigationInstructionSource extends VgAfComponent
{
    private VgINavigationRefPtr mVgNavigation;
    /**
     * Rebuilt from empty on each navigation signal, so it only ever holds the instructions of one
     * navigation.
     */
    private List<VMEInstruction> mInstructions;

    private VMEInstructionLocalizer mInstructionLocalizer;

    public VMENavigationInstructionSource(VgAfStateMachine pStateMachine,
                                          JSONObject pConfigs) throws JSONException
    {
        super(pStateMachine, pConfigs);

        mVgNavigation = VgINavigationRefPtr.getNull();
        mInstructions = new ArrayList<>();
        mInstructionLocalizer = new VMEInstructionLocalizer(mStateMachine.getContext());
    }

    /**
     * Index i yields its text from the localizer and its icon from the corrected maneuver type; an
     * empty or invalid navigation adds nothing. This only appends, so callers clear the list
     * first, as NavigationHandler does.
     */
    private void generateNavigationInstructions()
    {
        synchronized(this)
        {
            if (null == mVgNavigation || !mVgNavigation.isValid())
                return;

            for (int i = 0; i < mVgNavigation.getNumInstructions(); ++i) {
                final String instructionBody =
                        mInstructionLocalizer.generateInstruction(mVgNavigation, i);

                final int maneuverIconRes = VMENavigationUtils.getIconResForManeuverType(
                        VMENavigationUtils.correctManeuverType(mVgNavigation, i));

                final VMEInstruction instruction = new VMEInstruction(instructionBody, maneuverIconRes);

                mInstructions.add(instruction);
            }
        }
    }

    /**
     * A null or invalid argument leaves the holder empty, which MapRequestHandler relies on when
     * it passes null.
     */
    private synchronized void setNavigation(final VgINavigationRefPtr pVgNavigation)
    {
        final VgINavigation navigation =
                (null != pVgNavigation && pVgNavigation.isValid()) ? pVgNavigation.get() : null;

        mVgNavigation.set(navigation);
    }

    @SignalHandler(signal = VMEMapRequestSignal.class)
    public class MapRequestHandler extends VgAfSignalHandler<VMEMapRequestSignal>
    {
        @Override
        public void handleSignal(final VMEMapRequestSignal pSignal)
        {
            // Clearing the route request along with the navigation and list leaves no stale route
            // in the localizer.
            setNavigation(null);
            mInstructions.clear();
            mInstructionLocalizer.setRouteRequest(null);
        }
    }

    @SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
    public class PlaceDataLoadedHandler extends VgAfSignalHandler<VMEPlaceDataLoadedSignal>
    {
        @Override
        public void handleSignal(final VMEPlaceDataLoadedSignal pSignal)
        {
            mInstructionLocalizer.setPlaceData(pSignal.mPlaceDao);
        }
    }

    @SignalHandler(signal = VMEParametersLoadedSignal.class)
    public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal>
    {
        @Override
        public void handleSignal(final VMEParametersLoadedSignal pSignal)
        {
            mInstructionLocalizer.setVenueLayout(pSignal.mVenueLayout);
        }
    }

    @SignalHandler(signal = VMENavigationSignal.class)
    public class NavigationHandler extends VgAfSignalHandler<VMENavigationSignal>
    {
        @Override
        public void handleSignal(final VMENavigationSignal pSignal)
        {
            // Cleared before generation, because generateNavigationInstructions only appends.
            mInstructions.clear();

            setNavigation(pSignal.mVgNavigation);
            // Bound before generation, so generateInstruction runs with this route's request.
            mInstructionLocalizer.setRouteRequest(pSignal.mRouteRequest);

            generateNavigationInstructions();

            // Sent even when the navigation is invalid and the list is empty, so the controller's
            // readiness gate still receives this input.
            mStateMachine.sendBroadcast(new VMEInstructionsGeneratedSignal(mInstructions));
        }
    }
}
