/*
 * Holds the module controllers keyed by node address and returns the one registered for an
 * address, so every caller asking for an address shares one instance and its state.
 */
package com.melbevan.fdt.application.core.comms;

import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;

import java.util.Map;

/**
 * The connected vehicle's module controllers, by node address.
 */
public class CommsServices {

    private final Map<Integer, ModuleController> moduleControllers;

    public CommsServices(Map<Integer, ModuleController> moduleControllers) {
        this.moduleControllers = moduleControllers;
    }

    public ModuleController getModuleController(int nodeAddress) throws FdtCommsException {
        ModuleController moduleController = moduleControllers.get(nodeAddress);
        // An unknown address throws rather than returning null, with the address in hex, e.g. 7e0
        // for 2016.
        if (moduleController == null) {
            throw new FdtCommsException("No module at node address 0x" + Integer.toHexString(nodeAddress));
        }
        return moduleController;
    }
}
