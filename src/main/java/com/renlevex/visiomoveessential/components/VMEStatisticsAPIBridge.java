/*
 * Holds the statistics logging flags and broadcasts them to the state machine, merging values
 * loaded from application parameters with values set through the public interface. Nothing is
 * broadcast until the parameters-loaded signal has arrived. That signal itself triggers one
 * broadcast, and after it each setter broadcasts at once. Once any setter has run, the loaded
 * parameters no longer replace the held object, so choices made through the interface before
 * loading survive it.
 */
package com.renlevex.visiomoveessential.components;

import com.renlevex.abaf.api.Component;
import com.renlevex.abaf.api.SignalHandler;
import com.renlevex.abaf.runtime.VgAfComponent;
import com.renlevex.abaf.runtime.VgAfSignalHandler;
import com.renlevex.abaf.runtime.VgAfStateMachine;
import com.renlevex.visiomoveessential.interfaces.VMEStatisticsInterface;
import com.renlevex.visiomoveessential.model.VMEStatisticsParams;
import com.renlevex.visiomoveessential.signals.VMEParametersLoadedSignal;
import com.renlevex.visiomoveessential.signals.VMEStatisticsParamsUpdatedSignal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VMEStatisticsAPIBridge component implementation.
 * 
 */
@Component
public class VMEStatisticsAPIBridge extends VgAfComponent implements VMEStatisticsInterface {

	@SignalHandler(signal = VMEParametersLoadedSignal.class)
	public class ParametersLoadedReceiver extends VgAfSignalHandler<VMEParametersLoadedSignal> {
		@Override
		public void handleSignal(VMEParametersLoadedSignal signal) {
			// Set first because sendStatisticsParamsUpdate stays silent until this flag is true.
			mIsReceivedParametersLoadedSignal = true;

			// If the public interface has not been used
			if (!mIsStatisticsInterfaceUsed) {
				// Updates parameters
				mStatisticsParams = signal.mAppParams.mStatisticsParams;
			}
			// Sends update params signal now that the parameters loaded
			// signal has been received
			sendStatisticsParamsUpdate();
		}
	}

	/**
	 * Starts as a default object so the getters and setters work before parameters load; it may
	 * later be replaced by the loaded one.
	 */
	private VMEStatisticsParams mStatisticsParams = null;

	/**
	 * true if the Statistics APIs have been used.
	 */
	private boolean mIsStatisticsInterfaceUsed;

	/**
	 * true if the parameters loaded signal has been received.
	 */
	private boolean mIsReceivedParametersLoadedSignal;

	/**
	 * Constructor.
	 */
	public VMEStatisticsAPIBridge(VgAfStateMachine sm, JSONObject params) throws JSONException {
		super(sm, params);
		mStatisticsParams = new VMEStatisticsParams();
		mIsReceivedParametersLoadedSignal = false;
		mIsStatisticsInterfaceUsed = false;
	}

	/**
	 * Sends statistics parameters update
	 */
	private void sendStatisticsParamsUpdate() {
		// Example: setStatisticsLog(true) before loading only records the flag; the later loaded
		// signal then sends one update with it, and the other three flags keep their defaults from
		// construction rather than the loaded values.
		if (mIsReceivedParametersLoadedSignal) {
			VMEStatisticsParamsUpdatedSignal statisticsParamsUpdatedSignal = 
					new VMEStatisticsParamsUpdatedSignal(mStatisticsParams);
			mStateMachine.sendBroadcast(statisticsParamsUpdatedSignal);
		}
	}
	
	@Override
	public boolean isStatisticsLog() {
		// The getters read the current object, which holds loaded values only when no setter ran
		// before loading.
		return mStatisticsParams.mEnabled;
	}

	@Override
	public boolean isStatisticsLogCamera() {
		return mStatisticsParams.mLogCamera;
	}

	@Override
	public boolean isStatisticsLogInterest() {
		return mStatisticsParams.mLogInterest;
	}

	@Override
	public boolean isStatisticsLogLocation() {
		return mStatisticsParams.mLogLocation;
	}

	@Override
	public void setStatisticsLog(boolean flag) {
		mStatisticsParams.mEnabled = flag;
		
		// Marking the interface as used stops a later parameters-loaded signal from overwriting
		// this choice; the other three setters follow the same steps.
		mIsStatisticsInterfaceUsed = true;
		
		sendStatisticsParamsUpdate();
	}

	@Override
	public void setStatisticsLogCamera(boolean flag) {
		mStatisticsParams.mLogCamera = flag;
		
		mIsStatisticsInterfaceUsed = true;
		
		sendStatisticsParamsUpdate();
	}

	@Override
	public void setStatisticsLogInterest(boolean flag) {
		mStatisticsParams.mLogInterest = flag;
		
		mIsStatisticsInterfaceUsed = true;
		
		sendStatisticsParamsUpdate();
	}

	@Override
	public void setStatisticsLogLocation(boolean flag) {
		mStatisticsParams.mLogLocation = flag;
		
		mIsStatisticsInterfaceUsed = true;
		
		sendStatisticsParamsUpdate();
	}
}
