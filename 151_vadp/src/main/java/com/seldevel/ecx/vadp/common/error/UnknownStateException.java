/*
 * Exception for an unexpected VADP host state. It is created either with a message or, through the
 * base constructor, without one.
 */
package com.seldevel.ecx.vadp.common.error;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Represents an unexpected VADP host state.
 * 
 */
public class UnknownStateException extends XSBException {
    private static final long serialVersionUID = -5521190703673610742L;
    
    public UnknownStateException() {
        super();
    }
    
    public UnknownStateException(String message) {
        super(message);
    }
}
