package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;

/**
 * Exception class thrown when there is a problem changing a disk
 * 
 *
 */

public class HypervisorDiskChangeException extends HypervisorException {

	private static final long serialVersionUID = -1923627093044379272L;

	/**
	 * Constructor
	 */
	public HypervisorDiskChangeException() {
		super();
	}
	
	/**
	 * Constructor
	 * @param msg
	 */
	public HypervisorDiskChangeException(String msg) {
		// The message-only form, like the no-arg form, leaves the server name empty.
		super(msg);
	}

	/**
	 * The server name is resolved from hvServer by the base fallback chain.
	 */
	public HypervisorDiskChangeException(HypervisorManagementServer hvServer, String msg, Throwable e) {
		super(hvServer, msg, e);
	}
}
