/*
 * Signals a duplicate record. Beyond forwarding a message and cause to XSBDAOException, it can
 * carry the DTOType of the record involved.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.DTOType;

public class XSBDuplicateRecordException extends XSBDAOException {
    private static final long serialVersionUID = 1L;
    /**
     * No constructor sets this field, so it stays null until setType is called.
     */
    private DTOType type;

    public XSBDuplicateRecordException() {
        super();
    }

    public XSBDuplicateRecordException(String message) {
        super(message);
    }

    public XSBDuplicateRecordException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBDuplicateRecordException(Throwable cause) {
        super(cause);
    }

    public void setType(DTOType type) {
        this.type = type;
    }
}
