package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;
import com.renlevex.visiomoveessential.model.VMEStatisticsParams;

/**
 * Signal sent when the statistics parameters have been changed.
 */
@Signal(name = "StatisticsParamsUpdated")
public class VMEStatisticsParamsUpdatedSignal extends AbstractSignal {
    public VMEStatisticsParams mStatisticsParams;

    /**
     * Constructs a VMEStatisticsParamsUpdatedSignal.
     *
     * @param statisticsParams The statistics parameters, copied: the receivers compare them with the previous ones
     */
    public VMEStatisticsParamsUpdatedSignal(VMEStatisticsParams statisticsParams) {
        mStatisticsParams = new VMEStatisticsParams();
        mStatisticsParams.mEnabled = statisticsParams.mEnabled;
        mStatisticsParams.mLogCamera = statisticsParams.mLogCamera;
        mStatisticsParams.mLogInterest = statisticsParams.mLogInterest;
        mStatisticsParams.mLogLocation = statisticsParams.mLogLocation;
    }
}
