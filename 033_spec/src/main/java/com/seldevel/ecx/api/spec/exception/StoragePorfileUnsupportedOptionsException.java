/*
 * Exception for unsupported storage profile options; the no-argument constructor passes an empty
 * message, the others forward a reason and optional cause to XSBException.
 */
package com.seldevel.ecx.api.spec.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class StoragePorfileUnsupportedOptionsException extends XSBException {
	private static final long serialVersionUID = -3314367170932353895L;

	public StoragePorfileUnsupportedOptionsException() {
		super("");
	}
	
	public StoragePorfileUnsupportedOptionsException(String  reason) {
		super(reason);
	}
	
	public StoragePorfileUnsupportedOptionsException(String  reason, Throwable cause) {
		super(reason, cause);
	}
	

}
