package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents a raw volume attached to a virtual machine.
 */
public class RawVolume implements HypervisorJobContext.Source, HypervisorJobContext.VolumeBacked, VmDisk {
	private final String uri;
	private boolean isSource;
	private String recoveryPointUri;
	private String hostUri;
	private String proxyHostUri;
	private Volume volume;
	private List<String> vmUris = new ArrayList<String>();
	private List<String> proxyVmUris = new ArrayList<String>();
	private String diskId;
	private String diskVendor;
	private String diskType;
	private String sourceUri;
	private String copiesUri;
	private List<String> copyUris;
	private Integer order;
	private String controllerType;
	/**
	 * -1 means not specified. getControllerKey and getUnitNumber return these fields directly, so
	 * -1 reaches callers unchanged.
	 */
	private int controllerAddress = -1;
	private int lun = -1;
	private Boolean isShared;
	/**
	 * Keyed by vm uri, with one mount per VM. Adding again for the same VM replaces the earlier
	 * mount.
	 */
	private Map<String, MountedVmDisk> mountedVmDisks = new HashMap<String, MountedVmDisk>();
	// for VMware SCSI disk key
	private String hypervisorScsiDiskKey;
	// NAS share of the volume and the host of its source, as 137's older Database and OsVolume read them
	private String server;
	private String sharename;
	private String oldCifsServer;
	private String oldCifsShare;
	private String qTreePath;
	private String sourceHostUri;

	/**
	 * Constructor with the uri only.
	 */
	public RawVolume(String uri) {
		this.uri = uri;
	}

	/**
	 * Constructor from a catalog application disk and volume.
	 */
	public RawVolume(String uri, Catalog.ApplicationDisk catalogDisk, Catalog.Volume catalogVolume, String rpUri) {
		this.uri = uri;
		// An explicit recovery point uri takes precedence over the link carried by the application
		// disk.
		if (rpUri != null) {
			setRecoveryPointUri(rpUri);
		} else {
			// Fall back to the recovery point link of the application disk.
			setRecoveryPointUri(catalogDisk.getLinks().getRecoveryPoint());
		}
		// Raw volumes built from a catalog disk are always block volumes and always typed "LUN".
		setVolume(new Volume(catalogVolume, Volume.Type.BLOCK));
		setDiskId(catalogDisk.getUuid());
		setDiskVendor(catalogDisk.getVendor());
		setDiskType("LUN");
	} // end constructor
	
	/**
	 * Constructor for a raw volume from destination point.
	 * @param catalogVolume
	 * @param sourceUri
	 * @param dest
	 */
	public RawVolume(Catalog.VolumeVersion catalogVolume, String sourceUri, PolicySpec.Subpolicy.Destination.DestinationVDISK dest) {
		// The uri comes from the volume version's self link, not from a caller-supplied value.
		uri = catalogVolume.getSelfLink();
		setSourceUri(sourceUri);
		setRecoveryPointUri(catalogVolume.getRecoveryPointLink());
		setCopiesUri(catalogVolume.getCopiesLink());
		setVolume(new Volume(catalogVolume, Volume.Type.BLOCK));
		// This path has no disk id or vendor, so both are left null on purpose.
		setDiskId(null);
		setDiskVendor(null);
		setDiskType("LUN");
		if (dest != null) {
			if (dest.getTargetVm() != null) {
				// The destination's target VM, when present, becomes the first entry of the target
				// VM list.
				vmUris.add(dest.getTargetVm().getHref());
			}
			controllerType = dest.getControllerType();
			// A missing address or LUN maps to -1, the same value the fields start with to mean
			// "not set".
			controllerAddress = (dest.getAddress() != null ? dest.getAddress().intValue() : -1);
			lun = (dest.getLun() != null ? dest.getLun().intValue() : -1);
		}
	}

	/**
	 * Constructor from a catalog volume version and storage volume, using a block volume.
	 */
	public RawVolume(String uri, Catalog.VolumeVersion catalogVolume, Catalog.StorageVolume catalogStorageVolume, String rpUri) {
		this(uri, catalogVolume, catalogStorageVolume, rpUri, Volume.Type.BLOCK);
	}

