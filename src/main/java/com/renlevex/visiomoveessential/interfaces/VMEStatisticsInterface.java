package com.renlevex.visiomoveessential.interfaces;

/**
 * Interface to enable or disable the logging of statistics.
 */
public interface VMEStatisticsInterface {

    /**
     * @return true if the logging of statistics is enabled.
     */
    boolean isStatisticsLog();

    /**
     * @return true if the logging of camera statistics is enabled.
     */
    boolean isStatisticsLogCamera();

    /**
     * @return true if the logging of interest statistics is enabled.
     */
    boolean isStatisticsLogInterest();

    /**
     * @return true if the logging of location statistics is enabled.
     */
    boolean isStatisticsLogLocation();

    /**
     * @param isLogging Whether the logging of statistics is enabled.
     */
    void setStatisticsLog(boolean isLogging);

    /**
     * @param isLogging Whether the logging of camera statistics is enabled.
     */
    void setStatisticsLogCamera(boolean isLogging);

    /**
     * @param isLogging Whether the logging of interest statistics is enabled.
     */
    void setStatisticsLogInterest(boolean isLogging);

    /**
     * @param isLogging Whether the logging of location statistics is enabled.
     */
    void setStatisticsLogLocation(boolean isLogging);
}
