/*
 * Base exception for this provider. It adds an optional error-code string and an optional
 * EMCVNXError to XSBException, and most exceptions here extend it.
 */
package com.seldevel.ecx.emcvnxprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class EMCVNXException extends XSBException {

    private static final long serialVersionUID = -1111172337677571805L;

    private String errorCode;
    /**
     * Set only by the EMCVNXError constructor, so it is null for every other constructor.
     */
    private EMCVNXError error;

    public EMCVNXException(String reason) {
        super(reason);
    }

    public EMCVNXException(Throwable cause) {
        super(cause.getMessage(),cause);
    }

    public EMCVNXException(String msg, Throwable cause) {
        super(msg, cause);
    }

	public EMCVNXException(EMCVNXError error) {
		// The message is the "en-US" entry of the error's messages, and a null error throws
		// NullPointerException here.
		super(error.getMessages().get("en-US"));
		this.error = error;
	}

	/**
	 * Null unless setErrorCode was called, which the subclasses do with an exit value.
	 */
	public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

	public EMCVNXError getError() {
		return error;
	}
}
