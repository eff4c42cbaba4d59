/*
 * Declares an XSBDAOException subclass that sits beside XSBRecordDoesNotExistException rather than
 * under it, so catching the not-exists family does not catch this one; its constructors only
 * forward.
 */
package com.syncsort.dp.xsb.persistence.dao;

public class XSBRecordAlreadyExistException extends XSBDAOException {
    private static final long serialVersionUID = 1L;

    public XSBRecordAlreadyExistException() {
        super();
    }

    public XSBRecordAlreadyExistException(String message) {
        super(message);
    }

    public XSBRecordAlreadyExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBRecordAlreadyExistException(Throwable cause) {
        super(cause);
    }
}
