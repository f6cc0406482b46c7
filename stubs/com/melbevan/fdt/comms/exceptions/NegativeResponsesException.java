// Stand-in for the comms library's exception for a module's negative response (NRC).
package com.melbevan.fdt.comms.exceptions;

public class NegativeResponsesException extends FdtCommsException {

    private final int negativeResponseCode;

    public NegativeResponsesException(int negativeResponseCode) {
        super(String.format("Negative response 0x%02X", negativeResponseCode));
        this.negativeResponseCode = negativeResponseCode;
    }

    public int getNegativeResponseCode() {
        return negativeResponseCode;
    }
}
