/*
 * Exception type for the persistence layer, built on XSBException. Its four constructors pass a
 * message, a cause, both, or neither straight to the parent. Most other exceptions declared
 * alongside it extend it, either directly or through XSBRecordDoesNotExistException.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.commons.XSBException;

public class XSBDAOException extends XSBException {
    private static final long serialVersionUID = 1L;

    public XSBDAOException() {
        super();
    }

    public XSBDAOException(String message) {
        super(message);
    }

    public XSBDAOException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBDAOException(Throwable cause) {
        super(cause);
    }
}
