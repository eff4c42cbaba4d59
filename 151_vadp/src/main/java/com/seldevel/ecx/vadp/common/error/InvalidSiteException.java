/*
 * Exception for an invalid site. It is created either without a message or with a message
 * describing the problem.
 */
package com.seldevel.ecx.vadp.common.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * When a site is invalid.
 * 
 */
public class InvalidSiteException extends XSBException {
    private static final long serialVersionUID = -2236269494209300172L;
    
    public InvalidSiteException() {
        
    }
    
    public InvalidSiteException(String message) {
        super(message);
    }
}
