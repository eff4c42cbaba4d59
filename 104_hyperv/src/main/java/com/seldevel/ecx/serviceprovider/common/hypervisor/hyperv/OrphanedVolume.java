/*
 * Presents a failover-cluster resource (MSCluster_Resource) as a HypervisorVolume, taking its key
 * and unique id from resource.Id and its name from resource.Name. The raw resource can be read
 * through getClusterResourceId, getClusterResource and getNativeObject. getParent and getCluster
 * both return the HypervCluster passed in. The other members report fixed values: CSVFS, size 0,
 * not accessible, empty collections (null for disks), and no-op mutators.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Resource;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class OrphanedVolume extends HypervObject implements HypervisorVolume {

	/**
	 * Returned by getCluster and by getParent.
	 */
	private HypervCluster cluster;
	/**
	 * Source of the key, name and unique id, and handed out as the native object.
	 */
	private MSCluster_Resource resource;

	/**
	 * resource must be non-null, since Id and Name are read in the super call.
	 */
	public OrphanedVolume(HypervCluster cluster, MSCluster_Resource resource) {
		super(resource.Id, resource.Name);
		this.cluster = cluster;
		this.resource = resource;
	}

	/**
	 * Returns the same value as getUniqueId and the key given to the super constructor.
	 */
	public String getClusterResourceId() {
		return this.resource.Id;
	}

	public MSCluster_Resource getClusterResource() {
		return this.resource;
	}

	@Override
	public String getPathKey() {
		return null;
	}

	@Override
	public String getParentPathKey() {
		return null;
	}

	@Override
	public HypervisorPathObject getPathParent() {
		return null;
	}

	@Override
	public boolean isInPath() {
		return false;
	}

	/**
	 * Empty lists, not null, so callers can iterate without a null check.
	 */
	@Override
	public Collection<String> getTagContentChildTypes() {
		return Collections.emptyList();
	}

	@Override
	public Collection<String> getVmContentChildTypes() {
		return Collections.emptyList();
	}

	@Override
	public Collection<String> getStorageContentChildTypes() {
		return Collections.emptyList();
	}

	@Override
	public Collection<String> getHostContentChildTypes() {
		return Collections.emptyList();
	}

	@Override
	public Object getNativeObject() {
		// The raw MSCluster_Resource, so callers can cast to it to reach cluster fields.
		return this.resource;
	}

	@Override
	public String getUniqueId() {
		return this.resource.Id;
	}

	@Override
	public String getMountId() {
		return null;
	}

	@Override
	public FileSystem getFileSystem() {
		// Fixed at CSVFS for every instance; the resource itself is not inspected.
		return FileSystem.CSVFS;
	}

	@Override
	public String getType() {
		return null;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public boolean isAccessible() {
		// Reported inaccessible, with size and free space both 0.
		return false;
	}

	@Override
	public long getSize() {
		return 0L;
	}

	@Override
	public HypervisorVolume expand() {
		return null;
	}

	@Override
	public Collection<String> getMountPoints() {
		return Collections.emptyList();
	}

	@Override
	public void rename(String newName) {
	}

	@Override
	public Collection<HypervisorScsiDisk> getDisks() {
		// Unlike the other collection getters here, this one returns null rather than an empty
		// list.
		return null;
	}

	@Override
	public Collection<HypervisorHost> getHosts() {
		return Collections.emptyList();
	}

	@Override
	public HypervisorCluster getCluster() {
		// Returns the cluster directly, whereas OrphanedVM.getCluster returns Optional.empty().
		return this.cluster;
	}

	@Override
	public Optional<HypervisorVirtualDatacenter> getDatacenter() {
		return Optional.empty();
	}

	@Override
	public boolean supportsUpdateVirtualMachineFiles() {
		// Reports false, and updateVirtualMachineFiles does nothing with its map.
		return false;
	}

	@Override
	public void updateVirtualMachineFiles(Map<HypervisorVolume, Set<String>> volumeOldPathMap) {
	}

	@Override
	public void removeMountpoints() {
	}

	@Override
	public String getRemotePath() {
		return null;
	}

	@Override
	public String getRemoteHost() {
		return null;
	}

	@Override
	public String getNfsType() {
		return null;
	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public int getPartitionNumber() {
		return 0;
	}

	@Override
	public Collection<HypervisorVirtualMachine> getVirtualMachines() {
		return Collections.emptyList();
	}

	@Override
	public boolean supportsRelabel() {
		// Relabeling is reported as unsupported, and relabel returns null.
		return false;
	}

	@Override
	public String relabel(String labelPrefix) {
		return null;
	}

	@Override
	HypervObject getParent() {
		return this.cluster;
	}

	@Override
	public long getFreeSpace() {
		return 0;
	}

	@Override
	public String getVolumeType() {
		return null;
	}

	/**
	 * Not an interface override. It returns null without using path.
	 */
	public String createDirectory(String path) {
		return null;
	}
}
