/*
 * OsVolume models an operating-system volume as a recovery source in a hypervisor job, and hands
 * storage-specific work to a Backing. VirtualBacking works over virtual disk and datastore URIs,
 * and PhysicalBacking works over raw volume URIs. The outer object holds naming, mount and target
 * metadata set through setters. It forwards dependencies, disk id maps, snapshots, volumes, iSCSI
 * targets and source disks to the backing, so setBacking must be called before any of those
 * delegating methods, which dereference backing without a null check. setTargetAppHost binds the
 * volume to a host and can push that host down to raw volumes, and remove drops the volume from
 * the repository kept in the job session.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.common.storage.StorageIscsiTarget;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.CatalogObjectInfo;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RawVolume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VDisk;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Volume;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An OS volume involved in an application recovery, backed either by raw
 * volumes (physical) or by virtual disks (virtual).
 *
 */
public class OsVolume implements HypervisorJobContext.Source {
	
	public enum Type { DISK, SHARE };

    private final String uri;

    private boolean isSource; // Defines whether it is source or component.
    private String copiesUri;
    private List<String> copyUris;
    /**
     * Starts as an empty list, so getTargetVmUris is non-null until setTargetVmUris or
     * setTargetAppHost replaces it.
     */
    private List<String> vmUris = new ArrayList<String>();
    private String vCenterUri;
    private String recoveryPointUri;
    /**
     * Boxed, so an unset order stays null rather than 0.
     */
    private Integer order;
    private String name;
    private List<String>  oldMountPoints;
    private List<String>  newMountPoints;
    /**
     * A primitive long, so it reads 0 when setPointInTime was never called.
     */
    private long pit;
    private String targetAppHostUri;
    private Backing backing;
    private String lvName;
    private String vgName;
    private String fsType;
    private String volumeSerialNo;
    /**
     * Defaults to an empty list, so getDisks is non-null unless setDisks passes null.
     */
    private List<Disk> disks = new ArrayList<Disk>();
    private String id;// to point back to a OS volume
    private Type type; // Type can be DISK or SHARE
    private String mountMetadata;
    /**
     * Tri-state: null means unset, and isMountNeeded treats that as true.
     */
    private Boolean isMountNeeded;


    /**
     * The URI is final and also serves as the dependency key, so it identifies the volume for its
     * whole lifetime.
     */
    public OsVolume(String uri) {
        this.uri = uri;
    }

    public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	@Override
	public void addDependency(HypervisorJobContext hjc) {
        // The dependency set is the backing's virtual disk URIs or raw volume URIs, with
        // duplicates removed.
        Set<String> dependencies = backing.getDependencies();
        // A source volume passes the inverse of continue-on-error, and a component volume passes
        // null. For example, a source volume in a job with continue-on-error false passes true,
        // and a component volume in the same job passes null.
        hjc.addDependency(this.getDependencyKey(), dependencies, isSource ? !hjc.isContinueOnError() : null);
    }

    /**
     * Keys the dependency by this volume's URI, so the key that addDependency registers matches
     * getUri.
     */
    public String getDependencyKey() {
        return getUri();
    }

    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getUri() {
        return uri;
    }

    public boolean isSource() {
        return isSource;
    }

    public void setSource(boolean isSource) {
        this.isSource = isSource;
    }

    /**
     * Holds the value from setVCenterUri, or the target VM's hypervisor link written by
     * setTargetAppHost.
     */
    public String getManagementServerUri() {
        return vCenterUri;
    }

    public void setVCenterUri(String vCenterUri) {
        this.vCenterUri = vCenterUri;
    }

    public String getRecoveryPointUri() {
        return recoveryPointUri;
    }

    public void setRecoveryPointUri(String recoveryPointUri) {
        this.recoveryPointUri = recoveryPointUri;
    }

    /**
     * Always false: recovery points of OS volumes are never treated as temporary.
     */
    public boolean isTemporaryRecoveryPoint() {
        return false;
    }

    public boolean isTemporaryReplicaRp() {
        return false;
    }
    
    public String getCopiesUri() {
        return copiesUri;
    }

    public void setCopiesUri(String copiesUri) {
        this.copiesUri = copiesUri;
    }

    public List<String> getCopyUris() {
		return copyUris;
	}