	/**
	 * Constructor from a catalog volume version and storage volume.
	 */
	public RawVolume(String uri, Catalog.VolumeVersion catalogVolume, Catalog.StorageVolume catalogStorageVolume,
		String rpUri, Volume.Type volumeType) {
		this.uri = uri;
		setSourceUri(sourceUri);
		if (rpUri != null) {
			setRecoveryPointUri(rpUri);
		} else {
			setRecoveryPointUri(catalogVolume.getRecoveryPointLink());
		}
		setCopiesUri(catalogVolume.getCopiesLink());
		// The volume type comes from the caller, and the three-argument form always passes BLOCK.
		setVolume(new Volume(catalogStorageVolume, volumeType));
		setDiskId(catalogStorageVolume.getStorageDiskId());
		setDiskVendor(catalogStorageVolume.getStorageVendor());
		setDiskType("LUN");
	}

	/**
	 * Adds dependency for linking activities. This must be overridden by classes
	 * without snapshot keys.
	 */
	@Override
	public void addDependency(HypervisorJobContext vnajc) {
		// The dependencies are the keys of the snapshots of this volume's recovery point. The set
		// is empty when that recovery point is not registered.
		Set<String> dependencies = new HashSet<String>();
		for (RecoveryPoint.Snapshot snapshot : getSnapshots(vnajc).values()) {
			dependencies.add(snapshot.getKey());
		}
		// Source volumes pass the inverse of the continue-on-error setting as the last argument;
		// every other volume passes null.
		vnajc.addDependency(getDependencyKey(), dependencies, (isSource() ? !vnajc.isContinueOnError() : null));
	}

	/**
	 * Returns the dependency key to be added as the raw activity.
	 *
	 * @return the uri.
	 */
	public String getDependencyKey() {
		return getUri();
	}

	/**
	 * Returns the type of this virtual machine physical disk, either LUN,
	 * CIFS, or NFS.
	 */
	@Override
	public HypervisorJobContext.VolumeBacked.Type getType() {
		// The volume is null here only when a hypervisor scsi disk key was supplied, and that case
		// is reported as a LUN. A null volume without a key is not handled before volume.isBlock()
		// is called.
		if ((volume==null) && (hypervisorScsiDiskKey!=null)) {
			return HypervisorJobContext.VolumeBacked.Type.LUN;
		}
		if (volume.isBlock()) {
			return HypervisorJobContext.VolumeBacked.Type.LUN;
		}
		if (volume.isNfs()) {
			return HypervisorJobContext.VolumeBacked.Type.NFS;
		}
		if (volume.isCifs()) {
			return HypervisorJobContext.VolumeBacked.Type.CIFS;
		}
		// A volume that is neither block, NFS nor CIFS yields no type.
		return null;
	}

	/**
	 * Returns the target server.
	 */
	@Override
	public Host getHost(HypervisorJobContext vnajc, boolean isProxy) {
		if (isProxy) {
			return vnajc.getHost(proxyHostUri);
		}
		return vnajc.getHost(hostUri);
	}

	/**
	 * Sets the uri of the target host associated with this raw volume.
	 * @param hostUri the uri.
	 * @param isProxy true if this specifies the proxy host.
	 */
	public void setHostUri(String hostUri, boolean isProxy) {
		if (isProxy) {
			this.proxyHostUri = hostUri;
		} else {
			this.hostUri = hostUri;
		}
	}

	/**
	 * Sets the uri of the source host (isSource) or of the target or proxy host.
	 */
	public void setHostUri(String hostUri, boolean isProxy, boolean isSource) {
		if (isSource) {
			setSourceHostUri(hostUri);
		} else {
			setHostUri(hostUri, isProxy);
		}
	}

	public void setSourceHostUri(String sourceHostUri) {
		this.sourceHostUri = sourceHostUri;
	}

	public String getSourceHostUri() {
		return sourceHostUri;
	}

	public boolean isNfsVolume() {
		return volume != null && volume.isNfs();
	}

