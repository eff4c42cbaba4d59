/*
 * Interface for a storage volume: identity, file system, size and free space, mount points, hosts,
 * cluster, datacenter and VMs, plus rename, expand and relabel. By default createDirectory and
 * deleteDirectory throw HypervisorException, so only implementations that override them support
 * those calls.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface HypervisorVolume extends HypervisorPathObject {

	enum FileSystem {
		NTFS, VMFS, REFS, NFS, CIFS, CSVFS, FAT32, EXFAT, UNKOWN;
	}

	String getUniqueId();

	String getClusterResourceId();

	String getMountId();
	
	FileSystem getFileSystem();

	String getType();

	boolean isReadOnly();

	boolean isAccessible();

	long getSize();

	HypervisorVolume expand();

	Collection<String> getMountPoints();

	void rename(String name);

	Collection<HypervisorScsiDisk> getDisks();

	Collection<HypervisorHost> getHosts();

	HypervisorCluster getCluster();

	Optional<HypervisorVirtualDatacenter> getDatacenter();

	boolean supportsUpdateVirtualMachineFiles();
	
	void updateVirtualMachineFiles(Map<HypervisorVolume, Set<String>> guestMountPoints);
	
	void removeMountpoints();
	
	String getRemotePath();
	
	String getRemoteHost();
	
	String getNfsType();
	
	String getVersion();
	
	int getPartitionNumber();
	
	Collection<HypervisorVirtualMachine> getVirtualMachines();
	
	boolean supportsRelabel();
	
	String relabel(String label);
	
	long getFreeSpace();
	
	String getVolumeType();
	
	default String createDirectory(String path) {
		throw new HypervisorException("Not implemented");	
	};
	
	default void deleteDirectory(String path) {
		throw new HypervisorException("Not implemented");	
	};
	
	/**
	 * Asks each host from getHosts() to drop this volume by getKey(). An empty host collection
	 * does nothing, and an exception from one host ends the loop before any later host is visited.
	 */
	default void remove() {
		getHosts().stream().forEach(host -> host.removeVolume(getKey()));
	}
	
}
