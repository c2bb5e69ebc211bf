/*
 * Runs the route setup panel: a list with the origin first and the destinations after it, an
 * accessibility toggle, an optimize toggle and a Go button. Broadcast signals supply the theme and
 * venue layout, the route computer and the place DAOs, and rows draw only once those fields are
 * set. Tapping a row asks for a place to be located, and the reply edits mRouteRequest. Any edit
 * that leaves an origin and at least one destination broadcasts a compute request tagged with mId.
 * The compute reply fills mRouteComputeResult, shows duration and length, and updates the buttons;
 * Go, dismiss or back then send a finish signal to the initiator and clear it.
 */
package com.renlevex.visiomoveessential.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgPOIDescriptor;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.interfaces.VMEComputeRouteInterface;
import com.renlevex.visiomoveessential.model.VMEBuilding;
import com.renlevex.visiomoveessential.model.VMEFloor;
import com.renlevex.visiomoveessential.model.VMEPlace;
import com.renlevex.visiomoveessential.model.VMEPosition;
import com.renlevex.visiomoveessential.model.VMESceneContext;
import com.renlevex.visiomoveessential.model.VMETheme;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteFinishSignal;
import com.renlevex.visiomoveessential.signals.VMEComputeRouteRequestSignal;
import com.renlevex.visiomoveessential.signals.VMELocatePlaceFinishSignal;
import com.renlevex.visiomoveessential.signals.VMELocatePlaceRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEMapLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceDataLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupViewFinishSignal;
import com.renlevex.visiomoveessential.signals.VMERouteSetupViewRequestSignal;
import com.renlevex.visiomoveessential.utils.VMEGradientDrawable;
import com.renlevex.visiomoveessential.utils.VMELocatePlaceStyler;
import com.renlevex.visiomoveessential.utils.VMEPlaceDao;
import com.renlevex.visiomoveessential.utils.VMEPoiDao;
import com.renlevex.visiomoveessential.utils.VMEUnitFormatter;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;
import com.renlevex.visiomoveessential.views.VMEListViewWithStickyFooter;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMERouteSetupView extends VgAfComponent implements VMEViewInterface {
	private static final boolean DEBUG = false;
	private static final String TAG = "VisioMoveEssential";

	/**
	 * Position of the row being edited, kept while a locate request is out: 0 means the origin,
	 * and n means destination n - 1 or the trailing empty row.
	 */
	private int mEditedWaypointIndex;
	/**
	 * Receiver of the finish signals sent by Go, dismiss or back. A null value means no caller is
	 * attached, and only then does RouteSetupViewRequestHandler take a new request.
	 */
	private UUID mInitiatorId;
	/**
	 * Tags the locate and compute requests sent from here, so replies meant for another component
	 * are ignored.
	 */
	private UUID mId = UUID.randomUUID();
	private RelativeLayout mActivityOverlay;
	private ToggleButton mAccessible;
	private Button mGoButton;
	/**
	 * Most destinations addWaypoint accepts; reaching it hides the list footer.
	 */
	private final int MAX_WAYPOINTS = 7;
	/**
	 * Disables rows in the place picker whose place the route computer reports as not routable.
	 * Objects that are not a VMEPlace stay enabled, and this needs mRouteComputer, which is set on
	 * VMEMapLoadedSignal.
	 */
	private VMELocatePlaceStyler mStyler = new VMELocatePlaceStyler() {

		@Override
		public void styleView(View view, Object object) {
			boolean enable = true;
			if (object instanceof VMEPlace) {
				final VMEPlace lPlace = (VMEPlace) object;
				enable = mRouteComputer.routable(lPlace.getID());
			}
			view.setEnabled(enable);
		}
	};

	private ToggleButton mOptimizeButton;

	/**
	 * Holds the last computed route with the request that produced it; Go sends this pair, and
	 * updateOptimizeButton reads it rather than mRouteRequest.
	 */
	private RouteComputeResult mRouteComputeResult = new RouteComputeResult();
	private VMEComputeRouteInterface.RouteRequest mRouteRequest = new VMEComputeRouteInterface.RouteRequest(
			VMEComputeRouteInterface.RouteRequestType.FASTEST, VMEComputeRouteInterface.RouteDestinationsOrder.IN_ORDER);
	private VMEListViewWithStickyFooter mListView;
	private View mView;
	private VMEVenueLayout mVenueLayout;
	private VMETheme mTheme;
	private VMERouteSetupView.RouteSetupAdapter mRouteSetupAdapter;
	private VMEPoiDao mPoiDao;
	private VMEPlaceDao mPlaceDao;
	private VMERouteComputer mRouteComputer;

	/**
	 * An adapter listing the route origin followed by its destinations.
	 */
	private class RouteSetupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One row per destination plus the origin row, plus a trailing empty "add destination"
			// row when an origin is set, with never fewer than 2 rows. With an origin and 3
			// destinations that is 3 + 2 = 5 rows. With no origin and no destinations it is max(1,
			// 2) = 2: an empty origin row and an empty add row.
			return Math.max(mRouteRequest.getDestinations().size() + (mRouteRequest.getOrigin() != null ? 2 : 1), 2);
		}

		@Override
		public Object getItem(final int pPosition) {
			Object lItem = null;
			// Row 0 is always the origin. Rows 1..n map to destination index position - 1, and any
			// row past the destinations yields null, which the setup methods treat as an empty
			// "add" row.
			if (pPosition == 0) {
				lItem = mRouteRequest.getOrigin();
			} else if (pPosition - 1 < mRouteRequest.getDestinations().size()) {
				lItem = mRouteRequest.getDestinations().get(pPosition - 1);
			}
			return lItem;
		}

		@Override
		public long getItemId(final int pPosition) {
			return pPosition;
		}

		@Override
		public View getView(final int pPosition, final View pConvertView, final ViewGroup pParent) {
			View lView;
			// Recycled rows keep their old labels, listeners and visibility, so every setup step
			// below resets or rewrites what it touches.
			if (pConvertView != null) {
				lView = pConvertView;
			} else {
				final LayoutInflater lInflater = (LayoutInflater) mStateMachine.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				lView = lInflater.inflate(R.layout.waypoint_view, pParent, false);
			}

			lView.setBackgroundColor(mTheme.getColorPrimaryLight());
			setupRouteViewContent(lView, pPosition);
			setupRouteViewIcon(lView, pPosition);
			setupRouteViewClear(lView, pPosition);

			return lView;
		}

		private void setupRouteViewClear(final View pView, final int pPosition) {
			final ImageButton lButton = (ImageButton) pView.findViewById(R.id.waypointClear);
			// The clear button is made visible before the check, so a recycled row hidden as empty
			// shows it again once it holds an item.
			lButton.setVisibility(View.VISIBLE);

			if (getItem(pPosition) != null) {
				if (pPosition == 0) {
					lButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View pClickedView) {
							setOrigin(null);
						}
					});
				} else {
					lButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View pClickedView) {
							// The row position is captured when the view is bound, so it removes
							// destination pPosition - 1 as of that binding.
							removeWaypoint(pPosition - 1);
						}
					});
				}
			} else {
				lButton.setVisibility(View.GONE);
			}

			// Keeps the button from taking focus, so taps on the rest of the row still reach the
			// list's item click listener.
			lButton.setFocusable(false);
		}

		private void setupRouteViewContent(final View pView, final int pPosition) {
			final Object lItem = getItem(pPosition);
			if (lItem != null) {
				// Origin and destinations are held either as place ID strings or as a VMEPosition
				// for the user's location; any other type leaves the row's text untouched.
				if (lItem instanceof String) {
					setupRouteViewContent(pView, (String) lItem);
				} else if (lItem instanceof VMEPosition) {
					setupRouteViewContent(pView, (VMEPosition) lItem);
				}
			} else {
				final TextView lPlaceName = (TextView) pView.findViewById(R.id.waypointName);
				lPlaceName.setTextColor(mTheme.getColorAccent());
				if (pPosition == 0) {
					lPlaceName
							.setText(mStateMachine.getContext().getString(R.string.RouteSetupView_AddStart));
				} else {
					lPlaceName.setText(
							mStateMachine.getContext().getString(R.string.RouteSetupView_AddDestination));
				}
				// Empty rows are shown as a disabled accent-coloured prompt, and the null scene
				// call hides the building and floor labels left from recycling.
				lPlaceName.setEnabled(false);
				setupRouteViewContent(pView, (VMESceneContext) null);
			}
		}

		private void setupRouteViewContent(final View pView, final String pPlaceID) {
			final TextView lPlaceName = (TextView) pView.findViewById(R.id.waypointName);
			lPlaceName.setTextColor(mTheme.getTextColorPrimary());
			final VgPOIDescriptor lPOI = mPoiDao.get(pPlaceID);
			final VMEPlace lPlace = mPlaceDao.get(pPlaceID);
			// The name and building/floor labels are shown only when both the place DAO and the
			// POI DAO know the ID; the POI's layer name is what resolves the scene.
			if (lPlace != null && lPOI != null) {
				lPlaceName.setText(lPlace.getName());
				setupRouteViewContent(pView, mVenueLayout.getSceneForLayerName(lPOI.getMLayerName()));
			} else {
				lPlaceName.setText(
						mStateMachine.getContext().getString(R.string.RouteSetupView_PlaceNotAvailable));
			}
			lPlaceName.setEnabled(true);
		}

		private void setupRouteViewContent(final View pView, final VMEPosition pPosition) {
			final TextView lPlaceName = (TextView) pView.findViewById(R.id.waypointName);
			lPlaceName.setTextColor(mTheme.getTextColorPrimary());
			lPlaceName.setText("");
			if (pPosition != null) {
				lPlaceName
						.setText(mStateMachine.getContext().getString(R.string.Location_YourLocation));
				setupRouteViewContent(pView, pPosition.getScene());
			}
			lPlaceName.setEnabled(true);
		}

		private void setupRouteViewContent(final View pView, final VMESceneContext pSceneContext) {
			final TextView lBuildingName = (TextView) pView.findViewById(R.id.buildingName);
			lBuildingName.setTextColor(mTheme.getTextColorSecondary());
			// INVISIBLE rather than GONE keeps the label's space, so rows keep the same height
			// whether or not a building or floor is known.
			lBuildingName.setVisibility(View.INVISIBLE);
			final TextView lFloorName = (TextView) pView.findViewById(R.id.floorName);
			lFloorName.setTextColor(mTheme.getTextColorSecondary());
			lFloorName.setVisibility(View.INVISIBLE);
			if (pSceneContext != null) {
				// Outdoor scenes show the venue name in place of a building, and no floor. Indoor
				// scenes show the building only if its ID is in the layout, and the floor only if
				// that building has it.
				if (pSceneContext.isOutside()) {
					lBuildingName.setText(mVenueLayout.mName);
					lBuildingName.setVisibility(View.VISIBLE);
				} else {
					final VMEBuilding lBuilding = mVenueLayout.mBuildings.get(pSceneContext.getBuildingID());
					if (lBuilding != null) {
						lBuildingName.setText(lBuilding.mName);
						lBuildingName.setVisibility(View.VISIBLE);

						final VMEFloor lFloor = lBuilding.getFloorWithId(pSceneContext.getFloorID());
						if (lFloor != null) {
							lFloorName.setText(lFloor.mName);
							lFloorName.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		private void setupRouteViewIcon(final View pView, final int pPosition) {
			int lDrawableId = 0;
			final ImageView lIcon = (ImageView) pView.findViewById(R.id.waypointIcon);
			final int lCount = getCount();
			if (getItem(pPosition) != null) {
				if (pPosition == 0) {
					lDrawableId = R.drawable.icon_instruction_start;
				} else if (pPosition < lCount - 2) {
					lDrawableId = R.drawable.icon_instruction_waypoint;
				} else {
					lDrawableId = R.drawable.icon_instruction_end;
				}
			} else {
				// An empty origin row still shows the start icon; only empty destination rows show
				// the plus.
				if (pPosition == 0) {
					lDrawableId = R.drawable.icon_instruction_start;
				} else {
					lDrawableId = R.drawable.icon_plus;
				}
			}
			lIcon.setImageResource(lDrawableId);
		}
	}

	@SignalHandler(signal = VMELocatePlaceFinishSignal.class)
	public class LocatePlaceFinishReceiver extends VgAfSignalHandler<VMELocatePlaceFinishSignal> {

		@Override
		public void handleSignal(final VMELocatePlaceFinishSignal pSignal) {
			// Handles only replies to this view's locate request. A null or empty place ID leaves
			// the route unchanged, but the view is still handed back below.
			if (pSignal.mReceiverId.equals(mId)) {
				if ((pSignal.mPlaceId != null) && !pSignal.mPlaceId.isEmpty()) {
					if (mEditedWaypointIndex == 0) {
						setOrigin(pSignal.mPlaceId);
					} else {
						setWaypoint(mEditedWaypointIndex, pSignal.mPlaceId);
					}
				}
				// mInitiatorId is cleared before the broadcast because
				// RouteSetupViewRequestHandler accepts a request only while it is null. This lets
				// the handler take the same initiator back together with the edited request.
				final UUID lInitiatorId = mInitiatorId;
				mInitiatorId = null;
				mStateMachine.sendBroadcast(new VMERouteSetupViewRequestSignal(lInitiatorId, mRouteRequest));
			}
		}
	}

	@SignalHandler(signal = VMERouteSetupViewRequestSignal.class)
	public class RouteSetupViewRequestHandler extends VgAfSignalHandler<VMERouteSetupViewRequestSignal> {
		@Override
		public void handleSignal(final VMERouteSetupViewRequestSignal pSignal) {
			// Ignored while another caller is attached or when the signal names no receiver to
			// report back to.
			if (mInitiatorId == null && pSignal.mReceiverId != null) {
				mInitiatorId = pSignal.mReceiverId;

				if (pSignal.mRouteRequest != null) {
					// Copy the route request.
					mRouteRequest = new VMEComputeRouteInterface.RouteRequest(pSignal.mRouteRequest);
					// setAccessible syncs the toggle with the copied request and starts a compute
					// if the request has an origin and a destination.
					setAccessible(mRouteRequest.isAccessible());
					requestRouteIfPossible();
				}
			}
		}
	}

	@SignalHandler(signal = VMEParametersLoadedSignal.class)
	public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
		@Override
		public void handleSignal(final VMEParametersLoadedSignal pSignal) {
			// getView and loadTheme read mTheme and mVenueLayout, so this signal has to arrive
			// before rows are drawn.
			mVenueLayout = pSignal.mVenueLayout;
			mTheme = pSignal.mTheme;
			loadTheme();
		}
	}

	@SignalHandler(signal = VMEMapLoadedSignal.class)
	public class MapLoadedHandler extends VgAfSignalHandler<VMEMapLoadedSignal> {
		@Override
		public void handleSignal(final VMEMapLoadedSignal pSignal) {
			// mStyler uses the route computer to grey out unroutable places in the picker.
			mRouteComputer = (VMERouteComputer) mStateMachine.getComponent("routeComputer");
		}
	}

	@SignalHandler(signal = VMEPlaceDataLoadedSignal.class)
	public class PlaceDataLoadedHandler extends VgAfSignalHandler<VMEPlaceDataLoadedSignal> {
		@Override
		public void handleSignal(final VMEPlaceDataLoadedSignal pSignal) {
			// setupRouteViewContent for place IDs reads these DAOs to get names and layer names.
			mPlaceDao = pSignal.mPlaceDao;
			mPoiDao = pSignal.mPoiDao;
		}
	}

	@SignalHandler(signal = VMEComputeRouteFinishSignal.class)
	public class ComputeRouteFinishHandler extends VgAfSignalHandler<VMEComputeRouteFinishSignal> {
		@Override
		public void handleSignal(final VMEComputeRouteFinishSignal pSignal) {
			// Handles only replies to this view's compute request. The original request is kept
			// with the route so Go and the optimize button reflect what was actually computed.
			if (pSignal.mReceiverId != null && pSignal.mReceiverId == mId) {
				mRouteComputeResult.mVgRoute.set(pSignal.mVgRoute.get());
				mRouteComputeResult.mRouteRequest = pSignal.mOriginalRouteRequest;
				final TextView lInfoView = (TextView) mView.findViewById(R.id.routeInfoText);
				lInfoView.setTypeface(null, Typeface.BOLD);

				if (mRouteComputeResult.mVgRoute != null && mRouteComputeResult.mVgRoute.isValid()) {
					// On success the corrected request from the computer replaces the edited one,
					// so the list shows the destinations as the route was computed.
					mRouteRequest = pSignal.mCorrectedRouteRequest;

					final VMEUnitFormatter lFormatter = new VMEUnitFormatter(
							mStateMachine.getContext());
					final String lTime = lFormatter
							.stringFromSeconds(mRouteComputeResult.mVgRoute.getDuration());
					final String lFormattedText = String.format("%s (%s)", lTime,
							lFormatter.stringFromMeters(mRouteComputeResult.mVgRoute.getLength()));
					final Spannable spanRange = new SpannableString(lFormattedText);
					// The duration takes the primary colour and the bracketed length the secondary
					// one, and the space between them is left unstyled. For "5 min (300 m)", lTime
					// has length 5: the first span covers 0–5 and the second covers 6–13, which is
					// "(300 m)".
					spanRange.setSpan(new ForegroundColorSpan(mTheme.getTextColorPrimary()), 0, lTime.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanRange.setSpan(new ForegroundColorSpan(mTheme.getTextColorSecondary()),
							lTime.length() + 1, lFormattedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					lInfoView.setText(spanRange);
					mGoButton.setEnabled(true);
				} else {
					lInfoView.setText(R.string.RouteSetupView_ComputeFail);
					mGoButton.setEnabled(false);
				}

				// updateOptimizeButton reads the stored original request, so it still sees an
				// OPTIMAL order even though the next line resets mRouteRequest.
				updateOptimizeButton();
				// Later edits are computed in list order unless the optimize button asks again.
				mRouteRequest.setRouteDestinationOrder(VMEComputeRouteInterface.RouteDestinationsOrder.IN_ORDER);
				mRouteSetupAdapter.notifyDataSetChanged();
				// Hides the overlay that blocked touches while the route was being computed.
				mActivityOverlay.setVisibility(View.GONE);
				mView.requestLayout();
			}
		}
	}

	public VMERouteSetupView(final VgAfStateMachine pStateMachine, final JSONObject pConfig) throws JSONException {
		super(pStateMachine, pConfig);

		final LayoutInflater lInflater = (LayoutInflater) mStateMachine.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		try {
			mView = lInflater.inflate(R.layout.route_setup_view, null);
		} catch (final Throwable e) {
			e.printStackTrace();
			throw e;
		}

		final ImageButton lDismissButton = (ImageButton) mView.findViewById(R.id.dismissButton);
		lDismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View pClickedView) {
				// Dismissing sends the finish signal with no route.
				mStateMachine.sendBroadcast(new VMERouteSetupViewFinishSignal(mInitiatorId));
				mInitiatorId = null;
			}
		});

		mListView = (VMEListViewWithStickyFooter) mView.findViewById(R.id.routeWaypointList);
		mRouteSetupAdapter = new RouteSetupAdapter();
		mListView.setAdapter(mRouteSetupAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> pParent, final View pView, final int pPosition, final long pId) {
				// The row position is stored so the locate reply knows whether it edits the
				// origin, a destination, or appends.
				mEditedWaypointIndex = pPosition;
				mStateMachine.sendBroadcast(new VMELocatePlaceRequestSignal(mId,
						mStateMachine.getContext().getString(R.string.LocatePlaceView_Title), mStyler));
			}
		});

		// The Go button is looked up through the list view, not mView, because it sits in the
		// list's sticky footer.
		mGoButton = (Button) mListView.findViewById(R.id.startRouteButton);
		mGoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View pClickedView) {
				// Send signal to component requesting the route view with the
				// result.
				mStateMachine.sendBroadcast(new VMERouteSetupViewFinishSignal(mInitiatorId,
						mRouteComputeResult.mRouteRequest, mRouteComputeResult.mVgRoute));
				mInitiatorId = null;
			}
		});

		mGoButton.setEnabled(false);

		mAccessible = (ToggleButton) mView.findViewById(R.id.accessibilityButton);
		mAccessible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton pButton, final boolean pChecked) {
				setAccessible(pChecked);
			}
		});

		mOptimizeButton = (ToggleButton) mView.findViewById(R.id.optimizeButton);

		mOptimizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View pClickedView) {
				// Asks the computer to reorder the destinations; the reply's corrected request
				// carries the new order into the list.
				mRouteRequest.setRouteDestinationOrder(VMEComputeRouteInterface.RouteDestinationsOrder.OPTIMAL);
				requestRouteIfPossible();
			}
		});

		mActivityOverlay = (RelativeLayout) mView.findViewById(R.id.routeActivity);
		mActivityOverlay.setVisibility(View.GONE);
		mActivityOverlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the panel can't be edited while the
				// overlay is shown during a compute.
				return true;
			}
		});

	}

	private void loadTheme() {
		mView.findViewById(R.id.routeSetupHeader).setBackgroundColor(mTheme.getColorPrimary());
		mView.findViewById(R.id.headerSeparator).setBackgroundColor(mTheme.getColorPrimaryDark());
		mView.findViewById(R.id.routeWaypointSeparator).setBackgroundColor(mTheme.getColorPrimaryDark());
		((TextView) mView.findViewById(R.id.routeSetupTitle)).setTextColor(mTheme.getTextColorPrimary());
		mView.findViewById(R.id.routeWaypointList).setBackgroundColor(mTheme.getColorPrimary());

		((TextView) mView.findViewById(R.id.routeInfoText)).setTextColor(mTheme.getTextColorPrimary());

		// A ColorStateList takes the first state set that matches, so enabled views get the first
		// colour and all others the second.
		final int[][] stateColorEnable = new int[][] { new int[] { android.R.attr.state_enabled },
				new int[] { -android.R.attr.state_enabled }, };
		final int[] colors = new int[] { mTheme.getColorAccent(), mTheme.getButtonColorDisabled() };
		final ColorStateList lColorAccentStateEnable = new ColorStateList(stateColorEnable, colors);
		final int[] colorsInverse = new int[] { mTheme.getColorAccentInverse(),
				mTheme.getButtonColorDisabledInverse() };
		final ColorStateList lColorAccentStateEnableInverse = new ColorStateList(stateColorEnable,
				colorsInverse);

		final VMEGradientDrawable lMenuButtonDrawable = new VMEGradientDrawable();
		lMenuButtonDrawable.setColorStateList(lColorAccentStateEnable);

		// View.setBackground exists only from API 16 (Jelly Bean); older devices use the
		// deprecated setter.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// noinspection deprecation
			mGoButton.setBackgroundDrawable(lMenuButtonDrawable);
		} else {
			mGoButton.setBackground(lMenuButtonDrawable);
		}
		mGoButton.setTextColor(lColorAccentStateEnableInverse);

		// The accessibility toggle text takes the accent colour when checked and the
		// enabled-button colour otherwise.
		final int[][] stateColorToggle = new int[][] { new int[] { android.R.attr.state_checked },
				new int[] { -android.R.attr.state_checked }, };

		final int[] colorsToggle = new int[] { mTheme.getColorAccent(), mTheme.getButtonColorEnabled() };
		final ColorStateList lToggleColorStateChecked = new ColorStateList(stateColorToggle, colorsToggle);

		mAccessible.setTextColor(lToggleColorStateChecked);

		final int[][] stateColorEnabled = new int[][] { new int[] { android.R.attr.state_enabled },
				new int[] { -android.R.attr.state_enabled }, };

		// The optimize toggle is disabled after an optimized result, so its text colour follows
		// enabled state, not checked state.
		final int[] colorsEnabled = new int[] { mTheme.getButtonColorEnabled(),
				mTheme.getButtonColorDisabled() };
		final ColorStateList lEnabledColorstate = new ColorStateList(stateColorEnabled, colorsEnabled);

		mOptimizeButton.setTextColor(lEnabledColorstate);
	}

	/**
	 * pIndex is an index into the destinations, which is the row position minus one.
	 */
	private void removeWaypoint(final int pIndex) {
		mRouteRequest.removeDestinationAtIndex(pIndex);
		requestRouteIfPossible();
	}

	private void requestRouteIfPossible() {
		// A route needs an origin and at least one destination. Otherwise Go is disabled, the info
		// text is cleared, and the list is rebuilt by setting the adapter again before notifying
		// it.
		if (mRouteRequest.getOrigin() != null && mRouteRequest.getDestinations().size() > 0) {

			mActivityOverlay.setVisibility(View.VISIBLE);
			mStateMachine.sendBroadcast(new VMEComputeRouteRequestSignal(mId, mRouteRequest, null));
		} else { // Clear the list.
			mGoButton.setEnabled(false);
			((TextView) mView.findViewById(R.id.routeInfoText)).setText("");
			updateOptimizeButton();
			mListView.setAdapter(mRouteSetupAdapter);
			mRouteSetupAdapter.notifyDataSetChanged();
		}
	}

	private void setAccessible(final boolean pAccessible) {
		mRouteRequest.setAccessible(pAccessible);
		// Calling setChecked fires the toggle listener, which calls back here with the same value.
		mAccessible.setChecked(pAccessible);
		requestRouteIfPossible();
	}

	/**
	 * Passing null clears the origin. Any origin change resets the order to IN_ORDER, so an
	 * earlier optimization isn't reused.
	 */
	private void setOrigin(final String pPlaceId) {
		mRouteRequest.setRouteDestinationOrder(VMEComputeRouteInterface.RouteDestinationsOrder.IN_ORDER);
		mRouteRequest.setOrigin(pPlaceId);

		requestRouteIfPossible();
	}

	private void setWaypoint(final int pIndex, final String pPlaceId) {
		if (pIndex == 0) {
			setOrigin(pPlaceId);
		}
		// pIndex is a row position. The row just past the destinations is the empty add row, so it
		// appends; with 2 destinations, row 3 appends and row 2 replaces destination 1.
		if (pIndex == mRouteRequest.getDestinations().size() + 1) {
			addWaypoint(pPlaceId);
		} else {
			mRouteRequest.setRouteDestinationOrder(VMEComputeRouteInterface.RouteDestinationsOrder.IN_ORDER);
			mRouteRequest.replaceDestination(pIndex - 1, pPlaceId);
			requestRouteIfPossible();
		}
	}

	private void addWaypoint(final String pPlaceId) {
		// Places added at the cap are ignored. Reaching exactly MAX_WAYPOINTS hides the list
		// footer.
		if (mRouteRequest.getDestinations().size() < MAX_WAYPOINTS) {
			mRouteRequest.setRouteDestinationOrder(VMEComputeRouteInterface.RouteDestinationsOrder.IN_ORDER);
			mRouteRequest.addDestination(pPlaceId);
			requestRouteIfPossible();

			if (mRouteRequest.getDestinations().size() == MAX_WAYPOINTS) {
				mListView.hideFooter();
			}
		}
	}

	private void updateOptimizeButton() {
		// The toggle shows only for a valid last route that had an origin and at least two
		// destinations, since one destination has nothing to reorder. INVISIBLE keeps its layout
		// space.
		if (mRouteComputeResult != null && mRouteComputeResult.mRouteRequest != null
				&& mRouteComputeResult.mRouteRequest.getOrigin() != null
				&& mRouteComputeResult.mRouteRequest.getDestinations().size() > 1
				&& mRouteComputeResult.mVgRoute.isValid()) {
			// If the last route was already optimized, the toggle is shown checked and disabled.
			// Otherwise it is unchecked and tappable.
			if (mRouteComputeResult.mRouteRequest
					.getRouteDestinationOrder() == VMEComputeRouteInterface.RouteDestinationsOrder.OPTIMAL
					|| mRouteComputeResult.mRouteRequest.getRouteDestinationOrder() == VMEComputeRouteInterface.RouteDestinationsOrder.OPTIMAL_FINISH_ON_LAST) {
				mOptimizeButton.setEnabled(false);
				mOptimizeButton.setChecked(true);

			} else {
				mOptimizeButton.setEnabled(true);
				mOptimizeButton.setChecked(false);

			}
			mOptimizeButton.setVisibility(View.VISIBLE);
		} else {
			mOptimizeButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void addView(ViewGroup pViewGroup, RelativeLayout.LayoutParams pLayoutParams) {
		// Skipped while the panel is already shown, so the slide-in doesn't replay. The view is
		// added only if it has no parent yet.
		if (!mView.isShown()) {
			mView.setLayoutParams(pLayoutParams);

			Animation lAnimationSlideIn = AnimationUtils.loadAnimation(mStateMachine.getContext(),
					R.anim.slide_in_right);
			mView.startAnimation(lAnimationSlideIn);

			if (mView.getParent() == null) {
				pViewGroup.addView(mView);
			}
		}
	}

	@Override
	public int getViewID() {
		return R.id.routeSetupView;
	}

	@Override
	public boolean onKeyHandler(final View pView, final int pKeyCode, final KeyEvent pEvent) {
		boolean lProcessed = true;
		// Only the key-up of Back is consumed. It sends a finish signal with no route; all other
		// keys return false so they pass on.
		if ((pKeyCode == KeyEvent.KEYCODE_BACK) && (pEvent.getAction() == KeyEvent.ACTION_UP)) {
			mStateMachine.sendBroadcast(
					new VMERouteSetupViewFinishSignal(mInitiatorId));
			mInitiatorId = null;
		} else {
			lProcessed = false;
		}
		return lProcessed;
	}

	@Override
	public void removeView(final ViewGroup pViewGroup) {
		final Animation lAnimationSlideOut = AnimationUtils.loadAnimation(mStateMachine.getContext(),
				R.anim.slide_out_right);
		lAnimationSlideOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				// Posting defers the removal until after the animation callback returns, so the
				// view isn't detached while its animation is still being dispatched.
				pViewGroup.post(new Runnable() {
					@Override
					public void run() {
						pViewGroup.removeView(mView);
					}
				});
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}
		});
		mView.startAnimation(lAnimationSlideOut);
	}

	private class RouteComputeResult {
		public VMEComputeRouteInterface.RouteRequest mRouteRequest;
		public VgIRouteRefPtr mVgRoute;

		public RouteComputeResult() {
			// Starts with a null route reference rather than null, so the compute handler can call
			// set and updateOptimizeButton can call isValid before any route exists.
			mVgRoute = VgIRouteRefPtr.getNull();
		}
	}
}
