/*
 * Declares an XSBRecordDoesNotExistException subclass that adds no state; each constructor
 * forwards to the matching parent constructor, so the inherited type field stays null unless
 * setType is called.
 */
package com.syncsort.dp.xsb.persistence.dao;

public class XSBQtreeRecordDoesNotExistException extends XSBRecordDoesNotExistException {
    private static final long serialVersionUID = 1L;

    public XSBQtreeRecordDoesNotExistException() {
        super();
    }

    public XSBQtreeRecordDoesNotExistException(String message) {
        super(message);
    }

    public XSBQtreeRecordDoesNotExistException(String message, Throwable cause) {
        super(message, cause);
    }

    public XSBQtreeRecordDoesNotExistException(Throwable cause) {
        super(cause);
    }
}
