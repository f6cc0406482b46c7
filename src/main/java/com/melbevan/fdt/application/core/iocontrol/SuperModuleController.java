/*
 * Holds one module's ModuleController, tracks locally whether the module is in the extended
 * diagnostic session, and caches a SuperDidController per signal name. Comms failures are turned
 * into an NRCodeOrError by NRCHandler and stored in nrcOrError, which later failures overwrite.
 * Security access recovers from one specific negative response code: it re-enters the extended
 * session through enterDiagnosticSession and then makes a single further attempt. The session flag
 * is only changed by this class's own calls; the module is never asked for its session state.
 */
package com.melbevan.fdt.application.core.iocontrol;

import com.melbevan.fdt.application.core.dtc.NRCHandler;
import com.melbevan.fdt.application.core.dtc.NRCodeOrError;
import com.melbevan.fdt.application.core.utils.CommonParamUtils;
import com.melbevan.fdt.comms.DidController;
import com.melbevan.fdt.comms.ModuleController;
import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.comms.types.SessionName;
import com.melbevan.fdt.hmi.host.popups.SimplePopup;
import com.melbevan.otx.services.vehicle.model.Signal;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SuperModuleController {
	
	private static final transient Logger LOG = LoggerFactory
			.getLogger(SuperModuleController.class);

	private int nodeAddr;
	private ModuleController moduleController= null;
	/**
	 * Reflects only the session changes made through this class, starting as false.
	 */
	private boolean inExtendedSession = false;
	private boolean singleRate;
	/**
	 * Keyed by signal name. getDidMap and getDidControllerMap both return this same live map, so
	 * callers can change the cache.
	 */
	private HashMap<Integer,SuperDidController> didControllerMap;
	private static final String DATALOGGER_ALGORITHM="DATALOGGER_ALGORITHM";
	/**
	 * Holds the most recent failure from any operation. It is not cleared when a later call
	 * succeeds.
	 */
	private NRCodeOrError nrcOrError;
	
	public static int stateA=67,stateB=1,stateModulus=2,stateC=0;
	
	public SuperModuleController(
			int nodeAddr,
			ModuleController moduleController,
			boolean singleRate) {
		
		this.nodeAddr = nodeAddr;
		this.moduleController = moduleController;
		this.didControllerMap = new HashMap<>();
		this.singleRate = singleRate;
	}

	public void setExtendedSession(boolean inExtendedSession) {
		this.inExtendedSession = inExtendedSession;
	}
	
	public int getNodeAddress(){
		return this.nodeAddr;
	}
	
	public HashMap<Integer,SuperDidController> getDidMap(){
		return this.didControllerMap;
	}
	
	public ModuleController getModuleController(){
		return this.moduleController;
	}
	
	public boolean isSessionExtended(){
		return this.inExtendedSession;
	}
	
	/**
     * Holds a DidController for the current Module.
     * @param signal - the signal whose Did is used in Transmits.
     * @return DidController Object. 
     */
	public SuperDidController getDidController(Signal signal) {
		SuperDidController superDidController = null;
		// Cache hit: the existing wrapper is returned, and its DATALOGGER_ALGORITHM parameter is
		// not set again.
		if (didControllerMap.containsKey(signal.getName())) {
			superDidController = didControllerMap.get(signal.getName());
		} else {
			try {
				DidController didController = moduleController.createDidController(signal.getName());
				superDidController = new SuperDidController(didController);
				// The wrapper gets its parameter before it is cached, so every cached wrapper has
				// already been through setParameter.
				superDidController.setParameter(CommonParamUtils.getSignalParameter(signal, DATALOGGER_ALGORITHM));
				didControllerMap.put(signal.getName(),superDidController);
			} catch (FdtCommsException exception) {
				LOG.info(exception + ":Failed to create DidController for DID:" + signal.getName());
				this.nrcOrError = NRCHandler.handleFdtCommsExceptions(exception);
				// Nothing is cached on failure, so the next call for the same signal tries
				// creation again.
				return null;
			}
		}
		return superDidController;
	}
	
	public HashMap<Integer, SuperDidController> getDidControllerMap() {
		return didControllerMap;
	}
	
	/**
	 * sendSecurityAccess
	 * 
	 * @return SUCCESS/FAIL
	 */
	public boolean sendSecurityAccess() {
		try {
			getModuleController().requestSecurityAccess(SecurityLevel.LEVEL_3);
		} catch (FdtCommsException exception) {
			LOG.info(exception.getMessage() + ":Security Request failed for module: " + this.getNodeAddress());
			nrcOrError = NRCHandler.handleFdtCommsExceptions(exception);
			LOG.info("Error code ->" + nrcOrError.getNegResCode());
			LOG.error("sendSecurityAccess failed", exception);
			// Only code 127 leads to a retry. Any other code returns false straight away.
			if(retryDiagnosticSessionOnFail(nrcOrError.getNegResCode())){
				// The no-retry variant keeps recovery to one extra attempt, so a second 127 cannot
				// start another session re-entry loop.
				return sendSecurityAccessNoRetry();
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * sendSecurityAccessNoRetry
	 * - used by sendSecurityAccess for its single retry; does not retry again.
	 * @return SUCCESS/FAIL
	 */
	public boolean sendSecurityAccessNoRetry() {
		try {
			getModuleController().requestSecurityAccess(SecurityLevel.LEVEL_3);
		} catch (FdtCommsException exception) {
			LOG.info(exception.getMessage() + ":Security Request failed for module: " + this.getNodeAddress());
			nrcOrError = NRCHandler.handleFdtCommsExceptions(exception);
			LOG.info("Error code ->" + nrcOrError.getNegResCode());
			LOG.error("sendSecurityAccessNoRetry failed", exception);
			return false;
		}
		return true;
	}
	
	/**
	 * retryDiagnosticSessionOnFail
	 *
	 * - re-enters the extended diagnostic session when the negative response code is 0x7F.
	 * 
	 * @param code
	 * @return boolean
     */
	public boolean retryDiagnosticSessionOnFail(int code){
		switch (code){
		case 127:
			// Clearing the flag first forces enterDiagnosticSession to send the session request
			// even when this class thinks the session is already extended. For a module that is
			// not single-rate, no request is sent and the method returns true, so the retry still
			// goes ahead.
			setExtendedSession(false);
			return(enterDiagnosticSession());
		default:
			return false;
		}
	}
	/**
	 * enterDiagnosticSession
	 * 
	 * - switches a single-rate module to the EXTENDED session if it is not already in it.
	 *
	 */
	public boolean enterDiagnosticSession(){
		boolean success = true;
		// When the session is already extended or the module is not single-rate, no request is
		// sent and the method returns true.
		if (!this.isSessionExtended() && this.singleRate){
			try {
				getModuleController().enterDiagnosticSession(SessionName.EXTENDED, false);
				// The flag is set only after the module has accepted the request.
				this.setExtendedSession(true);
			} catch (FdtCommsException exception) {
				nrcOrError = NRCHandler.handleFdtCommsExceptions(exception);
				// Only a negative response from the module shows the popup. Other comms failures
				// are just logged and return false.
				if (exception instanceof NegativeResponsesException) {
					SimplePopup negativeResponsePopup = new SimplePopup("negative.response",
							new String[]{"vehicle.module.does.not.allow"}, "fdt.close", false);
					negativeResponsePopup.doModal();
				}
				LOG.info(exception + "Non-RapidRate Module failed to enter Extended Diagnostic Session...");		
				success = false;
			}
		}
		return success;
	}
	
	public boolean exitDiagnosticSession(){
		boolean success = true;
		// Unlike enterDiagnosticSession, this does not check singleRate. It sends DEFAULT whenever
		// the local flag says extended.
		if (this.isSessionExtended()){
			try {
				getModuleController().enterDiagnosticSession(SessionName.DEFAULT, false);
				this.setExtendedSession(false);
			} catch (FdtCommsException exception) {
				LOG.info(exception + "Non-RapidRate Module failed to enter DEFAULT Diagnostic Session...");		
				success = false;
			}
		}
		return success;
	}
	
	
	/**
	 * @return whether the module is single rate
	 */
	public boolean isSingleRate() {
		return singleRate;
	}

	public NRCodeOrError getNrcOrError() {
		return nrcOrError;
	}

	public void setNrcOrError(NRCodeOrError nrcOrError) {
		this.nrcOrError = nrcOrError;
	}
	
	

}
