/*
 * Answers questions about one provider network interface: its address, its vserver, and which of
 * nfs, cifs and iscsi it serves. The protocol checks all go through serves, and no call reaches
 * the provider.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.impl;

import com.syncsort.dp.xsb.netappprovider.type.NetappNetInterface;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppNetInterface;

import java.util.Arrays;

/** A network interface as the provider reported it; the protocols are its cluster data protocols. */
public class NetAppNetInterfaceImpl implements NetAppNetInterface {

	private final NetappNetInterface nif;

	public NetAppNetInterfaceImpl(NetappNetInterface nif) {
		this.nif = nif;
	}

	/**
	 * Returns false when the interface has no cluster info or no protocol list. Matching is exact
	 * and case-sensitive, so "NFS" would not count as nfs.
	 */
	private boolean serves(String protocol) {
		NetappNetInterface.ClusterNetworkInterfaceInfo cnwi = nif.getClusterNetInterface();
		return cnwi != null && cnwi.getDataProtocols() != null && Arrays.asList(cnwi.getDataProtocols()).contains(protocol);
	}

	@Override
	public NetappNetInterface getNetInterface() {
		return nif;
	}

	@Override
	public String getIpAddress() {
		// Returns null when the interface carries no inner interface record.
		return nif.getNetInterface() == null ? null : nif.getNetInterface().getAddress();
	}

	@Override
	public String getVServer() {
		return nif.getVserver();
	}

	@Override
	public String getVFiler() {
		// Gives the same value as getVServer.
		return nif.getVserver();
	}

	@Override
	public boolean isNfs() {
		return serves("nfs");
	}

	@Override
	public boolean isCifs() {
		return serves("cifs");
	}

	@Override
	public boolean isIscsi() {
		return serves("iscsi");
	}
}