	public void setCopyUris(List<String> copyUris) {
		this.copyUris = copyUris;
	}

	public List<String> getTargetVmUris() {
		return vmUris;
	}

	@Override
	public void setTargetVmUris(List<String> vmUris) {
		this.vmUris = vmUris;
	}

	/**
	 * Delegates to the backing, and a physical backing yields an empty list.
	 */
	public List<CatalogObjectInfo> getDatastoreUris() {
		return backing.getDatastoreUris();
	}

	public List<CatalogObjectInfo> getVDiskUris() {
		return backing.getVDiskUris();
	}

	public List<String> getNetworkUris() {
		// No IP assignments to restore for OS volumes.
		return new ArrayList<String>();
	}

	public void updateNetworkUri(String oldNetworkUri, String newNetworkUri) {
		// No IP assignments to restore for OS volumes.
	}

	/**
	 * Yields null for a physical backing.
	 */
	public ProtectionMethod getProtectionMethod() {
		return backing.getProtectionMethod();
	}
	
	public List<HypervisorJobContext.Source> getSecondarySources(HypervisorJobContext hjc) {
		//No secondary source
		return new ArrayList<HypervisorJobContext.Source>();
	}

	public List<Volume> getTemporaryVolumes(HypervisorJobContext hjc,
			JobsessionContext jc) {
		//No temporary volume for OS Volume
		return new ArrayList<Volume>();
	}

	/**
	 * Always reports incomplete.
	 */
	public boolean isComplete(HypervisorJobContext hjc) {
		return false;
	}

	/**
	 * The factory creates an empty repository when the session has none, so removing then works
	 * against that new repository.
	 */
	public void remove(JobsessionContext jc, HypervisorJobContext hjc) {
		OsVolumeRepositoryFactory.get(jc).remove(this);
	}

	/**
	 * Yields one entry per virtual disk or raw volume, in the backing's list order.
	 */
	public List<DiskIdMap> getDiskIdMapData(HypervisorJobContext hjc) {
        return backing.getDiskIdMapData(hjc);
	}

	public void setTargetProxyVmUris(List<String> proxyVmUris) {
		// List of proxy VMs is not applicable to OSVolume
		
	}

    public List<String> getOldMountPoints() {
		return oldMountPoints;
	}

	public void setOldMountPoints(List<String> oldMountPoints) {
		this.oldMountPoints = oldMountPoints;
	}

	public List<String> getNewMountPoints() {
		return newMountPoints;
	}

	public void setNewMountPoints(List<String> newMountPoints) {
		this.newMountPoints = newMountPoints;
	}

	public long getPointInTime() {
		return pit;
	}

	public void setPointInTime(long pit) {
		this.pit = pit;
	}

	public String getTargetAppHostUri() {
        return targetAppHostUri;
    }

    public void setTargetAppHostUri(String targetAppHostUri) {
        this.targetAppHostUri = targetAppHostUri;
    }
    
    /**
     * Records the host URI first, then acts only when the host has a target VM. In that case it
     * points the management server at that VM's hypervisor and replaces the target VM list with
     * the host's VM followed by the VM of each cluster host that has one. For example, host VM A
     * with cluster hosts holding VM B and no VM gives [A, B].
     */
    public void setTargetAppHost(HypervisorJobContext hjc, AppHost host, boolean isSetVolumes) {
        targetAppHostUri = host.getUri();
        Catalog.HypervisorVm targetVm = host.getTargetVm();
        if (targetVm != null) {
            setVCenterUri(targetVm.getLinks().getHypervisor());
            List<String> vmUris = new ArrayList<String>();
            vmUris.add(targetVm.getLinks().getSelf());
            for (AppHost h : host.getClusterHosts(hjc)) {
                if (h.getTargetVm() != null)
                vmUris.add(h.getTargetVm().getLinks().getSelf());
            }
            this.setTargetVmUris(vmUris);
        }
        // Needs both the flag and a backing. The virtual backing ignores this call, and the
        // physical backing writes the host URI onto each raw volume.
        if (isSetVolumes && backing != null) {
            backing.setVolumeTargetHost(hjc, targetAppHostUri);
        }
    }

	public Backing getBacking() {
		return backing;
	}

	public void setBacking(Backing backing) {
		this.backing = backing;
	}

