package com.seldevel.dp.xsb.cim.wmi.virtualization;

import com.seldevel.dp.xsb.cim.WMIJob;

import intel.management.wsman.WsmanConnection;

/**
 * A Hyper-V job (Msvm_ConcreteJob) such as an export.
 */
public class Msvm_Job extends WMIJob {

	public Msvm_Job(WsmanConnection connection, String namespace, String path) {
		super(connection, namespace, path);
	}
}
