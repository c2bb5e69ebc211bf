/*
 * Shows an animated pin at the selected place while the state machine is in PLACE_INFO. Three
 * signal handlers cache the surface view, engine application, resource manager, place DAO and
 * place id. The state handler then queues engine work on the surface view: on entering PLACE_INFO
 * it creates the pin once, positions it on the place's layer and starts a drop animation; on
 * leaving it detaches the pin and stops its animations. When the drop finishes its callback starts
 * a bounce, and a geometry listener on the pin also starts a bounce. The map-loaded and
 * place-data-loaded signals must arrive before PLACE_INFO is entered, because the queued work
 * dereferences the fields they set.
 */
package com.renlevex.visiomoveessential.components;

import android.net.Uri;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.libVisioMove.VgAltitudeMode;
import com.renlevex.libVisioMove.VgAnchorMode;
import com.renlevex.libVisioMove.VgAnimationChannels;
import com.renlevex.libVisioMove.VgAnimationDescriptor;
import com.renlevex.libVisioMove.VgAnimationDescriptorRefPtr;
import com.renlevex.libVisioMove.VgAnimationRefPtr;
import com.renlevex.libVisioMove.VgFunctorDescriptorRefPtr;
import com.renlevex.libVisioMove.VgIAnimationCallback;
import com.renlevex.libVisioMove.VgIAnimationCallbackRefPtr;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgIGeometryCallback;
import com.renlevex.libVisioMove.VgIGeometryCallbackRefPtr;
import com.renlevex.libVisioMove.VgIGeometryEvent;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLoopModes;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptor;
import com.renlevex.libVisioMove.VgSinusoidalVectorOffsetFunctorDescriptorRefPtr;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceInfoSignal;
import com.renlevex.visiomoveessential.utils.VMELayoutSpecification;
import com.renlevex.visiomoveessential.utils.VMEPoiDao;
import com.renlevex.visiomoveessential.views.VMESurfaceView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VMEMarkerOverlay is a component which displays a marker with an animation at
 * the selected place's position when the application is in "Place Info" state.
 */
@Component
public class VMEMarkerOverlay extends VgAfComponent {

    /**
     * Created lazily on the first entry into PLACE_INFO and reused afterwards; leaving the state
     * only detaches it from its layer, and it is released only in dispose.
     */
    private VgPointRefPtr mPin;
    private VMESurfaceView mVgSurfaceView;
    /**
     * Last id received from the place info signal, read when PLACE_INFO is entered, so that signal
     * must precede the state change for the new place to be shown.
     */
    private String mPlaceId;
    private VMEPoiDao mPoiDao;
    /**
     * Drop descriptor built once by getDropAnimation and shared by every drop instance.
     */
    private VgAnimationDescriptorRefPtr mAnimationDescr;
    /**
     * Kept in a field so dispose can release the drop callback that the drop descriptor refers to.
     */
    private VgIAnimationCallbackRefPtr mAnimationCallback;
    /**
     * Bounce descriptor built once by getBounceAnimation and shared by the drop callback and the
     * geometry listener.
     */
    private VgAnimationDescriptorRefPtr mUpAndDownAnimationDescr;
    private VMEResourceManager mResourceManager;
    private VgIApplication mVgApplication;
    /**
     * Kept in a field so dispose can release the geometry listener attached to the pin.
     */
    private VgIGeometryCallbackRefPtr mMarkerListener;


    public VMEMarkerOverlay(VgAfStateMachine stateMachine, JSONObject config) throws JSONException {
        super(stateMachine, config);

    }

    @Override
    public void dispose() {
        super.dispose();
        if (mPin != null && mPin.isValid()) {
            // The pin is detached from its layer before its reference is cleared, so the map no
            // longer draws it.
            mPin.setLayer(VgLayerRefPtr.getNull());
            mPin.set(null);
            mPin = null;
        }

        if (mAnimationCallback != null && mAnimationCallback.isValid()) {
            mAnimationCallback.set(null);
            mAnimationCallback = null;
        }

        if (mMarkerListener != null && mMarkerListener.isValid()) {
            mMarkerListener.set(null);
            mMarkerListener = null;
        }

        if (mUpAndDownAnimationDescr != null && mUpAndDownAnimationDescr.isValid()) {
            mUpAndDownAnimationDescr.set(null);
            mUpAndDownAnimationDescr = null;
        }
        mVgApplication = null;
    }


