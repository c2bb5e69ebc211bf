package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;

import java.util.UUID;

/**
 * Signal sent by ComputeRoute plugin when computation of a route has finished. If computation failed,
 * the provided route is null, otherwise, it contains the computed route.
 * Also contains references to both original and corrected request.
 */
@Signal(name = "ComputeRouteFinish")
public class VMEComputeRouteFinishSignal extends AbstractSignal {
    /**
     * On failure there is no corrected request and no result, and mError holds the message. On
     * success mError is empty.
     */
    public final VMEComputeRouteInterface.RouteRequest mOriginalRouteRequest;
    public final VMEComputeRouteInterface.RouteRequest mCorrectedRouteRequest;
    public final VMEComputeRouteInterface.RouteResult mRouteResult;
    public final VMEComputeRouteInterface.ComputeRouteCallback mCallback;
    public final String mError;
    public final UUID mReceiverId;

    /**
     * Starts as a null reference, so a failure signal holds no route and dispose skips the
     * release.
     */
    public VgIRouteRefPtr mVgRoute = VgIRouteRefPtr.getNull();

    /**
     * Constructs a VMEComputeRouteFinishSignal
     *
     * @param receiverId           UUID of the object that requested the route computation, VgMOVEAF will send it directly to this object using its UUID
     * @param originalRouteRequest The route request received by the compute route plugin
     * @param callback             Callback that will be notified by the compute route plugin with the computed route
     * @param error                A message describing the occurred error
     */
    public VMEComputeRouteFinishSignal(UUID receiverId,
                                       VMEComputeRouteInterface.RouteRequest originalRouteRequest,
                                       VMEComputeRouteInterface.ComputeRouteCallback callback,
                                       String error) {
        // Failure constructor: mVgRoute stays the null reference.
        mReceiverId = receiverId;
        mOriginalRouteRequest = originalRouteRequest;
        mCorrectedRouteRequest = null;
        mRouteResult = null;
        mCallback = callback;
        mError = error;
    }

    /**
     * Constructs a VMEComputeRouteFinishSignal
     *
     * @param receiverId            UUID of the object that requested the route computation, VgMOVEAF will send it directly to this object using its UUID
     * @param originalRouteRequest  The route request received by the compute route plugin
     * @param correctedRouteRequest The modified version of the route request received by the compute route plugin
     * @param route                 The computed route
     * @param callback              Callback that will be notified by the compute route plugin with the computed route
     */
    public VMEComputeRouteFinishSignal(UUID receiverId,
                                       VMEComputeRouteInterface.RouteRequest originalRouteRequest,
                                       VMEComputeRouteInterface.RouteRequest correctedRouteRequest,
                                       VgIRouteRefPtr route,
                                       VMEComputeRouteInterface.ComputeRouteCallback callback) {
        mReceiverId = receiverId;
        mOriginalRouteRequest = originalRouteRequest;
        mCorrectedRouteRequest = correctedRouteRequest;
        // Takes the route into this signal's own reference; route must not be null. This has to
        // happen before the next line, which reads duration and length from mVgRoute.
        mVgRoute.set(route.get());
        // correctedRouteRequest must not be null, because its destinations are read here.
        mRouteResult = new VMEComputeRouteInterface.RouteResult(mCorrectedRouteRequest.getDestinations(), mVgRoute.getDuration(), mVgRoute.getLength());
        mCallback = callback;
        // An empty error string is what distinguishes a success signal from the failure
        // constructor's output.
        mError = "";
    }

    /**
     * Dispose route computed during creation, if any.
     */
    @Override
    public void dispose() {
        // Releases the route reference held by this signal, only when one is valid.
        super.dispose();

        if ((mVgRoute != null) && (mVgRoute.isValid())) {
            mVgRoute.set(null);
        }
    }
}
