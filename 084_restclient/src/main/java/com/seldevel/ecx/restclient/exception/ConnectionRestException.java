/*
 * Thrown by CallImpl.execute when a ConnectException appears anywhere in the cause chain of a
 * failed request; reports isConnectionError as true.
 */
package com.seldevel.ecx.restclient.exception;

/**
 * 
 * Rest Connection Error
 *
 */
public class ConnectionRestException extends RestException {

	private static final long serialVersionUID = 1556033401403125816L;
	
	public ConnectionRestException(String reason) {
		super(reason);
	}
	
	public ConnectionRestException(String reason, Throwable cause) {
		super(reason, cause);
	}
	
	@Override
	public boolean isConnectionError() {
		return true;
	}

}
