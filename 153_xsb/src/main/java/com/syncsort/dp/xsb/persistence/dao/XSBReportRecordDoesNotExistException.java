package com.syncsort.dp.xsb.persistence.dao;

public class XSBReportRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBReportRecordDoesNotExistException() {
        super();
    }

    public XSBReportRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBReportRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBReportRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}
