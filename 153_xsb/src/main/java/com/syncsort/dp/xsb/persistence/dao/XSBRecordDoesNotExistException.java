/*
 * Declares the parent of the record-not-found exceptions, extending XSBDAOException and adding one
 * field, the DTO type of the missing record.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.DTOType;

public class XSBRecordDoesNotExistException extends XSBDAOException {
    private static final long serialVersionUID = 1L;
    /**
     * No constructor sets this field; it stays null until setType is called after construction.
     */
    private DTOType type;

    public XSBRecordDoesNotExistException() {
        super();
    }

    public XSBRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }

    public void setType(DTOType type) {
        this.type = type;
    }
}
