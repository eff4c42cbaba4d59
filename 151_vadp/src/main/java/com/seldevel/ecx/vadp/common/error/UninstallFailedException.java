package com.seldevel.ecx.vadp.common.error;

import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Exception indicating that one or more actions failed as part of the uninstall
 * process.
 * 
 */
public class UninstallFailedException extends XSBException {
    private static final long serialVersionUID = -4051287291126463075L;
    
    public UninstallFailedException() {
        
    }
    
    /**
     * Stores the host's display name as the only parameter and leaves the message unset; a null
     * vadp throws NullPointerException.
     */
    public static UninstallFailedException forVadp(Vadp vadp) {
        final UninstallFailedException e = new UninstallFailedException();
        e.setParams(new Object[] { vadp.getDisplayName() });
        return e;
    }
    
    public UninstallFailedException(String message) {
        super(message);
    }
}
