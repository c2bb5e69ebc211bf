package com.renlevex.visiomoveessential;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgILicenseManager;
import com.renlevex.visiomoveessential.components.ComponentRepository;
import com.renlevex.visiomoveessential.components.VMEUiChoreographer;
import com.renlevex.visiomoveessential.interfaces.VMEAnimationCallback;
import com.renlevex.visiomoveessential.interfaces.VMEBundleInterface;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.interfaces.VMELifeCycleListener;
import com.renlevex.visiomoveessential.interfaces.VMELocationInterface;
import com.renlevex.visiomoveessential.interfaces.VMEMapInterface;
import com.renlevex.visiomoveessential.interfaces.VMEMapListener;
import com.renlevex.visiomoveessential.interfaces.VMEOverlayViewInterface;
import com.renlevex.visiomoveessential.interfaces.VMEPlaceInterface;
import com.renlevex.visiomoveessential.interfaces.VMEPlaceListener;
import com.renlevex.visiomoveessential.interfaces.VMESearchViewInterface;
import com.renlevex.visiomoveessential.interfaces.VMEStatisticsInterface;
import com.renlevex.visiomoveessential.interfaces.VMEStyleInterface;
import com.renlevex.visiomoveessential.interfaces.VMEViewControlInterface;
import com.renlevex.visiomoveessential.model.VMEAnchorMode;
import com.renlevex.visiomoveessential.model.VMECategory;
import com.renlevex.visiomoveessential.model.VMELocation;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.signals.SignalRepository;
import com.renlevex.visiomoveessential.signals.VMELifeCycleListenerSignal;
import com.renlevex.visiomoveessential.signals.VMEMapListenerSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceListenerSignal;
import com.renlevex.visiomoveessential.signals.VMESurfaceRenderRequestSignal;
import com.renlevex.visiomoveessential.utils.VMEJsonUtils;
import com.renlevex.visiomoveessential.utils.VMEVersionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * The {@link VMEMapView} is a combined composition of multiple views which from the SDK user point
 * of view, appear as a unique view.
 * </p>
 * <p>
 * A {@link VMEMapView} is a combined composition of multiple views which from the SDK user point of
 * view, are controlled by the {@link VMEMapView} instance. This view is the main way of interacting
 * with the map. It takes care of the map rendering, route and places display and gives access to
 * manipulate the map content (camera position, places, route, etc.) through the apis:
 * </p>
 * <ul>
 * <li>{@link VMEBundleInterface}</li>
 * <li>{@link VMEComputeRouteInterface}</li>
 * <li>{@link VMELocationInterface}</li>
 * <li>{@link VMEMapInterface}</li>
 * <li>{@link VMEOverlayViewInterface}</li>
 * <li>{@link VMEPlaceInterface}</li>
 * <li>{@link VMESearchViewInterface}</li>
 * <li>{@link VMEStatisticsInterface}</li>
 * <li>{@link VMEStyleInterface}</li>
 * <li>{@link VMEViewControlInterface}</li>
 * </ul>
 * <p>
 * You can set a {@link VMEMapListener}, a {@link VMEPlaceListener} and
 * {@link VMELifeCycleListener} to listen to change in one of the following category:
 * </p>
 * <ul>
 * <li>Map loading state</li>
 * <li>User's location availability</li>
 * <li>User's interaction with Point Of Interest that you inserted on the map</li>
 * </ul>
 * <p>
 * After having provided the {@link VMEMapView} all of that information, you can load the map by
 * calling the method {@link VMEMapView#loadMap()}.
 * </p>
 * <p>
 * The lifecycle of this class is managed by the methods {@link VMEMapView#onPause()},
 * {@link VMEMapView#onResume()} and {@link VMEMapView#dispose()}. It is {@link VMEMapView}
 * responsibility to inform it of its lifecycle's events.
 * </p>
 * <p>
 * <b> A note about background / foreground usage :</b>
 * </p>
 * <p>
 * You should call {@link VMEMapView#onPause()} when your application goes to the background (in
 * case of Android, this would be implemented inside the
 * {@link android.app.Activity#onPause()}/{@link android.app.Activity#onStop()}). And then,
 * following one of the following rules:
 * </p>
 * <ul>
 * <li>Rule 1: There is no other use of {@link VMEMapView} later on. In which case, you should call
 * {@link VMEMapView#dispose()}</li>
 * <li>Rule 2: The VMEMapView's instance will be used later on. In which case, you should call
 * {@link VMEMapView#onResume()}</li>
 * </ul>
 * <p>
 * When rule 1 is followed, the VMEMapView instance cannot be used anymore after having called
 * {@link VMEMapView#dispose()}.
 * </p>
 *
 * @see VMEMapListener
 * @see VMEPlaceListener
 * @see VMEMapView#onPause()
 * @see VMEMapView#onResume()
 * @see VMEMapView#dispose()
 * @see VMEMapView#loadMap()
 */
@SuppressWarnings("unused")
public final class VMEMapView extends RelativeLayout implements VMEBundleInterface, VMEComputeRouteInterface,
        VMELocationInterface, VMEMapInterface, VMEOverlayViewInterface, VMEPlaceInterface, VMESearchViewInterface,
        VMEStatisticsInterface, VMEStyleInterface, VMEViewControlInterface {

    public static final String TAG = "VisioMoveEssential";

    /*
    The version attribute refers to the public release version of the VisioMoveEssential SDK.
    The version attribute is written with the use of the semantic versioning scheme to follow
    changes introduced with each release: <major>.<minor>.<patch>.
     */
    private static final String VME_VERSION_STRING = "1.15.0";

    /**
     * Lower bound for the data SDK version. getMinDataSDKVersion raises it when the native library
     * asks for more.
     */
    private static final String VME_MIN_DATA_SDK_VERSION_STRING = "2.1.3";

    /**
     * @return a string representing the minimum value of the version of VglDataSDK that the
     * integrator should use.
     */
    public static String getMinDataSDKVersion() {
        // Returns the higher of two minimums. The native value is returned only when
        // compareVersions yields exactly 1 for it against the SDK floor. Any other result,
        // including equal versions, returns the floor. For example, if the native library reports
        // "2.2.0" and the comparison yields 1, the result is "2.2.0"; otherwise it is "2.1.3".
        return VMEVersionUtils.compareVersions(VgILicenseManager.staticGetMinimumDataSDKVersion(),
                VME_MIN_DATA_SDK_VERSION_STRING) == 1L
                ? VgILicenseManager.staticGetMinimumDataSDKVersion() : VME_MIN_DATA_SDK_VERSION_STRING;
    }

    /**
     * @return a string representing the current version.
     */
    public static String getVersion() {
        return VME_VERSION_STRING;
    }

    /**
     * Null before the first machine is built, after stopMachine, and when the JSON resource is
     * missing or construction fails.
     */
    @Nullable
    private VgAfStateMachine mStateMachine = null;
    /**
     * Filled by retrieveComponents from the machine by component name. Each may be null, and every
     * delegating method checks it before forwarding.
     */
    private VMEBundleInterface mBundleInterface;
    private VMEComputeRouteInterface mComputeRouteInterface;
    private VMELocationInterface mLocationInterface;
    private VMEMapInterface mMapInterface;
    private VMEOverlayViewInterface mOverlayViewInterface;
    private VMEPlaceInterface mPlaceInterface;
    private VMESearchViewInterface mSearchViewInterface;
    private VMEStatisticsInterface mStatisticsInterface;
    private VMEStyleInterface mStyleInterface;
    private VMEViewControlInterface mViewControlInterface;
    /*
    Map's related parameters that can be set has custom xml attributes.
     */
    private String mMapHash = null;
    /**
     * XML attribute values kept here so they can be pushed into every new bundle component.
     */
    private String mMapPath = null;
    private String mMapServerURL = null;
    /**
     * 0 when the attribute is absent, which matches the default returned by getMapSecretCode
     * without a bundle component.
     */
    private int mMapSecretCode = 0;

    /**
     * <p>
     * 2 args constructor.
     * </p>
     * @param context the Context related to the {@link VMEMapView} instance.
     * @param attrs   the AttributeSet related to the {@link VMEMapView} instance.
     */
    public VMEMapView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        // init runs after super so that getContext and the layout methods are available to it.
        init(context, attrs, 0, 0);
    }

    /**
     * <p>
     * 3 args constructor.
     * </p>
     * @param context      the Context related to the {@link VMEMapView} instance.
     * @param attrs        the AttributeSet related to the {@link VMEMapView} instance.
     * @param defStyleAttr the default style to apply to this {@link VMEMapView} instance.
     */
    public VMEMapView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, 0, 0);
    }

    /**
     * <p>
     * 4 args constructor, only available starting API 21.
     * </p>
     * @param context      the Context related to the {@link VMEMapView} instance.
     * @param attrs        the AttributeSet related to the {@link VMEMapView} instance.
     * @param defStyleAttr the default style to apply to this {@link VMEMapView} instance.
     * @param defStyleRes  A resource identifier of a style resource that supplies default values
     *                     for the view, used only if defStyleAttr is 0 or can not be found in the
     *                     theme. Can be 0 to not look for defaults.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VMEMapView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Only this constructor forwards defStyleAttr and defStyleRes to the attribute lookup; the
        // other two pass 0 for both.
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Instantiate the {@link VgAfStateMachine}
     */
    private void createMachine() {
        // A previous machine exists here only when this is reached through unloadMap, because init
        // runs with the field still null. Its views are detached first, while the machine is still
        // alive. The machine is then disposed and the field set to null, so the new machine never
        // shares this layout with the old one's views.
        if (mStateMachine != null) {
            removeAllViews();
            stopMachine();
        }

        try {
            JSONObject json = VMEJsonUtils.loadResource(getContext(), R.raw.vme_state_machine);

            // A null resource leaves mStateMachine null, because any previous machine was already
            // stopped above.
            if (json != null) {
                // Assigned to the field before the component lookup. A failure in the lookup or
                // the cast below is then cleaned up by stopMachine in the catch.
                mStateMachine = new VgAfStateMachine(getContext(), ComponentRepository.smComponentClasses,
                        SignalRepository.smSignalClasses, StateRepository.smStates, VMEState.class, json);

                // The cast throws ClassCastException, a RuntimeException, if the component has
                // another type. It is caught below like any other construction failure.
                VMEUiChoreographer uiChoreographer =
                        (VMEUiChoreographer) mStateMachine.getComponent("uiChoreographer");

                if (uiChoreographer != null) {
                    // The choreographer places its views inside this RelativeLayout, which is why
                    // removeAllViews must run before a machine is replaced.
                    uiChoreographer.setLayout(this);
                }
            }
        } catch (RuntimeException e) {
            // The exception is logged and swallowed, so a RuntimeException during setup does not
            // escape the view constructor or unloadMap. The view is then left without a machine,
            // and the delegating methods return their defaults.
            e.printStackTrace();
            stopMachine();
        }
    }

    private void createMachineAndSetupComponents() {
        // Order matters. The components exist only after the machine is built, and the XML values
        // can only be pushed once mBundleInterface has been retrieved from it.
        createMachine();
        retrieveComponents();
        passStyleablesToBundleInterface();
    }

    private void init(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr,
            final int defStyleRes) {

        // The XML attributes must be read before the machine is built, because
        // createMachineAndSetupComponents pushes them into the bundle component.
        retrieveStyleables(context, attrs, defStyleAttr, defStyleRes);
        setGravity(Gravity.CENTER);

        // In a layout editor preview a placeholder drawable is shown as background; the machine is
        // still created below.
        if (isInEditMode()) {
            setBackgroundResource(R.drawable.map_place_holder);
        }

        createMachineAndSetupComponents();
    }

    /*
        Map's related parameters that can be set has custom xml attributes needs
        to be pass to the VMEBundleInterface implementation.
     */
    private void passStyleablesToBundleInterface() {
        // Runs after every machine creation, including unloadMap, so each new bundle component
        // receives the XML values. Values given at runtime through setMapPath and the other
        // setters went to the previous component and are not re-applied here.
        setMapPath(this.mMapPath);
        setMapSecretCode(this.mMapSecretCode);
        setMapHash(this.mMapHash);
        setMapServerUrl(this.mMapServerURL);
    }

    /**
     * Retrieve all the needed components from the {@link VgAfStateMachine}
     */
    private void retrieveComponents() {
        // Each named component must implement the interface it is cast to, since a
        // ClassCastException here is outside the try in createMachine. A component missing from
        // the machine yields null, and the delegating methods treat null as not available.
        if (mStateMachine != null) {
            mComputeRouteInterface =
                    (VMEComputeRouteInterface) mStateMachine.getComponent("computeRouteAPIBridge");
            mLocationInterface =
                    (VMELocationInterface) mStateMachine.getComponent("locationAPIBridge");
            mOverlayViewInterface =
                    (VMEOverlayViewInterface) mStateMachine.getComponent("overlayViewManager");
            mPlaceInterface = (VMEPlaceInterface) mStateMachine.getComponent("placeDataSource");
            mSearchViewInterface =
                    (VMESearchViewInterface) mStateMachine.getComponent("locatePlaceAPIBridge");
            mMapInterface =
                    (VMEMapInterface) mStateMachine.getComponent("exploreRequestAPIBridge");
            mStatisticsInterface =
                    (VMEStatisticsInterface) mStateMachine.getComponent("statisticsAPIBridge");
            mBundleInterface =
                    (VMEBundleInterface) mStateMachine.getComponent("bundleUpdater");
            // The same choreographer component owns the layout and serves as the view-control
            // interface.
            mViewControlInterface =
                    (VMEViewControlInterface) mStateMachine.getComponent("uiChoreographer");
            mStyleInterface =
                    (VMEStyleInterface) mStateMachine.getComponent("styleAPIBridge");
        }
    }

    private void retrieveStyleables(@NonNull final Context context, @Nullable final AttributeSet attrs,
                                    final int defStyleAttr, final int defStyleRes) {
        // getString returns null for an absent attribute, so these fields stay null unless set in
        // XML. The secret code falls back to 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VMEMapView,
                defStyleAttr, defStyleRes);
        /*
        Map's related parameters that can be set has custom xml attributes.
         */
        mMapPath = a.getString(R.styleable.VMEMapView_mapPath);
        mMapSecretCode = a.getInt(R.styleable.VMEMapView_mapSecretCode, 0);
        mMapHash = a.getString(R.styleable.VMEMapView_mapHash);
        mMapServerURL = a.getString(R.styleable.VMEMapView_mapServerUrl);
        // The TypedArray must be recycled only after all reads, and not used afterwards.
        a.recycle();
    }

    /**
     * Destroy the registered {@link VgAfStateMachine}
     */
    private void stopMachine() {
        // Nulling the field is what lets createMachine and the null checks tell that no machine is
        // active.
        if (mStateMachine != null) {
            mStateMachine.dispose();
            mStateMachine = null;
        }
    }

    /**
     * <p>
     * Add an overlay view, which is fixed on the screen, and add listener on it.
     * </p>
     * <p>
     * If there is already an existing {@link View} with the same overlayId, then the previous
     * {@link View} is replaced.
     * </p>
     * <p>
     * The size provided to the overlayView is used as maximum size. Any widget could come to main
     * view if the widget need more size.
     * </p>
     *
     * @param overlayId    unique identifier of the {@link View} resource.
     * @param overlayView  the {@link View} to add.
     * @param overlayPosition the on screen position where to place the {@link View} related to
     *                        the main view.
     * @return True or False.
     */
    @Override
    public boolean addOverlayView(@NonNull final String overlayId, @NonNull final View overlayView,
            @NonNull final VMEPosition overlayPosition) {
        // Without an overlay component this returns false without forwarding anything. False alone
        // therefore does not mean the id or view was rejected.
        return mOverlayViewInterface != null && mOverlayViewInterface
                .addOverlayView(overlayId, overlayView, overlayPosition);
    }

    /**
     * <p>
     * Add an over-lay view, which is fixed on the screen, and add listener on it.
     * </p>
     * <p>
     * If there is already an existing {@link View} with the same overlayId, then the previous
     * {@link View} is replaced.
     * </p>
     * <p>
     * The size provided to the overlayView is used as maximum size. Any widget could come to main
     * view if the widget need more size.
     * </p>
     *
     * @param overlayId         unique identifier of the {@link View} resource.
     * @param overlayView       the {@link View} to add
     * @param overlayPosition      the on-screen position where to place the {@link View} related to
     *                          the main view.
     * @param overlayAnchorMode    the anchor of the view
     * @return True or False.
     * @see VMEAnchorMode
     */
    @Override
    public boolean addOverlayView(@NonNull final String overlayId, @NonNull final View overlayView,
            @NonNull final VMEPosition overlayPosition,
            @NonNull final VMEAnchorMode overlayAnchorMode) {
        return mOverlayViewInterface != null && mOverlayViewInterface
                .addOverlayView(overlayId, overlayView, overlayPosition, overlayAnchorMode);
    }

    /**
     * <p>
     * Add an over-lay view, which is fixed on the screen, and add listener on it.
     * </p>
     * <p>
     * If there is already an existing {@link View} with the same overlayId, then the previous
     * {@link View} is replaced.
     * </p>
     * <p>
     * The size provided to the overlayView is used as maximum size. Any widget could come to main
     * view if the widget need more size.
     * </p>
     *
     * @param overlayId    unique identifier of the {@link View} resource.
     * @param overlayView  the {@link View} to add.
     * @param anchorId the anchor id where to place the {@link View} related to the specified
     *                     anchor.
     * @return True or False.
     */
    @Override
    public boolean addOverlayView(@NonNull final String overlayId, @NonNull final View overlayView,
            @NonNull final String anchorId) {
        return mOverlayViewInterface != null && mOverlayViewInterface
                .addOverlayView(overlayId, overlayView, anchorId);
    }

    /**
     * <p>
     * Add an over-lay view, which is fixed on the screen, and add listener on it.
     * </p>
     * <p>
     * If there is already an existing {@link View} with the same overlayId, then the previous
     * {@link View} is replaced.
     * </p>
     * <p>
     * The size provided to the overlayView is used as maximum size. Any widget could come to main
     * view if the widget need more size.
     * </p>
     *
     * @param overlayId         unique identifier of the {@link View} resource.
     * @param overlayView       the {@link View} to add.
     * @param anchorId      the anchor id where to place the {@link View} related to the specified
     *                          anchor.
     * @param overlayAnchorMode    the anchor of the view.
     * @return True or False.
     * @see VMEAnchorMode
     */
    @Override
    public boolean addOverlayView(@NonNull final String overlayId, @NonNull final View overlayView,
            @NonNull final String anchorId,
            @NonNull final VMEAnchorMode overlayAnchorMode) {
        return mOverlayViewInterface != null && mOverlayViewInterface
                .addOverlayView(overlayId, overlayView, anchorId, overlayAnchorMode);
    }

    /**
     * <p>
     * Add a place on the map.
     * </p>
     * <p>
     * Places added from this method will be considered as points of interest and can trigger calls
     * to the {@link VMEPlaceListener} with the id given in parameter.
     * </p>
     *
     * @param id       The id of the place to add.
     * @param iconUri  The uri of the icon to display.
     * @param data     The data to add to the place.
     * @param position The position of the place on the map.
     * @return true if the places was added. false otherwise.
     */
    @Override
    public boolean addPlace(@NonNull final String id, @Nullable final Uri iconUri,
                            @Nullable final JSONObject data, @NonNull final VMEPosition position) {
        // False when the place component is missing; nothing is recorded by the view itself.
        return mPlaceInterface != null && mPlaceInterface.addPlace(id, iconUri, data, position);
    }

    /**
     * <p>
     * Add a place on the map.
     * </p>
     * <p>
     * Places added from this method should not be considered as points of interest. On the
     * contrary, places added from this method will not trigger the calls to the
     * {@link VMEPlaceListener}.
     * </p>
     *
     * @param id                   The id of the place to add.
     * @param iconUri              The uri of the icon to display.
     * @param data                 The data to add to the place.
     * @param position             The position of the place on the map.
     * @param size                 The size of the place on the map.
     * @param anchorMode           The anchor mode of the marker.
     * @param altitudeMode         The altitude mode of the marker.
     * @param displayMode          The display mode of the marker.
     * @param orientationMode      The orientation of the marker.
     * @param visibilityRampEffect The visibility ramp of the marker.
     * @return true if the places was added. false otherwise.
     */
    @Override
    public boolean addPlace(@NonNull final String id, @Nullable final Uri iconUri, @Nullable final JSONObject data,
            @NonNull final VMEPosition position, @NonNull final VMEPlaceSize size,
            @NonNull final VMEPlaceAnchorMode anchorMode, @NonNull final VMEPlaceAltitudeMode altitudeMode,
            @NonNull final VMEPlaceDisplayMode displayMode, @NonNull final VMEPlaceOrientation orientationMode,
            @NonNull final VMEPlaceVisibilityRamp visibilityRampEffect) {
        return mPlaceInterface != null &&
                mPlaceInterface
                        .addPlace(id, iconUri, data, position, size, anchorMode, altitudeMode, displayMode,
                                orientationMode, visibilityRampEffect);
    }

    /**
     * <p>
     * Animate the current position of the camera to the new given position, which may have the new
     * position and/or angle and/or height.
     * </p>
     *
     * @param update The camera position to animate.
     * @see VMEMapInterface.CameraUpdate
     */
    @Override
    public void animateCamera(@NonNull final CameraUpdate update) {
        if (mMapInterface != null) {
            mMapInterface.animateCamera(update);
        }
    }

    /**
     * <p>
     * Animate the current position of the camera to the new given position, which may have the new
     * position and/or angle and/or height.
     * </p>
     *
     * @param update                 The camera new position.
     * @param animationDuration      The duration of the animation.
     * @param animationEndedCallback The callback on which will be called when the animation ends.
     * @see VMEMapInterface.CameraUpdate
     */
    @Override
    public void animateCamera(@NonNull final CameraUpdate update, final float animationDuration,
                              @Nullable final VMEAnimationCallback animationEndedCallback) {
        if (mMapInterface != null) {
            mMapInterface.animateCamera(update, animationDuration, animationEndedCallback);
        }
    }

    /**
     * <p>
     * Animate the current position of the scene to the new given position, which may have the new
     * position and/or angle and/or height.
     * </p>
     *
     * @param update The scene position to animate.
     * @see VMEMapInterface.SceneUpdate
     */
    @Override
    public void animateScene(@NonNull final SceneUpdate update) {
        if (mMapInterface != null) {
            mMapInterface.animateScene(update);
        }
    }

    /**
     * <p>
     * Calculate a route from the given departure point and ending at the given destination with the
     * given movement modality. The given callback is notified of the result.
     * </p>
     *
     * @param request  the {@link RouteRequest} sent to the API. It describes the departure
     *                 point, the destination point and the modality for the route to be compute.
     * @param callback the {@link ComputeRouteCallback} to be called at success or failure event.
     */
    @Override
    public void computeRoute(@NonNull final RouteRequest request, @NonNull final ComputeRouteCallback callback) {
        if (mComputeRouteInterface != null) {
            mComputeRouteInterface.computeRoute(request, callback);
        }
    }

    /**
     * Create an instance of {@link VMELocation} from a Location.
     *
     * @param location A location.
     * @return a location
     */
    @Override
    @Nullable
    public VMELocation createLocationFromLocation(@NonNull final Location location) {
        // Null either when no location component exists or when the component returns null.
        return mLocationInterface != null ? mLocationInterface.createLocationFromLocation(location) : null;
    }

    /**
     * Create an instance of {@link VMEPosition} from a Location.
     *
     * @param location A location.
     * @return a position.
     */
    @Override
    @Nullable
    public VMEPosition createPositionFromLocation(@NonNull final Location location) {
        return mLocationInterface != null ? mLocationInterface.createPositionFromLocation(location) : null;
    }

    /**
     * <p>
     * Desallocates the ressources used by this {@link VMEMapView}. After calling this method, the
     * {@link VMEMapView} instance cannot be used anymore.
     * </p>
     */
    public void dispose() {
        // Disposes the machine but, unlike stopMachine, keeps the reference and the component
        // fields. Later calls still reach the disposed machine, so keeping to the rule that the
        // instance is unusable afterwards rests on the caller.
        if (mStateMachine != null) {
            mStateMachine.dispose();
        }
    }

    // VMEComputeRouteInterface

    /**
     * <p>
     * Returns the list of attribute strings that are supported by the routing API.
     * </p>
     *
     * @return A list of attribute IDs. This list is empty if no routing data bundle is added.
     * @see VMEComputeRouteInterface#setExcludedAttributes
     */
    @Override
    @NonNull
    public List<String> getAttributes() {
        // A new empty list is returned on every call when the routing component is missing.
        // Callers may modify it without affecting the view.
        return mComputeRouteInterface != null ? mComputeRouteInterface.getAttributes() : new ArrayList<String>();
    }

    /**
     * <p>
     * Returns the details of a known category.
     * </p>
     *
     * @param categoryId The id of the category to retrieve.
     * @return The category corresponding to the asked id or null if no category match the id.
     */
    @Override
    @Nullable
    public VMECategory getCategory(@NonNull final String categoryId) {
        return mPlaceInterface != null ? mPlaceInterface.getCategory(categoryId) : null;
    }

    /**
     * <p>
     * Gets the map hash of the current map.
     * </p>
     *
     * @return The map hash.
     * @see VMEBundleInterface#setMapHash(String)
     */
    @Override
    @NonNull
    public String getMapHash() {
        // Returns "" rather than null without a bundle component, to keep the @NonNull contract.
        return mBundleInterface != null ? mBundleInterface.getMapHash() : "";
    }

    /**
     * <p>
     * Gets the map path on which this {@link VMEMapView} is configure to load.
     * </p>
     *
     * @return A String representing the map path.
     * @see VMEBundleInterface#setMapPath(String)
     */
    @Override
    @NonNull
    public String getMapPath() {
        return mBundleInterface != null ? mBundleInterface.getMapPath() : "";
    }

    /**
     * <p>
     * Gets the map secret code, that was used to load the current map.
     * </p>
     *
     * @return The map secret code.
     * @see VMEBundleInterface#setMapSecretCode(int)
     */
    @Override
    public int getMapSecretCode() {
        // 0 is also the XML default for mapSecretCode, so the two cases cannot be told apart here.
        return mBundleInterface != null ? mBundleInterface.getMapSecretCode() : 0;
    }

    @Override
    public String getMapServerUrl() {
        // Returns the same "" default as the other bundle getters, though this getter carries no
        // nullness annotation.
        return mBundleInterface != null ? mBundleInterface.getMapServerUrl() : "";
    }

    @NonNull
    @Override
    public List<String> getModalities() {
        // Returns the routing modalities, with the same fresh empty list as getAttributes when the
        // routing component is missing.
        return mComputeRouteInterface != null ? mComputeRouteInterface.getModalities() : new ArrayList<String>();
    }

    /**
     * <p>
     * Returns the details of a known place.
     * </p>
     *
     * @param placeId The id of the place to retrieve.
     * @return The place corresponding to the asked id or null if no place match the id.
     */
    @Override
    @Nullable
    public VMEPlace getPlace(@NonNull final String placeId) {
        return mPlaceInterface != null ? mPlaceInterface.getPlace(placeId) : null;
    }

    /**
     * @return {@code true} if the Map View will ask the user if they want to download a map
     * (unless the parameter bundleName is used). If set to {@code false} the Map View directly
     * starts downloading the map.
     * @see VMEBundleInterface#setPromptUserToDownloadMap(boolean)
     */
    @Override
    public boolean getPromptUserToDownloadMap() {
        // Defaults to true when no bundle component exists, unlike the statistics getters, which
        // default to false.
        return mBundleInterface == null || mBundleInterface.getPromptUserToDownloadMap();
    }

    /**
     * <p>
     * Gets if the selector view is visible
     * </p>
     *
     * @return {@code true} if the selector view is visible, {@code false} otherwise.
     * @see VMEViewControlInterface#setSelectorViewVisible(boolean)
     */
    @Override
    public boolean getSelectorViewVisible() {
        // Defaults to true when no view-control component exists.
        return mViewControlInterface == null || mViewControlInterface.getSelectorViewVisible();
    }

    /**
     * <p>
     * Gets if the logging of statistics is enabled.
     * </p>
     *
     * @return {@code true} if the logging of statistics is enabled, {@code false} if it is disabled.
     * @see VMEStatisticsInterface#setStatisticsLog(boolean)
     */
    @Override
    public boolean isStatisticsLog() {
        // False when no statistics component exists.
        return mStatisticsInterface != null && mStatisticsInterface.isStatisticsLog();
    }

    /**
     * <p>
     * Gets if the logging of camera statistics is enabled.
     * </p>
     *
     * @return {@code true} if the logging of camera statistics is enabled, {@code false} otherwise.
     * @see VMEStatisticsInterface#setStatisticsLogCamera(boolean)
     */
    @Override
    public boolean isStatisticsLogCamera() {
        return mStatisticsInterface != null && mStatisticsInterface.isStatisticsLogCamera();
    }

    @Override
    public boolean isStatisticsLogInterest() {
        // Reports whether interest statistics are logged; false without a statistics component.
        return mStatisticsInterface != null && mStatisticsInterface.isStatisticsLogInterest();
    }

    @Override
    public boolean isStatisticsLogLocation() {
        // Reports whether location statistics are logged; false without a statistics component.
        return mStatisticsInterface != null && mStatisticsInterface.isStatisticsLogLocation();
    }

    public void loadMap() {
        // Starts the machine with whatever bundle settings were recorded before; the bundle
        // setters only store values, and loading happens here. mStateMachine is dereferenced
        // without a check, so a machine must have been built by init or unloadMap.
        mStateMachine.startMachine();
    }

    /**
     * <p>
     * The method that must be called when the application goes to the pause state. You can refer to
     * the article {@link VMEMapView#onPause()}
     * </p>
     *
     * @see VMEMapView#dispose()
     * @see VMEMapView#onResume()
     */
    public void onPause() {
        // Rendering is paused by broadcasting a signal to the machine rather than through a
        // component; onResume sends the same signal with true. Both dereference mStateMachine
        // directly.
        mStateMachine.sendBroadcast(new VMESurfaceRenderRequestSignal(false));
    }

    /**
     * <p>
     * The method that must be called when resuming the activity. You can refer to the article
     * {@link VMEMapView#onPause()} note about background / foreground use.
     * </p>
     *
     * @see VMEMapView#dispose()
     * @see VMEMapView#onPause()
     */
    public void onResume() {
        mStateMachine.sendBroadcast(new VMESurfaceRenderRequestSignal(true));
    }

    /**
     * <p>
     * Returns a list of all category ids.
     * </p>
     *
     * @return A list of category ids. The list may be empty if no category are known.
     */
    @Override
    @NonNull
    public List<String> queryAllCategoryIDs() {
        return mPlaceInterface != null ? mPlaceInterface.queryAllCategoryIDs() : new ArrayList<String>();
    }

    /**
     * <p>
     * Returns a list of all places ids.
     * </p>
     *
     * @return A list of place ids. The list may be empty if no places are known (no data bundle
     * might have been added yet)
     */
    @Override
    @NonNull
    public List<String> queryAllPlaceIDs() {
        return mPlaceInterface != null ? mPlaceInterface.queryAllPlaceIDs() : new ArrayList<String>();
    }

    /**
     * <p>
     * Query places from the Visiomove Data Map database. This method works asynchronously.
     * </p>
     *
     * @param filter   The filter to apply to the query.
     * @param callback The callback to call at the end of the query.
     */
    @Override
    public void queryPlaces(@NonNull final VMEPlaceFilter filter, @Nullable final VMEPlaceFilterCallback callback) {
        if (mPlaceInterface != null) {
            mPlaceInterface.queryPlaces(filter, callback);
        }
    }

    /**
     * <p>
     * Remove a {@link View} previously added with
     * {@link VMEOverlayViewInterface#addOverlayView(String, View, VMEPosition)}.
     * </p>
     *
     * @param overlayId the overlay id of the {@link View} to remove.
     * @return True or False.
     */
    @Override
    public boolean removeOverlayView(@NonNull final String overlayId) {
        // False when the overlay component is missing, as well as when the component reports
        // failure.
        return mOverlayViewInterface != null && mOverlayViewInterface.removeOverlayView(overlayId);
    }

    /**
     * <p>
     * Removes a place. After the removing, you should not have any available listener on this
     * place, otherwise the behavior is unspecified.
     * </p>
     *
     * @param placeId Place id to remove.
     * @return True if the place was sucessfully removed, False otherwise.
     */
    @Override
    public boolean removePlace(@NonNull final String placeId) {
        return mPlaceInterface != null && mPlaceInterface.removePlace(placeId);
    }

    /**
     * <p>
     * Removes the color applied from {@link VMEPlaceInterface#setPlaceColor(String, int)}.
     * </p>
     *
     * @param placeId The id of the place for which the applied color must be reset.
     * @return true id the place was sucessfully reset, false otherwise.
     */
    @Override
    public boolean resetPlaceColor(@NonNull final String placeId) {
        return mPlaceInterface != null && mPlaceInterface.resetPlaceColor(placeId);
    }

    /**
     * <p>
     * Removes the color applied from {@link VMEPlaceInterface#setPlaceColor(String, int)}.
     * </p>
     *
     * @param placesId The list ids of the places for which the applied color must be reset.
     * @return true id the places was sucessfully, false otherwise.
     */
    @Override
    public boolean resetPlaceColor(@NonNull final List<String> placesId) {
        return mPlaceInterface != null && mPlaceInterface.resetPlaceColor(placesId);
    }

    /**
     * <p>
     * Define the list of attribute strings that must not be taken into account by the routing API.
     * </p>
     * <p>
     * This list is used as global settings for every request sent to the computeRoute api.
     * </p>
     *
     * @param attributes The list of attributes to exclude.
     * @see VMEComputeRouteInterface#getAttributes()
     */
    @Override
    public void setExcludedAttributes(@NonNull final List<String> attributes) {
        if (mComputeRouteInterface != null) {
            mComputeRouteInterface.setExcludedAttributes(attributes);
        }
    }

    /////////// Routing setters

    /**
     * <p>
     * Define the list of modality strings that must not be taken into account by the routing API.
     * </p>
     * <p>
     * This list is used as global settings for every request sent to the compute route api.
     * </p>
     *
     * @param modalities The list of modalities to exclude.
     * @see VMEComputeRouteInterface#getModalities()
     */
    @Override
    public void setExcludedModalities(@NonNull final List<String> modalities) {
        if (mComputeRouteInterface != null) {
            mComputeRouteInterface.setExcludedModalities(modalities);
        }
    }

    /**
     * <p>
     * Register a {@link VMELifeCycleListener} instance in the VMEMapView.
     * </p>
     *
     * @param lifeCycleListener instance.
     */
    public void setLifeCycleListener(@Nullable final VMELifeCycleListener lifeCycleListener) {
        // Listeners are not stored by the view. Each listener setter broadcasts a signal carrying
        // this view and the listener, which may be null, to the current machine. A listener set
        // before unloadMap went to the previous machine.
        mStateMachine.sendBroadcast(new VMELifeCycleListenerSignal(this, lifeCycleListener));
    }

    /**
     * <p>
     * Set the font used for the whole map, if this feature is supported by the underlying tech.
     * </p>
     *
     * @param mapFont The name of the font to use. An empty string restore the original font of the map.
     * @return true if the font has been set, false otherwise.
     */
    @Override
    public boolean setMapFont(@NonNull final String mapFont) {
        return mStyleInterface != null && mStyleInterface.setMapFont(mapFont);
    }

    /**
     * <p>
     * Sets the map hash associated with the map path on which this {@link VMEMapView} is configured
     * to load.
     * </p>
     * <p>
     * This does not immediately pushes the map to download. The map download will occur only when
     * loadMap is called.
     * </p>
     *
     * @param mapHash A String representing the map hash.
     * @see VMEBundleInterface#getMapHash()
     */
    @Override
    public void setMapHash(@NonNull final String mapHash) {
        if (mBundleInterface != null) {
            mBundleInterface.setMapHash(mapHash);
        }
    }

    /**
     * <p>
     * Register a {@link VMEMapListener} instance in the VMEMapView.
     * </p>
     *
     * @param mapListener instance.
     */
    public void setMapListener(@Nullable final VMEMapListener mapListener) {
        // Same broadcast pattern as setLifeCycleListener; a null listener is passed on in the
        // signal as is.
        mStateMachine.sendBroadcast(new VMEMapListenerSignal(this, mapListener));
    }

    /**
     * <p>
     * Sets the map bundle path if the bundle is on a local directory.
     * </p>
     * <p>
     * This does not immediately starts loading the bundle located at the given path. The map bundle
     * loading will occur only when loadMap is called.
     * <p>
     *
     * @param mapPath A String representing the map path.
     * @see VMEBundleInterface#getMapPath()
     */
    @Override
    public void setMapPath(@NonNull final String mapPath) {
        if (mBundleInterface != null) {
            mBundleInterface.setMapPath(mapPath);
        }
    }

    /**
     * <p>
     * Sets the map secure code in case the map requires it.
     * </p>
     * <p>
     * This does not immediately pushes the map to download. The map bundle loading will occur only
     * when loadMap is called.
     * </p>
     *
     * @param mapSecretCode The map secret code to provide when loading an encrypted map.
     * @see VMEBundleInterface#getMapSecretCode()
     */
    @Override
    public void setMapSecretCode(int mapSecretCode) {
        if (mBundleInterface != null) {
            mBundleInterface.setMapSecretCode(mapSecretCode);
        }
    }

    @Override
    public void setMapServerUrl(@NonNull String mapServerUrl) {
        // Dropped silently when no bundle component exists, like the other bundle setters.
        if (mBundleInterface != null) {
            mBundleInterface.setMapServerUrl(mapServerUrl);
        }
    }

    /**
     * <p>
     * Update the anchor position of an existing over-lay view.
     * </p>
     *
     * @param overlayId    unique identifier of the {@link View} resource.
     * @param anchorPosition the new position of the {@link View} related to the main view.
     * @return True or False.
     */
    @Override
    public boolean setOverlayAnchor(@NonNull final String overlayId,
                                    @NonNull final VMEPosition anchorPosition) {
        return mOverlayViewInterface != null && mOverlayViewInterface
                .setOverlayAnchor(overlayId, anchorPosition);
    }

    /**
     * <p>
     * Update the anchor of an existing over-lay view.
     * </p>
     *
     * @param overlayId     unique identifier of the {@link View} resource.
     * @param anchorId  the new anchor id of the {@link View} related to the main view.
     * @return True or False.
     */
    @Override
    public boolean setOverlayAnchor(@NonNull final String overlayId, @NonNull final String anchorId) {
        return mOverlayViewInterface != null && mOverlayViewInterface
                .setOverlayAnchor(overlayId, anchorId);
    }

    /**
     * <p>
     * Change the color of a place. The color will be applied on the entire place and not on a
     * sub-object or the place.
     * </p>
     *
     * @param placeId The id of the place which must have its color changed.
     * @param color   The Android Color to apply to the place.
     * @return true if the place was sucessfully modified, false otherwise.
     */
    @Override
    public boolean setPlaceColor(@NonNull final String placeId, @ColorInt final int color) {
        // False when the place component is missing; the color is not remembered for later.
        return mPlaceInterface != null && mPlaceInterface.setPlaceColor(placeId, color);
    }

    /**
     * <p>
     * Change the color of places. The color will be applied on the entire places and not on
     * sub-objects of the places.
     * </p>
     *
     * @param places The map of ids and color of places which must have their colors changed.
     * @return true if the places were sucessfully modified, false otherwise.
     */
    @Override
    public boolean setPlaceColor(@NonNull final Map<String, Integer> places) {
        return mPlaceInterface != null && mPlaceInterface.setPlaceColor(places);
    }

    /**
     * <p>
     * Updates places data. This data setting version can be used when trying to change several data
     * items rapidly.
     * </p>
     *
     * @param placeId The id of the place to modify.
     * @param data    A dictionary describing the content of the data to be changed. The dictionary
     *                must have a list of all modifications to apply in the data dictionary with the
     *                name dataItem for the key. Each item in the dataItem list is a dictionary that
     *                has the following items:
     *                <ul>
     *                <i>filePath</i> (Optional) Possible values are : <i>&quot;subobject/proto&quot;,
     *                &quot;subobject/dec_proto&quot;</i>, <i>&quot;subobject/tags&quot;</i>. By
     *                default, the default value is <i>&quot;subobject/proto&quot;</i>.
     *                </ul>
     *                <ul>
     *                <i>objectIDs</i> mandatory an array of strings or one string representing the
     *                ids of the subobjects to modify.
     *                </ul>
     *                <ul>
     *                <i>values</i> mandatory The value to change. The supported types are
     *                String/Number/boolean and are stored automatically on the right data unit.
     *                </ul>
     *                <ul>
     *                <i>fieldType</i> (Optional) a field type can be any of the proto type
     *                (<i>&quot;F_INTEGER32, F_INTEGER64, F_FLOAT32, F_FLOAT64, F_CHAR,
     *                F_BOOL, F_DATA&quot;</i>) in this case you cannot modify dec_proto or tags. By
     *                default, the value is string.
     *                </ul>
     *                <ul>
     *                <i>deleteTags</i> (Optional) an array of strings or a string representing the
     *                keys to delete.
     *                </ul>
     * @return true if the place was sucessfully updated, false otherwise.
     */
    @Override
    public boolean setPlaceData(@NonNull final String placeId, @NonNull final JSONObject data) {
        // False when the place component is missing; the data is not queued for later.
        return mPlaceInterface != null && mPlaceInterface.setPlaceData(placeId, data);
    }

    /**
     * <p>
     * Register a {@link VMEPlaceListener} instance in the VMEMapView.
     * </p>
     *
     * @param placeListener instance.
     */
    public void setPlaceListener(@Nullable final VMEPlaceListener placeListener) {
        // Same broadcast pattern as the other listener setters.
        mStateMachine.sendBroadcast(new VMEPlaceListenerSignal(this, placeListener));
    }

    /**
     * Set the position of a place.
     *
     * @param placeId  The id of the place which must have its position changed.
     * @param position The new position of the marker.
     * @param animated Optional boolean which indicate whether the marker position has to be
     *                 modified with an animation.
     * @return True or False.
     */
    @Override
    public boolean setPlacePosition(@NonNull final String placeId, @NonNull final VMEPosition position,
                                    final boolean animated) {
        return mPlaceInterface != null && mPlaceInterface.setPlacePosition(placeId, position, animated);
    }

    /**
     * Set the size of a place.
     *
     * @param placeId The id of the place which must have its size changed.
     * @param size    The new size of the marker.
     * @param animated Optional boolean which indicate whether the marker size has to be
     *                 modified with an animation.
     * @return True or False.
     */
    @Override
    public boolean setPlaceSize(@NonNull final String placeId, @NonNull final VMEPlaceSize size, final boolean animated) {
        return mPlaceInterface != null && mPlaceInterface.setPlaceSize(placeId, size, animated);
    }

    /**
     * <p>
     * Set whether the Map View should ask the user, if (s)he wants to download a map (unless the
     * parameter bundleName is used) when the map to load has not been downloaded yet.
     * </p>
     *
     * @param enable {@code true} for asking user; {@code false} to not prompt the user and start
     *               downloading immediatly.
     * @see VMEBundleInterface#getPromptUserToDownloadMap()
     */
    @Override
    public void setPromptUserToDownloadMap(final boolean enable) {
        if (mBundleInterface != null) {
            mBundleInterface.setPromptUserToDownloadMap(enable);
        }
    }

    /**
     * <p>
     * Set whether the selector view is visible or not.
     * </p>
     *
     * @param visible whether the selector view is visible or not.
     * @see VMEViewControlInterface#getSelectorViewVisible()
     */
    @Override
    public void setSelectorViewVisible(final boolean visible) {
        if (mViewControlInterface != null) {
            mViewControlInterface.setSelectorViewVisible(visible);
        }
    }

    /**
     * <p>
     * Set the logging of statistics enable or not.
     * </p>
     *
     * @param isLogging Whether the logging of statistics is enabled or not.
     * @see VMEStatisticsInterface#isStatisticsLog()
     */
    @Override
    public void setStatisticsLog(final boolean isLogging) {
        if (mStatisticsInterface != null) {
            mStatisticsInterface.setStatisticsLog(isLogging);
        }
    }

    /**
     * <p>
     * Set the logging of camera statistics enable or not.
     * </p>
     *
     * @param isLogging Whether the logging of camera statistics is enabled or not.
     * @see VMEStatisticsInterface#isStatisticsLogCamera()
     */
    @Override
    public void setStatisticsLogCamera(final boolean isLogging) {
        if (mStatisticsInterface != null) {
            mStatisticsInterface.setStatisticsLogCamera(isLogging);
        }
    }

    /**
     * Ignored when no statistics component exists.
     */
    @Override
    public void setStatisticsLogInterest(final boolean isLogging) {
        if (mStatisticsInterface != null) {
            mStatisticsInterface.setStatisticsLogInterest(isLogging);
        }
    }

    @Override
    public void setStatisticsLogLocation(final boolean isLogging) {
        if (mStatisticsInterface != null) {
            mStatisticsInterface.setStatisticsLogLocation(isLogging);
        }
    }

    /**
     * <p>
     * Show or hide search view in the VME view with a destination title.
     * </p>
     *
     * @param destination The destination to display in the search view
     *                    (if the destination is not empty, the search view will be shown, otherwise the view is hidden).
     * @param callback    the callback to call after showing the search view.
     */
    @Override
    public void showSearchViewWithTitle(@NonNull final String destination, @Nullable final SearchViewCallback callback) {
        if (mSearchViewInterface != null) {
            mSearchViewInterface.showSearchViewWithTitle(destination, callback);
        }
    }

    public void unloadMap() {
        // Builds a fresh machine instead of leaving the view without one, so the view stays
        // usable. Old views are removed, the old machine is disposed, components are fetched again
        // and the XML map settings are pushed again. The new machine is not started, so loadMap
        // must be called again to load a map.
        createMachineAndSetupComponents();
    }

    /**
     * <p>
     * Update the camera on every object that needs to be updated when the camera has moved.
     * </p>
     * <p>
     * The following objects are called:
     * <ul>
     * <li>All the currently registered overlay views</li>
     * <li>All the registered places. The places that need to adjust their size vs the camera will
     * do it automatically.</li>
     * <li>If the route is not animated, it will adjust its size vs the camera elevation.</li>
     * </ul>
     * </p>
     *
     * @param cameraUpdate The new camera update.
     */
    @Override
    public void updateCamera(@NonNull final CameraUpdate cameraUpdate) {
        if (mMapInterface != null) {
            mMapInterface.updateCamera(cameraUpdate);
        }
    }

    /**
     * <p>
     * This method is used to feed the SDK with location data. It must be called at each new location
     * In return, this method notifies the update.
     * </p>
     *
     * @param location The new location.
     */
    @Override
    public void updateLocation(@NonNull final VMELocation location) {
        if (mLocationInterface != null) {
            mLocationInterface.updateLocation(location);
        }
    }

    /**
     * <p>
     * Updates places data. This data setting version can be used when trying to change several data
     * items rapidly.
     * </p>
     *
     * @param data A dictionary describing the content of the data to be changed. The dictionary
     *             must have a list of all modifications to apply in the data dictionary with the name
     *             dataItem for the key. Each item in the dataItem list is a dictionary that has the
     *             following items:
     *             <ul>
     *             <i>filePath</i> (Optional) Possible values are : <i>&quot;subobject/proto,
     *             subobject/dec_proto&quot;</i>, <i>&quot;subobject/tags&quot;</i>. By default, the
     *             default value is <i>&quot;subobject/proto&quot;</i>.
     *             </ul>
     *             <ul>
     *             <i>objectIDs</i> mandatory an array of strings or one string representing the ids
     *             of the subobjects to modify.
     *             </ul>
     *             <ul>
     *             <i>values</i> mandatory The value to change. The supported types are
     *             String/Number/boolean and are stored automatically on the right data unit.
     *             </ul>
     *             <ul>
     *             <i>fieldType</i> (Optional) a field type can be any of the proto type
     *             (<i>&quot;F_INTEGER32, F_INTEGER64, F_FLOAT32, F_FLOAT64,
     *             F_CHAR, F_BOOL, F_DATA&quot;</i>) in this case you cannot modify dec_proto or
     *             tags. By default, the value is string.
     *             </ul>
     *             <ul>
     *             <i>deleteTags</i> (Optional) an array of strings or a string representing the
     *             keys to delete.
     *             </ul>
     */
    @Override
    public void updatePlaceData(@NonNull final JSONObject data) {
        if (mPlaceInterface != null) {
            mPlaceInterface.updatePlaceData(data);
        }
    }

    /**
     * <p>
     * Update the camera on every object that needs to be updated when the scene has moved.
     * </p>
     * <p>
     * The following objects are called:
     * <ul>
     * <li>All the currently registered over-lay views</li>
     * <li>All the registered places. The places that need to adjust their size vs the camera will do
     * it automatically (when the place si updated using an icon name).</li>
     * <li>If the route is not animated, it will adjust its size vs the camera elevation.</li>
     * </ul>
     * </p>
     *
     * @param sceneUpdate The new scene update.
     */
    @Override
    public void updateScene(@NonNull final SceneUpdate sceneUpdate) {
        if (mMapInterface != null) {
            mMapInterface.updateScene(sceneUpdate);
        }
    }

}
