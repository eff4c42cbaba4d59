/*
 * Presents a failover cluster disk, with the cluster resource that owns it, as a hypervisor SCSI
 * disk. Size and SCSI address come from the disk record, while online state and owning host come
 * from the resource. Volumes are found by walking the cluster's volumes, and the result is cached
 * after the first lookup. Vendor, serial, transport and RDM queries return null.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Disk;
import com.seldevel.dp.xsb.cim.wmi.mscluster.MSCluster_Resource;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv.nativetype.HypervClusterDiskInfo;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Implements a hypervisor scsi disk using a cluster resource.
 *
 */
public class HypervClusterDisk extends HypervObject implements HypervisorScsiDisk {
	private HypervCluster cluster;
	private MSCluster_Disk disk;
	private MSCluster_Resource resource;
	private HypervClusterDiskInfo info;
	private Collection<HypervisorVolume> cached_volumes;

	public HypervClusterDisk(HypervCluster cluster, MSCluster_Disk disk, MSCluster_Resource resource) {
		super(disk.UniqueId, disk.Name);
		this.cluster = cluster;
		this.disk = disk;
		this.resource = resource;
		// Built once here, so getNativeObject hands out this combined view rather than the raw
		// disk or resource.
		info = new HypervClusterDiskInfo(cluster, disk, resource);
	}
	
	public MSCluster_Resource getClusterResouce() {
		return resource;
	}
	@Override
	public Object getNativeObject() {
		return info;
	}

	@Override
	public String getVendor() {
		return null;
	}

	@Override
	public String getUniqueId() {
		return disk.UniqueId;
	}

	@Override
	public String getSerial() {
		return null;
	}

	@Override
	public boolean isOnline() {
		// Online only when the resource State is exactly 2; any other value counts as offline.
		return resource.State.intValue() == 2;
	}

	@Override
	public void offline() {
	}

	@Override
	public void online() {
	}

	@Override
	public HypervisorHost getHost() {
		// Resolved from the resource's current OwnerNode at call time, so the result follows the
		// node that owns the resource now.
		return cluster.getHost(resource.OwnerNode);
	}

	@Override
	public Collection<HypervisorVolume> getVolumes() {
		synchronized (this) {
			// The first result, even an empty list, is kept and returned on every later call.
			if (cached_volumes != null)
				return cached_volumes;
			
			Collection<HypervisorVolume> volumes = new ArrayList<>();
			
			Collection<HypervisorVolume> vols = cluster.getVolumes();
			for (HypervisorVolume vol : vols) {
				Collection<HypervisorScsiDisk> disks = vol.getDisks();
				for (HypervisorScsiDisk cdisk : disks) {
					// Matched by key rather than object identity, so another wrapper for the same
					// disk still matches.
					if (cdisk.getKey().equals(getKey()))
						volumes.add(vol);
				}
			}
			
			cached_volumes = volumes;
		}
		
		return cached_volumes;
	}

	@Override
	public String getTransportType() {
		return null;
	}

	@Override
	public Long getSize() {
		return disk.Size.longValue();
	}

	@Override
	public Integer getTarget() {
		// ScsiTargetId may be absent, in which case null is returned instead of unboxing.
		return disk.ScsiTargetId == null ? null : disk.ScsiTargetId.intValue();
	}

	@Override
	public String getTargetName() {
		return "";
	}

	@Override
	public Integer getLun() {
		return disk.ScsiLun.intValue();
	}

	@Override
	public HypervisorVirtualDisk getRdmDisk(Collection<HypervisorVirtualDisk> disks) {
		return null;
	}
	
	@Override
	HypervObject getParent() {
		return cluster;
	}
}
