/*
 * Signals an unsupported persistence operation. It extends XSBDAOException directly, so handlers
 * for that base type catch it, and its constructors only forward a message and cause.
 */
package com.syncsort.dp.xsb.persistence.dao;

public class XSBNotSupportedException extends XSBDAOException {
    private static final long serialVersionUID = 1L;

    public XSBNotSupportedException() {
        super();
    }

    public XSBNotSupportedException(String message) {
        super(message);
    }

    public XSBNotSupportedException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBNotSupportedException(Throwable cause) {
        super(cause);
    }
}
