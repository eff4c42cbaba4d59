/*
 * Unchecked XSBException that HypervisorClientLoader.getHypervisorClient throws when it is given a
 * null HypervisorInfo; it carries only a message.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loader;

import com.syncsort.dp.xsb.commons.XSBException;

public  class  HypervisorCLientInvalidParamException extends XSBException {

	private static final long serialVersionUID = 2543467401633070708L;

	public HypervisorCLientInvalidParamException(String msg) {
		super(msg);
	}

	

}
