/*
 * Describes one iSCSI target on a vsnap server, identified by the network target's WWN, which also
 * serves as its name and its IQN. Addresses come from the network interfaces passed in. The SSH
 * user reference and keys are held only to be handed back.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKeys;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapNetworkTarget;

import java.util.List;
import java.util.stream.Collectors;

public class VsnapStorageIscsiTarget extends BaseStoragePathObject implements
		StorageIscsiTarget {

	private VsnapStorageServer vsnapStorageServer;
	private VsnapNetworkTarget vsnapNetworkTarget;
	private List<StorageNetInterface> iScsiNets;
	private String sshUserHref;
	private StorageSshKeys sshKeys;

	public VsnapStorageIscsiTarget(VsnapStorageServer vsnapServer,
			VsnapNetworkTarget vsnapNetworkTarget,
			List<StorageNetInterface> iScsiNets, String sshUserHref,
			StorageSshKeys sshKeys) {
		super(StorageObjectType.ISCSI_TARGET, vsnapServer.getId() + "."
				+ vsnapNetworkTarget.getWwn(), vsnapNetworkTarget.getWwn(),
				vsnapNetworkTarget.getWwn(), "vsnap");
		vsnapStorageServer = vsnapServer;
		this.vsnapNetworkTarget = vsnapNetworkTarget;
		this.iScsiNets = iScsiNets;
		this.sshUserHref = sshUserHref;
		this.sshKeys = sshKeys;
	}

	@Override
	public StoragePathObject getPathParent() {
		return this.vsnapStorageServer;
	}

	@Override
	public String getAddress() {
		// Takes the first interface's primary address, so the list must hold at least one
		// interface or the iterator throws.
		return this.iScsiNets.iterator().next().getIpAddress();
	}

	@Override
	public List<String> getAddresses() {
		// Flattens every address of every interface in list order, so two interfaces with two
		// addresses each give four entries.
		return this.iScsiNets.stream()
				.map(i -> i.getAllIpAddresses())
				.flatMap(l -> l.stream())
				.collect(Collectors.toList());
	}

	@Override
	public String getIqn() {
		return this.vsnapNetworkTarget.getWwn();
	}

	@Override
	public String getSshUserHref() {
		return this.sshUserHref;
	}

	@Override
	public StorageSshKeys getSshKeys() {
		return this.sshKeys;
	}

}