	public String getServer() {
		return server;
	}

	public String getSharename() {
		return sharename;
	}

	public String getOldCifsServer() {
		return oldCifsServer;
	}

	public String getOldCifsShare() {
		return oldCifsShare;
	}

	public String getQTreePathIfPresent() {
		return qTreePath;
	}

	/**
	 * Returns the uri of the target host associated with this raw volume.
	 * @return the uri.
	 */
	public String getHostUri() {
		return hostUri;
	}

	/**
	 * Sets the uri of the target host associated with this raw volume.
	 * @param hostUri the uri.
	 */
	public void setHostUri(String hostUri) {
		this.hostUri = hostUri;
	}

	/**
	 * Returns the uri of the proxy host associated with this raw volume.
	 * @return the uri.
	 */
	public String getProxyHostUri() {
		return proxyHostUri;
	}

	/**
	 * Sets the uri of the proxy host associated with this raw volume.
	 * @param proxyHostUri the uri.
	 */
	public void setProxyHostUri(String proxyHostUri) {
		this.proxyHostUri = proxyHostUri;
	}

	/**
	 * Returns a map of volume snapshots by uri
	 * @return the map.
	 */
	@Override
	public Map<String, RecoveryPoint.Snapshot> getSnapshots(HypervisorJobContext vnajc) {
		RecoveryPoint rp = getRecoveryPoint(vnajc);
		if (rp != null) {
			// The single volume is wrapped in a list because the recovery point looks snapshots up
			// by a list of volumes.
			List<Volume> volumes = new ArrayList<Volume>(1);
			volumes.add(getVolume());
			return rp.getSnapshotsByVolumes(volumes);
		}
		// When the recovery point is not registered in the job context, a new empty map is
		// returned rather than null.
		return new HashMap<String, RecoveryPoint.Snapshot>();
	}

	/**
	 * Returns the target hypervisor uri.
	 * @param isProxy True if the proxy server is the target hypervisor.
	 * @return the target server uri.
	 */
	@Override
	public String getTargetHypervisorUri(boolean isProxy) {
		if (isProxy) {
			return getProxyHostUri();
		}
		return getHostUri();
	}
	
	/**
	 * Sets the target hypervisor uri.
	 * @param uri the target hypervisor uri.
	 * @param isProxy True if the proxy server is the target hypervisor.
	 */
	@Override
	public void setTargetHypervisorUri(String uri, boolean isProxy) {
		if (isProxy) {
			setProxyHostUri(uri);
		} else {
			setHostUri(uri);
		}
	}

	/**
	 * Returns the storage volume associated with this raw volume.
	 * @return the volume
	 */
	public Volume getVolume() {
		return volume;
	}

	/**
	 * Sets the storage volume associated with this raw volume.
	 * @param volume the volume.
	 */
	public void setVolume(Volume volume) {
		this.volume = volume;
	}

	/**
	 * Returns the volume for the given id.
	 * @param storageId the storage id.
	 * @param storageType the storage type.
	 * @param volumeId the volume.
	 * @return the volume or null.
	 */
	@Override
	public Volume getVolumeById(String storageId, String storageType, String volumeId) {
		// All three identifiers must match, ignoring case. This object holds one volume, so there
		// is at most one match.
		if (volume.getStorageId().equalsIgnoreCase(storageId)
			&& volume.getStorageType().equalsIgnoreCase(storageType)
			&& volume.getStorageVolumeId().equalsIgnoreCase(volumeId)) {
			return volume;
		}
		return null;
	}

	/**
	 * Returns a list of target volumes.
	 * @return the list of volumes.
	 */
	@Override
	public List<Volume> getVolumes() {
		// A new single-element list is built on each call, so changing it does not replace this
		// object's volume.
		List<Volume> list = new ArrayList<Volume>(1);
		list.add(volume);
		return list;
	}

	/**
	 * Returns the name of this disk
	 *
	 * @return the name.
	 */
	@Override
	public String getName() {
		return volume.getName();
	}

	/**
	 * Returns the uri of this raw volume.
	 * @return the uri.
	 */
	@Override
	public String getUri() {
		return uri;
	}

