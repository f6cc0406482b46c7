package com.melbevan.fdt.application.core.dtc;

/**
 * A negative response code, or the error text when there was none.
 */
public class NRCodeOrError {

    /**
     * This is 0 when the failure carried no negative response, and then error holds the message.
     */
    private final int negResCode;
    /**
     * This is null when a negative response code is present.
     */
    private final String error;

    public NRCodeOrError(int negResCode, String error) {
        this.negResCode = negResCode;
        this.error = error;
    }

    public int getNegResCode() {
        return negResCode;
    }

    public String getError() {
        return error;
    }
}
