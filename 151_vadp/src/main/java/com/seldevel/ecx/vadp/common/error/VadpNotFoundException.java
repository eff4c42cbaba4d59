/*
 * Exception for a VADP host that could not be found. It is created with or without a descriptive
 * message.
 */
package com.seldevel.ecx.vadp.common.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * When no VADP host could be found.
 * 
 */
public class VadpNotFoundException extends XSBException {
    private static final long serialVersionUID = 3212751937841568375L;
    
    public VadpNotFoundException() {
        
    }
    
    public VadpNotFoundException(String message) {
        super(message);
    }
}
