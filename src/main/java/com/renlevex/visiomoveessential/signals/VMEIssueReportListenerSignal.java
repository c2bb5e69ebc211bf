package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal used to set the issue report listener.
 */
@Signal(name = "IssueReportListener")
public class VMEIssueReportListenerSignal extends AbstractSignal {
}
