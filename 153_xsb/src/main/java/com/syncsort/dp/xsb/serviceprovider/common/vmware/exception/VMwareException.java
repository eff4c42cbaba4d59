package com.syncsort.dp.xsb.serviceprovider.common.vmware.exception;

import java.rmi.RemoteException;

/**
 * A failure reported by a vCenter: its name and the vCenter's own message. A failure of the remote call
 * itself (a RemoteException as the cause) is a remote exception.
 */
public class VMwareException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String vCenterName;

	public VMwareException(String vCenterName, String message, Throwable cause) {
		super(message, cause);
		this.vCenterName = vCenterName;
	}

	public String getVCenterName() {
		return vCenterName;
	}

	public String getVMwareMessage() {
		return getMessage();
	}

	public boolean isRemoteException() {
		return getCause() instanceof RemoteException;
	}
}
