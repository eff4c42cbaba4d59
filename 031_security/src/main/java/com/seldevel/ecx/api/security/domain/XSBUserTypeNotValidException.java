package com.seldevel.ecx.api.security.domain;

/**
 * Security exception for a user type that is not valid. It adds no fields, so each constructor
 * only forwards to XSBSecurityException.
 */
public class XSBUserTypeNotValidException extends XSBSecurityException {

	private static final long serialVersionUID = 1L;

    /**
     * default constructor
     */
    public XSBUserTypeNotValidException(){
        super();
    }

    /**
     * constructor with parameter
     * @param message String
     */
    public XSBUserTypeNotValidException(String message) {
        super(message);
    }

    /**
     * constructor with parameter
     * @param message String
     * @param cause Throwable
     */
    public XSBUserTypeNotValidException(String message, Throwable cause) {
        super(message, cause);
    }
}
