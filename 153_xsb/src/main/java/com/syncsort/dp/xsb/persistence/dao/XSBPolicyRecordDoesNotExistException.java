/*
 * Declares a subclass of XSBRecordDoesNotExistException whose four constructors pass their message
 * and cause straight to the parent, so a catch block can single out this case.
 */
package com.syncsort.dp.xsb.persistence.dao;

public class XSBPolicyRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBPolicyRecordDoesNotExistException() {
        super();
    }

    public XSBPolicyRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBPolicyRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBPolicyRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}
