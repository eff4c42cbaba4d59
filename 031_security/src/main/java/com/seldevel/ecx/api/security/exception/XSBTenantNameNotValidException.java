package com.seldevel.ecx.api.security.exception;

import com.seldevel.ecx.api.security.domain.XSBSecurityException;

/**
 * Security exception for a tenant name that is not valid. It adds no fields, so each constructor
 * only forwards its arguments to XSBSecurityException.
 */
public class XSBTenantNameNotValidException extends XSBSecurityException {

	private static final long serialVersionUID = 1L;

    /**
     * default constructor
     */
    public XSBTenantNameNotValidException(){
        super();
    }

    /**
     * constructor with parameter
     * @param message String
     */
    public XSBTenantNameNotValidException(String message) {
        super(message);
    }

    /**
     * constructor with parameter
     * @param message String
     * @param cause Throwable
     */
    public XSBTenantNameNotValidException(String message, Throwable cause) {
        super(message, cause);
    }
}
