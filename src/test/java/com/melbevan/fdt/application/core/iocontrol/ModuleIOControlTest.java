/*
 * Checks ModuleIOControl's jobs against one in-memory module at 0x7E0 that accepts the extended
 * session and has only the INJ_RUN_CTRL DID. Each test starts in the default session and follows
 * the order the jobs need: enter the extended session on the module, unlock with
 * sendSecurityAccess, then adjust or return control. JUnit builds a fresh instance per test, so no
 * module state leaks between tests.
 */
package com.melbevan.fdt.application.core.iocontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.types.SessionName;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ModuleIOControlTest {

    private static final int ADDRESS = 0x7E0;

    private final ModuleController module = new ModuleController(true, ModuleIOControl.INJ_RUN_CTRL);
    private final ModuleIOControl ioControl =
            new ModuleIOControl(new CommsServices(Map.of(ADDRESS, module)), ADDRESS);

    @Test
    void securityAccessNeedsTheExtendedSession() throws Exception {
        assertFalse(ioControl.sendSecurityAccess());
        // Switched directly on the module; ioControl looks up this same instance through
        // CommsServices, so it sees the new session.
        module.enterDiagnosticSession(SessionName.EXTENDED, false);
        assertTrue(ioControl.sendSecurityAccess());
    }

    @Test
    void shortTermAdjustmentSendsOnlyTheMasksLowestByteOnceUnlocked() throws Exception {
        // Still locked, so the module answers NRC 0x33 and the job returns false instead of
        // throwing.
        assertFalse(ioControl.shortTermAdjustment(0x1FF));
        module.enterDiagnosticSession(SessionName.EXTENDED, false);
        ioControl.sendSecurityAccess();
        assertTrue(ioControl.shortTermAdjustment(0x1FF));
        assertEquals("FF", ioControl.getDidController(ModuleIOControl.INJ_RUN_CTRL).getAdjustment().toString());
    }

    @Test
    void returnControlToECUClearsTheAdjustmentOnceUnlocked() throws Exception {
        assertFalse(ioControl.returnControlToECU(0x01));
        module.enterDiagnosticSession(SessionName.EXTENDED, false);
        ioControl.sendSecurityAccess();
        ioControl.shortTermAdjustment(0x01);
        assertTrue(ioControl.returnControlToECU(0x01));
        assertNull(ioControl.getDidController(ModuleIOControl.INJ_RUN_CTRL).getAdjustment());
    }

    @Test
    void jobsFailWithoutCrashingWhenTheDidOrTheModuleIsMissing() throws Exception {
        // Security access still works here, but creating the DID controller fails with NRC 0x31,
        // so both jobs return false.
        ModuleController withoutDid = new ModuleController(true);
        withoutDid.enterDiagnosticSession(SessionName.EXTENDED, false);
        ModuleIOControl noDid = new ModuleIOControl(new CommsServices(Map.of(ADDRESS, withoutDid)), ADDRESS);
        assertTrue(noDid.sendSecurityAccess());
        assertFalse(noDid.shortTermAdjustment(0x01));
        assertFalse(noDid.returnControlToECU(0x01));

        // An empty map makes the address lookup throw; the jobs return false and getDidController
        // gives null.
        ModuleIOControl noModule = new ModuleIOControl(new CommsServices(Map.of()), ADDRESS);
        assertFalse(noModule.sendSecurityAccess());
        assertFalse(noModule.shortTermAdjustment(0x01));
        assertNull(noModule.getDidController(ModuleIOControl.INJ_RUN_CTRL));
    }
}
