package com.seldevel.ecx.api.security.exception;

import com.seldevel.ecx.api.security.domain.XSBSecurityException;

/**
 * Security exception for a tenant that cannot be deleted. It adds no fields, so each constructor
 * only forwards its arguments to XSBSecurityException.
 */
public class XSBTenantCannotBeDeletedException extends XSBSecurityException {

	private static final long serialVersionUID = 1L;

    /**
     * default constructor
     */
    public XSBTenantCannotBeDeletedException(){
        super();
    }

    /**
     * constructor with parameter
     * @param message String
     */
    public XSBTenantCannotBeDeletedException(String message) {
        super(message);
    }

    /**
     * constructor with parameter
     * @param message String
     * @param cause Throwable
     */
    public XSBTenantCannotBeDeletedException(String message, Throwable cause) {
        super(message, cause);
    }
}
