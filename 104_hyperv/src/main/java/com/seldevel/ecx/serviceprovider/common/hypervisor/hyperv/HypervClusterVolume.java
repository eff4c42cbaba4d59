/*
 * Presents a cluster shared volume partition, with its cluster resource, as a hypervisor volume
 * under the cluster's management server. Mount points, size and name come from the partition
 * record at construction, while the backing disk and the virtual machines stored on the volume are
 * looked up on first request and then cached. Expansion runs through the client of the node that
 * currently owns the resource. Rename, relabel, directory creation and file updates do nothing or
 * return null.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_Volume;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_ClusterDiskPartition;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Disk;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Resource;
import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeModifyException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Wraps a hyperv cluster shared volume in the libhypervisor objects.
 *
 */
public class HypervClusterVolume extends HypervPathObject implements HypervisorVolume {
	private HypervCluster cluster;
	private MSCluster_ClusterDiskPartition partition;
	private MSCluster_Resource resource;
	private HypervClusterDisk disk;
	private List<String> mountPoints;
	private String volName;
	private long size;
	private Collection<HypervisorVirtualMachine> cached_vms;
	
	public HypervClusterVolume(HypervCluster cluster, MSCluster_ClusterDiskPartition partition, 
			MSCluster_Resource resource) {
		super(partition.VolumeGuid, partition.VolumeLabel);
		this.cluster = cluster;
		this.partition = partition;
		this.resource = resource;
		mountPoints = new ArrayList<String>();
		
		// Mount points must be filled before the name below is chosen, since an unlabeled volume
		// is named from its first mount point.
		updatePartInfo(partition);
		
		// With no label at least one mount point is required; C:\ClusterStorage\Volume1\ loses its
		// first two characters and has backslashes turned into underscores, giving
		// _ClusterStorage_Volume1_.
		if (partition.VolumeLabel == null || partition.VolumeLabel.isEmpty())
			volName = mountPoints.iterator().next().substring(2).replace('\\', '_');
		else
			volName = partition.VolumeLabel;
	}
	
	private void updatePartInfo(MSCluster_ClusterDiskPartition partition) {
		// Each mount point is stored with a trailing backslash, so C:\Vol and C:\Vol\ end up
		// identical; entries are appended, not replaced.
		for (String mp : partition.MountPoints) {
			if (mp.endsWith("\\"))
				mountPoints.add(mp);
			else
				mountPoints.add(mp + '\\');
		}
		// Widened to long before scaling by 1,048,576, so large totals do not overflow int; a
		// TotalSize of 2048 gives 2,147,483,648.
		size = partition.TotalSize.longValue() * 1024 * 1024;
	}
	
	public String getClusterResourceId() {
		return resource.Id;
	}

	public MSCluster_Resource getClusterResouce() {
		return resource;
	}
	
	@Override
	public String getName() {
		return volName;
	}

	@Override
	public Object getNativeObject() {
		return partition;
	}

	@Override
	public FileSystem getFileSystem() {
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
		return true;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public HypervisorVolume expand() {
		// The client is picked at call time from the resource's current OwnerNode, so the node
		// that owns the volume now does the expansion.
		HyperVClient client = cluster.getHost(resource.OwnerNode).getClient();
		try {
			MSFT_Volume hostVol = client.getVolume(partition.Path);
			client.expandVolume(hostVol.ObjectId);
			return this;
		} catch(Exception e) {
			throw new HypervisorVolumeModifyException(getServer(), e.getMessage(), e);
		}
	}

	@Override
	public Collection<String> getMountPoints() {
		HyperVClient client = getClient();
		synchronized (this) {
			// Refreshing only when empty keeps the appending updatePartInfo from adding
			// duplicates; if the refresh fails the empty list is returned and the next call tries
			// again.
			if (mountPoints.isEmpty()) {
				try {
					partition = client.getClusterPartition(partition.Path);
					updatePartInfo(partition);
				} catch (Exception e) {
					
				}
			}
			return mountPoints;
		}
	}

	@Override
	public void rename(String newName) {
	}

	@Override
	public Collection<HypervisorScsiDisk> getDisks() { 
		HyperVClient client = getClient();
		synchronized (this) {
			if (disk == null) {
				try {
					MSCluster_Disk cdisk = client.getClusterDiskByPartition(partition.Path);
					// The cluster's own disk object is reused when it knows this UniqueId;
					// otherwise a new wrapper is built with the resource found by the disk's Id.
					disk = cluster.getDisk(cdisk.UniqueId);
					if (disk == null) {
						MSCluster_Resource resource = client.getClusterResourceByDisk(cdisk.Id);
						disk = new HypervClusterDisk(cluster, cdisk, resource);
					}
				} catch (Exception e) {
					// The field stays null on failure, so a later call retries the lookup.
					return Collections.emptyList();
				}
			}
		}
		return Arrays.asList(disk);
	}


	@Override
	public Collection<HypervisorHost> getHosts() {
		return cluster.getHosts();
	}

	@Override
	public boolean supportsUpdateVirtualMachineFiles() {
		return false;
	}

	@Override
	public void updateVirtualMachineFiles(Map<HypervisorVolume, Set<String>> volumeOldPathMap) {
	}

	@Override
	public boolean isInPath() {
		return true;
	}

	@Override
	public HypervisorPathObject getPathParent() {
		return cluster.getServer();
	}

	@Override
	HypervObject getParent() {
		return cluster;
	}

	@Override
	public String getUniqueId() {
		return partition.VolumeGuid;
	}

	@Override
	public String getMountId() {
		// PartitionNumber as text, or "0" when the partition has none.
		return String.valueOf(getPartitionNumber());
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
		if (partition.PartitionNumber != null)
			return partition.PartitionNumber.intValue();
		else
			return 0;
	}

	@Override
	public Collection<HypervisorVirtualMachine> getVirtualMachines() {
		synchronized (this) {
			// Once filled, the list, even if empty, is returned unchanged on later calls.
			if (cached_vms != null)
				return cached_vms;
			
			List<HypervisorVirtualMachine> vmList = new ArrayList<>();
			Collection<HypervisorVirtualMachine> vms = getServer().getVirtualMachines(true);
			
			// A VM is kept if any of its volumes has this volume's key; a VM whose volume listing
			// throws is skipped rather than failing the scan.
			for (HypervisorVirtualMachine vm : vms) {
				try {
					Collection<HypervisorVolume> vols = vm.getVolumes();
					for (HypervisorVolume vol : vols) {
						if (vol.getKey().equals(getKey())) {
							vmList.add(vm);
							break;
						}
					}
				} catch (Exception e) {
					// Bad VM, ignored
				}
			}
			
			cached_vms = vmList;
			return vmList;
		}
	}

	@Override
	public boolean supportsRelabel() {
		return false;
	}

	@Override
	public String relabel(String labelPrefix) {
		return null;
	}

	@Override
	public void removeMountpoints() {
	}

	@Override
	public Optional<HypervisorVirtualDatacenter> getDatacenter() {
		return Optional.empty();
	}

	@Override
	public HypervisorCluster getCluster() {
		return cluster;
	}

	@Override
	public long getFreeSpace() {
		// Scaled the same way as the total size in updatePartInfo.
		return partition.FreeSpace.longValue() * 1024 * 1024;
	}

	@Override
	public String getVolumeType() {
		return null;
	}

	@Override
	public String createDirectory(String path) {
		return null;
	}
}
