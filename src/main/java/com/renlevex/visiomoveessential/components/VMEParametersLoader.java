/*
 * Builds the venue layout, app parameters and theme from the bundle's JSON files when the state
 * machine enters LOAD_PARAMETERS, and broadcasts all three in one VMEParametersLoadedSignal. The
 * bundle manifest arrives earlier with VMEBundleReadySignal, and every file path is read from it,
 * so that signal must come before the state change. The venue layout is localized twice, first
 * from the default folder and then from the preferred language's folder. Entries from the
 * preferred language are therefore applied last and may overwrite the default ones.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.abaf.runtime.VgAfStateSignal;
import com.renlevex.visiomoveessential.model.VMEAppParams;
import com.renlevex.visiomoveessential.model.VMEBundleManifest;
import com.renlevex.visiomoveessential.model.VMEState;
import com.renlevex.visiomoveessential.model.VMETheme;
import com.renlevex.visiomoveessential.model.VMEVenueLayout;
import com.renlevex.visiomoveessential.signals.VMEBundleReadySignal;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.utils.VMEJsonUtils;
import com.renlevex.visiomoveessential.utils.VMELocale;

import org.json.JSONException;
import org.json.JSONObject;

@Component
public class VMEParametersLoader extends VgAfComponent {
	
	/* >>>>>>>>>> Private <<<<<<<<<< */
	
	/* Information about current bundle, must be set at Receiver */
	private VMEBundleManifest mBundleManifest;
	
	private void loadParameters() {
		final JSONObject layoutJSONObject = VMEJsonUtils.loadLocalFile(mBundleManifest.mVenueLayoutPath);
		final VMEVenueLayout venueLayout = new VMEVenueLayout(layoutJSONObject);
		
		// Example: a preferred language of "fr" reads resourcePath + "/fr/vg_localized.json" and
		// applies its locale → "fr" → venueLayout object.
		final String currentLocale = VMELocale.preferredMapLanguage(mBundleManifest.mResourcePath);
		
		String defaultLocalizedFilePath = "/default/vg_localized.json";
		// Default strings are applied first, so the current locale's file only needs to hold the
		// entries that differ.
		localizeVenueLayout(venueLayout, defaultLocalizedFilePath, "default");
		
		String localizedFilePath = "/" + currentLocale + "/vg_localized.json";
		localizeVenueLayout(venueLayout, localizedFilePath, currentLocale);
		
		final JSONObject appParamsJSONObject = VMEJsonUtils.loadLocalFile(mBundleManifest.mAppParamsPath);
		final VMEAppParams appParams = new VMEAppParams(appParamsJSONObject);
		
		final JSONObject themeJSONObject = VMEJsonUtils.loadLocalFile(mBundleManifest.mThemePath);
		final VMETheme theme = new VMETheme(themeJSONObject);
		
        // Broadcast loaded parameters
		mStateMachine.sendBroadcast(new VMEParametersLoadedSignal(appParams, venueLayout, theme));
	}
	
	/**
	 * A missing file returns early. A missing "locale", locale or "venueLayout" key makes
	 * org.json's getJSONObject throw, which the catch absorbs. In every such case the layout is
	 * left as it was.
	 */
	private void localizeVenueLayout(VMEVenueLayout venueLayout, String filePath, String locale) {
		try {
			JSONObject fileJSONObject = VMEJsonUtils.loadLocalFile(mBundleManifest.mResourcePath + filePath);
			if (fileJSONObject == null) {
				return; // Localized file does not exist
			}
			JSONObject localeJSONObject = fileJSONObject.getJSONObject("locale");
			if (localeJSONObject == null) {
				return; // Locale object does not exist
			}
			JSONObject localeTargetJSONObject = localeJSONObject.getJSONObject(locale);
			if (localeTargetJSONObject == null) {
				return; // Target locale does not exist
			}
			JSONObject venueLayoutLocaleJSONObject = localeTargetJSONObject.getJSONObject("venueLayout");
			if (venueLayoutLocaleJSONObject == null) {
				return; // Target venue layout does not exist
			}
			venueLayout.localize(venueLayoutLocaleJSONObject);
		} catch (JSONException e) {
			// Missing or malformed localization is ignored
		}
	}

	/* >>>>>>>>>> VgAfComponent <<<<<<<<<< */
	
	public VMEParametersLoader(VgAfStateMachine stateMachine, JSONObject config)
			throws JSONException {
		super(stateMachine, config);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	/* >>>>>>>>>> Signals <<<<<<<<<< */
	
	@SignalHandler(signal = VMEBundleReadySignal.class)
	public class BundleReadyReceiver extends VgAfSignalHandler<VMEBundleReadySignal> {

		@Override
		public void handleSignal(final VMEBundleReadySignal signal) {
			mBundleManifest = signal.mBundleManifest;
		}
	}
	
	@SignalHandler(signal = VgAfStateSignal.class)
	public class StateReceiver extends VgAfSignalHandler<VgAfStateSignal> {

		@Override
		public void handleSignal(final VgAfStateSignal signal) {
			// The new state is cast to VMEState, and every state other than LOAD_PARAMETERS is
			// ignored.
			final VMEState state = (VMEState) signal.mNewState;
			switch (state) {
			case LOAD_PARAMETERS:
				loadParameters();
				break;
			default:
				break;
			}
		}
	}
}
