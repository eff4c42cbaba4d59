/*
 * Declares another XSBRecordDoesNotExistException subclass whose four constructors pass message
 * and cause unchanged to the parent, so a handler that catches the parent type also receives this
 * one.
 */
package com.syncsort.dp.xsb.persistence.dao;

public class XSBPolicyScheduleRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBPolicyScheduleRecordDoesNotExistException() {
        super();
    }

    public XSBPolicyScheduleRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBPolicyScheduleRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBPolicyScheduleRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}
