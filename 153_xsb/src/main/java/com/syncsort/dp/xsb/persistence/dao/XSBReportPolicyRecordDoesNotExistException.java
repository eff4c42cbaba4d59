package com.syncsort.dp.xsb.persistence.dao;

public class XSBReportPolicyRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBReportPolicyRecordDoesNotExistException() {
        super();
    }

    public XSBReportPolicyRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBReportPolicyRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBReportPolicyRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}
