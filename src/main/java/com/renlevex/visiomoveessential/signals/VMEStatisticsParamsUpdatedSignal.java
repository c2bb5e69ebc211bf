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
     * @param statisticsParams The statistics parameters
     */
    public VMEStatisticsParamsUpdatedSignal(VMEStatisticsParams statisticsParams) {
        mStatisticsParams = statisticsParams;
    }
}
