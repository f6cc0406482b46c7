/*
 * Runs the I/O-control jobs once, in four numbered steps, against two in-memory modules reached
 * through one CommsServices: an engine at 0x7E0 that accepts the extended session and has DIDs
 * 0x30B and 0xF40C, and a body at 0x726 that refuses it. Each module is reached both by a
 * SuperModuleController and by a ModuleIOControl, and both get the same ModuleController from the
 * map, so a session change or unlock made through one is seen by the other. The steps must run in
 * this order, because each relies on the session left by the one before.
 */
package com.melbevan.fdt.application.core.example;

import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.application.core.iocontrol.ModuleIOControl;
import com.melbevan.fdt.application.core.iocontrol.SuperDidController;
import com.melbevan.fdt.application.core.iocontrol.SuperModuleController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.Map;

/**
 * Drives the I/O-control jobs once against two simulated modules from stubs/.
 */
public class IOControlExample {

    public static void main(String[] args) throws Exception {
        int engineAddress = 0x7E0;
        int bodyAddress = 0x726;
        // The boolean decides whether entering the extended session succeeds or fails with NRC
        // 0x22.
        CommsServices comms = new CommsServices(Map.of(
                engineAddress, new ModuleController(true, 0x30B, 0xF40C),
                bodyAddress, new ModuleController(false, 0x30B)));
        SuperModuleController engine =
                new SuperModuleController(engineAddress, comms.getModuleController(engineAddress), true);
        SuperModuleController body =
                new SuperModuleController(bodyAddress, comms.getModuleController(bodyAddress), true);
        ModuleIOControl engineIO = new ModuleIOControl(comms, engineAddress);
        ModuleIOControl bodyIO = new ModuleIOControl(comms, bodyAddress);

        // Step 1 leaves the engine in the default session and locked, since every session change
        // relocks the module.
        System.out.println("1. engine enterDiagnosticSession: " + engine.enterDiagnosticSession()
                + ", session " + engine.getModuleController().getSession());
        System.out.println("1. body enterDiagnosticSession: " + body.enterDiagnosticSession()
                + ", NRC 0x" + Integer.toHexString(body.getNrcOrError().getNegResCode()));
        System.out.println("1. engine exitDiagnosticSession: " + engine.exitDiagnosticSession()
                + ", session " + engine.getModuleController().getSession());

        // In the default session the module answers NRC 0x7F, so this prints false.
        System.out.println("2. body ModuleIOControl.sendSecurityAccess (default session): "
                + bodyIO.sendSecurityAccess());
        // The engine gets the same 0x7F first, then re-enters the extended session and retries
        // once, ending extended and unlocked.
        System.out.println("2. engine SuperModuleController.sendSecurityAccess (retried after NRC 0x7F): "
                + engine.sendSecurityAccess() + ", session " + engine.getModuleController().getSession());
        System.out.println("2. engine ModuleIOControl.sendSecurityAccess (extended session): "
                + engineIO.sendSecurityAccess());

        // 0x1FF is 511; only its lowest byte reaches the module, so the adjustment prints FF, and
        // only because step 2 unlocked the engine.
        System.out.println("3. shortTermAdjustment(0x1FF): " + engineIO.shortTermAdjustment(0x1FF)
                + ", adjustment in force " + engineIO.getDidController(0x30B).getAdjustment());
        System.out.println("3. returnControlToECU: " + engineIO.returnControlToECU(0x1FF)
                + ", adjustment in force " + engineIO.getDidController(0x30B).getAdjustment());

        Signal injector = new Signal(0x30B, Map.of("DATALOGGER_ALGORITHM", "AVERAGE"));
        // The same signal yields the cached instance, so the identity check prints true.
        SuperDidController first = engine.getDidController(injector);
        System.out.println("4. getDidController(0x30B): parameter " + first.getParameter()
                + ", same on second call " + (first == engine.getDidController(injector)));
        System.out.println("4. getDidController(0xF40C): parameter "
                + engine.getDidController(new Signal(0xF40C, Map.of())).getParameter());
        // 0xF190 is not among the engine's DIDs, so the module answers 0x31 and null is printed.
        System.out.println("4. getDidController(0xF190): " + engine.getDidController(new Signal(0xF190, Map.of()))
                + ", NRC 0x" + Integer.toHexString(engine.getNrcOrError().getNegResCode()));
    }
}
