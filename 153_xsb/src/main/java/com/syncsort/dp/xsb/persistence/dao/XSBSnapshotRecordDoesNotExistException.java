package com.syncsort.dp.xsb.persistence.dao;

public class XSBSnapshotRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBSnapshotRecordDoesNotExistException() {
        super();
    }

    public XSBSnapshotRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBSnapshotRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBSnapshotRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}
