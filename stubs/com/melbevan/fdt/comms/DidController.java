// Stand-in for the comms library's DID controller: one DID of a simulated ModuleController.
package com.melbevan.fdt.comms;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;

public class DidController {

    private final ModuleController module;
    private ByteCollection adjustment;

    DidController(ModuleController module) {
        this.module = module;
    }

    public void shortTermAdjustment(ByteCollection controlState, ByteCollection controlMask)
            throws FdtCommsException {
        checkUnlocked();
        adjustment = controlState;
    }

    public void returnControlToECU(ByteCollection controlMask) throws FdtCommsException {
        checkUnlocked();
        adjustment = null;
    }

    /** The adjustment in force, or null while the ECU is in control. */
    public ByteCollection getAdjustment() {
        return adjustment;
    }

    private void checkUnlocked() throws NegativeResponsesException {
        if (!module.unlocked) {
            throw new NegativeResponsesException(ModuleController.SECURITY_ACCESS_DENIED);
        }
    }
}
