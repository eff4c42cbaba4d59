/*
 * Presents the management server itself as a single host, with the server's name and hypervisor
 * type. Virtual machines, networks, the parent and the management server all come from the server.
 * The host reports itself powered on and not in maintenance. Storage, iSCSI, volume, cluster and
 * version operations do nothing or return null, an empty list or false, so callers must handle
 * null from most getters.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorInitiator;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorMountVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorMountVolumeResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorNetwork;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVDiskPath;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorVolumeType;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * An SDK adaptor for hosts. It serves as a wrapper for a management server.
 */
public class SdkHost extends SdkPathObject implements HypervisorHost {

	/**
	 * Package-private; set once in the constructor.
	 */
	SdkManagementServer server;

	public SdkHost(SdkManagementServer server) {
		// The key is server key, ".HOST", type, "." and the server key again; for server key "s1"
		// and type "T" it is "s1.HOSTT.s1".
		super(server.getKey() + "." + "HOST" + server.getHypervisorType() + "." + server.getKey(),
				server.getName(), server.getHypervisorType());
		this.server = server;
	}

	@Override
	public boolean isValidPoweredOn() {
		// Reported as powered on unconditionally, so host-state filters never exclude this host.
		return true;
	}

	@Override
	public boolean isMaintenanceMode() {
		return false;
	}

	@Override
	public HypervisorCluster getCluster() {
		// There is no cluster, so callers get null.
		return null;
	}

	@Override
	public Collection<HypervisorVirtualMachine> getVirtualMachines() {
		// Every VM of the management server belongs to this one host.
		return server.getVirtualMachines();
	}

	@Override
	public HypervisorVirtualMachineGroup getVirtualMachineGroup(String vmGroupKey) {
		return null;
	}

	@Override
	public Collection<HypervisorVirtualMachineGroup> getVirtualMachineGroups() {
		// Returns null rather than an empty collection, unlike getScsiDisks and getVolumes.
		return null;
	}

	@Override
	public Collection<HypervisorInitiator> getInitiators() {
		return null;
	}

	@Override
	public void addDynamicIscsiTarget(String initiator, Collection<String> targetAddresses) {
	}

	@Override
	public void addStaticIscsiTarget(String initiator, String targetAddress, String targetIqn) {
	}

	@Override
	public void removeStaticIscsiTarget(String initiator, String targetAddress, String targetIqn) {
	}

	@Override
	public Collection<HypervisorScsiDisk> getScsiDisks() {
		// An empty list, so callers can iterate without a null check.
		return Collections.<HypervisorScsiDisk> emptyList();
	}

	@Override
	public HypervisorScsiDisk getScsiDisk(String diskId) {
		return null;
	}

	@Override
	public void rescanStorage() {
	}

	@Override
	public void rescanFileSystems() {
	}

	@Override
	public void refreshStorage() {
	}

	@Override
	public Collection<HypervisorMountVolumeResult> mountVolumes(Collection<HypervisorMountVolumeRequest> mountRequests) {
		// Mount requests give null, not a result for each request.
		return null;
	}

	@Override
	public Collection<HypervisorVolume> getVolumes() {
		return Collections.emptyList();
	}

	@Override
	public HypervisorVolume getVolume(String volumeKey) {
		return null;
	}

	@Override
	public HypervisorVolume createVolume(String diskKey, String name, Integer blockSize) {
		return null;
	}

	@Override
	public HypervisorVolume createVolume(String diskKey, String name, Integer blockSize, Map<String, String> xOpts) {
		return null;
	}

	@Override
	public HypervisorVolume mountVolume(HypervisorVolumeType volumeType, String path, String name) {
		return null;
	}

	@Override
	public String mountVolume(String volumeKey) {
		return null;
	}

	@Override
	public HypervisorVolume mountVolume(String address, String path, String type, String name) {
		return null;
	}

	@Override
	public void removeVolume(String volumeKey) {
	}

	@Override
	public Collection<HypervisorNetwork> getNetworks() {
		// The networks come from the server, the same list the server itself returns.
		return server.getNetworks();
	}

	@Override
	public HypervisorNetwork getNetwork(String networkId) {
		return null;
	}

	@Override
	public HypervisorResourcePool getDefaultResourcePool() {
		return null;
	}

	@Override
	public Collection<String> getRemoteNasServers() {
		return null;
	}

	@Override
	public Collection<String> getIpAddresses() {
		return null;
	}

	@Override
	public boolean supportsVolume(String volumeVersion) {
		// Both support checks return false, so any version check fails for this host.
		return false;
	}

	@Override
	public boolean supportsVm(String vmVersion) {
		return false;
	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public HypervisorVirtualDatacenter getDatacenter() {
		return null;
	}

	@Override
	public String setVirtualDiskId(HypervisorVolume volume, String basePath, String diskPath, String newId) {
		return null;
	}

	@Override
	public boolean supportsDelayedClusterRescan() {
		return false;
	}

	@Override
	public boolean supportsClusterMount() {
		return false;
	}

	@Override
	public void checkAndRemoveInvalidClusterVolume(String resourceId) {

	}

	@Override
	public HypervisorVDiskPath addSuffixForVDiskFile(String volRoot, String diskPath, String suffix) {

		return null;
	}

	@Override
	SdkObject getParent() {
		// The server is the parent, so the host sits directly under it in the path.
		return server;
	}

	@Override
	public String getCloudType() {
		return server.getHypervisorType();
	}

	@Override
	public HypervisorManagementServer getManagementServer() {
		return server;
	}

	@Override
	public String getParentPathKey() {
		// These two only call the SdkPathObject versions, so path resolution still goes through
		// getParent.
		return super.getParentPathKey();
	}

	@Override
	public HypervisorPathObject getPathParent() {
		return super.getPathParent();
	}

	@Override
	public boolean isInPath() {
		// The host is always in the path, and its path key is the object key built in the
		// constructor.
		return true;
	}

	@Override
	public String getPathKey() {
		return getKey();
	}

	public String getHostname() {
		// No hostname is known, so callers get null.
		return null;
	}

}
