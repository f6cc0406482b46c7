package com.melbevan.fdt.application.core.iocontrol;

import com.melbevan.fdt.comms.DidController;

/**
 * A DidController with the parameter of the signal it was made for.
 */
public class SuperDidController {

    private final DidController didController;
    /**
     * Not final: it stays null until setParameter is called after construction.
     */
    private String parameter;

    public SuperDidController(DidController didController) {
        this.didController = didController;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }

    public DidController getDidController() {
        return didController;
    }
}
