/*
 * Signals a missing license record. As a subclass of XSBRecordDoesNotExistException, it is caught
 * by handlers for that broader type, and its constructors only forward a message and cause.
 */
package com.syncsort.dp.xsb.persistence.dao;

public class XSBLicenseRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBLicenseRecordDoesNotExistException() {
        super();
    }

    public XSBLicenseRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBLicenseRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBLicenseRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}
