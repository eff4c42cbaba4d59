package com.syncsort.dp.xsb.persistence.dao;

public class XSBReportGroupDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBReportGroupDoesNotExistException() {
        super();
    }

    public XSBReportGroupDoesNotExistException(String message) {
        super(message);
    }

    public XSBReportGroupDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBReportGroupDoesNotExistException(Throwable cause) {
        super(cause);
    }
}
