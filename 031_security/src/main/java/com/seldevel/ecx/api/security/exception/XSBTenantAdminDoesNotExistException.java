package com.seldevel.ecx.api.security.exception;

import com.seldevel.ecx.api.security.domain.XSBSecurityException;

/**
 * Security exception for a tenant admin that does not exist. It adds no fields, so each
 * constructor only forwards its arguments to XSBSecurityException.
 */
public class XSBTenantAdminDoesNotExistException extends XSBSecurityException {

	private static final long serialVersionUID = 1L;

    /**
     * default constructor
     */
    public XSBTenantAdminDoesNotExistException(){
        super();
    }

    /**
     * constructor with parameter
     * @param message String
     */
    public XSBTenantAdminDoesNotExistException(String message) {
        super(message);
    }

    /**
     * constructor with parameter
     * @param message String
     * @param cause Throwable
     */
    public XSBTenantAdminDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
