package com.syncsort.dp.xsb.persistence.dao;

public class XSBVdiskRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBVdiskRecordDoesNotExistException() {
        super();
    }

    public XSBVdiskRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBVdiskRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBVdiskRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}
