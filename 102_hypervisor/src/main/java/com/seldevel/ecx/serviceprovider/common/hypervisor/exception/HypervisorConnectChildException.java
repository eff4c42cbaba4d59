package com.seldevel.ecx.serviceprovider.common.hypervisor.exception;

import com.syncsort.dp.xsb.commons.XSBException;

/**
 * Extends XSBException directly, so handlers for HypervisorException miss it, and it has no server
 * name.
 */
public class HypervisorConnectChildException extends XSBException {

	private static final long serialVersionUID = 6484735628357183470L;

	/**
	 * Constructor with simple message
	 * @param msg
	 */
	public HypervisorConnectChildException(String msg) {
		super(msg);
	}
	
	/**
	 * Constructor
	 * 
	 * @param status
	 * @param id
	 * @param child
	 */
	public HypervisorConnectChildException(String status, String id, String child) {
		super(status);
		// Params order is status, id, child.
		super.setParams(new String []{status, id, child});
	}
}
