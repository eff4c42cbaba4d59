/*
 * Exception for a failed VM power-off, holding the management server, message and cause through
 * the parent hypervisor exception.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown when VM power-off operation fails. 
 */
public class HypervisorVMPowerOffException extends HypervisorException {

	private static final long serialVersionUID = 6898534572497796737L;

	public HypervisorVMPowerOffException(HypervisorManagementServer server,
			String message, Throwable cause) {
		super(server, message, cause);
	}

}
