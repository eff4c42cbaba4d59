/*
 * Immutable holder of an iSCSI target's IQN and address, built from two strings or copied from a
 * StorageIscsiTarget.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;

public class IscsiTarget {

	private final String iqn;
	private final String address;

	public IscsiTarget(String iqn, String address) {
		this.iqn = iqn;
		this.address = address;
	}

	public IscsiTarget(StorageIscsiTarget iscsiTarget) {
		this.iqn = iscsiTarget.getIqn();
		this.address = iscsiTarget.getAddress();
	}

	public String getIqn() {
		return iqn;
	}

	public String getAddress() {
		return address;
	}
}
