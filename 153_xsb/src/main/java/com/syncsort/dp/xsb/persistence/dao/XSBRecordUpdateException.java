package com.syncsort.dp.xsb.persistence.dao;

public class XSBRecordUpdateException extends XSBDAOException {
    private static final long serialVersionUID = 1L;

    public XSBRecordUpdateException() {
        super();
    }

    public XSBRecordUpdateException(String message) {
        super(message);
    }

    public XSBRecordUpdateException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBRecordUpdateException(Throwable cause) {
        super(cause);
    }
}
