/*
 * XSBException subtype for errors in proxy information, with the empty, message and
 * message-with-cause constructors of its parent.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Exception thrown if error in proxies information
 */
public class VadpProxyCandidateException extends XSBException {

    private static final long serialVersionUID = 4600710622047206890L;

    public VadpProxyCandidateException() {
        super();
    }

    public VadpProxyCandidateException(String msg) {
        super(msg);
    }

    /**
     * Keeps the underlying error as the cause so that its stack trace stays chained.
     */
    public VadpProxyCandidateException(String msg, Throwable e) {
        super(msg, e);
    }
}
