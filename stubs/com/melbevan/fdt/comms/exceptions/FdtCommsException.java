// Stand-in for the comms library's exception (the library and the vehicle it reaches are not here).
package com.melbevan.fdt.comms.exceptions;

public class FdtCommsException extends Exception {

    public FdtCommsException(String message) {
        super(message);
    }
}
