package com.renlevex.visiomoveessential.signals;

import com.renlevex.abaf.api.AbstractSignal;
import com.renlevex.abaf.api.Signal;

/**
 * Signal sent once the dataset of the map has been selected.
 */
@Signal(name = "DatasetSelected")
public class VMEDatasetSelectedSignal extends AbstractSignal {
}
