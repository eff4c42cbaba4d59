/*
 * VDisk describes one virtual disk as a restore source, built from catalog records. The catalog
 * constructor works out its URIs, protection method, file names, owning VMs and destination
 * volume. Job code then attaches a Target that says where and how the disk is placed, and records
 * in the mounted map each VM the disk has been attached to. The job context's callbacks (datastore
 * lookup, dependency registration, vCenter comparison, completeness) combine these fields with
 * lookups through HypervisorJobContext. Every method that reads a target setting dereferences
 * target, so setTarget must come first.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.BackupInfo;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VDisk implements HypervisorJobContext.Source, VmDisk {

    private static final Logger logger = LoggerFactory.getLogger(VDisk.class);

    /**
     * Either the key URI of a temporary catalog object or the catalog self link; it also serves as
     * the dependency key.
     */
    final private String uri;
    private String sourceUri;
    private String copiesUri;
    private List<String> copyUris;
    private Integer order;
    private String name;
    private String managementServerUri;
    private String managementServerKey;
    private List<String> vmUris;
    private String datastoreUri;
    private String migrateDatastoreUri;
    private String destVolumeKey;
    private String destVolumeUri;
    private String filename;
    private String baseFilename;
    private String copyFilename;
    /**
     * Holds the catalog controller address rather than the controller key, and isMatch compares it
     * with a hypervisor disk's controller address.
     */
    private int controllerKey;
    private int unitNumber;
    /**
     * Holds the catalog controller key, kept apart from controllerKey above.
     */
    private Integer controllerId;
    /**
     * Stays 0 when the catalog record carries no size.
     */
    private long capacityInKB;
    private String uuid;
    private String guestId;
    private String vendor;
    /**
     * Stays null for a disk excluded from backup without SPP offload or CBT, and for a temporary
     * source with neither flag; getDatastore passes it on as is.
     */
    private HypervisorJobContext.Source.ProtectionMethod pm;
    private Long protectionTime;
    private String recoveryPointUri;
    private String fcmId;
    private String sourceVmUuid;
    private String sourceVmInstanceUuid;
    private String sourceVCenterId;
    private Target target;

    /**
     * Keyed by VM URI exactly as given to addMounted; isMounted, isComplete and getFirstMounted
     * all read this one map.
     */
    private Map<String, Mounted> mounted = new HashMap<String, Mounted>();
    /**
     * Only the catalog constructor sets this, and always to true; the URI-only constructor leaves
     * it false.
     */
    private boolean isToBeRelocated;
    private String sppoDataCenter;
    private BackupInfo backupInfo;
    private String fileDirPath;
    private boolean isExcludedFromBackup;
    private String encryptProfileId;
    private String encryptKeyId;
    private String encryptKeyProviderId;
    private String format;
    private Integer index;

    /**
     * Leaves every other field at its default: no target, no VM URIs and an empty mounted map.
     */
    public VDisk(String uri) {
        this.uri = uri;
    }

    public VDisk(String href, Catalog.HypervisorVDisk catalogVD, Catalog.HypervisorVolume catalogVolume, Catalog.HypervisorVolume catalogMigrateVolume, Catalog.HypervisorVmVersions catalogVMs) {
        this(null, href, catalogVD, catalogVolume, catalogMigrateVolume, catalogVMs, null);
    }

    /**
     * When uri is a temporary catalog object, its key URI replaces the catalog self link and
     * recovery point link, and the datastore URI is mapped through it as well.
     */
    public VDisk(CatalogObjectInfo uri, String href, Catalog.HypervisorVDisk catalogVD, Catalog.HypervisorVolume catalogVolume, Catalog.HypervisorVolume catalogMigrateVolume, Catalog.HypervisorVmVersions catalogVMs,
            String vmUri) {
        // catalogVD and its protection info are used without a null check, so both must be
        // present.
        Catalog.HypervisorVDisk.Links links = catalogVD.getLinks();
        Catalog.ProtectionInfo pi = catalogVD.getProtectionInfo();

        // Without a volume record the datastore URI is null, and getMigrateDatastore then depends
        // on the context resolving a null URI.
        String dsUri = catalogVolume != null ? catalogVolume.getLinks().getSelf() : null;
        String migrateDsUri = catalogMigrateVolume != null ? catalogMigrateVolume.getLinks().getSelf() : null;
        this.uri = uri != null && uri.isTemporary() ? uri.getKeyUri() : links.getSelf();
        setSourceUri(href);
        setCopiesUri(links.getCopies());
        setDatastoreUri(uri != null && uri.isTemporary() ? uri.getKeyUri(dsUri) : dsUri);
        setMigrateDatastoreUri(migrateDsUri);
        setRecoveryPointUri(uri != null && uri.isTemporary() ? uri.getKeyUri() : links.getRecoveryPoint());
        setManagementServerUri(links.getHypervisor());
        setManagementServerKey(catalogVD.getHypervisorKey());
        setName(catalogVD.getName());
        setControllerKey(catalogVD.getControllerAddress());
        setControllerId(catalogVD.getControllerKey());
        setUnitNumber(catalogVD.getUnitNumber());
        setCapacityInKB(catalogVD.getSize() != null ? catalogVD.getSize().longValue() : 0L);
        setUuid(catalogVD.getBackingUuid());
        setGuestId(catalogVD.getGuestId());
        setVendor(catalogVD.getVendor());
        setFileDirPath(catalogVD.getFileDirPath());

        // isExcludedFromBackup returns a Boolean, so null counts as not excluded; exclusion
        // outranks the other flags and leaves pm, filename and baseFilename unset.
        if (pi.isExcludedFromBackup() != null && pi.isExcludedFromBackup()) {
            setExcludedFromBackup(true);
        } else if (pi.isSPPOffload()) {
            setProtectionMethod(HypervisorJobContext.Source.ProtectionMethod.SPP_OFFLOAD);
            setFilename(catalogVD.getFileName());
            setBaseFilename(catalogVD.getBaseFileName());

        } else if (pi.isCBT()) {
            setProtectionMethod(HypervisorJobContext.Source.ProtectionMethod.COPY);
        	if (pi.getDestinationInfo() != null && pi.getDestinationInfo().getDestinationFileName() != null) {
        	    final String destFilename = pi.getDestinationInfo().getDestinationFileName();
        		setFilename(destFilename);
        		setBaseFilename(destFilename);
        	} else {
        		logger.info(LogUtil.getMessage(null, LogMessages.NO_DESTINATION_FILE, new Object[] { catalogVD.getFileName() }));
        		setExcludedFromBackup(true);
        	}
        } else {
            // For a temporary source neither method nor file names are set, so isFilenameLoaded
            // reports false until other code fills them.
            if (uri == null || !uri.isTemporary()) {
                setProtectionMethod(HypervisorJobContext.Source.ProtectionMethod.PRIMARY);
                setFilename(catalogVD.getFileName());
                setBaseFilename(catalogVD.getBaseFileName());
            }
        }
        // The protection time is copied in every branch, excluded disks included.
        setProtectionTime(pi.getProtectionTime());

        // Collects every owning VM URI in catalog order; with no VM versions the list stays empty.
        List<String> vmUris = new ArrayList<String>();
        if (catalogVMs != null && catalogVMs.getVMs().size() > 0) {
            Catalog.HypervisorVm catalogVMSpp = null;
            for (Catalog.HypervisorVm catalogVM : catalogVMs.getVMs()) {
                String catalogVmUri = catalogVM.getLinks().getSelf();
                vmUris.add(catalogVmUri);
                // Picks the first VM whose URI equals vmUri, ignoring case; any later duplicates
                // are still added to vmUris.
                if (catalogVMSpp == null && vmUri != null && vmUri.equalsIgnoreCase(catalogVmUri)) {
                    catalogVMSpp = catalogVM;
                }
            }

            // if VMDK has not been mapped to the requested VM then still load the
            // destination information from the first VM
            if (catalogVMSpp == null) {
                catalogVMSpp = catalogVMs.getVMs().get(0);
            }
            Catalog.ProtectionInfo vmPi = catalogVMSpp.getProtectionInfo();

            // Backup info and data center are filled only when the chosen VM was protected by
            // Spectrum Protect offload, and stay null otherwise.
            if (vmPi.getProtectionMethod().equals(ProtectionInfo.ProtectionMethod.SPECTRUM_PROTECT_OFFLOAD.toString())) {
                BackupInfo backupInfo = new BackupInfo();
                backupInfo.setBackupId(vmPi.getSppoBackupId());
                backupInfo.setBackupDate(vmPi.getSppoBackupTime());
                sppoDataCenter = vmPi.getSppoDataCenter();
                this.backupInfo = backupInfo;
            }

            // The destination volume comes from the chosen VM, and from the first VM when vmUri
            // matched none.
            this.setDestVolumeUri(catalogVMSpp.getLinks().getDestVolume());

            Catalog.ProtectionInfo.DestinationInfo vmDi = vmPi.getDestinationInfo();
            if (vmDi != null) {
                String destVolumeKey = vmDi.getDestinationVolumeKey();
                setDestVolumeKey(destVolumeKey);
            }
        }
        setVmUris(vmUris);
        this.setEncryptProfileId(catalogVD.getProfileId());
        this.setEncryptKeyId(catalogVD.getKeyId());
        this.setEncryptKeyProviderId(catalogVD.getKeyProviderId());
        this.setFormat(catalogVD.getFormat());
        setToBeRelocated(true);
    }

    public BackupInfo getBackupInfo() {
        return backupInfo;
    }

    public void setBackupInfo(BackupInfo backupInfo) {
        this.backupInfo = backupInfo;
    }

    public String getSppoDataCenter() {
        return sppoDataCenter;
    }

    public void setSppoDataCenter(String sppoDataCenter) {
        this.sppoDataCenter = sppoDataCenter;
    }

    @Override
    public String getUri() {
        return uri;
    }

    public String getSourceUri() {
        return sourceUri;
    }

    public void setSourceUri(String sourceUri) {
        this.sourceUri = sourceUri;
    }

    @Override
    public String getCopiesUri() {
        return copiesUri;
    }

    public void setCopiesUri(String copiesUri) {
        this.copiesUri = copiesUri;
    }

    @Override
    public List<String> getCopyUris() {
        return copyUris;
    }

    @Override
    public void setCopyUris(List<String> copyUris) {
        this.copyUris = copyUris;
    }

    public Integer getOrder() {
        return order;
    }

    @Override
    public void setOrder(Integer order) {
        this.order = order;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getManagementServerUri() {
        return managementServerUri;
    }

    public void setManagementServerUri(String managementServerUri) {
        this.managementServerUri = managementServerUri;
    }

    public String getManagementServerKey() {
        return managementServerKey;
    }

    public void setManagementServerKey(String managementServerKey) {
        this.managementServerKey = managementServerKey;
    }

    /**
     * Reads from target and throws NullPointerException if setTarget has not been called; the
     * other target accessors below do the same.
     */
    @Override
    public List<String> getTargetVmUris() {
        return target.getVmUris();
    }

    @Override
    public void setTargetVmUris(List<String> vmUris) {
        target.setVmUris(vmUris);
    }

	@Override
	public List<String> getTargetProxyVmUris() {
		return target.getProxyVmUris();
	}

	@Override
	public void setTargetProxyVmUris(List<String> proxyVmUris) {
		target.setProxyVmUris(proxyVmUris);
	}

    public List<String> getVmUris() {
        return vmUris;
    }

    public void setVmUris(List<String> vmUris) {
        this.vmUris = vmUris;
    }

    @Override
    public String getDatastoreUri() {
        return datastoreUri;
    }

    public void setDatastoreUri(String datastoreUri) {
        this.datastoreUri = datastoreUri;
    }

    @Override
    public Datastore getDatastore(HypervisorJobContext vnajc) {
        // The context resolves the datastore from the source datastore URI, the destination volume
        // and the protection method together.
        return vnajc.getDatastore(datastoreUri, destVolumeUri, pm);
    }

    public String getMigrateDatastoreUri() {
        return migrateDatastoreUri;
    }

    @Override
    public void setMigrateDatastoreUri(String migrateDatastoreUri) {
        this.migrateDatastoreUri = migrateDatastoreUri;
    }

    /**
     * Tries the migrate datastore first, then the ordinary one, and fails only when both are null;
     * with no migrate URI it goes straight to the ordinary one.
     */
    @Override
    public Datastore getMigrateDatastore(HypervisorJobContext vnajc) {
        Datastore ds = null;
        if (migrateDatastoreUri != null) {
            ds = vnajc.getDatastore(migrateDatastoreUri, destVolumeUri, pm);
        }
        if (ds != null) {
            return ds;
        }
        ds = getDatastore(vnajc);
        if (ds == null) {
            throw new RuntimeException("Could not load migrate datastore/volume for vdisk");
        }
        return ds;
    }

    public String getDestVolumeKey() {
        return destVolumeKey;
    }

    public void setDestVolumeKey(String destVolumeKey) {
        this.destVolumeKey = destVolumeKey;
    }

    /**
     * Returns the destination volume key from the chosen VM's destination info, or null when that
     * info was missing.
     */
    @Override
    public String getDestStorageVolumeId() {
        return destVolumeKey;
    }

    @Override
    public String getDestVolumeUri() {
        return destVolumeUri;
    }

    public void setDestVolumeUri(String destVolumeUri) {
        this.destVolumeUri = destVolumeUri;
    }

    /**
     * Always a one-element list, even when datastoreUri is null.
     */
    @Override
    public List<CatalogObjectInfo> getDatastoreUris() {
        List<CatalogObjectInfo> list = new ArrayList<>(1);
        list.add(new CatalogObjectInfo(datastoreUri));
        return list;
    }

    /**
     * A new list on each call, so anything a caller adds to it is lost.
     */
    @Override
    public List<CatalogObjectInfo> getVDiskUris() {
        return new ArrayList<>();
    }

    @Override
    public List<String> getNetworkUris() {
        return new ArrayList<>();
    }

    /**
     * A disk holds no network references, so there is nothing to rewrite.
     */
    @Override
    public void updateNetworkUri(String oldNetworkUri, String newNetworkUri) {
    }

    @Override
    public HypervisorJobContext.Source.ProtectionMethod getProtectionMethod() {
        return pm;
    }

    public void setProtectionMethod(HypervisorJobContext.Source.ProtectionMethod pm) {
        this.pm = pm;
    }

    @Override
    public Long getProtectionTime() {
        return protectionTime;
    }

    public void setProtectionTime(Long protectionTime) {
        this.protectionTime = protectionTime;
    }

    @Override
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Falls back to filename, so with no base name and filename "a.vmdk" the result is "a.vmdk".
     */
    @Override
    public String getBaseFilename() {
        if (baseFilename != null) {
            return baseFilename;
        }
        return filename;
    }

    public void setBaseFilename(String baseFilename) {
        this.baseFilename = baseFilename;
    }

    public String getCopyFilename() {
        return copyFilename;
    }

    public void setCopyFilename(String copyFilename) {
        this.copyFilename = copyFilename;
    }

    @Override
    public int getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(int unitNumber) {
        this.unitNumber = unitNumber;
    }

    @Override
    public int getControllerKey() {
        return controllerKey;
    }

    public void setControllerKey(int controllerKey) {
        this.controllerKey = controllerKey;
    }

    @Override
    public long getCapacityInKB() {
        return capacityInKB;
    }

    public void setCapacityInKB(long capacityInKB) {
        this.capacityInKB = capacityInKB;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getGuestId() {
        return guestId;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    @Override
    public String getRecoveryPointUri() {
        return recoveryPointUri;
    }

    public void setRecoveryPointUri(String recoveryPointUri) {
        this.recoveryPointUri = recoveryPointUri;
    }

    @Override
    public boolean isTemporaryRecoveryPoint() {
        return false;
    }

    @Override
    public boolean isTemporaryReplicaRp() {
        return false;
    }

    @Override
    public List<Volume> getTemporaryVolumes(HypervisorJobContext vnajc, JobsessionContext jc) {
        return new ArrayList<Volume>();
    }

    public String getFcmId() {
        return fcmId;
    }

    public void setFcmId(String fcmId) {
        this.fcmId = fcmId;
    }

    /**
     * A null or empty id both count as not FCM.
     */
    public boolean isFcm() {
        return fcmId != null && !fcmId.isEmpty();
    }

    /**
     * Always null for this source type.
     */
    @Override
    public String getScsiDiskKey(HypervisorJobContext vnajc) {
        return null;
    }

    // TARGET

    @Override
    public HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType getTargetVMwareControllerType() {
        return getTarget().getVMwareControllerType();
    }

    @Override
    public int getTargetControllerAddress() {
        return getTarget().getControllerAddress();
    }

    @Override
    public int getTargetLun() {
        return getTarget().getLun();
    }

    @Override
    public String getTargetMode() {
        return getTarget().getMode();
    }

    @Override
    public Boolean isTargetShared() {
        return getTarget().isShared();
    }

    @Override
    public void setTargetShared(Boolean isShared) {
        getTarget().setShared(isShared);
    }

    // MOUNTED

    @Override
    public boolean isMounted() {
        return !mounted.isEmpty();
    }

    @Override
    public boolean isMounted(String vmUri) {
        return mounted.containsKey(vmUri);
    }

    @Override
    public int getMountedCount() {
        return mounted.size();
    }

    @Override
    public int getMountedControllerAddress(String vmUri) {
        // vmUri must have been passed to addMounted first; otherwise getMounted returns null and
        // this throws NullPointerException, as do the other per-VM mounted getters.
        return getMounted(vmUri).getControllerAddress();
    }

    @Override
    public int getMountedUnitNumber(String vmUri) {
        return getMounted(vmUri).getUnitNumber();
    }

    /**
     * A disk's serial number as the guest sees it: its uuid as hex digits, without dashes and
     * spaces, in lower case.
     */
    public static String getSerialNumberFromUuid(String uuid) {
        // For example "6000C29a-12 34" becomes "6000c29a1234"; null stays null.
        return uuid == null ? null : uuid.replace("-", "").replace(" ", "").toLowerCase();
    }

    public String getMountedUuid(String vmUri) {
        return getMounted(vmUri).getUuid();
    }

    public String getMountedSerialNumber(String vmUri) {
        // Returns the guest id recorded when the disk was mounted, not the result of
        // getSerialNumberFromUuid.
        return getMounted(vmUri).getGuestId();
    }

    @Override
    public boolean isMountedDestroy() {
        return false;
    }

    // Internal

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    public Map<String, Mounted> getMounted() {
        return mounted;
    }

    /**
     * The map is a HashMap, so when the disk is mounted on several VMs which entry comes first is
     * not defined.
     */
    public Mounted getFirstMounted() {
        // Do a null check as well as mounted may be null
        if (mounted != null && !mounted.isEmpty()) {
            return mounted.values().iterator().next();
        }

        return null;
    }

    public void setMounted(Map<String, Mounted> mounted) {
        this.mounted = mounted;
    }

    public Mounted getMounted(String vmUri) {
        return mounted.get(vmUri);
    }

    @Override
    public void addMounted(String vmUri, HypervisorVirtualDisk disk) {
        // Takes a snapshot of the disk's current attachment; a second call for the same vmUri
        // replaces the earlier one.
        mounted.put(vmUri, new Mounted(disk));
    }

    @Override
    public void removeMounted(String vmKey) {
        // Takes the same key that was given to addMounted; removing an absent key does nothing.
        mounted.remove(vmKey);
    }

    @Override
    public boolean isToBeRelocated() {
        return isToBeRelocated;
    }

    public void setToBeRelocated(boolean isToBeRelocated) {
        this.isToBeRelocated = isToBeRelocated;
    }

    /**
     * Returns true on the first snapshot of this disk's datastore whose mount is split;
     * getDatastore must return a non-null datastore or this throws.
     */
    @Override
    public boolean isStorageSplit(HypervisorJobContext vnajc) {
        Datastore ds = getDatastore(vnajc);
        Map<String, RecoveryPoint.Snapshot> snapshots = ds.getSnapshots(vnajc);
        for (RecoveryPoint.Snapshot snapshot : snapshots.values()) {
            RecoveryPoint.Snapshot.Mounted snapshotMounted = snapshot.getMounted();
            if (snapshotMounted != null && snapshotMounted.isSplit()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<HypervisorJobContext.Source> getSecondarySources(HypervisorJobContext vnajc) {
        return new ArrayList<>();
    }

    @Override
    public void addDependency(HypervisorJobContext vjc) {
        // A disk is registered only if it has a source URI or at least one target VM; otherwise
        // the job context gets no entry for it.
        if (sourceUri != null || (target != null && !target.getVmUris().isEmpty())) {
            Set<String> dependencies = new HashSet<>();
            // The datastore URI is added as is, even when null, and target VM URIs then join it in
            // the set.
            dependencies.add(datastoreUri);
            if (target != null) {
                dependencies.addAll(target.getVmUris());
            }
            // only a disk with a source is marked as stop-on-error, depending on the job setting
            vjc.addDependency(getDependencyKey(), dependencies,
                    sourceUri != null ? Boolean.valueOf(!vjc.isContinueOnError()) : null);
        }
    }

    /**
     * The dependency key is the disk URI, so two disks with equal URIs share one entry.
     */
    public String getDependencyKey() {
        return getUri();
    }

    public boolean isFilenameLoaded() {
        // Because getBaseFilename falls back to filename, this is true exactly when filename is
        // non-null.
        return getFilename() != null && getBaseFilename() != null;
    }

    /**
     * Where and how a restored disk is attached. Controller address and LUN use -1 to mean the
     * destination gave no value.
     */
    public static class Target {

        private static final String CONTROLLER_TYPE_SAS = "LSI SAS";
        private static final String CONTROLLER_TYPE_PARALLEL = "LSI Parallel";
        private static final String CONTROLLER_TYPE_BUSLOGIC = "BusLogic";
        private static final String CONTROLLER_TYPE_PARAVIRTUAL = "VMware Paravirtual";

        private List<String> vmUris = new ArrayList<String>();
        private List<String> proxyVmUris = new ArrayList<String>();
        private String controllerType;
        private int controllerAddress = -1;
        private int lun = -1;
        private String mode;
        private Boolean isShared;
        private String offloadRawVolumeUri;

        public Target() {
        }

        public Target(VDisk vd, PolicySpec.Subpolicy.Destination.DestinationVDISK destVD) {
            this(vd, null, destVD);
        }

        /**
         * Only the destination values that are present are copied; catalogVD is not read here.
         */
        public Target(VDisk vd, Catalog.HypervisorVDisk catalogVD, PolicySpec.Subpolicy.Destination.DestinationVDISK destVD) {
            if (destVD != null) {
                if (null != destVD.getTargetVm()) {
                    addVmUri(destVD.getTargetVm().getHref());
                }
                if (null != destVD.getControllerType()) {
                    setControllerType(destVD.getControllerType());
                }
                if (null != destVD.getAddress()) {
                    setControllerAddress(destVD.getAddress());
                }
                if (null != destVD.getLun()) {
                    setLun(destVD.getLun());
                }
                if (null != destVD.getMode()) {
                    setMode(destVD.getMode());
                }
            }

            // With no target VM from the destination, the disk's own VM URI list is taken over as
            // the same object, not a copy, so a later addVmUri here also changes vd.getVmUris().
            if (vmUris.isEmpty()) {
                setVmUris(vd.getVmUris());
            }
        }

        public List<String> getVmUris() {
            return vmUris;
        }

        public void setVmUris(List<String> vmUris) {
            this.vmUris = vmUris;
        }

        public List<String> getProxyVmUris() {
			return proxyVmUris;
		}

        public void setProxyVmUris(List<String> proxyVmUris) {
			this.proxyVmUris = proxyVmUris;
		}

		public void addVmUri(String vmUri) {
            vmUris.add(vmUri);
        }

        // -- Internal

        public VM getVM(HypervisorJobContext vnajc) {
            // Only the first target VM is resolved; with none, null is returned.
            if (!vmUris.isEmpty()) {
                return vnajc.getVM(vmUris.get(0));
            }
            return null;
        }

        public HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType getVMwareControllerType() {
            return getVMwareControllerType(controllerType);
        }

        /**
         * Matches the four known controller names ignoring case; null or any other name gives
         * null.
         */
        public static HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType getVMwareControllerType(final String controllerType) {
            if (controllerType != null) {
                if (controllerType.equalsIgnoreCase(CONTROLLER_TYPE_SAS)) {
                    return HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType.SAS;
                } else if (controllerType.equalsIgnoreCase(CONTROLLER_TYPE_PARALLEL)) {
                    return HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType.LSI_PARALLEL;
                } else if (controllerType.equalsIgnoreCase(CONTROLLER_TYPE_BUSLOGIC)) {
                    return HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType.BUSLOGIC_PARALLEL;
                }  else if (controllerType.equalsIgnoreCase(CONTROLLER_TYPE_PARAVIRTUAL)) {
                    return HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType.PARAVIRTUAL;
                }
            }
            return null;
        }

        public String getControllerType() {
            return controllerType;
        }

        public void setControllerType(String controllerType) {
            this.controllerType = controllerType;
        }

        public int getControllerAddress() {
            return controllerAddress;
        }

        public void setControllerAddress(int controllerAddress) {
            this.controllerAddress = controllerAddress;
        }

        public int getLun() {
            return lun;
        }

        public void setLun(int lun) {
            this.lun = lun;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public Boolean isShared() {
            return isShared;
        }

        public void setShared(Boolean isShared) {
            this.isShared = isShared;
        }

        /**
         * Stored and returned only; nothing else in VDisk reads it.
         */
        public String getOffLoadRawVolume() {
            return offloadRawVolumeUri;
        }

        public void setOffLoadRawVolume(String offloadRawVolumeUri) {
            this.offloadRawVolumeUri = offloadRawVolumeUri;
        }
    }

    /**
     * An immutable record of the disk's attachment on one VM, taken when the mount is recorded.
     */
    public static class Mounted {

        private final int controllerAddress;
        private final int unitNumber;
        private final String uuid;
        private final String guestId;
        private final String vendor;
        private final String filename;
        private final String name;

        /**
         * Copies the values when the mount is recorded, so later changes to disk are not seen
         * here.
         */
        public Mounted(HypervisorVirtualDisk disk) {
            controllerAddress = disk.getControllerAddress();
            unitNumber = disk.getUnitNumber();
            uuid = disk.getUuid();
            guestId = disk.getGuestId();
            vendor = disk.getVendor();
            filename = disk.getFilename();
            name = disk.getName();
        }

        /**
         * Used where no hypervisor disk object is at hand, so filename stays null.
         */
        public Mounted(int controllerAddress, int unitNumber, String uuid, String guestId, String vendor, String name) {
            this.controllerAddress = controllerAddress;
            this.unitNumber = unitNumber;
            this.uuid = uuid;
            this.guestId = guestId;
            this.vendor = vendor;
            this.filename = null;
            this.name = name;
        }

        public int getControllerAddress() {
            return controllerAddress;
        }

        public int getUnitNumber() {
            return unitNumber;
        }

        public String getUuid() {
            return uuid;
        }

        public String getGuestId() {
            return guestId;
        }

        public String getVendor() {
            return vendor;
        }

        public String getFilename() {
            return filename;
        }

        public String getName() {
            return name;
        }
    }

	@Override
	public HypervisorJobContext.VolumeBacked getVolumeBacked(HypervisorJobContext hjc) {
		// The disk's datastore serves as its volume-backed object, resolved as getDatastore does.
		return getDatastore(hjc);
	}

    @Override
    public String getFileDirPath() {
        return fileDirPath;
    }

    public void setFileDirPath(String fileDirPath) {
        this.fileDirPath = fileDirPath;
    }

    /**
     * Returns the first disk in iteration order that sits at this disk's controller address and
     * unit number; a null collection gives null.
     */
    public HypervisorVirtualDisk getHypervisorVdisk(Collection<HypervisorVirtualDisk> vdisks) {
        if (vdisks == null)
            return null;

        for (HypervisorVirtualDisk vdisk : vdisks) {
            if (isMatch(vdisk)) {
                return vdisk;
            }
        }
        return null;
    }

    public boolean isMatch(HypervisorVirtualDisk vdisk) {
        // For example, controllerKey 1000 and unit 2 match a hypervisor disk at controller address
        // 1000 and unit 2, whatever its file or uuid.
        return vdisk.getControllerAddress() == controllerKey && vdisk.getUnitNumber() == getUnitNumber();
    }

    @Override
    public boolean isExcludedFromBackup() {
        return isExcludedFromBackup;
    }

    public void setExcludedFromBackup(boolean isExcludedFromBackup) {
        this.isExcludedFromBackup = isExcludedFromBackup;
    }

    @Override
    public String getEncryptProfileId() {
        return encryptProfileId;
    }

    public void setEncryptProfileId(String encryptProfileId) {
        this.encryptProfileId = encryptProfileId;
    }

    @Override
    public String getEncryptKeyId() {
        return encryptKeyId;
    }

    public void setEncryptKeyId(String encryptKeyId) {
        this.encryptKeyId = encryptKeyId;
    }

    @Override
    public String getEncryptKeyProviderId() {
        return encryptKeyProviderId;
    }

    public void setEncryptKeyProviderId(String encryptKeyProviderId) {
        this.encryptKeyProviderId = encryptKeyProviderId;
    }

    @Override
    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public boolean isDifferentVCenter(HypervisorJobContext hjc) {
        // With no target there is nothing to compare, so the disk counts as staying on the same
        // vCenter.
        if (target == null) {
            return false;
        }

        ManagementServer sourceMs = getManagementServer(hjc);
        // A source or target management server that cannot be resolved counts as a different
        // vCenter.
        if (sourceMs == null) {
            return true;
        }
        VM targetVm = target.getVM(hjc);
        ManagementServer targetMs = targetVm != null ? targetVm.getManagementServer(hjc) : null;
        if (targetMs == null) {
            return true;
        }

        // Compares the hypervisor management server keys; equal keys mean the same vCenter.
        return !targetMs.getHypervisorManagementServerKey().equals(sourceMs.getHypervisorManagementServerKey());
    }

    private ManagementServer getManagementServer(HypervisorJobContext hjc) {
        // Looked up by the catalog hypervisor key, not by managementServerUri.
        return hjc.getManagementServerByKey(managementServerKey);
    }

    @Override
    public boolean isComplete(HypervisorJobContext hjc) {
        // Complete once the disk is mounted on at least one VM.
        return !mounted.isEmpty();
    }

    @Override
    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Integer getControllerId() {
        return controllerId;
    }

    public void setControllerId(Integer controllerId) {
        this.controllerId = controllerId;
    }

	public String getSourceVmUuid() {
		return sourceVmUuid;
	}

	public void setSourceVmUuid(String sourceVmUuid) {
		this.sourceVmUuid = sourceVmUuid;
	}

	public String getSourceVmInstanceUuid() {
		return sourceVmInstanceUuid;
	}

	public void setSourceVmInstanceUuid(String sourceVmInstanceUuid) {
		this.sourceVmInstanceUuid = sourceVmInstanceUuid;
	}

	public String getSourceVCenterId() {
		return sourceVCenterId;
	}

	public void setSourceVCenterId(String sourceVCenterId) {
		this.sourceVCenterId = sourceVCenterId;
	}

	/**
	 * Copies the source VM's uuid, instance uuid and vSphere id; the VM's properties and config
	 * must be present.
	 */
	public void setSourceVm(Catalog.VM catalogVm) {
		Catalog.VM.Properties.Config config = catalogVm.getProperties().getConfig();
		sourceVmUuid = config.getUuid();
		sourceVmInstanceUuid = config.getInstanceUuid();
		sourceVCenterId = catalogVm.getVSphereId();
	}

	@Override
    public void remove(JobsessionContext jc, HypervisorJobContext vnajc) {
        // Removal is left wholly to the job context; jc is not used here.
        vnajc.removeVmdk(this);
    }

}
