package com.seldevel.ecx.api.security.exception;

import com.seldevel.ecx.api.security.domain.XSBSecurityException;

/**
 * Security exception for a tenant admin that is not valid. It adds no fields, so each constructor
 * only forwards its arguments to XSBSecurityException.
 */
public class XSBTenantAdminNotValidException extends XSBSecurityException {

	private static final long serialVersionUID = 1L;

    /**
     * default constructor
     */
    public XSBTenantAdminNotValidException(){
        super();
    }

    /**
     * constructor with parameter
     * @param message String
     */
    public XSBTenantAdminNotValidException(String message) {
        super(message);
    }

    /**
     * constructor with parameter
     * @param message String
     * @param cause Throwable
     */
    public XSBTenantAdminNotValidException(String message, Throwable cause) {
        super(message, cause);
    }
}
