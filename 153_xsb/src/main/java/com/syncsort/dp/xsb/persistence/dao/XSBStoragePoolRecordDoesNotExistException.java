package com.syncsort.dp.xsb.persistence.dao;

public class XSBStoragePoolRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBStoragePoolRecordDoesNotExistException() {
        super();
    }

    public XSBStoragePoolRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBStoragePoolRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBStoragePoolRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}
