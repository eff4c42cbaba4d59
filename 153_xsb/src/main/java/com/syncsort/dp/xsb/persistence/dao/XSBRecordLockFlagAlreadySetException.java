package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.DTOType;

public class XSBRecordLockFlagAlreadySetException extends XSBDAOException {
    private static final long serialVersionUID = 1L;

    public XSBRecordLockFlagAlreadySetException() {
        super();
    }

    public XSBRecordLockFlagAlreadySetException(String message) {
        super(message);
    }

    public XSBRecordLockFlagAlreadySetException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBRecordLockFlagAlreadySetException(DTOType type) {
        super(type == null ? null : type.name());
    }

    public XSBRecordLockFlagAlreadySetException(Throwable cause) {
        super(cause);
    }
}
