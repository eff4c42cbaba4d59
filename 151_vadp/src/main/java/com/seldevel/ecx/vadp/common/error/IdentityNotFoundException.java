/*
 * Exception for an identity that cannot be found. forVadp stores the host's display name as the
 * only parameter instead of a message.
 */
package com.seldevel.ecx.vadp.common.error;

import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.syncsort.dp.xsb.commons.XSBException;

/**
 * When no identity could be found.
 * 
 */
public class IdentityNotFoundException extends XSBException {
    private static final long serialVersionUID = 5179277818794032310L;
    
    public IdentityNotFoundException() {
        
    }
    
    /**
     * Throws NullPointerException if vadp is null, because it reads the display name directly.
     */
    public static IdentityNotFoundException forVadp(Vadp vadp) {
        final IdentityNotFoundException e = new IdentityNotFoundException();
        e.setParams(new Object [] { vadp.getDisplayName() });
        return e;
    }
    
    public IdentityNotFoundException(String message) {
        super(message);
    }
}