	/**
	 * A backing made of virtual disk URIs and datastore URIs, plus a protection method and a
	 * destination volume URI; its fields are final.
	 */
	public static class VirtualBacking implements Backing {

		private final List<String> vmdkUris;
		private final List<String> datastoreUris;
		private final ProtectionMethod pm;
		private final String destUri;

		public VirtualBacking(List<String> vmdkUris, List<String> datastoreUris, ProtectionMethod pm, String destUri) {
			this.vmdkUris = vmdkUris;
			this.datastoreUris = datastoreUris;
			this.pm = pm;
			this.destUri = destUri;
		}

		/**
		 * Copies the datastore set into a list, which takes the set's iteration order. It derives
		 * disk URIs from each disk's self link and the protection method from the disks'
		 * protection info.
		 */
		public VirtualBacking(Set<Catalog.HypervisorVDisk> catalogVmdks, Set<String> datastoreUris, String destUri) {
			this(getVmdkUris(catalogVmdks), new ArrayList<String>(datastoreUris), getProtectionMethod(catalogVmdks), destUri);
		}

		public static List<String> getVmdkUris(Set<Catalog.HypervisorVDisk> catalogVmdks) {
			List<String> vmdkUris = new ArrayList<String>();
			for (Catalog.HypervisorVDisk catalogVmdk : catalogVmdks) {
				vmdkUris.add(catalogVmdk.getLinks().getSelf());
			}
			return vmdkUris;
		}

		/**
		 * The first disk in set iteration order that carries protection info decides the result.
		 * SPP offload takes priority over CBT and gives SPP_OFFLOAD, CBT alone gives COPY, and
		 * neither gives PRIMARY. If no disk has protection info, the method returns PRIMARY. When
		 * disks disagree, the iteration order picks the winner.
		 */
		public static ProtectionMethod getProtectionMethod(Set<Catalog.HypervisorVDisk> catalogVmdks) {
			for (Catalog.HypervisorVDisk catalogVmdk : catalogVmdks) {
				Catalog.ProtectionInfo pi = catalogVmdk.getProtectionInfo();
				if (pi != null)
					return pi.isSPPOffload() ? ProtectionMethod.SPP_OFFLOAD : pi.isCBT() ? ProtectionMethod.COPY : ProtectionMethod.PRIMARY;
			}
			return ProtectionMethod.PRIMARY;
		}

		@Override
		public Set<String> getDependencies() {
			// Using a HashSet collapses repeated disk URIs.
			Set<String> dependencies = new HashSet<String>();
			dependencies.addAll(vmdkUris);
			return dependencies;
		}

		@Override
		public List<CatalogObjectInfo> getDatastoreUris() {
			List<CatalogObjectInfo> list = new ArrayList<CatalogObjectInfo>();
			for (String datastoreUri : datastoreUris)
				list.add(new CatalogObjectInfo(datastoreUri));
			return list;
		}

		@Override
		public List<CatalogObjectInfo> getVDiskUris() {
			List<CatalogObjectInfo> list = new ArrayList<CatalogObjectInfo>();
			for (String vmdkUri : vmdkUris)
				list.add(new CatalogObjectInfo(vmdkUri));
			return list;
		}

		@Override
		public ProtectionMethod getProtectionMethod() {
			return pm;
		}


		/**
		 * The old id and vendor always come from the disk's own guest id and vendor. A mounted
		 * copy, when present, supplies the new pair; otherwise the offload raw volume of the
		 * disk's target supplies it. If neither exists, the new id and vendor stay null, and the
		 * type is always LUN.
		 */
		public static DiskIdMap getDiskIdMap(HypervisorJobContext hjc, CatalogObjectInfo vmdkInfo) {
			VDisk vmdk = hjc.getVmdk(vmdkInfo.getKeyUri());

			VDisk.Mounted mounted = vmdk.getFirstMounted();
			String newId = null;
			String newVendor = null;

			// Without a mount, the new id comes from the offload raw volume of the disk target
			if (mounted == null && vmdk.getTarget().getOffLoadRawVolume() != null) {
				RawVolume rawVolume = hjc.getRawVolume(vmdk.getTarget().getOffLoadRawVolume());
				newId = rawVolume.getDiskId();
				newVendor = rawVolume.getDiskVendor();
			} else if (mounted != null) {
				newId = mounted.getGuestId();
				newVendor = mounted.getVendor();
			}

			String oldId = vmdk.getGuestId();
			String oldVendorId = vmdk.getVendor();
			return new DiskIdMap(DiskIdMap.TYPE_LUN, oldVendorId, oldId, newVendor, newId);

		}

