/*
 * Signals a missing node-to-policy link. As a subclass of XSBRecordDoesNotExistException, it is
 * caught by handlers for that broader type, and its constructors only forward a message and cause.
 */
package com.syncsort.dp.xsb.persistence.dao;

public class XSBNodePolicyRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBNodePolicyRecordDoesNotExistException() {
        super();
    }

    public XSBNodePolicyRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBNodePolicyRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBNodePolicyRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}
