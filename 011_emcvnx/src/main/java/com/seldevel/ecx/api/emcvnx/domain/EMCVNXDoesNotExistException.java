/*
 * XSBException subtype for an EMCVNX record that cannot be found; it carries a reason and
 * optionally the cause.
 */
package com.seldevel.ecx.api.emcvnx.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class EMCVNXDoesNotExistException extends XSBException {

	private static final long serialVersionUID = 697392335027171113L;

	public EMCVNXDoesNotExistException(String reason) {
		super(reason);
	}

	public EMCVNXDoesNotExistException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
