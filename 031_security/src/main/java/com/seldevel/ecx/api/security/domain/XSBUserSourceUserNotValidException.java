package com.seldevel.ecx.api.security.domain;

/**
 * Security exception for a source user that is not valid. It adds no fields, so each constructor
 * only forwards its arguments to XSBSecurityException.
 */
public class XSBUserSourceUserNotValidException extends XSBSecurityException {

	private static final long serialVersionUID = 1L;

    /**
     * default constructor
     */
    public XSBUserSourceUserNotValidException(){
        super();
    }

    /**
     * constructor with parameter
     * @param message String
     */
    public XSBUserSourceUserNotValidException(String message) {
        super(message);
    }

    /**
     * constructor with parameter
     * @param message String
     * @param cause Throwable
     */
    public XSBUserSourceUserNotValidException(String message, Throwable cause) {
        super(message, cause);
    }
}
