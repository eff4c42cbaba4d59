/*
 * Signals that an application server is still referenced by a policy.
 */
package com.seldevel.ecx.api.applicationserver.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class ApplicationServerExistsInPolicyException extends XSBException {

	private static final long serialVersionUID = 3842970461404116633L;
	public ApplicationServerExistsInPolicyException() {
		super();
	}

	public ApplicationServerExistsInPolicyException(String message, Throwable cause) {
		super(message, cause);
		// The cause object itself, not its message, is stored as the only parameter, next to the
		// plain message.
		super.setParams(new Object[] { cause });
	}

	public ApplicationServerExistsInPolicyException(String message) {
    super(message);
  }
}
