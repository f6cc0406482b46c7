package com.melbevan.fdt.application.core.utils;

import com.melbevan.otx.services.vehicle.model.Signal;

/**
 * Reads the parameters of a signal.
 */
public class CommonParamUtils {

    /** @return the value of the signal's parameter, null where it has none. */
    public static String getSignalParameter(Signal signal, String parameterName) {
        // A null parameterName throws when the parameters come from Map.of, since those maps
        // reject null lookups.
        return signal.getParameters().get(parameterName);
    }
}
