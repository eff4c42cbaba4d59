/*
 * Signals a not-null constraint violation. It extends XSBDAOException directly, so handlers for
 * that base type catch it, and its constructors only forward a message and cause.
 */
package com.syncsort.dp.xsb.persistence.dao;

public class XSBNotNullConstraintViolationException extends XSBDAOException {
    private static final long serialVersionUID = 1L;

    public XSBNotNullConstraintViolationException() {
        super();
    }

    public XSBNotNullConstraintViolationException(String message) {
        super(message);
    }

    public XSBNotNullConstraintViolationException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBNotNullConstraintViolationException(Throwable cause) {
        super(cause);
    }
}