		@Override
		public List<DiskIdMap> getDiskIdMapData(HypervisorJobContext hjc) {
			List<DiskIdMap> diskIdMaps = new ArrayList<DiskIdMap>();
			for(String vmdkUri: vmdkUris) {
				CatalogObjectInfo vmdkInfo = new CatalogObjectInfo(vmdkUri);
				diskIdMaps.add(getDiskIdMap(hjc, vmdkInfo));
			}
			return diskIdMaps;
		}

		@Override
		public void setVolumeTargetHost(HypervisorJobContext hjc, String hostUri) {
			// Not applicable for virtual disk.
		}

		@Override
		public List<HypervisorJobContext.Source> getSourceDisks(HypervisorJobContext hjc) {
            List<HypervisorJobContext.Source> vmdks = new ArrayList<HypervisorJobContext.Source>();
            // Resolves each disk URI through the job context, keeping list order.
            for (CatalogObjectInfo vdiskUri : getVDiskUris()) {
            	vmdks.add(hjc.getVmdk(vdiskUri.getKeyUri()));
            }
		    return vmdks;
	    }


	    @Override
	    public List<String> getToBeRelocatedVDiskUris() {
		    return vmdkUris;
	    }

		@Override
		public RecoveryPoint.Snapshot getSnapshot(HypervisorJobContext hjc) {
			// Virtual backing has no snapshot, so OsVolume.getSnapshot yields null for it.
			return null;
		}

		@Override
		public Collection<Volume> getVolumes(HypervisorJobContext hjc, JobsessionContext jc) {
			// Yields null, not an empty collection, so callers of OsVolume.getVolumes receive null
			// for virtual volumes.
			return null;
		}

		@Override
		public Map<String, StorageIscsiTarget> getIscsiTargets(HypervisorJobContext hjc, StorageContext sc) {
			return new HashMap<>();
		}

		@Override
		public String getDestVolumeUri() {
			return destUri;
		}
	}

	/**
	 * A backing made of raw volume URIs, each resolved through the job context whenever it is
	 * needed.
	 */
	public static class PhysicalBacking implements Backing {

		private final List<String> rawVolumeUris;

		public PhysicalBacking(List<String> rawVolumeUris) {
			this.rawVolumeUris = rawVolumeUris;
		}

		@Override
		public Set<String> getDependencies() {
			Set<String> dependencies = new HashSet<String>();
			dependencies.addAll(rawVolumeUris);
			return dependencies;
		}

		@Override
		public List<CatalogObjectInfo> getDatastoreUris() {
			// Not applicable for physical disk.
			return new ArrayList<CatalogObjectInfo>();
		}

		@Override
		public List<CatalogObjectInfo> getVDiskUris() {
			// Not applicable for physical disk.
			return new ArrayList<CatalogObjectInfo>();
		}

		/**
		 * No protection method exists for raw volumes, so OsVolume.getProtectionMethod yields null
		 * here.
		 */
		@Override
		public ProtectionMethod getProtectionMethod() {
			// Not applicable for physical disk.
			return null;
		}

		public List<String> getRawVolumeUris() {
			return rawVolumeUris;
		}

		/**
		 * Uses the first snapshot in the raw volume's snapshot map, which must hold at least one
		 * entry or the iterator throws. The new id is the first LUN id of that snapshot's mount
		 * when it is mounted and has any LUN ids; otherwise it stays null.
		 */
		public static DiskIdMap getDiskIdMap(HypervisorJobContext hjc, String rawVolumeUri) {
            RawVolume rawVolume = hjc.getRawVolume(rawVolumeUri);
            // Only a mounted snapshot carries the new disk id.
            RecoveryPoint.Snapshot.Mounted mounted = rawVolume.getSnapshots(hjc).values().iterator().next().getMounted();
            String newDiskId = null;
            if (mounted != null) {
                Set<String> lunIds = mounted.getLunIds();
                if (!lunIds.isEmpty()) {
                    newDiskId = lunIds.iterator().next();
                }
            }

            // The raw volume's vendor fills both the old and the new vendor, and its disk type is
            // used instead of LUN.
            return new DiskIdMap(rawVolume.getDiskType(), rawVolume.getDiskVendor(), rawVolume.getDiskId(), rawVolume.getDiskVendor(), newDiskId);

		}

