package com.syncsort.dp.xsb.persistence.dao;

public class XSBReplicaRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBReplicaRecordDoesNotExistException() {
        super();
    }

    public XSBReplicaRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBReplicaRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBReplicaRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}
