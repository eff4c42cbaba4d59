package com.seldevel.dp.xsb.cim.wmi.virtualization;

import com.seldevel.dp.xsb.cim.WMIJob;

import intel.management.wsman.WsmanConnection;

/**
 * A Hyper-V migration job (Msvm_MigrationJob) of a VM or its storage.
 */
public class Msvm_MigrateJob extends WMIJob {

	public Msvm_MigrateJob(WsmanConnection connection, String namespace, String path) {
		super(connection, namespace, path);
	}

	public String getId() {
		return getInstanceId();
	}
}
