package com.melbevan.fdt.application.core.dtc;

import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;

/**
 * Turns comms failures into a negative response code or an error text.
 */
public class NRCHandler {

    /**
     * A negative response keeps its code with a null error. Any other failure gives code 0 with
     * its message, so 0 means there was no negative response.
     */
    public static NRCodeOrError handleFdtCommsExceptions(FdtCommsException exception) {
        if (exception instanceof NegativeResponsesException) {
            return new NRCodeOrError(
                    ((NegativeResponsesException) exception).getNegativeResponseCode(), null);
        }
        return new NRCodeOrError(0, exception.getMessage());
    }
}
