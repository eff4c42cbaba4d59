package com.seldevel.ecx.api.security.domain;

/**
 * Security exception for a source provider that is not valid. It adds no fields, so each
 * constructor only forwards its arguments to XSBSecurityException.
 */
public class XSBUserSourceProviderNotValidException extends XSBSecurityException {

	private static final long serialVersionUID = 1L;

    /**
     * default constructor
     */
    public XSBUserSourceProviderNotValidException(){
        super();
    }

    /**
     * constructor with parameter
     * @param message String
     */
    public XSBUserSourceProviderNotValidException(String message) {
        super(message);
    }

    /**
     * constructor with parameter
     * @param message String
     * @param cause Throwable
     */
    public XSBUserSourceProviderNotValidException(String message, Throwable cause) {
        super(message, cause);
    }
}
