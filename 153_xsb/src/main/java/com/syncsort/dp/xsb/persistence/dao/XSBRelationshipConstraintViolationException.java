package com.syncsort.dp.xsb.persistence.dao;

public class XSBRelationshipConstraintViolationException extends XSBDAOException {
    private static final long serialVersionUID = 1L;

    public XSBRelationshipConstraintViolationException() {
        super();
    }

    public XSBRelationshipConstraintViolationException(String message) {
        super(message);
    }

    public XSBRelationshipConstraintViolationException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBRelationshipConstraintViolationException(Throwable cause) {
        super(cause);
    }
}
