/*
 * Exception for a failed read of VM reconfiguration data, holding the management server, message
 * and cause through the parent hypervisor exception.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

public class HypervisorVirtualMachineReconfigGetException extends HypervisorException {

	private static final long serialVersionUID = -3601319928983920661L;

	public HypervisorVirtualMachineReconfigGetException(HypervisorManagementServer server,
			String message, Throwable cause) {
		super(server, message, cause);
	}
}
