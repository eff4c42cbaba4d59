/*
 * Defines an XSBException subtype for failures generating an identity key; both argument-taking
 * constructors set exactly one parameter.
 */
package com.seldevel.ecx.identitymanagementprovider.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class IdentityKeyGenerateException extends XSBException {

	private static final long serialVersionUID = 5995117752346121985L;

	public IdentityKeyGenerateException() {

	}

	public IdentityKeyGenerateException(String message, Throwable cause) {
		super(message, cause);
		// With a null cause the message becomes the parameter, so a call with ("x", null) gives
		// params {"x"} instead of {null}.
		if (cause == null) {
			super.setParams(new Object[] { message });
		} else {
			super.setParams(new Object[] { cause });
		}
	}

	public IdentityKeyGenerateException(String message) {
		super(message);
		super.setParams(new Object[] { message });
	}

}
