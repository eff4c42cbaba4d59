package com.syncsort.dp.xsb.persistence.dao;

public class XSBVmDatastoreRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBVmDatastoreRecordDoesNotExistException() {
        super();
    }

    public XSBVmDatastoreRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBVmDatastoreRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBVmDatastoreRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}
