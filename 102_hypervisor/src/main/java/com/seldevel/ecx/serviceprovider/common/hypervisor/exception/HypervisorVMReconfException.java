/*
 * Exception for a failed VM reconfiguration, holding the management server, message and cause
 * through the parent hypervisor exception.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown when failed to reconfigure the VM. 
 */
public class HypervisorVMReconfException extends HypervisorException {

	private static final long serialVersionUID = -8746060867878176083L;

	public HypervisorVMReconfException(HypervisorManagementServer server,
			String message, Throwable cause) {
		super(server, message, cause);
	}

}
