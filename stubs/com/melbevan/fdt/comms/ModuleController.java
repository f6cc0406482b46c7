// Stand-in for the comms library's module controller: no vehicle module (ECU) is on this machine,
// so this is a plain simulated module in memory that answers as a UDS module would, from its own state.
package com.melbevan.fdt.comms;

import com.melbevan.fdt.comms.exceptions.FdtCommsException;
import com.melbevan.fdt.comms.exceptions.NegativeResponsesException;
import com.melbevan.fdt.comms.types.SecurityLevel;
import com.melbevan.fdt.comms.types.SessionName;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class ModuleController {

    static final int CONDITIONS_NOT_CORRECT = 0x22;
    static final int REQUEST_OUT_OF_RANGE = 0x31;
    static final int SECURITY_ACCESS_DENIED = 0x33;
    static final int SERVICE_NOT_SUPPORTED_IN_ACTIVE_SESSION = 0x7F;

    private final boolean acceptsExtendedSession;
    private final Set<Integer> dids;
    private SessionName session = SessionName.DEFAULT;
    boolean unlocked = false;

    public ModuleController(boolean acceptsExtendedSession, int... dids) {
        this.acceptsExtendedSession = acceptsExtendedSession;
        this.dids = IntStream.of(dids).boxed().collect(Collectors.toSet());
    }

    public DidController createDidController(int did) throws FdtCommsException {
        if (!dids.contains(did)) {
            throw new NegativeResponsesException(REQUEST_OUT_OF_RANGE);
        }
        return new DidController(this);
    }

    public void requestSecurityAccess(SecurityLevel level) throws FdtCommsException {
        if (session == SessionName.DEFAULT) {
            throw new NegativeResponsesException(SERVICE_NOT_SUPPORTED_IN_ACTIVE_SESSION);
        }
        unlocked = true;
    }

    public void enterDiagnosticSession(SessionName sessionName, boolean suppressResponse)
            throws FdtCommsException {
        if (sessionName == SessionName.EXTENDED && !acceptsExtendedSession) {
            throw new NegativeResponsesException(CONDITIONS_NOT_CORRECT);
        }
        session = sessionName;
        // As on a UDS module, a session change locks security access again.
        unlocked = false;
    }

    public SessionName getSession() {
        return session;
    }
}
