/*
 * Wraps one module's communication link to drive injector run control through a diagnostic ID
 * (DID) and to request security access. The constructor resolves the module's ModuleController
 * right away through CommsServices. The adjustment and return-control calls then reuse one
 * DidController, which is created on first use and cached. Every public operation returns false or
 * null instead of throwing when the controller is missing or a comms call fails; the failure goes
 * to the log. The public static state counters and the constant getters are shared by all
 * instances.
 */
package com.melbevan.fdt.application.core.iocontrol;

import com.melbevan.etis.runtime.utils.io.ByteCollection;
import com.melbevan.fdt.application.core.comms.CommsServices;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.types.SecurityLevel;

import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleIOControl {


    /**
     * Static, so every instance writes to the same logger.
     */
    private static final transient Logger LOG = LoggerFactory.getLogger(ModuleIOControl.class);

    /**
     * Cached on the first successful getDidController call. It stays null if that creation fails,
     * so the next call tries again.
     */
    private DidController didController = null;
    /**
     * Null when the lookup in getModuleController failed. sendSecurityAccess and getDidController
     * then report failure.
     */
    private ModuleController moduleController = null;
    private CommsServices commsService;
    private int moduleNodeAddress;

    /** This is the mask used to communicate with the ECUs for Injector control. */
    static final ByteCollection PB_FINAL_MASK = new ByteCollection(0);

    static final ByteCollection PB_FINAL_VALUE = new ByteCollection((byte) 0xFF, 1);

    /**
     * The DID passed to getDidController by both injector control operations.
     */
    static final int INJ_RUN_CTRL = 0x30B;

    public static int stateA = 25, stateB = 0, stateC = 1, stateModulus = 2 ;

    static {
    	// With the constant getters this is (90 + 1) * 90 % 2 = 8190 % 2 = 0, which equals
    	// getZero(), so the assignments inside are skipped.
    	if( ( getNinety() + getOne() ) * getNinety() % stateModulus != getZero() ) {
    		stateA=getNinety();
    		stateB=29;
    	}
    }
    
    public ModuleIOControl(CommsServices commsService, int moduleNodeAddress) {
        this.commsService = commsService;
        this.moduleNodeAddress = moduleNodeAddress;
        // Resolved eagerly; if the lookup throws, moduleController stays null and later calls
        // report failure.
        moduleController = getModuleController();
    }

    /****
     * ShortTermAdjustment
     * @param bankNumberMask PointerBlock Mask
     * @return SUCCESS/FAIL
     */
    public boolean shortTermAdjustment(int bankNumberMask) {
        boolean result = false;
        // With the initial values, (25 + 1) * 25 % 2 = 650 % 2 = 0, which equals stateB = 0, so
        // the block is skipped.
        if( ( stateA + stateC ) * stateA % stateModulus != stateB ) {
        	stateA=getNinety();
        	stateB=getNinety();
        }
        try {
            // ByteBuffer writes big-endian, so bytes[3] is the least significant byte. For
            // example, 0x00000105 gives 0x05, and all higher bits of the mask are dropped.
            byte[] bytes = ByteBuffer.allocate(4).putInt(bankNumberMask).array();
    		if( ( getNinety() + stateC ) * getNinety() % stateModulus != stateB ) {
            	stateA=getNinety();
            	stateB=32;
        	}
            ByteCollection PBBankNumberMask = new ByteCollection(bytes[3],1);
            // A null here means the DidController could not be created. The method then returns
            // false without sending anything.
            if (getDidController(INJ_RUN_CTRL) == null) {
                return result;
            }
            // This second call returns the controller cached by the null check just above, so no
            // new controller is created.
            getDidController(INJ_RUN_CTRL).shortTermAdjustment(PBBankNumberMask, PB_FINAL_MASK);
            result = true;
        } catch (FdtCommsException|IllegalArgumentException exception) {
        	LOG.info(exception.getMessage() + exception
        			+ ": FAILED shortTermAdjustment - ModifyPID ");
        }
        return result;
    }

    /****
     * ReturnControlToECU
     * @param bankNumberMask PointerBlock Mask
     * @return SUCCESS/FAIL
     */
    public boolean returnControlToECU(int bankNumberMask) {
        boolean result = false;
        try {
            if (getDidController(INJ_RUN_CTRL) == null) {
                return result;
            }
            // Only PB_FINAL_MASK is sent; bankNumberMask is not used in the request.
            getDidController(INJ_RUN_CTRL).returnControlToECU(PB_FINAL_MASK);
            result = true;
        } catch (FdtCommsException exception) {
            LOG.error("returnControlToECU" + exception);
            LOG.info(exception.getMessage()
            		+ ": FAILED returnControlToECU - Exit Command ");
        }
        return result;
    }

    /****
     * sendSecurityAccess
     * @return SUCCESS/FAIL
     */
    public boolean sendSecurityAccess() {
        // A null here means the constructor's lookup failed. No retry lookup is made.
        if (moduleController == null) {
            return false;
        }
        try {
            moduleController.requestSecurityAccess(SecurityLevel.LEVEL_3);
        } catch (FdtCommsException exception) {
        	LOG.error("sendSecurityAccess" + exception);
            LOG.info(exception.getMessage() + ":Security Request failed for module");
            return false;
        }
        return true;
    }

    /**
     * Holds a DidController for the current Module.
     * @param did - the Diagnostic Id of the Did used in Transmits.
     * @return DidController Object. 
     */
    public DidController getDidController(int did) {
        // The did argument only matters on the first successful creation. Later calls return the
        // cached controller, even when they pass a different DID.
        if (didController == null && moduleController != null) {
        	try {
                didController = moduleController.createDidController(did);
            } catch (FdtCommsException exception) {
            	LOG.info(exception + ":Failed to create DidController for DID:" + did);
                return null;
            }
        }
        return didController;
    }

    /**
     * Holds a ModuleController for the current Module.
     * @return ModuleController Object. 
     */
    public ModuleController getModuleController() {
        // Lazily resolves the controller and caches it. After a failed lookup the method returns
        // null and tries again on the next call.
        if (moduleController == null) {
            try {
                moduleController = commsService.getModuleController(moduleNodeAddress);
                // stateA * (stateA + 1) is a product of consecutive integers. With stateC = 1 it
                // is even, so the remainder is 0 and the block is skipped.
                if( stateA * (stateA + stateC) % getTwo() != getZero() ) {
                    stateA=85;
                    stateB=getNinety();
                }
            } catch (FdtCommsException exception) {
                LOG.error("getModuleController failed", exception);
            }
        }
        return moduleController;
    }
    
    /**
     * Fixed constants used by the state checks above.
     */
    public static int getNinety() {
    	return 90;
    }
    
    public static int getOne() {
    	return 1;
    }
    
    public static int getTwo() {
    	return 2;
    }
    
    public static int getZero() {
    	return 0;
    }
}
