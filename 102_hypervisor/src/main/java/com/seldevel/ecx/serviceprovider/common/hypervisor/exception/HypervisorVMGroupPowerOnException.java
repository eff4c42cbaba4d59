package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Exception thrown due to an error while powering on a VMGroup
 * in the Hypervisor.
 */
public class HypervisorVMGroupPowerOnException extends HypervisorException {

	private static final long serialVersionUID = -8784909736143102628L;

	/**
	 * This is not a subtype of HypervisorVMPowerOnException, so handlers for single-VM power-on
	 * failures will not catch it.
	 */
	public HypervisorVMGroupPowerOnException(HypervisorManagementServer server,
			String message, Throwable cause) {
		super(server, message, cause);
	}

}
