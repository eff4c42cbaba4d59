package com.seldevel.ecx.api.security.domain;

/**
 * Security exception for a password that is not valid. It adds no fields, so each constructor only
 * forwards its arguments to XSBSecurityException.
 */
public class XSBUserPasswordNotValidException extends XSBSecurityException {

	private static final long serialVersionUID = 1L;

    /**
     * default constructor
     */
    public XSBUserPasswordNotValidException(){
        super();
    }

    /**
     * constructor with parameter
     * @param message String
     */
    public XSBUserPasswordNotValidException(String message) {
        super(message);
    }

    /**
     * constructor with parameter
     * @param message String
     * @param cause Throwable
     */
    public XSBUserPasswordNotValidException(String message, Throwable cause) {
        super(message, cause);
    }
}
