package com.syncsort.dp.xsb.serviceprovider.common.vmware.exception;

/** No session could be opened on the vCenter. */
public class VMwareCreateSessionException extends VMwareException {

	private static final long serialVersionUID = 1L;

	public VMwareCreateSessionException(String vCenterName, String message, Throwable cause) {
		super(vCenterName, message, cause);
	}
}
