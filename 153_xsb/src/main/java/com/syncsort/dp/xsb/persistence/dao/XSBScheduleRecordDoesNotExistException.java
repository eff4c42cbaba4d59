package com.syncsort.dp.xsb.persistence.dao;

public class XSBScheduleRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBScheduleRecordDoesNotExistException() {
        super();
    }

    public XSBScheduleRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBScheduleRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBScheduleRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}