    /**
     * Handles the map loaded signal to retrieve the surface view, the application and the resources
     * manager.
     */
    @SignalHandler(signal = VMEMapLoadedSignal.class)
    public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
        @Override
        public void handleSignal(VMEMapLoadedSignal signal) {
            mVgSurfaceView = signal.mVgSurfaceView;
            mVgApplication = signal.mVgApplication;
            // The component registered as "resourceManager" must be a VMEResourceManager,
            // otherwise this cast throws ClassCastException.
            mResourceManager = (VMEResourceManager) mStateMachine
                    .getComponent("resourceManager");
        }
    }

    /**
     * Handles the place data loaded signal to retrieve the place data access object.
     */
    @SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
    public class PlaceDataLoadedHandler extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
        @Override
        public void handleSignal(VMEPlaceDataLoadedSignal signal) {
            mPoiDao = signal.mPoiDao;
        }
    }

    /**
     * Handles the place info signal to retrieve the selected place id.
     */
    @SignalHandler(signal = VMEPlaceInfoSignal.class)
    public class PlaceInfoHandler extends VgAfSignalHandler<VMEPlaceInfoSignal> {
        @Override
        public void handleSignal(VMEPlaceInfoSignal signal) {
            mPlaceId = signal.mPlaceID;
        }
    }

    /**
     * Handles the state signal to perform different actions depending of the state: - remove the
     * marker when leaving the "Place Info" state. - create and display the marker at the location
     * of the place of interest retrieved with its id when entering in the "Place Info" state.
     */
    @SignalHandler(signal = VgAfStateSignal.class)
    public class StateHandler extends VgAfSignalHandler<VgAfStateSignal> {
        @Override
        public void handleSignal(VgAfStateSignal signal) {
            // Only a real exit from PLACE_INFO takes this branch; a PLACE_INFO to PLACE_INFO
            // signal falls to the else branch, which repositions the existing pin and restarts the
            // drop.
            if (signal.mOldState == VMEState.PLACE_INFO &&
                    signal.mNewState != VMEState.PLACE_INFO) {
                // Engine objects are changed inside a Runnable queued on the surface view rather
                // than directly on the thread that delivers the signal.
                mVgSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (mPin != null && mPin.isValid()) {
                            // Remove from the map.
                            mPin.setLayer(VgLayerRefPtr.getNull());

                            // Stop the drop and bounce animations.
                            for (String name : new String[] {"drop", "bounce"}) {
                                // editAnimation returns an invalid reference when nothing is
                                // registered under that name, for example "bounce" when leaving
                                // before the drop has finished; the isValid check skips it.
                                VgAnimationRefPtr animation = mPin.editAnimation(name);
                                if (animation.isValid()) {
                                    animation.stop();
                                }
                            }
                        }
                    }
                });
            } else if (signal.mNewState == VMEState.PLACE_INFO) {
                // Create and display the marker when entering in "Place Info" state
                mVgSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // The pin is built only when none exists or the previous one became
                        // invalid; otherwise the existing pin is reused and only moved below.
                        if (mPin == null || !mPin.isValid()) {
                            // Create marker descriptor
                            VgPointDescriptorRefPtr descr = VgPointDescriptor.create();
                            descr.setMAltitudeMode(VgAltitudeMode.eAbsolute);
                            descr.setMGeometryConstantSizeDistance(200.0f);
                            descr.setMVisibilityRampStartVisible(0.0);
                            descr.setMVisibilityRampFullyVisible(0.0);
                            // Together with the two zero values above, the pin is fully visible
                            // from 0 to 900, fades between 900 and 1000, and is hidden beyond
                            // 1000.
                            descr.setMVisibilityRampStartInvisible(900.0);
                            descr.setMVisibilityRampFullyInvisible(1000.0);
                            // Anchoring at the bottom centre puts the lower edge of the icon on
                            // the place's position.
                            descr.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);

                            VgIconMarkerDescriptorRefPtr iconMarkDescr =
                                    VgIconMarkerDescriptor.create();

                            // An empty texture stands in until the real marker image arrives
                            // through the asynchronous callback below.
                            iconMarkDescr.setMIcon(mResourceManager.getTextureEmpty());
                            VgMarkerDescriptorRefPtr bmd =
                                    new VgMarkerDescriptorRefPtr(iconMarkDescr);

                            // This is the only marker descriptor added, so it becomes index 0,
                            // which editMarker(0L) targets in the texture callback.
                            descr.getMMarkerDescriptors().add(bmd);

                            descr.setMZIndex(VMELayoutSpecification.VMEZIndexOrder
                                    .MARKER_OVERLAY.getValue());

                            // Marker should be drawn on top of potentially overlapping texts.
                            descr.setMDrawOnTop(true);

                            // Scale the marker.
                            descr.setMScale(30.0f);

                            // And finally instantiate the marker.
                            VgPointRefPtr pin;
                            pin = mVgApplication.editEngine()
                                    .editInstanceFactory().instantiate(descr);

                            // If instantiation fails, mPin stays unchanged, the positioning block
                            // below skips, and the next entry into PLACE_INFO tries again.
                            if (pin != null && pin.isValid()) {
                                mPin = pin;

                                mMarkerListener = new VgIGeometryCallbackRefPtr(
                                        new VMEMarkerListener());
                                mPin.addListener(mMarkerListener);

                                // Insert marker texture.
                                Uri markerTextureUri = VMEResourceManager.getUriForDrawable(
                                        mStateMachine.getContext(),
                                        R.drawable.marker_place_focused);
                                // May run after this Runnable has returned; if the texture is null
                                // or invalid, the empty placeholder icon stays.
                                VMEResourceManager.VMETextureReadyCallback callback =
                                        new VMEResourceManager.VMETextureReadyCallback() {
                                    @Override
                                    public void onTextureReady(VgITextureRefPtr texture) {
                                        if (texture != null && texture.isValid()) {
                                            mPin.editMarker(0L).asIconMarker().setIcon(texture);
                                        }
                                    }
                                };
                                mResourceManager.getTexture(
                                        markerTextureUri.toString(), callback);
                            }
                        }
                        if (mPlaceId != null) {
                            // A null descriptor for an unknown id leaves the pin unmoved and
                            // unattached, and no drop animation starts.
                            VgPOIDescriptor poiDescr = mPoiDao.get(mPlaceId);
                            if (mPin != null && mPin.isValid() && poiDescr != null) {
                                mPin.setPosition(poiDescr.getMCenter());

                                VgLayerRefPtr layer = mVgApplication.editEngine()
                                        .editLayerManager().editLayer(poiDescr.getMLayerName());
                                // When the place's layer is not found, the position is still
                                // updated but the pin is not attached to any layer.
                                if (layer.isValid()) {
                                    mPin.setLayer(layer);
                                }

                                // Launch animation.
                                VgAnimationDescriptorRefPtr animDescr = getDropAnimation();
                                VgAnimationRefPtr animation;
                                animation = mVgApplication.editEngine().editInstanceFactory()
                                        .instantiate(animDescr);

                                // Registering under "drop" replaces any earlier drop on this pin
                                // and matches the name stopped by the leave branch.
                                mPin.setAnimation("drop", animation);
                                animation.start();
                            }
                        }

                    }
                });
            }
        }
    }

    /**
     * Attached to the drop descriptor; when the one-second drop ends, it starts a bounce under the
     * name "bounce", replacing any bounce already set.
     */
    private class DropAnimationCallback extends VgIAnimationCallback {
        public DropAnimationCallback() {
        }

        @Override
        public void onFinish(VgAnimationRefPtr oldAnim) {
            VgAnimationDescriptorRefPtr animDescr = getBounceAnimation();
            VgAnimationRefPtr animation = mVgApplication.editEngine()
                    .editInstanceFactory().instantiate(animDescr);
            mPin.setAnimation("bounce", animation);
            animation.start();
        }

    }

    /**
     * Builds the bounce descriptor on first use or after it became invalid, then returns the
     * cached one. It lasts 0.5 s without looping and has a null callback, so a bounce starts no
     * further animation. Its phase runs from 0 to π, half a sine period, on the local position
     * channel, so the y offset scaled by 1.5 rises from 0 and comes back to 0.
     */
    private VgAnimationDescriptorRefPtr getBounceAnimation() {
        if (mUpAndDownAnimationDescr == null || !mUpAndDownAnimationDescr.isValid()) {

            mUpAndDownAnimationDescr = VgAnimationDescriptor.create();
            mUpAndDownAnimationDescr.setMLoopMode(VgLoopModes.getMscNoLoop());
            mUpAndDownAnimationDescr.setMDuration(0.5f);
            VgIAnimationCallbackRefPtr callback = VgIAnimationCallbackRefPtr.getNull();
            mUpAndDownAnimationDescr.setMCallback(callback);


            VgSinusoidalVectorOffsetFunctorDescriptorRefPtr fd;
            fd = VgSinusoidalVectorOffsetFunctorDescriptor.create();

            // The sinus has only an half period.
            fd.setMStartPhase(0.0);
            fd.setMEndPhase(Math.PI);
            float baseVector[] = {0.0f, 0.0f, 0.0f};
            fd.setMBaseVector(baseVector);
            float targetVector[] = {0.0f, 1.5f, 0.0f};
            fd.setMVector(targetVector);
            mUpAndDownAnimationDescr.getMFunctorDescriptors().set(
                    VgAnimationChannels.getMscLocalPositionChannel(),
                    new VgFunctorDescriptorRefPtr(fd));

        }


        return mUpAndDownAnimationDescr;
    }

    /**
     * Builds the drop descriptor on first use or after it became invalid, then returns the cached
     * one. It lasts 1 s without looping. The phase goes from π/2 down to 0, so the y offset scaled
     * by 5.0 starts at 5.0 (sin π/2 = 1) and ends at 0 (sin 0 = 0): the pin falls onto the place.
     */
    private VgAnimationDescriptorRefPtr getDropAnimation() {
        if (mAnimationDescr == null || !mAnimationDescr.isValid()) {

            mAnimationDescr = VgAnimationDescriptor.create();
            mAnimationDescr.setMLoopMode(VgLoopModes.getMscNoLoop());
            mAnimationDescr.setMDuration(1.0f);
            // The callback belongs to the descriptor, so every drop instantiated from it chains
            // into a bounce when it finishes.
            mAnimationCallback = new VgIAnimationCallbackRefPtr(
                    new DropAnimationCallback());
            mAnimationDescr.setMCallback(mAnimationCallback);


            VgSinusoidalVectorOffsetFunctorDescriptorRefPtr fd;
            fd = VgSinusoidalVectorOffsetFunctorDescriptor.create();

            // We use a cosinus
            fd.setMStartPhase(Math.PI / 2.0);
            fd.setMEndPhase(0.0);
            float baseVector[] = {0.0f, 0.0f, 0.0f};
            fd.setMBaseVector(baseVector);
            float targetVector[] = {0.0f, 5.0f, 0.0f};
            fd.setMVector(targetVector);
            mAnimationDescr.getMFunctorDescriptors().set(
                    VgAnimationChannels.getMscLocalPositionChannel(),
                    new VgFunctorDescriptorRefPtr(fd));

        }


        return mAnimationDescr;
    }

    /**
     * Any geometry event on the pin builds a new bounce from the shared descriptor and registers
     * it under "bounce", so a running bounce is replaced and starts over.
     */
    private class VMEMarkerListener extends VgIGeometryCallback {
        public VMEMarkerListener() {
        }

        @Override
        public void handleGeometryEvent(VgIGeometryEvent event) {
            VgAnimationDescriptorRefPtr animDescr = getBounceAnimation();
            VgAnimationRefPtr animation = mVgApplication.editEngine()
                    .editInstanceFactory().instantiate(animDescr);
            mPin.setAnimation("bounce", animation);
            animation.start();

        }

    }
}
