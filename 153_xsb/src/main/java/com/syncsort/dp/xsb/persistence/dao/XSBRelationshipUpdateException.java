package com.syncsort.dp.xsb.persistence.dao;

public class XSBRelationshipUpdateException extends XSBDAOException {
    private static final long serialVersionUID = 1L;

    public XSBRelationshipUpdateException() {
        super();
    }

    public XSBRelationshipUpdateException(String message) {
        super(message);
    }

    public XSBRelationshipUpdateException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBRelationshipUpdateException(Throwable cause) {
        super(cause);
    }
}
