package com.renlevex.visiomoveessential.model;

/**
 * Parameters of the statistics logging. All logging is disabled by default.
 */
public class VMEStatisticsParams {
    public boolean mEnabled;
    public boolean mLogCamera;
    public boolean mLogInterest;
    public boolean mLogLocation;
}
