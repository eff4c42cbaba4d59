/*
 * Exception type that carries only a message, handed unchanged to the XSBException constructor,
 * for callers to raise and catch by this specific type.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.common;

import com.syncsort.dp.xsb.commons.XSBException;

public class CbtExistingVmSnapshotException extends XSBException {

	private static final long serialVersionUID = 4551917707692993339L;

	public CbtExistingVmSnapshotException(String msg) {
		super(msg);
	}

}
