/*
 * Signals a disk-space condition in the persistence layer. It extends XSBDAOException directly, so
 * handlers for that base type catch it, and its constructors only forward a message and cause.
 */
package com.syncsort.dp.xsb.persistence.dao;

public class XSBDiskSpaceConcernException extends XSBDAOException {
    private static final long serialVersionUID = 1L;

    public XSBDiskSpaceConcernException() {
        super();
    }

    public XSBDiskSpaceConcernException(String message) {
        super(message);
    }

    public XSBDiskSpaceConcernException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBDiskSpaceConcernException(Throwable cause) {
        super(cause);
    }
}