		/**
		 * One map per raw volume URI, in list order.
		 */
		public static List<DiskIdMap> getDiskIdMap(HypervisorJobContext hjc, List<String> rawVolumeUris) {
			List<DiskIdMap> diskIdMaps = new ArrayList<DiskIdMap>();
			for(String rawVolumeUri: rawVolumeUris) {
				diskIdMaps.add(getDiskIdMap(hjc, rawVolumeUri));
			}
			return diskIdMaps;
		}

		@Override
		public List<DiskIdMap> getDiskIdMapData(HypervisorJobContext hjc) {
			return getDiskIdMap(hjc, rawVolumeUris);
		}

		@Override
		public void setVolumeTargetHost(HypervisorJobContext hjc, String hostUri) {
			for (String rawVolumeUri : rawVolumeUris) {
				RawVolume rawVolume = hjc.getRawVolume(rawVolumeUri);
				rawVolume.setHostUri(hostUri);
			}
		}

		@Override
		public List<RawVolume> getSourceDisks(HypervisorJobContext hjc) {
            List<RawVolume> rawVolumes = new ArrayList<RawVolume>();
            for (String rawVolumeId : rawVolumeUris) {
            	rawVolumes.add(hjc.getRawVolume(rawVolumeId));
            }
		    return rawVolumes;
	    }

	    @Override
	    public List<String> getToBeRelocatedVDiskUris() {
		    // Not applicable for physical disk.
		    return new ArrayList<String>();
	    }

		@Override
		public RecoveryPoint.Snapshot getSnapshot(HypervisorJobContext hjc) {
			// Snapshot of the first raw volume
			for (String rawVolumeUri : rawVolumeUris) {
				RawVolume rawVolume = hjc.getRawVolume(rawVolumeUri);
				// Returns inside the first iteration, so only the first raw volume's first
				// snapshot counts; with no raw volumes the method returns null.
				return rawVolume.getSnapshots(hjc).values().iterator().next();
			}
			return null;
		}

		@Override
		public Collection<Volume> getVolumes(HypervisorJobContext hjc, JobsessionContext jc) {
			// One Volume per raw volume, in URI order.
			List<Volume> volumes = new ArrayList<>();
            for (String rawVolumeUri : rawVolumeUris) {
				RawVolume rawVolume = hjc.getRawVolume(rawVolumeUri);
				volumes.add(rawVolume.getVolume());
			}
            return volumes;
		}

		@Override
		public Map<String, StorageIscsiTarget> getIscsiTargets(HypervisorJobContext hjc, StorageContext sc) {
			for (String rawVolumeUri : rawVolumeUris) {
				RawVolume rawVolume = hjc.getRawVolume(rawVolumeUri);
				RecoveryPoint.Snapshot.Mounted mounted = rawVolume.getSnapshots(hjc).values().iterator().next().getMounted();
				if (mounted == null)
					continue;
				StorageVolume volume = sc.getStorageVolume(mounted.getVolumeCloneKey());
				if (volume == null)
					continue;
				Map<String, StorageIscsiTarget> targets = sc.getIscsiTarget(volume.getStorageServerKey());
				if (targets != null)
					return targets;
			}
			return new HashMap<>();
		}

		@Override
		public String getDestVolumeUri() {
			return null;
		}

	}

	/**
	 * Strategy that OsVolume delegates to; the two implementations above cover the virtual and
	 * physical cases.
	 */
	public static interface Backing {
		Set<String> getDependencies();
		List<CatalogObjectInfo> getDatastoreUris();
		List<CatalogObjectInfo> getVDiskUris();
		ProtectionMethod getProtectionMethod();
		List<DiskIdMap> getDiskIdMapData(HypervisorJobContext hjc);
		void setVolumeTargetHost(HypervisorJobContext hjc, String hostUri);
		List<? extends HypervisorJobContext.Source> getSourceDisks(HypervisorJobContext hjc); //List of RawVolumes for physical and VDisk for virtual
		List<String> getToBeRelocatedVDiskUris();
		RecoveryPoint.Snapshot getSnapshot(HypervisorJobContext hjc);
		Collection<Volume> getVolumes(HypervisorJobContext hjc, JobsessionContext jc);
		Map<String, StorageIscsiTarget> getIscsiTargets(HypervisorJobContext hjc, StorageContext sc);
		String getDestVolumeUri();
	}

