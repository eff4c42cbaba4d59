/*
 * XSBException for failures while getting credentials or a connection; the registrar attaches the
 * host address as params.
 */
package com.seldevel.ecx.api.emcvnx.domain;

import com.syncsort.dp.xsb.commons.XSBException;

public class EMCVNXLoginException extends XSBException {

	private static final long serialVersionUID = 5263162391988439007L;

	public EMCVNXLoginException(String reason) {
		super(reason);
	}

	public EMCVNXLoginException(String reason, Throwable cause) {
		super(reason, cause);
	}

}
