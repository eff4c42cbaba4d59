package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

import org.springframework.http.HttpStatus;

/**
 * Generic exception to be used when there is a need to report an exception towards HTTP layer.
 *
 */
public class StorageGenericException extends XSBException {

	private static final long serialVersionUID = 6316830179029897098L;
	/**
	 * Not checked, so it may be null if a caller passes null.
	 */
	private HttpStatus statusCode;
	
	public StorageGenericException(HttpStatus statusCode, String msg) {
		super(msg);
		this.statusCode=statusCode;
		// The message doubles as the only message parameter.
		super.setParams(new String[]{msg});
	}
	
	
	public HttpStatus getStatusCode() {
		return statusCode;
	}

}