	/**
	 * Returns the uri of the source raw volume.
	 * @return the uri.
	 */
	public String getSourceUri() {
		return sourceUri;
	}

	/**
	 * Sets the uri of the source raw volume.
	 * @param sourceUri the uri.
	 */
	public void setSourceUri(String sourceUri) {
		this.sourceUri = sourceUri;
	}

	/**
	 * Returns true if it is the source raw volume.
	 * @return true if it is the source raw volume.
	 */
	public boolean isSource() {
		// A volume counts as a source either when the flag is set or when a source uri is present,
		// so setSource(false) does not clear it while sourceUri is non-null.
		return isSource || sourceUri != null;
	}

	/**
	 * Sets the source raw volume flag.
	 * @param isSource the source flag
	 */
	public void setSource(boolean isSource) {
		this.isSource = isSource;
	}

	/**
	 * Gets the uri of the recovery point associated with this raw volume.
	 *
	 * @return the uri.
	 */
	@Override
	public String getRecoveryPointUri() {
		return recoveryPointUri;
	}

	/**
	 * Sets the uri of the recovery point associated with this raw volume.
	 *
	 * @param recoveryPointUri
	 *            the uri.
	 */
	public void setRecoveryPointUri(String recoveryPointUri) {
		this.recoveryPointUri = recoveryPointUri;
	}

	/**
	 * Returns the recover point of the raw volume.
	 * @return the recovery point.
	 */
	public RecoveryPoint getRecoveryPoint(HypervisorJobContext vnajc) {
		return vnajc.getRecoveryPoint(recoveryPointUri);
	}

	/**
	 * Returns the uri list of the target VM.
	 * @return list of vm uri.
	 */
	@Override
	public List<String> getTargetVmUris() {
		return vmUris;
	}

	/**
	 * Sets the uri of the target VM.
	 * @param vmUris the virtual machine uris.
	 */
	@Override
	public void setTargetVmUris(List<String> vmUris) {
		// The given list is stored as is, not copied, so later changes by the caller show through
		// getTargetVmUris.
		this.vmUris = vmUris;
	}

	/**
	 * Returns the uri of the target proxy VM.
	 * @return list of vm uri.
	 */
	@Override
	public List<String> getTargetProxyVmUris() {
		return proxyVmUris;
	}

	/**
	 * Sets the uri of the target proxy VM.
	 * @param proxyVmUris the virtual machine uris.
	 */
	@Override
	public void setTargetProxyVmUris(List<String> proxyVmUris) {
		this.proxyVmUris = proxyVmUris;
	}

	/**
	 * Returns the filename.
	 *
	 * @return the path filename or empty if not provisioned.
	 */
	@Override
	public String getFilename() {
		// Assuming all mounts have the same filename
		return (!mountedVmDisks.isEmpty()? mountedVmDisks.values().iterator().next().getFilename() : "");
	}

	/**
	 * Returns the base filename if any
	 *
	 * @return The parent filename.
	 */
	@Override
	public String getBaseFilename() {
		return null;
	}

	/**
	 * Returns the scsi disk key.
	 *
	 * @return The scsi disk key or null if not recovered.
	 */
	@Override
	public String getScsiDiskKey(HypervisorJobContext vnajc) {
		// Use the hypervisor disk key if defined.
		if (hypervisorScsiDiskKey != null) {
			return hypervisorScsiDiskKey;
		}
		// Use the first mounted source snapshot key.
		String diskKey = null;
		Map<String, RecoveryPoint.Snapshot> snapshots = getSnapshots(vnajc);
		if (snapshots != null && !snapshots.isEmpty()) {
			// Only the first snapshot in the map's iteration order is looked at, and only the
			// first of its disk keys. The result is null if that snapshot is unmounted or has no
			// disk keys.
			RecoveryPoint.Snapshot snapshot = snapshots.values().iterator().next();
			if (snapshot.getMounted() != null) {
				Set<String> diskKeys = snapshot.getMounted().getDiskKeys();
				if (diskKeys != null && !diskKeys.isEmpty()) {
					diskKey = diskKeys.iterator().next();
				}
			}
		}
		return diskKey;
	}

