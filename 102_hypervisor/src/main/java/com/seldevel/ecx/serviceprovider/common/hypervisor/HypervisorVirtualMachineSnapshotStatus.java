package com.seldevel.ecx.serviceprovider.common.hypervisor;

import com.syncsort.dp.xsb.commons.policy.XSBStatus;

/**
 * Progress of a virtual machine snapshot: its status and how far it has got, in percent.
 */
public class HypervisorVirtualMachineSnapshotStatus {

	private XSBStatus status;
	private int percentage;

	public XSBStatus getStatus() {
		return status;
	}

	public void setStatus(XSBStatus status) {
		this.status = status;
	}

	public int getPercentage() {
		return percentage;
	}

	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}
}
