/*
 * XSBException thrown when another registered record already has the same unique id; callers
 * attach the system name as params.
 */
package com.seldevel.ecx.api.emcvnx.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class EMCVNXDuplicateHostException extends XSBException {

	private static final long serialVersionUID = -8921797463952898091L;

	public EMCVNXDuplicateHostException(String reason) {
		super(reason);
	}

	public EMCVNXDuplicateHostException(String reason, Throwable cause) {
		super(reason, cause);
	}
}