	/**
	 * Returns the capacity in kilobytes.
	 *
	 * @return the disk capacity.
	 */
	@Override
	public long getCapacityInKB() {
		return 0;
	}

	/**
	 * Returns the datastore used.
	 *
	 * @return the datastore or null if not defined.
	 */
	@Override
	public Datastore getDatastore(HypervisorJobContext vnajc) {
		return null;
	}

	/**
	 * Returns the disk id.
	 *
	 * @return the disk id or null if not defined.
	 */
	public String getDiskId() {
		return diskId;
	}

	/**
	 * Sets the disk.
	 *
	 * @param diskId The disk uuid.
	 */
	public void setDiskId(String diskId) {
		this.diskId = diskId;
	}

	/**
	 * Returns the disk Vendor.
	 *
	 * @return the disk vendor id or null if not defined.
	 */
	public String getDiskVendor() {
		return diskVendor;
	}

	/**
	 * Sets the disk vendor.
	 *
	 * @param diskVendor The disk vendor.
	 */
	public void setDiskVendor(String diskVendor) {
		this.diskVendor = diskVendor;
	}

	/**
	 * Returns the disk type.
	 *
	 * @return the disk type or null if not defined.
	 */
	public String getDiskType() {
		return diskType;
	}

	/**
	 * Sets the disk type.
	 *
	 * @param diskType The disk type.
	 */
	public void setDiskType(String diskType) {
		this.diskType = diskType;
	}

	/**
	 * Returns the VMware controller type for the target vm disk.
	 * @return the VMware controller type.
	 */
	@Override
	public HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType getTargetVMwareControllerType() {
		return VDisk.Target.getVMwareControllerType(controllerType);
	}

	/**
	 * Returns the controller type for the target vm disk.
	 * @return the controller type.
	 */
	public String getTargetControllerType() {
		return controllerType;
	}

	/**
	 * Sets the controller type of the target vm disk.
	 * @param controllerType the controller type.
	 */
	public void setTargetControllerType(String controllerType) {
		this.controllerType = controllerType;
	}

	/**
	 * Returns the controller address for the target vm disk.
	 * @return the controller address.
	 */
	@Override
	public int getTargetControllerAddress() {
		return controllerAddress;
	}

	/**
	 * Sets the controller address of the target vm disk.
	 * @param controllerAddress the controller address.
	 */
	public void setTargetControllerAddress(int controllerAddress) {
		this.controllerAddress = controllerAddress;
	}

	/**
	 * Returns the LUN for the target vm disk.
	 * @return the LUN.
	 */
	@Override
	public int getTargetLun() {
		return lun;
	}

	/**
	 * Sets the LUN of the target vm disk.
	 * @param lun the LUN.
	 */
	public void setTargetLun(int lun) {
		this.lun = lun;
	}

	/**
	 * Returns true if the volume is mounted.
	 *
	 * @return true if mounted.
	 */
	@Override
	public boolean isMounted() {
		return !mountedVmDisks.isEmpty();
	}

	/**
	 * Returns true if the volume is mounted.
	 *
	 * @return true if mounted.
	 */
	@Override
	public boolean isMounted(String vmUri) {
		return mountedVmDisks.containsKey(vmUri);
	}

	/**
	 * Return the count of mounted volumes
	 *
	 * @return int
	 */
	@Override
	public int getMountedCount() {
		return mountedVmDisks.size();
	}

	/**
	 * Returns the controller address of the mounted volume if there is one.
	 * @return the controller address.
	 */
	@Override
	public int getMountedControllerAddress(String vmUri) {
		// The vm uri must be mounted; otherwise there is no entry and the call fails on the null
		// lookup. The same precondition applies to getMountedUnitNumber.
		return getMountedVmDisk(vmUri).getControllerAddress();
	}

	/**
	 * Returns the unit number of the mounted volume if there is one.
	 * @return the unit number.
	 */
	@Override
	public int getMountedUnitNumber(String vmUri) {
		return getMountedVmDisk(vmUri).getUnitNumber();
	}

