/*
 * Exception for a failed URL construction, passing its message and, in the second constructor, the
 * underlying cause up to XSBException.
 */
package com.seldevel.ecx.serviceprovider.common.storage.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class URLCreationFailedException extends XSBException {

	private static final long serialVersionUID = -4250779429136147281L;

	public URLCreationFailedException(String message) {
		super(message);
	}

	public URLCreationFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
