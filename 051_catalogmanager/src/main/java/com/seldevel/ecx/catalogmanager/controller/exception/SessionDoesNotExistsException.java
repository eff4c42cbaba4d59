package com.seldevel.ecx.catalogmanager.controller.exception;

/**
 * The request's session is not (or no longer) valid on the server.
 */
public class SessionDoesNotExistsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String errMsg;
	private final String errCode;

	public SessionDoesNotExistsException(String errMsg, String errCode) {
		super(errMsg);
		this.errMsg = errMsg;
		this.errCode = errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getErrCode() {
		return errCode;
	}
}
