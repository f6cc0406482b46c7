/*
 * Checks SuperModuleController's session switching, its security access retry and its per-signal
 * DID controller cache, plus NRCHandler's mapping of failures, against in-memory modules at 0x7E0.
 * Failing calls return false or null instead of throwing and leave the code in getNrcOrError,
 * which each test reads straight after. The singleRate flag decides whether sessions are switched
 * at all, so each case builds its own controller with controllerFor.
 */
package com.melbevan.fdt.application.core.iocontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.application.core.dtc.NRCHandler;
import com.melbevan.fdt.application.core.dtc.NRCodeOrError;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.Map;

import org.junit.jupiter.api.Test;

class SuperModuleControllerTest {

    private static final int ADDRESS = 0x7E0;

    /**
     * The lookup hands back the very module passed in, so the test can still drive that module
     * directly.
     */
    private static SuperModuleController controllerFor(ModuleController module, boolean singleRate)
            throws FdtCommsException {
        CommsServices comms = new CommsServices(Map.of(ADDRESS, module));
        return new SuperModuleController(ADDRESS, comms.getModuleController(ADDRESS), singleRate);
    }

    @Test
    void securityAccessReentersTheExtendedSessionAndRetriesOnceOnNrc7F() throws Exception {
        SuperModuleController singleRate = controllerFor(new ModuleController(true), true);
        singleRate.enterDiagnosticSession();
        // The module drops back to default on its own (as after a session timeout); the retry
        // must enter the extended session again although the flag still says extended.
        singleRate.getModuleController().enterDiagnosticSession(SessionName.DEFAULT, false);
        // The first request gets NRC 0x7F in the default session; the retry enters the extended
        // session again, which also relocks the module, and then requests again.
        assertTrue(singleRate.sendSecurityAccess());
        assertEquals(SessionName.EXTENDED, singleRate.getModuleController().getSession());

        SuperModuleController notSingleRate = controllerFor(new ModuleController(true), false);
        // Without singleRate the controller gives up on the same NRC; 127 is 0x7F.
        assertFalse(notSingleRate.sendSecurityAccess());
        assertEquals(127, notSingleRate.getNrcOrError().getNegResCode());
    }

    @Test
    void didControllersAreMadeOncePerSignalWithItsAlgorithm() throws Exception {
        SuperModuleController controller = controllerFor(new ModuleController(true, 0x30B), true);
        Signal signal = new Signal(0x30B, Map.of("DATALOGGER_ALGORITHM", "AVERAGE"));
        SuperDidController didController = controller.getDidController(signal);
        assertEquals("AVERAGE", didController.getParameter());
        assertSame(didController, controller.getDidController(signal));

        // The module knows only 0x30B, so 0xF190 fails with NRC 0x31, null is returned and nothing
        // is cached under that DID.
        assertNull(controller.getDidController(new Signal(0xF190, Map.of())));
        assertEquals(0x31, controller.getNrcOrError().getNegResCode());
        assertFalse(controller.getDidControllerMap().containsKey(0xF190));
    }

    @Test
    void diagnosticSessionsSwitchOnlySingleRateModulesThatAcceptThem() throws Exception {
        SuperModuleController accepting = controllerFor(new ModuleController(true), true);
        assertTrue(accepting.enterDiagnosticSession());
        assertEquals(SessionName.EXTENDED, accepting.getModuleController().getSession());
        assertTrue(accepting.exitDiagnosticSession());
        assertEquals(SessionName.DEFAULT, accepting.getModuleController().getSession());

        // Refusing the extended session gives NRC 0x22, conditions not correct.
        SuperModuleController refusing = controllerFor(new ModuleController(false), true);
        assertFalse(refusing.enterDiagnosticSession());
        assertEquals(0x22, refusing.getNrcOrError().getNegResCode());

        SuperModuleController notSingleRate = controllerFor(new ModuleController(true), false);
        // Not single-rate: the call reports success, yet the module stays in the default session.
        assertTrue(notSingleRate.enterDiagnosticSession());
        assertEquals(SessionName.DEFAULT, notSingleRate.getModuleController().getSession());
    }

    @Test
    void commsFailureWithoutNegativeResponseGivesCodeZeroAndItsMessage() {
        // A plain FdtCommsException carries no response code, so the handler gives code 0 and
        // keeps the message as the error text.
        NRCodeOrError nrcOrError = NRCHandler.handleFdtCommsExceptions(new FdtCommsException("bus off"));
        assertEquals(0, nrcOrError.getNegResCode());
        assertEquals("bus off", nrcOrError.getError());
    }
}
