/*
 * Migration failure exception with three forms: empty, message only, and server with message and
 * cause, each passed unchanged to the parent hypervisor exception.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Thrown during virtual machine migration(storage or datastore) failure.
 */
public class HypervisorVMMigrationException extends HypervisorException {
	
	private static final long serialVersionUID = -8168241540904828286L;

	/**
	 * Builds an instance with no message, server or cause.
	 */
	public HypervisorVMMigrationException() {
		super();
	}

	public HypervisorVMMigrationException(String message) {
		super(message);
	}

	public HypervisorVMMigrationException(HypervisorManagementServer server,
			String message, Throwable cause) {
		super(server, message, cause);
	}

}
