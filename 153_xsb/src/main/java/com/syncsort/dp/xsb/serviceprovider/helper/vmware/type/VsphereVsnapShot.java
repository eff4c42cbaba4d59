package com.syncsort.dp.xsb.serviceprovider.helper.vmware.type;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.vmware.vim25.VirtualMachineSnapshotTree;

/**
 * A vSphere snapshot of a VM as the catalogs keep it: its snapshot tree entry, the ESX server and the recovery
 * point it belongs to.
 */
public class VsphereVsnapShot extends DTOProviderBase {
	private String esxServer;
	private VirtualMachineSnapshotTree info;
	private String recoveryPoint;

	public String getEsxServer() {
		return esxServer;
	}

	public void setEsxServer(String esxServer) {
		this.esxServer = esxServer;
	}

	public VirtualMachineSnapshotTree getInfo() {
		return info;
	}

	public void setInfo(VirtualMachineSnapshotTree info) {
		this.info = info;
	}

	public String getRecoveryPoint() {
		return recoveryPoint;
	}

	public void setRecoveryPoint(String recoveryPoint) {
		this.recoveryPoint = recoveryPoint;
	}
}