	/**
	 * Returns true if there are no more mounts.
	 *
	 * @return true if no more mounts.
	 */
	@Override
	public boolean isMountedDestroy() {
		// True when at most one mount remains, including none, meaning removing the current mount
		// leaves the volume unmounted.
		if (mountedVmDisks.size() > 1) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the mounted virtual machine disk
	 *
	 * @param vmUri the mounted vm uri.
	 * @return the mounted vm disk.
	 */
	public MountedVmDisk getMountedVmDisk(String vmUri) {
		return mountedVmDisks.get(vmUri);
	}

	/**
	 * Adds a disk to mount list.
	 *
	 * @param vmUri The vm uri.
	 * @param hypervisorVirtualDisk The mounted hypervisor disk.
	 */
	@Override
	public void addMounted(String vmUri, HypervisorVirtualDisk hypervisorVirtualDisk) {
		// The disk's location is captured at mount time, so later changes to the hypervisor disk
		// object are not reflected.
		mountedVmDisks.put(vmUri, new MountedVmDisk(hypervisorVirtualDisk));
	}

	/**
	 *
	 * Removes a disk from the mount list.
	 *
	 * @param vmKey The vm key.
	 */
	@Override
	public void removeMounted(String vmKey) {
		// Only an entry stored under the same key passed to addMounted is removed. An unknown key
		// is ignored.
		mountedVmDisks.remove(vmKey);
	}

	/**
	 * Returns a map of mounted vm disks by vm uris.
	 * @return a map of mounted vm disks by vm uris.
	 */
	public Map<String, MountedVmDisk> getMountedVmDisks() {
		return mountedVmDisks;
	}

	/**
	 * Sets a map of mounted vm disks by vm uris.
	 */
	public void setMountedVmDisks(Map<String, MountedVmDisk> mountedVmDisks) {
		this.mountedVmDisks = mountedVmDisks;
	}

	/**
	 * Immutable record of where a volume is mounted in one VM: filename, controller address and
	 * unit number, and the uuid of the virtual disk when built from one.
	 */
	public static class MountedVmDisk {
		private final String filename;
		private final int controllerAddress;
		private final int unitNumber;
		private final String uuid;

		/**
		 * Constructor
		 */
		public MountedVmDisk(String filename, int controllerAddress, int unitNumber) {
			this.uuid = null;
			this.filename = filename;
			this.controllerAddress = controllerAddress;
			this.unitNumber = unitNumber;
		}

		/**
		 * Constructor
		 */
		public MountedVmDisk(HypervisorVirtualDisk hypervisorVirtualDisk) {
			this.uuid = hypervisorVirtualDisk.getUuid();
			this.filename = hypervisorVirtualDisk.getFilename();
			this.controllerAddress = hypervisorVirtualDisk.getControllerAddress();
			this.unitNumber = hypervisorVirtualDisk.getUnitNumber();
		}

		/**
		 * Returns the filename of the mounted vm.
		 * @return the filename.
		 */
		public String getFilename() {
			return filename;
		}

		public String getUuid() {
			return uuid;
		}

		/**
		 * Returns the controller address.
		 * @return the controller address.
		 */
		public int getControllerAddress() {
			return controllerAddress;
		}

		/**
		 * Returns the unit number.
		 * @return the unit number.
		 */
		public int getUnitNumber() {
			return unitNumber;
		}

	} // end MountedVmDisk

	/**
	 * Returns the management server URI being used.
	 *
	 * @return the management server URI used or null.
	 */
	@Override
	public String getManagementServerUri() {
		return null;
	}
	
	/**
	 * Returns true if it is a temporary recovery point.
	 *
	 * @return true if it is a temporary recovery point.
	 */
	@Override
	public boolean isTemporaryRecoveryPoint() {
		return false;
	}

	/**
	 * Returns true if it is a temporary replica recovery point.
	 *
	 * @return true if it is a temporary replica recovery point.
	 */
	@Override
	public boolean isTemporaryReplicaRp() {
		return false;
	}

	/**
	 * Returns the copies uri associated with the volume version uri.
	 * @return the copies uri.
	 */
	@Override
	public String getCopiesUri() {
		return copiesUri;
	}

	/**
	 * Sets the copies uri associated with the volume version uri.
	 * @param copiesUri the copies uri.
	 */
	public void setCopiesUri(String copiesUri) {
		this.copiesUri = copiesUri;
	}

	/**
	 * Returns list of links of associated volume version copies.
	 *
	 * @return the list.
	 */
	@Override
	public List<String> getCopyUris() {
		return copyUris;
	}

	/**
	 * Sets list of links of associated volume version copies.
	 *
	 * @param copyUris the list.
	 */
	@Override
	public void setCopyUris(List<String> copyUris) {
		this.copyUris = copyUris;
	}
	
	/**
	 * Returns the order of the raw volume.
	 * @return the order.
	 */
	public Integer getOrder() {
		return order;
	}

	/**
	 * Sets the order of the raw volume.
	 * @param order the order.
	 */
	@Override
	public void setOrder(Integer order) {
		this.order = order;
	}

	/**
	 * Returns a list of datastore uris.
	 *
	 * @return the list of datastore uris or an empty list.
	 */
	@Override
	public List<CatalogObjectInfo> getDatastoreUris() {
		return new ArrayList<CatalogObjectInfo>();
	}

	/**
	 * Returns a list of virtual disk uris.
	 *
	 * @return the list of virtual disk uris or an empty list.
	 */
	@Override
	public List<CatalogObjectInfo> getVDiskUris() {
		return new ArrayList<CatalogObjectInfo>();
	}

	/**
	 * Returns a list of network uris.
	 *
	 * @return the list of network uris or an empty list.
	 */
	@Override
	public List<String> getNetworkUris() {
		return new ArrayList<String>();
	}

	/**
	 * Replaces old network uri with new network uri in underlying structure.
	 *
	 * @param oldNetworkUri the old network catalog uri
	 * @param newNetworkUri the new network catalog uri
	 */
	@Override
	public void updateNetworkUri(String oldNetworkUri, String newNetworkUri) {
	}

	/**
	 * Returns the protection method used. Volume-level protection methods must
	 * return the method used or null if not implemented.
	 */
	@Override
	public HypervisorJobContext.Source.ProtectionMethod getProtectionMethod() {
		return null;
	}

	/**
	 * Returns a list of secondary or derived objects associated with this
	 * entity to replicate. This does not resolve to the primary replica.
	 */
	@Override
	public List<HypervisorJobContext.Source> getSecondarySources(HypervisorJobContext vnajc) {
		return new ArrayList<HypervisorJobContext.Source>();
	}

	/**
	 * Returns a list of volumes that are temporary and must be removed upon
	 * completion of the backup/restore job.
	 *
	 * @return the list of volumes or an empty list.
	 */
	@Override
	public List<Volume> getTemporaryVolumes(HypervisorJobContext vnajc,
		JobsessionContext jc) {
		return new ArrayList<Volume>();
	}

	/**
	 * This method is called by remove step to remove any temporary replicas or
	 * volumes.
	 */
	@Override
	public void remove(JobsessionContext jc, HypervisorJobContext vnajc) {
		// Removal only unregisters this volume from the job context. getTemporaryVolumes returns
		// nothing for raw volumes.
		vnajc.removeRawVolume(this);
	}

	/**
	 * Returns the flag to determine if this raw volume is to be relocated.
	 * @return the flag to determine if this raw volume is to be relocated.
	 */
	@Override
	public boolean isToBeRelocated() {
		return false;
	}

	/**
	 * Determines if this provides the split flag.
	 *
	 * @return true if any mounted snapshot is split, otherwise false.
	 */
	@Override
	public boolean isStorageSplit(HypervisorJobContext vnajc) {
		// Determine if the mounted snapshots are split
		Map<String, RecoveryPoint.Snapshot> snapshots = getSnapshots(vnajc);
		// Snapshots that are not mounted are ignored. A single split mount is enough to return
		// true.
		for (RecoveryPoint.Snapshot snapshot : snapshots.values()) {
			RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
			if (mounted != null && mounted.isSplit()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the target mode for this volume.
	 * @return always null.
	 */
	@Override
	public String getTargetMode() {
		return null;
	}

	/**
	 * Returns the shared flag to make the volume shareable among cluster
	 * nodes, otherwise null if shared flag is not used.
	 */
	@Override
	public Boolean isTargetShared() {
		return isShared;
	}

	/**
	 * Sets if the volume must be shared.
	 *
	 * @param isShared if true, the shared flag must be set.
	 */
	@Override
	public void setTargetShared(Boolean isShared) {
		this.isShared = isShared;
	}

	/**
	 * Returns the provided hypervisor scsi disk key
	 */
	public String getHypervisorScsiDiskKey() {
		return hypervisorScsiDiskKey;
	}

	/**
	 * Sets the provided hypervisor scsi disk key
	 */
	public void setHypervisorScsiDiskKey(String hypervisorScsiDiskKey) {
		this.hypervisorScsiDiskKey = hypervisorScsiDiskKey;
	}

	/**
	 * Returns the volume backed object.
	 */
	@Override
	public HypervisorJobContext.VolumeBacked getVolumeBacked(HypervisorJobContext hjc) {
		return this;
	}

	/**
	 * Returns the key.
	 *
	 * @return key
	 */
	@Override
	public String getKey() {
		return getUri();
	}

	/**
	 * Returns flag that indicates if volume is to be excluded from being backed up
	 *
	 * @return true if volume is to be excluded from being backed up
	 */
	@Override
	public boolean isExcludedFromBackup() {
		return false;
	}

	/**
	 * Returns encrypt profile id.
	 *
	 * @return encrypt profile id.
	 */
	@Override
	public String getEncryptProfileId() {
		return null;
	}

	/**
	 * Returns encrypt key id.
	 *
	 * @return encrypt key id.
	 */
	@Override
	public String getEncryptKeyId() {
		return null;
	}

	/**
	 * Returns encrypt key provider id.
	 *
	 * @return encrypt provider id.
	 */
	@Override
	public String getEncryptKeyProviderId() {
		return null;
	}

	@Override
	public boolean isDifferentVCenter(HypervisorJobContext hjc) {
		// Raw volumes always report a different vCenter, regardless of the context passed in.
		return true;
	}

	@Override
	public String getFormat() {
		return null;
	}

  @Override
  public boolean isComplete(HypervisorJobContext hjc) {
    // Completion is judged only by being mounted on at least one VM, regardless of the context
    // passed in.
    return !mountedVmDisks.isEmpty();
  }

  @Override
  public int getControllerKey() {
    // The controller key is the target controller address, and the unit number below is the target
    // LUN.
    return controllerAddress;
  }

  @Override
  public int getUnitNumber() {
    return lun;
  }

	/**
	 * Returns the file path or directory path.
	 *
	 * @return the file path or directory path.
	 */
	@Override
	public String getFileDirPath() {
		return null;
	}

	/**
	 * Returns the uuid of the virtual disk.
	 *
	 * @return the uuid.
	 */
	@Override
	public String getUuid() {
		return null;
	}

	/**
	 * Returns the index of raw disk.
	 *
	 * @return the index.
	 */
	@Override
	public Integer getIndex() {
		return null;
	}

	/**
	 * Sets the uri of the new target datastore.
	 *
	 * @param datastoreUri the uri of the new target datastore.
	 */
	@Override
	public void setMigrateDatastoreUri(String datastoreUri) {
	}

	/**
	 * Returns the datastore uri.
	 *
	 * @return the datastore uri.
	 */
	@Override
	public String getDatastoreUri() {
		return null;
	}

	/**
	 * Returns the migration datastore to use.
	 *
	 * @param vnajc the job context.
	 * @return the migration datastore to use.
	 */
	@Override
	public Datastore getMigrateDatastore(HypervisorJobContext vnajc) {
		return null;
	}
} // end RawVolume