	/**
	 * Immutable record of a partition and its parent disk.
	 */
	public static class Disk {

		private final String parentDisk;
		private final String partition;
		private final String partitionType;

		public Disk(String parentDisk, String partition, String partitionType) {
			this.parentDisk = parentDisk;
			this.partition = partition;
			this.partitionType = partitionType;
		}

		public String getParentDisk() {
			return parentDisk;
		}

		public String getPartition() {
			return partition;
		}

		public String getPartitionType() {
			return partitionType;
		}

	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * Pairs a disk's identity before recovery (vendor and id) with its identity after recovery;
	 * the new side may be null when no mount or LUN id was found.
	 */
	public static class DiskIdMap {
        /**
         * Type tag set on every map that the virtual backing builds.
         */
        public static String TYPE_LUN = "LUN";

	    private String type;
        private String oldVendor;
        private String oldId;
        private String newVendor;
        private String newId;

        public DiskIdMap(String type, String oldVendor, String oldId, String newVendor, String newId) {
            this.type = type;
            this.oldVendor = oldVendor;
            this.oldId = oldId;
            this.newVendor = newVendor;
            this.newId = newId;
        }

	    public String getType() {
		    return type;
	    }

	    public String getOldVendor() {
		    return oldVendor;
	    }

	    public String getOldId() {
		    return oldId;
	    }

	    public String getNewVendor() {
		    return newVendor;
	    }

	    public String getNewId() {
		    return newId;
	    }
    }

	/**
	 * Null for a virtual backing; for a physical backing, the first raw volume's first snapshot.
	 */
	public RecoveryPoint.Snapshot getSnapshot(HypervisorJobContext hjc) {
		return backing.getSnapshot(hjc);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLvName() {
		return lvName;
	}

	public void setLvName(String lvName) {
		this.lvName = lvName;
	}

	public String getVgName() {
		return vgName;
	}

	public void setVgName(String vgName) {
		this.vgName = vgName;
	}

	public String getFsType() {
		return fsType;
	}

	public void setFsType(String fsType) {
		this.fsType = fsType;
	}
	
	public String getVolumeSerialNo() {
		return volumeSerialNo;
	}

	public void setVolumeSerialNo(String volumeSerialNo) {
		this.volumeSerialNo = volumeSerialNo;
	}
	
	public List<Disk> getDisks() {
		return disks;
	}

	public void setDisks(List<Disk> disks) {
		this.disks = disks;
	}

	public String getMountMetadata() {
		return mountMetadata;
	}

	public void setMountMetadata(String mountMetadata) {
		this.mountMetadata = mountMetadata;
	}

	public Collection<Volume> getVolumes(HypervisorJobContext hjc, JobsessionContext jc) {
		return backing.getVolumes(hjc, jc);
	}


	public boolean isMountNeeded() {
		// An unset flag defaults to mount needed.
		return isMountNeeded == null ? true : isMountNeeded;
	}

	public Boolean getMountNeeded() {
		// Returns the raw value, so callers can tell an unset flag apart from an explicit true.
		return isMountNeeded;
	}

	public void setMountNeeded(Boolean mountNeeded) {
		isMountNeeded = mountNeeded;
	}

	public Map<String, StorageIscsiTarget> getStorageIscsiTargets(HypervisorJobContext hjc, StorageContext sc) {
		// Only the target map of the first usable storage server is returned.
		return backing.getIscsiTargets(hjc, sc);
	}

	public List<? extends HypervisorJobContext.Source> getSourceDisks(HypervisorJobContext hjc) {
		// Virtual disks for a virtual backing, raw volumes for a physical one.
		return backing.getSourceDisks(hjc);
	}

	public List<String> getToBeRelocatedVDiskUris() {
		// Empty for a physical backing.
		return backing.getToBeRelocatedVDiskUris();
	}
	
	public String getDestVolumeUri() {
		// Null for a physical backing.
		return backing.getDestVolumeUri();
	}
}
