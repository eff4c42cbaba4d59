/*
 * XSBException for storage that a policy still uses.
 */
package com.seldevel.ecx.api.ibmsvc.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class IBMSVCStorageExistsInPolicyException extends XSBException {

	private static final long serialVersionUID = 3842970461404116633L;

	public IBMSVCStorageExistsInPolicyException() {
		super();
	}

	public IBMSVCStorageExistsInPolicyException(String message, Throwable cause) {
		super(message, cause);
		// This constructor also records the cause object as the sole message parameter.
		super.setParams(new Object[] { cause });
	}

	public IBMSVCStorageExistsInPolicyException(String message) {
		super(message);
	}
}
