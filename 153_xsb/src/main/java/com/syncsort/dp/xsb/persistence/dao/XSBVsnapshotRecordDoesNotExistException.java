package com.syncsort.dp.xsb.persistence.dao;

public class XSBVsnapshotRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBVsnapshotRecordDoesNotExistException() {
        super();
    }

    public XSBVsnapshotRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBVsnapshotRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBVsnapshotRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}
