/*
 * Supplies an image button that starts a place search and then acts on that search's outcome. A
 * click broadcasts a locate request tagged with this instance's random UUID and a localized title.
 * The finish handler reacts only to finish signals carrying that UUID. It then requests place info
 * for a non-empty place ID, or otherwise requests the map. Theme colours are applied to the button
 * once parameters load.
 */
package com.renlevex.visiomoveessential.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.model.VMETheme;
import com.renlevex.visiomoveessential.signals.VMELocatePlaceFinishSignal;
import com.renlevex.visiomoveessential.signals.VMELocatePlaceRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEMapRequestSignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEPlaceInfoRequestSignal;
import com.renlevex.visiomoveessential.utils.VMEViewInterface;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMELocatePlaceButtonView extends VgAfComponent implements VMEViewInterface {

  private static final String TAG   = "VisioMoveEssential";
  private VMETheme            mTheme;
  /**
   * Random per instance, so finish signals addressed to other search requesters are ignored here.
   */
  private UUID                mId   = UUID.randomUUID();
  private ImageButton         mView = null;

  public VMELocatePlaceButtonView(VgAfStateMachine pStateMachine, JSONObject pComponentDefinition)
      throws JSONException {
    super(pStateMachine, pComponentDefinition);
    init();
  }

  /**
   * Runs from the constructor, so mView is non-null for every later method; it is inflated with no
   * parent and attached later by addView.
   */
  private void init() {
    LayoutInflater lInflater = (LayoutInflater) mStateMachine.getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    mView = (ImageButton) lInflater.inflate(R.layout.locate_place_button, null, false);
    // The title is resolved once and captured by the click listener.
    final String lSearchTitle = mStateMachine.getContext().getString(R.string.LocatePlaceView_Title);
    mView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mStateMachine.sendBroadcast(new VMELocatePlaceRequestSignal(mId, lSearchTitle));
      }
    });
  }

  private void loadTheme() {

    // Without a theme the button keeps the background from its layout.
    if (mTheme == null) {
      return;
    }
    // Fill uses the light primary colour and the stroke uses the dark primary colour; the
    // dimension values arrive in pixels and are truncated to int.
    GradientDrawable lViewShape = new GradientDrawable();
    lViewShape.setColor(mTheme.getColorPrimaryLight());
    lViewShape
        .setCornerRadius((int) mView.getContext().getResources().getDimension(R.dimen.corner_radius));
    lViewShape.setStroke(
        (int) mView.getContext().getResources().getDimension(R.dimen.border_width),
        mTheme.getColorPrimaryDark());
    // setBackground exists only from API 16, so older devices use the deprecated
    // setBackgroundDrawable.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      mView.setBackgroundDrawable(lViewShape);
    } else {
      mView.setBackground(lViewShape);
    }
  }

  @Override
  public void addView(ViewGroup pParent, RelativeLayout.LayoutParams pLayoutParam) {
    // Layout params are refreshed whenever the button is not shown; the parent check avoids adding
    // a view that already has a parent, which Android rejects.
    if (!mView.isShown()) {
      mView.setLayoutParams(pLayoutParam);
      if (mView.getParent() == null) {
        pParent.addView(mView);
      }
    }
  }

  @Override
  public void dispose() {
    super.dispose();
  }

  @Override
  public int getViewID() {
    return R.id.locatePlaceViewButton;
  }

  @Override
  public boolean onKeyHandler(View v, int keyCode, KeyEvent event) {
    // Returns false, so key events are never consumed by this button.
    return false;
  }

  @Override
  public void removeView(ViewGroup pParent) {
    pParent.removeView(mView);
  }

  @SignalHandler(signal = VMEParametersLoadedSignal.class)
  public class ParametersLoadedHandler extends VgAfSignalHandler<VMEParametersLoadedSignal> {
    @Override
    public void handleSignal(VMEParametersLoadedSignal pSignal) {
      mTheme = pSignal.mTheme;
      loadTheme();
    }
  }

  @SignalHandler(signal = VMELocatePlaceFinishSignal.class)
  public class LocatePlaceFinishReceiver extends VgAfSignalHandler<VMELocatePlaceFinishSignal> {
    @Override
    public void handleSignal(VMELocatePlaceFinishSignal pSignal) {
      if (pSignal.mReceiverId.equals(mId)) {
        // A null or empty place ID falls back to a map request instead of place info.
        if (pSignal.mPlaceId != null && !pSignal.mPlaceId.isEmpty()) {
          mStateMachine.sendBroadcast(new VMEPlaceInfoRequestSignal(pSignal.mPlaceId, null));
        } else {
          mStateMachine.sendBroadcast(new VMEMapRequestSignal());
        }
      }
    }
  }

}
