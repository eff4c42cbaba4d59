/*
 * An XSBException subtype carrying only a message, so callers can tell this failure apart by type.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cis;

import com.syncsort.dp.xsb.commons.XSBException;

public class ForbiddenException extends XSBException {

	
	private static final long serialVersionUID = 5788488701161242284L;

	public ForbiddenException(String msg) {
		super(msg);
	}
}
