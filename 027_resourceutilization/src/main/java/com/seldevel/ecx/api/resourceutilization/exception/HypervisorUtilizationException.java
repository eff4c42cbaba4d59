/*
 * Exception for failures in hypervisor utilization. The three-argument constructor stores the
 * hypervisor id as the only message parameter, which the handler passes to buildErrMsg before
 * answering 500.
 */
package com.seldevel.ecx.api.resourceutilization.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class HypervisorUtilizationException extends XSBException {

	private static final long serialVersionUID = 1L;
	
	public HypervisorUtilizationException(String reason) {
		super(reason);
	}
	
	public HypervisorUtilizationException(String reason, Throwable cause) {
		super(reason, cause);
	}
	
	public HypervisorUtilizationException(String reason, Throwable cause, String hypervisorId) {
		super(reason, cause);
		setParams(new String[] {hypervisorId});
	}

}
