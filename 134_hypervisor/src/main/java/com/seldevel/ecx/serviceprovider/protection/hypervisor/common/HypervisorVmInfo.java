package com.seldevel.ecx.serviceprovider.protection.hypervisor.common;

import com.seldevel.ecx.resource.association.AssociationObjectWrapper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogExecutor;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogHandler;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.ErrorMessages;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ManageableResource;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Identity rests on uuid alone: equals, hashCode and getId all use it, while getUniqueKey returns
 * the separate uniqueId. Almost every other member is a plain field with accessors that callers
 * fill in as the job moves along.
 */
public class HypervisorVmInfo implements ManageableResource {

	/**
	 * Marks a resource as a whole VM or as a single volume; both this class and
	 * HypervisorVolumeInfo store one of these values.
	 */
	public enum SLAResourceType {
		VM, VOLUME
	}

	private static final Logger logger = LoggerFactory.getLogger(HypervisorVmInfo.class);
	
	public static final String TESTVM = "test";
	public static final String CLONEVM = "clone";
	public static final String PRODUCTIONVM = "production";

	/**
	 * name, uuid and uniqueId are set once in the constructor and never change, so the equality
	 * and hash of an instance stay stable while it sits in a set or map.
	 */
	private final String name;
	private final String uuid;
	private final String uniqueId;
	/**
	 * The three protectable flags start false. They are raised only by the checkIfVmProtectableBy
	 * methods or by the setters, and nothing here lowers them again, so running a check a second
	 * time cannot clear an earlier true.
	 */
	private  boolean protectableByVMSnapshot;
	private boolean protectableByStorageSnapshot;
	private boolean protectableByCBT;
	/**
	 * Written only through setProtected, which also logs the new value.
	 */
	private boolean Protected;
	private boolean replicated;
	private boolean isBackupSkipped;
	// default value for quotaExceeded is false
	private boolean quotaExceeded = false;
	/**
	 * Starts true, so a VM counts as holding its lock until a caller says otherwise.
	 */
	private boolean isVMLockAcquired= true;
	private String metadataPath;
	private String location;
	private String siteId;
	private String url;
	private String registrationUrl;
	private String hypervisorType;
	private String hostKey;
	private Long snapshotTime;
	private String hostName;
	private String proxyName;
	private String proxyIpAddress;
	/**
	 * Starts as an empty list. setTransportModes swaps in the caller's list rather than copying
	 * it.
	 */
	private List<String> transportModes = new ArrayList<>();
	private String remoteFileDir;
	private String fliLogDir;
	private boolean lastBackupStatus;
	private HypervisorVMGroupInfo vmGroup;
	private String vmGroupId;
	private long vmGroupSize;
	private String vmGroupType;
	private Long vmStorageUtilizationBytes;
	private List<HypervisorVirtualMachineDTO.vmDedupCompressionInfo> vmDedupCompressionInfos = new ArrayList<>();
	private boolean baseBackup;
	private String configVolumeTargetStorageKey;
	private String configVolumeTargetStorageName;

	private int updateInterval;
	private List<String> excludedVMDKs = new ArrayList<String>();

	private List<HypervisorObjectDTO.ObjectSummary> tags;
	private List<HypervisorObjectDTO.ObjectSummary> tagCategories;

	private HypervisorInfo hypervisorInfo;
	private List<HypervisorVirtualMachineDTO.VolumeSummary> volumeSummary;
	// list of hypervisor volumes which contains the VM disks directly

	private List<HypervisorVolumeInfo> hypervisorVolumes = new ArrayList<HypervisorVolumeInfo>();

	// list of the HypervisorRDMInfo objects get from RDM/LUNs/VMDKs(VRDM)
	private List<HypervisorRDMInfo> hypervisorRdms = new ArrayList<HypervisorRDMInfo>();

	
	// destination volume for each source volume 
	private final List<HypervisorVolumeInfo> hypervisorDestinationVolumes = new ArrayList<HypervisorVolumeInfo>();

	// inventory level hypervisor vm object
	private HypervisorVirtualMachine hypervisorVM;

	// List of disks(VMDKs) which belongs to vm

	private List<HypervisorVirtualDiskInfo> virtualDisks = new ArrayList<HypervisorVirtualDiskInfo>();

	// vm snapshot object
	private HypervisorVirtualMachineSnapshot vmSnapshot;

	/**
	 * Failure flags for VM snapshot creation and resolution; they start false and change only
	 * through their setters.
	 */
	private boolean vmSnapshotFailed;
	private boolean resolveFailed;
    private boolean vmSnapshotDeleteFailed;
	
	/**
	 * Starts true and stays true until a caller clears it through setVadpFailed.
	 */
	private boolean vadpFailed = true;
	
	// Force base backup of this VM
	private boolean forceBase = false;

	// This will be set when the catalog or VM details is used for the first time
	private boolean isFirstUse=false;

	/**
	 * Error accumulator for the whole VM. The RDM checks and getUnResolvedVolumesInformation
	 * append to it, and getLastErrorMessage reads back the combined text.
	 */
	private final ErrorMessages errorMessage = new ErrorMessages();

	// list of hypervisor NICs and corresponding port groups.
	private List<HypervisorNetworkInfo> virtualNicAndNetworks = new ArrayList<HypervisorNetworkInfo>();
	/**
	 * Free-form VM type string, changed only through its setter.
	 */
	private String seldevelVmType;

	/**
	 * Stays null until setVDiskDestinationMappings is called; nothing here creates it.
	 */
	private Map<String, String> vDiskDestinationMappings;
	/**
	 * One field with two accessor pairs, getvDisk... and getVDisk..., so writing through either
	 * pair is seen by both.
	 */
	private Map<String, List<String>> vDiskDestinationPathCahinMappings;
    
	/**
	 * Config file paths and their backup copies; plain values filled in by callers.
	 */
	private String configFile;
	private String extendedConfigFile;
	private String configFileBackup;
	private String extendedConfigFileBackup;
	private String backupPath;
	private String destinationVolumeKey;
	// subpolicy details of the protection applied to the vm
	private String subPolicyName;
	/**
	 * The VM-level sub-policy fields. The check methods overwrite them, and the snapshot path
	 * takes its values from the volumes.
	 */
	private String subPolicyId;
	private String subPolicyType;
	private String subPolicySubType;
	/**
	 * VM-level catalog switch; HypervisorVolumeInfo keeps its own separate doNotCatalog flag.
	 */
	private boolean doNotCatalog;
	
	/**
	 * Guest script settings for before and after the snapshot: identity, script references and
	 * argument lists. All start null.
	 */
	private String vmSnapshotManifestFile;
	private String preSnap;
	private String postSnap;
	private String preGuestSnapIdentityUsername;
    private String preGuestSnapIdentityHref;
    private String postGuestSnapIdentityUsername;
    private String postGuestSnapIdentityHref;
    private String preGuestSnapScriptHref;
    private String postGuestSnapScriptHref;
    private List<String> preGuestSnapArgs;
    private List<String> postGuestSnapArgs;
    private boolean partialProtection;
	/**
	 * Set only through its setter; the check methods never read it.
	 */
	private SLAResourceType slaResourceType;
	/**
	 * A boxed Boolean that stays null until set. isContinueScriptsOnError returns it unchanged, so
	 * a caller that unboxes it before it is set gets a NullPointerException.
	 */
	private Boolean continueScriptsOnError;
	/**
	 * One field reached through two accessor pairs, isVmChangedFromLastProtection and
	 * isIsVmChangedFromLastProtection.
	 */
	private boolean isVmChangedFromLastProtection;
	/**
	 * Read by isAllVolumesResolved, setVmHypervisorVolumesProtectableBySnapshot and
	 * getResolvedVolumesInformation, but only for IA mounted volumes. It must be non-null whenever
	 * such a volume exists, or those methods throw NullPointerException.
	 */
	private HypervisorVirtualMachine.Options options;
	private String sppoSourceVmName;
	private String sppoSourceDataCenter;
	private boolean sppoFromVSnap;
	private String sppoBackupId;
	/**
	 * Stays null until setSppoBackupIds is called.
	 */
	private Set<String> sppoBackupIds;
	private String sppoDataMover;
	private String sppoDataCenter;
	private String sppoBackupTime;
	private boolean sppoFailed = true; //sppo fail is true by default, must be set to false on correct flow
	/**
	 * Data center name and the file catalog helpers with their three completion flags. Each flag
	 * also has an isIs/setIs alias pair.
	 */
	private String dataCenterName;
	private FileCatalogExecutor fileCatalogExecutor;
	private boolean isFileCatalogDiscoveryCompleted;
	private boolean isFileMetaDataCatalogCompleted;
	private boolean isFileCatalogCondenseCompleted;
	private FileCatalogHandler fileCatalogHandler;
	
	/**
	 * Sizes and times for the backup run. They are stored as callers supply them, and nothing here
	 * computes them.
	 */
	private long transferSize;
	private long cbtBaseBackupSize;
	private long duration;
	private long backupStartTime;
	private long backupEndTime;
	/**
	 * One field with two accessor pairs, isTemplate/setTemplate and isIsTemplate/setIsTemplate.
	 */
	private boolean isTemplate;
	// used for volume group attach
	private StorageVolumeInfo vmGroupVolumeInfo;

	/**
	 * A HashSet, so adding the same StorageVolumeInfo twice keeps one copy, by whatever equals and
	 * hashCode StorageVolumeInfo defines.
	 */
	private Set<StorageVolumeInfo> storageVolumes = new HashSet<StorageVolumeInfo>();
	private boolean incrementalMetadata = false;
	/**
	 * Maps a volume key to the set of snapshots to offload for that volume.
	 * addVmVolumeToSnapshotToOffload merges new sets into it.
	 */
	private Map<String, Set<StorageCatalogSnapshot>> vmVolumeToSnapshotToOffload = new HashMap<String, Set<StorageCatalogSnapshot>>();
	/**
	 * Stays null until setAttachmentVolumeInfos is called.
	 */
	private List<VolumeInfo> attachmentVolumeInfos;
	private boolean hasScsiBusEnabled;
	/**
	 * Holds the exception behind a skipped backup; it is reached through getSkippedException and
	 * setSkippedException.
	 */
	private Exception skippedExcetpion;
	private AssociationObjectWrapper vmAssocWrapper;
	/**
	 * Fixes the three identity values. siteId can still be replaced later through setSiteId, and
	 * the constructor writes an info log line for each VM created.
	 */
	public HypervisorVmInfo(String name, String uuid, String uniqueId, String siteId) {
		this.name = name;
		this.uuid = uuid;
		this.siteId = siteId;
		this.uniqueId = uniqueId;
		logger.info("Hypervispr Vm " + name + " default value snapshotted to false");
	}
	
	
	
	

	/**
	 * Returns null until setAttachmentVolumeInfos has been called.
	 */
	public List<VolumeInfo> getAttachmentVolumeInfos() {
		return attachmentVolumeInfos;
	}

	public void setAttachmentVolumeInfos(List<VolumeInfo> attachmentVolumeInfos) {
		this.attachmentVolumeInfos = attachmentVolumeInfos;
	}

	public HypervisorVMGroupInfo getVmGroup() {
		return vmGroup;
	}

	public StorageVolumeInfo getVmGroupVolumeInfo() {
		return vmGroupVolumeInfo;
	}

	public void setVmGroupVolumeInfo(StorageVolumeInfo vmGroupVolumeInfo) {
		this.vmGroupVolumeInfo = vmGroupVolumeInfo;
	}

	public void setVmGroup(HypervisorVMGroupInfo vmGroup) {
		this.vmGroup = vmGroup;
	}

	/**
	 * Returns the live list, so changes the caller makes show up here.
	 */
	public List<String> getTransportModes() {
		return transportModes;
	}

	public void setTransportModes(List<String> transportModes) {
		this.transportModes = transportModes;
	}

	public String getName() {
		return name;
	}

	public boolean isIncrementalMetadata() {
		return incrementalMetadata;
	}

	public void setIncrementalMetadata(boolean hasIncrementalMetadata) {
		this.incrementalMetadata = hasIncrementalMetadata;
	}

	public String getUuid() {
		return uuid;
	}

	/** The id under which the backup resource manager holds this VM: its uuid. */
	@Override
	public String getId() {
		return uuid;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * Returns the live list that the check and report methods walk. Adding to it directly skips
	 * the duplicate test in addHypervisorVolume.
	 */
	public List<HypervisorVolumeInfo> getHypervisorVolumes() {
		return hypervisorVolumes;
	}

	public void setHypervisorVolumes(List<HypervisorVolumeInfo> hypervisorVolumes) {
		this.hypervisorVolumes = hypervisorVolumes;
	}

	/**
	 * Scans hypervisorVolumes linearly with HypervisorVolumeInfo.equals, which compares volumeKey
	 * only. A volume named "ds1" with key "k1" counts as a duplicate of any listed volume with key
	 * "k1", whatever its name.
	 */
	private boolean isUnique(HypervisorVolumeInfo volumeInfo) {
		for (HypervisorVolumeInfo volInfo : hypervisorVolumes) {
			if (volInfo.equals(volumeInfo))
				return false;
		}
		return true;
	}

	public Set<StorageVolumeInfo> getStorageVolumes() {
		return storageVolumes;
	}

	public void setStorageVolumes(Set<StorageVolumeInfo> storageVolumes) {
		this.storageVolumes = storageVolumes;
	}

	/**
	 * The set drops an entry that equals one it already holds, so calling this again with the same
	 * volume has no effect.
	 */
	public void addStorageVolume(StorageVolumeInfo storageVolume) {
		this.storageVolumes.add(storageVolume);
	}

	/**
	 * Adds the volume only when no listed volume has the same volumeKey. Each call costs a full
	 * scan, and a duplicate is dropped silently rather than replacing the existing entry.
	 */
	public void addHypervisorVolume(HypervisorVolumeInfo volumeInfo) {
		if (isUnique(volumeInfo))
			hypervisorVolumes.add(volumeInfo);
	}
	
	
	
	/**
	 * Returns the live map, so callers can read or change the offload plan directly.
	 */
	public Map<String, Set<StorageCatalogSnapshot>> getVmVolumeToSnapshotToOffload() {
		return vmVolumeToSnapshotToOffload;
	}
	/**
     * updates the set of snapshots to be offloaded per volume basis.
     * @param volumePk - primary key of the volume
     * @param snapshotsToOffload - set of snapshots to be offloaded
     */
	
	public void addVmVolumeToSnapshotToOffload(String volumePk,Set<StorageCatalogSnapshot> snapshotsToOffload) {
		// Merges into a set already stored for the key. When there is none, it stores the caller's
		// set object itself. So if key "v1" first gets {s1} and later {s2}, the first caller's set
		// becomes {s1, s2}.
		if((vmVolumeToSnapshotToOffload!=null)&&(vmVolumeToSnapshotToOffload.get(volumePk))!=null){
			Set<StorageCatalogSnapshot> alreadyQualifiedSnapshotForVolFromAnotherVm=vmVolumeToSnapshotToOffload.get(volumePk);
			alreadyQualifiedSnapshotForVolFromAnotherVm.addAll(snapshotsToOffload);
		}
		else
			this.vmVolumeToSnapshotToOffload.put(volumePk,snapshotsToOffload);
	}

	/**
	 * Appends with no duplicate check. Every entry added here is marked protectable by
	 * setVmHypervisorVolumesProtectableBySnapshot, which reads its storage mapping.
	 */
	public void addHypervisorRDM(HypervisorRDMInfo rdmInfo) {
		hypervisorRdms.add(rdmInfo);
	}

	/**
	 * Appends the whole list with no volumeKey check, unlike addHypervisorVolume, so the same key
	 * can end up in the list twice.
	 */
	public void addHypervisorVolumes(List<HypervisorVolumeInfo> volumeInfos) {
		hypervisorVolumes.addAll(volumeInfos);
	}

	/**
	 * Returns the final list itself. The add methods append to it, and nothing here replaces it.
	 */
	public List<HypervisorVolumeInfo> getDestinationVolumes() {
		return hypervisorDestinationVolumes;
	}

	public String getSubPolicyId() {
		return subPolicyId;
	}

	public void setSubPolicyId(String subPolicyId) {
		this.subPolicyId = subPolicyId;
	}
	
	public void addDestinationVolume(HypervisorVolumeInfo volumeInfo) {
		hypervisorDestinationVolumes.add(volumeInfo);
	}

	public void addDestinationVolumes(List<HypervisorVolumeInfo> hypervisorDestinationVolumes) {
		this.hypervisorDestinationVolumes.addAll(hypervisorDestinationVolumes);
	}

	public boolean isProtectableByCBT() {
		return protectableByCBT;
	}

	public void setProtectableByCBT(boolean protectable) {
		this.protectableByCBT = protectable;
	}

	public boolean isProtected() {
		return Protected;
	}

	/**
	 * Logs the VM name and the new value before storing it.
	 */
	public void setProtected(boolean snapshotted) {
		logger.info("Setting value of Sorce Vm " + getName() + " protected or snapshotted " + snapshotted);
		this.Protected = snapshotted;
	}

	public String getMetadataPath() {
		return metadataPath;
	}

	public void setMetadataPath(String path) {
		this.metadataPath = path;
	}

	public String getRegistrationUrl() {
		return registrationUrl;
	}

	public void setRegistrationUrl(String url) {
		this.registrationUrl = url;
	}

	/**
	 * Appends to the list that the RDM disk checks scan. Adding the same disk again lists it
	 * twice.
	 */
	public void addVirtualDisks(Collection<HypervisorVirtualDiskInfo> vDisks) {
		virtualDisks.addAll(vDisks);
	}

	public List<HypervisorVirtualDiskInfo> getVirtualDisks() {
		return virtualDisks;
	}

	public HypervisorVirtualMachineSnapshot getVmSnapshot() {
		return vmSnapshot;
	}

	public void setVmSnapshot(HypervisorVirtualMachineSnapshot vmSnapshot) {
		this.vmSnapshot = vmSnapshot;
	}

	/**
	 * Returns the combined text from every append made on this VM, including the messages left by
	 * the RDM checks.
	 */
	public String getLastErrorMessage() {
		return errorMessage.getErrorMessages();
	}

	/**
	 * Adds to the VM's error text instead of replacing it. Several private checks call it as a
	 * side effect when they find a disqualifying disk.
	 */
	public void appendToLastErrorMessage(String message) {
		errorMessage.appendErrorMessage(message);
	}

	public List<HypervisorNetworkInfo> getVirtualNicAndNetworks() {
		return virtualNicAndNetworks;
	}

	public void setVirtualNicAndNetworks(List<HypervisorNetworkInfo> nicsAndNetworks) {
		virtualNicAndNetworks = nicsAndNetworks;
	}

	public void addVirtualNicAndNetwork(HypervisorNetworkInfo nicsAndNetwork) {
		virtualNicAndNetworks.add(nicsAndNetwork);
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean isVmSnapshotFailed() {
		return vmSnapshotFailed;
	}

	public void setVmSnapshotFailed(boolean snapshotFailed) {
		this.vmSnapshotFailed = snapshotFailed;
	}

	public boolean isVadpFailed() {
		return vadpFailed;
	}

	public void setVadpFailed(boolean failed) {
		this.vadpFailed = failed;
	}

	public String getHostkey() {
		return hostKey;
	}

	public void setHostkey(String hostname) {
		this.hostKey = hostname;
	}

	/**
	 * Returns true at the first disk whose type matches VRDM or PRDM, ignoring case, and appends
	 * one explanatory message. Disks marked excludedFromBackup are still checked, and each disk
	 * must have a non-null DTO and disk type, or equalsIgnoreCase is called on null.
	 */
	private boolean haveRDMDisk() {
		for (HypervisorVirtualDiskInfo vDisk : virtualDisks) {
			if (vDisk.getVirtualDisk().getDiskType().equalsIgnoreCase(HypervisorVirtualDisk.VirtualDiskType.VRDM.toString())
					|| vDisk.getVirtualDisk().getDiskType().equalsIgnoreCase(HypervisorVirtualDisk.VirtualDiskType.PRDM.toString())) {

				appendToLastErrorMessage("Vm has virtual/physical RDM disks. VM snapshot vm with RDM disks is not supported.");
				return true;
			}
		}
		return false;
	}
	/**
	 * Looks only for the VRDM type, so a VM with just PRDM disks passes this test. Like
	 * haveRDMDisk, it appends a message and stops at the first match.
	 */
	private boolean haveVRDMDisk() {
		for (HypervisorVirtualDiskInfo vDisk : virtualDisks) {
			if (vDisk.getVirtualDisk().getDiskType().equalsIgnoreCase(HypervisorVirtualDisk.VirtualDiskType.VRDM.toString())) {
				appendToLastErrorMessage("Vm has virtual RDM disks. Snapshot vm with VRDM disks is not supported.");
				return true;
			}
		}
		return false;
	}

	/**
	 * Same scan as haveVRDMDisk but matches PRDM only, appending its own message on the first hit.
	 */
	private boolean havePhysicalRDMDisk() {
		for (HypervisorVirtualDiskInfo vDisk : virtualDisks) {
			if (vDisk.getVirtualDisk().getDiskType().equalsIgnoreCase(HypervisorVirtualDisk.VirtualDiskType.PRDM.toString())) {
				appendToLastErrorMessage(
						"Vm has physical RDM disks. VADP protection of vm with physical RDM disks is not supported.");
				return true;
			}
		}
		return false;
	}

	/**
	 * True only when the list is non-empty and every volume has a storage mapping that is
	 * resolved. IA mounted volumes are ignored when the options say to skip them. With A resolved
	 * and B IA mounted but unresolved, the result is true when skipping is on and false when it is
	 * off.
	 */
	private boolean isAllVolumesResolved() {

		// An empty list counts as unresolved, so a VM with no known volumes never qualifies for a
		// snapshot route.
		if (hypervisorVolumes.size() == 0)
			return false;

		for (HypervisorVolumeInfo volumeInfo : hypervisorVolumes) {

			// A missing mapping ends the scan with false before any resolved check runs, so the
			// calls below never see a null mapping.
			if (volumeInfo.getVolumeStorageMapInfo() == null) {
				return false;
			}

			// Because of short-circuit evaluation, getOptions is called only for IA mounted
			// volumes. If every volume is IA mounted and skipped, the method returns true.
			if (volumeInfo.getVolumeStorageMapInfo().isIAMounted() && getOptions().isSkipIAMounts()) {
				continue;
			}

			if (!volumeInfo.getVolumeStorageMapInfo().isResolved()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Call only after isAllVolumesResolved returns true, which ensures each volume has a mapping.
	 * Each volume that is not skipped gets its mapping flagged as protectable, and the mapping's
	 * name, type and subtype are copied onto the volume and then onto the VM. The VM ends up with
	 * the values of the last volume processed: for volumes A (gold) then B (silver), its
	 * sub-policy name is silver.
	 */
	private void setVmHypervisorVolumesProtectableBySnapshot() {
		for (HypervisorVolumeInfo volumeInfo : hypervisorVolumes) {
			if (volumeInfo.getVolumeStorageMapInfo().isIAMounted() && getOptions().isSkipIAMounts())
				continue;
			volumeInfo.getVolumeStorageMapInfo().setProtectableBySnapshot(true);
			String name = volumeInfo.getVolumeStorageMapInfo().getSubPolicyName();
			String type = volumeInfo.getVolumeStorageMapInfo().getSubPolicyType();
			String subType = volumeInfo.getVolumeStorageMapInfo().getSubPolicySubType();
			volumeInfo.setSubPolicyName(name);
			volumeInfo.setSubPolicyType(type);
			volumeInfo.setSubPolicySubType(subType);
			setSubPolicyName(volumeInfo.getSubPolicyName());
			// The id comes from the volume's own subPolicyId field, which this loop does not copy
			// from the mapping, unlike the name, type and subtype.
			setSubPolicyId(volumeInfo.getSubPolicyId());
			setSubPolicyType(volumeInfo.getSubPolicyType());
			setSubPolicySubType(volumeInfo.getSubPolicySubType());

		}
		// Every RDM entry gets its storage mapping flagged as well, with no skip rule, so each
		// entry must carry a non-null mapping by this point.
		for (HypervisorRDMInfo rdmInfo : hypervisorRdms) {
			rdmInfo.getVolumeStorageInfo().setProtectableBySnapshot(true);
		}
	}

	/**
	 * Flags every volume's mapping for CBT and writes the given sub-policy values onto each
	 * volume, with no IA mount skip. checkIfVmProtectableByCBT calls it only after confirming that
	 * every mapping is non-null.
	 */
	private void setVmHypervisorVolumesProtectableByCBT(String subPolicyName, String subPolicySubType, String subPolicyId, String subPolicyType) {
		for (HypervisorVolumeInfo volumeInfo : hypervisorVolumes) {

			volumeInfo.getVolumeStorageMapInfo().setProtectableByCBT(true);
			volumeInfo.setSubPolicyName(subPolicyName);
			volumeInfo.setSubPolicyType(subPolicyType);
			volumeInfo.setSubPolicySubType(subPolicySubType);
			volumeInfo.setSubPolicyId(subPolicyId);

		}

	}
	
	/**
	 * Two separate decisions. First, a sub-policy type equal to "SNAPSHOT", ignoring case, raises
	 * the VM snapshot flag whatever the volumes look like; a null type matches nothing without
	 * throwing. Second, the storage snapshot flag and the volume stamping follow only when all
	 * volumes resolve and no VRDM disk exists.
	 */
	public void checkIfVmProtectableByStorageSnapshot(String subPolicyType) {
			if("SNAPSHOT".equalsIgnoreCase(subPolicyType))
				setProtectableByVMSnapshot(true);

		// haveVRDMDisk runs only after the resolution check passes, so its error message is
		// appended only for a VM whose volumes all resolved.
		if (isAllVolumesResolved() && !haveVRDMDisk()) {

			setProtectableByStorageSnapshot(true);

			setVmHypervisorVolumesProtectableBySnapshot();
			

		}
	}

	/**
	 * Stricter than the storage snapshot test: a disk of either RDM type disqualifies the VM, and
	 * every volume must still resolve. On success it stamps the same volume and RDM mappings as
	 * the storage snapshot path.
	 */
	public void checkIfVmProtectableByVMSnapshot(String hypervisorType) {

		if (isAllVolumesResolved() && !haveRDMDisk()) {

			setProtectableByVMSnapshot(true);
			setVmHypervisorVolumesProtectableBySnapshot();

		}
	}

	/**
	 * Asks less than the snapshot checks: the volumes must exist and each must have a storage
	 * mapping, but none needs to be resolved. On success the given sub-policy values go onto the
	 * VM and onto every volume. With no volumes, or with a single volume lacking a mapping,
	 * nothing changes.
	 */
	public void checkIfVmProtectableByCBT(String subPolicyName, String subPolicySubType, String subPolicyId, String subPolicyType) {

		if (hypervisorVolumes.size() == 0)
			return;

		for (HypervisorVolumeInfo volumeInfo : hypervisorVolumes) {

			// Returns on the first missing mapping, before any field is written, so a rejected VM
			// is left exactly as it was.
			if (volumeInfo.getVolumeStorageMapInfo() == null) {
				return;
			}
		}

		setProtectableByCBT(true);
		setSubPolicyName(subPolicyName);
		setSubPolicyType(subPolicyType);
		setSubPolicySubType(subPolicySubType);
		setSubPolicyId(subPolicyId);

		setVmHypervisorVolumesProtectableByCBT(subPolicyName, subPolicySubType, subPolicyId, subPolicyType);

	}

	/**
	 * Returns null until setVDiskDestinationMappings is called.
	 */
	public Map<String, String> getVDiskDestinationMappings() {
		return vDiskDestinationMappings;
	}

	public void setVDiskDestinationMappings(Map<String, String> diskMappings) {
		vDiskDestinationMappings = diskMappings;
	}

	

	public boolean isVmChangedFromLastProtection() {
		return isVmChangedFromLastProtection;
	}

	public void setVmChangedFromLastProtection(boolean isVmChangedFromLastProtection) {
		this.isVmChangedFromLastProtection = isVmChangedFromLastProtection;
	}

	public boolean isPartialProtection() {
		return partialProtection;
	}

	public void setPartialProtection(boolean partial) {
		this.partialProtection = partial;
	}

	/**
	 * Uses the uuid's hash, or the identity hash when uuid is null. This matches equals, which
	 * compares uuids only.
	 */
	@Override
	public int hashCode() {
		return (uuid == null) ? super.hashCode() : uuid.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;

		if (!(obj instanceof HypervisorVmInfo))
			return false;

		if (obj == this)
			return true;

		HypervisorVmInfo rhs = (HypervisorVmInfo) obj;

		return uuid.equals(rhs.getUuid());

	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("Name:").append(name);
		sb.append(" Uuid:").append(uuid);
		return sb.toString();
	}

	/**
	 * Joins each volume's mapping summary and leaves out IA mounted volumes when skipping is on.
	 * Every volume must have a storage mapping, because isIAMounted is called on it before
	 * anything is skipped.
	 */
	public String getResolvedVolumesInformation() {

		StringBuilder message = new StringBuilder();
		for (HypervisorVolumeInfo volumeInfo : hypervisorVolumes) {

			if (volumeInfo.getVolumeStorageMapInfo().isIAMounted() && getOptions().isSkipIAMounts()) {
				continue;
			}

			message.append(volumeInfo.getResolvedVolumesInformation());
		}

		return message.toString();
	}

	/**
	 * Each volume builds its own message, which also goes into that volume's error text. The
	 * joined result is appended to the VM's error text, and the VM's whole accumulated text is
	 * returned, not just the part built by this call.
	 */
	public String getUnResolvedVolumesInformation() {

		StringBuilder message = new StringBuilder();
		if (hypervisorVolumes.size() != 0) {
			for (HypervisorVolumeInfo dsInfo : hypervisorVolumes) {

				message.append(dsInfo.getUnResolvedVolumeInformation());
			}
		}

		String messageString = message.toString();
		appendToLastErrorMessage(messageString);
		return getLastErrorMessage();
	}

	public String getSeldevelVmType() {
		return seldevelVmType;
	}

	public void setSeldevelVmType(String seldevelVmType) {

		this.seldevelVmType = seldevelVmType;
	}

	public String getSubPolicyName() {
		return subPolicyName;
	}

	public void setSubPolicyName(String subPolicyName) {
		this.subPolicyName = subPolicyName;
	}

	public String getSubPolicyType() {
		return subPolicyType;
	}

	public void setSubPolicyType(String subPolicyType) {
		this.subPolicyType = subPolicyType;
	}

	public String getSubPolicySubType() {
		return subPolicySubType;
	}

	public void setSubPolicySubType(String subPolicySubType) {
		this.subPolicySubType = subPolicySubType;
	}

	public boolean isDoNotCatalog() {
		return doNotCatalog;
	}

	public void setDoNotCatalog(boolean doNotCatalog) {
		this.doNotCatalog = doNotCatalog;
	}

	public String getVmSnapshotManifestFile() {
		return vmSnapshotManifestFile;
	}

	public void setVmSnapshotManifestFile(String manifestFile) {
		this.vmSnapshotManifestFile = manifestFile;
	}

	public String getPreSnap() {
		return preSnap;
	}

	public void setPreSnap(String preSnap) {
		this.preSnap = preSnap;
	}

	public String getPostSnap() {
		return postSnap;
	}

	public void setPostSnap(String postSnap) {
		this.postSnap = postSnap;
	}

	public String getPreGuestSnapIdentityUsername() {
		return preGuestSnapIdentityUsername;
	}

	public void setPreGuestSnapIdentityUsername(String preGuestSnapIdentityUsername) {
		this.preGuestSnapIdentityUsername = preGuestSnapIdentityUsername;
	}

	public String getPreGuestSnapScriptHref() {
		return preGuestSnapScriptHref;
	}

	public void setPreGuestSnapScriptHref(String preGuestSnapScriptHref) {
		this.preGuestSnapScriptHref = preGuestSnapScriptHref;
	}

	public List<String> getPreGuestSnapArgs() {
		return preGuestSnapArgs;
	}

	public void setPreGuestSnapArgs(List<String> preGuestSnapArgs) {
		this.preGuestSnapArgs = preGuestSnapArgs;
	}

	public String getPreGuestSnapIdentityHref() {
		return preGuestSnapIdentityHref;
	}

	public void setPreGuestSnapIdentityHref(String preGuestSnapIdentityHref) {
		this.preGuestSnapIdentityHref = preGuestSnapIdentityHref;
	}

	public String getPostGuestSnapIdentityUsername() {
		return postGuestSnapIdentityUsername;
	}

	public void setPostGuestSnapIdentityUsername(String postGuestSnapIdentityUsername) {
		this.postGuestSnapIdentityUsername = postGuestSnapIdentityUsername;
	}

	public String getPostGuestSnapScriptHref() {
		return postGuestSnapScriptHref;
	}

	public void setPostGuestSnapScriptHref(String postGuestSnapScriptHref) {
		this.postGuestSnapScriptHref = postGuestSnapScriptHref;
	}

	public List<String> getPostGuestSnapArgs() {
		return postGuestSnapArgs;
	}

	public void setPostGuestSnapArgs(List<String> postGuestSnapArgs) {
		this.postGuestSnapArgs = postGuestSnapArgs;
	}

	public String getPostGuestSnapIdentityHref() {
		return postGuestSnapIdentityHref;
	}

	public void setPostGuestSnapIdentityHref(String postGuestSnapIdentityHref) {
		this.postGuestSnapIdentityHref = postGuestSnapIdentityHref;
	}

	public Boolean getContinueScriptsOnError() {
		return continueScriptsOnError;
	}

	public void setContinueScriptsOnError(Boolean continueScriptsOnError) {
		this.continueScriptsOnError = continueScriptsOnError;
	}

	public boolean isVmSnapshotDeleteFailed() {
		return vmSnapshotDeleteFailed;
	}

	public void setVmSnapshotDeleteFailed(boolean vmSnapshotDeleteFailed) {
		this.vmSnapshotDeleteFailed = vmSnapshotDeleteFailed;
	}

	/**
	 * Per-volume state. Identity is volumeKey alone, and the destination collections are
	 * concurrent so several threads can add to them; a few accessors are also synchronized.
	 */
	public static class HypervisorVolumeInfo {
		private final String volumeName;
		private final String volumeKey;
		private HypervisorStorageMapInfo volumeStorageMapInfo;
		private String metadataPath;
		private HypervisorVolume hypervisorVolume;
		private HypervisorVolumeDTO hypervisorVolumeDTO;
		private String url;
		private String vmsUrl;
		private boolean isDummyHypervisorVolume = false;
		private boolean readOnly;
		private boolean replicated;
		private boolean notSelectedForBackup;
		/**
		 * Marked volatile so that a destination set by one thread is seen by others without
		 * locking.
		 */
		private volatile HypervisorVolumeInfo destinationHypervisorVolume;
		
		/**
		 * Returns the live concurrent set of destination storage volumes, declared further down.
		 */
		public Set<StorageVolumeInfo> getDestinationStorageVolumesInfo() {
			return destinationStorageVolumesInfo;
		}

		public void setDestinationStorageVolumesInfo(Set<StorageVolumeInfo> destinationStorageVolumesInfo) {
			this.destinationStorageVolumesInfo = destinationStorageVolumesInfo;
		}

		/**
		 * Set only through setCbtTarget; nothing in this class reads it.
		 */
		private boolean cbtTarget;
		/**
		 * Error text for this volume alone, kept apart from the VM's own accumulator.
		 */
		private ErrorMessages errorMessage = new ErrorMessages();
		private boolean cbtMappingFailed = false;
		private HypervisorVolume.FileSystem fileSystem;
		private String subPolicyName;
		private String subPolicyId;
		private String subPolicyType;
		private String subPolicySubType;
		private String replicationSubPolicyName;
		private boolean doNotCatalog;
		private HypervisorVADPBackupInfo.StorageProviderType storageProvider;
		private String hostMor;
		/**
		 * Concurrent set of host identifiers the volume is mounted on.
		 * getDestinationHypervisorVolume reads it on the destination volume to decide whether that
		 * destination can be used.
		 */
		private Set<String> mountedHostMors = ConcurrentHashMap.newKeySet();
		/**
		 * Running total of RDM LUN sizes, built up by addToRdmLunsSize and added to the volume
		 * size in getSizeForVadpTarget.
		 */
		private long rdmLunsSize;
		private boolean isDsChangedFromLastProtection;
		private HypervisorInfo hypervisorInfo;
		private SLAResourceType slaResourceType;
		private String sppoBackupId;
		private String sppoDataCenter;
		private String sppoDataMover;
		private boolean sppoFromVSnap;
		private String sppoBackupTime;
		private String sppoTsmIp;
		private String sppoTsmPort;
		private String destinationPath;
		private String destinationAddress;
		private boolean forceBase;
		private boolean isFirstUse=false;
		// default value for quotaExceeded is false
		private boolean quotaExceeded = false;
		/**
		 * Destination volumes keyed by VM group id. The default is a ConcurrentHashMap, so null
		 * keys and null values are rejected.
		 */
		private Map<String, HypervisorVolumeInfo> destinationHypervisorVolumesMap = new ConcurrentHashMap<>();
		/**
		 * Destination storage volumes for this volume. An entry whose group id is null is the
		 * plain destination, and an entry with a group id belongs to that VM group.
		 */
		private Set<StorageVolumeInfo> destinationStorageVolumesInfo = ConcurrentHashMap.newKeySet();
		// snapshots of this volume to be offloaded
		private Set<StorageCatalogSnapshot> snapshotsToOffload = ConcurrentHashMap.newKeySet();
		private boolean hasNewlyCreatedDestVolume;
		private boolean isFailedVolumeDestroyed;
		
		/**
		 * Returns the first entry whose non-null group id equals the argument, or null when none
		 * does. A null argument never matches. If several entries share a group id, which one
		 * comes back depends on the set's iteration order. Any exception is logged to the job log
		 * and then rethrown.
		 */
		public synchronized StorageVolumeInfo getDestinationStorageVolumeInfo(String vmGroupId) {
			try {

				for (StorageVolumeInfo volumeInfo : destinationStorageVolumesInfo) {
					if (volumeInfo.getVmGroupId() != null && volumeInfo.getVmGroupId().equals(vmGroupId)) {
						return volumeInfo;
					}
				}
			} catch (Exception e) {
				LogUtil.jobLogError(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_TARGET_GROUP_VOLUME_INFO.toString());
				throw e;
			}
			return null;

		}
		
/**
 * Returns the first entry with no group id, or null. Unlike the group lookup it is not
 * synchronized, and it relies on the concurrent set for safe iteration.
 */
public StorageVolumeInfo getDestinationStorageVolumeInfo() {
			
			try {

				for (StorageVolumeInfo volumeInfo : destinationStorageVolumesInfo) {
					if (volumeInfo.getVmGroupId() == null) {
						return volumeInfo;
					}
				}
			} catch (Exception e) {
				LogUtil.jobLogError(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_TARGET_GROUP_VOLUME_INFO.toString());
				throw e;
			}
			return null;

		}

		/**
		 * A null argument is logged as a job error and ignored. Otherwise the entry is added, and
		 * when printLog is true every entry's key and group id is logged, so the log grows with
		 * the size of the set.
		 */
		public synchronized void addDestinationStorageVolumeInfo(StorageVolumeInfo storageVolumeInfo, boolean printLog) {
			if (storageVolumeInfo == null) {
				LogUtil.jobLogError(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_VOLUME_INFO_NULL.toString());
				return;
			} else {
				logger.info("add destinationStorageVolumesInfo " + destinationStorageVolumesInfo.hashCode());
				destinationStorageVolumesInfo.add(storageVolumeInfo);
				try {

					for (StorageVolumeInfo volumeInfo : destinationStorageVolumesInfo) {
						if (printLog)
							logger.info("volumeInfo : " + volumeInfo.getKey() + " group " + volumeInfo.getVmGroupId());
					}
				} catch (Exception e) {
					LogUtil.jobLogError(logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_ADD_TARGET_VOLUME_INFO.toString());
					throw e;
				}
				
			}
		}
		

		public Map<String, HypervisorVolumeInfo> getDestinationHypervisorVolumesMap() {
			return destinationHypervisorVolumesMap;
		}
		
		/**
		 * Plain map lookup. With the default ConcurrentHashMap, a null group id throws
		 * NullPointerException instead of returning null.
		 */
		public HypervisorVolumeInfo getDestinationHypervisorVolumeMap(String vmGroupId) {
			return destinationHypervisorVolumesMap.get(vmGroupId);
		}

		public void setDestinationHypervisorVolumesMap(Map<String, HypervisorVolumeInfo> destinationHypervisorVolumes) {
			this.destinationHypervisorVolumesMap = destinationHypervisorVolumes;
		}

		/**
		 * Replaces any destination already stored for the same group id; with the default map,
		 * neither argument may be null.
		 */
		public void addDestinationHypervisorVolumeMap(String vmGroupId, HypervisorVolumeInfo destinationHypervisorVolume) {
			this.destinationHypervisorVolumesMap.put(vmGroupId, destinationHypervisorVolume);
		}

		/**
		 * Only the name and key are fixed here. The storage mapping, destinations and sub-policy
		 * fields are all filled in later through setters.
		 */
		public HypervisorVolumeInfo(String volumeName, String volumeKey) {
			this.volumeName = volumeName;
			this.volumeKey = volumeKey;

		}

		public String getVolumeName() {
			return volumeName;
		}

		public String getVolumeKey() {
			return volumeKey;
		}

		public String getMetadataPath() {
			return metadataPath;
		}

		public void setMetadataPath(String path) {
			this.metadataPath = path;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getVmsUrl() {
			return vmsUrl;
		}

		public void setVmsUrl(String vmsUrl) {
			this.vmsUrl = vmsUrl;
		}

		public boolean isReadOnly() {
			return readOnly;
		}

		public void setReadOnly(boolean readOnly) {
			this.readOnly = readOnly;
		}

		public boolean isNotSelectedForBackup() {
			return notSelectedForBackup;
		}

		public void setNotSelectedForBackup(boolean notSelected) {
			this.notSelectedForBackup = notSelected;
		}

		public HypervisorVolumeInfo getDestinationHypervisorVolume() {

			return destinationHypervisorVolume;
		}
		
		/**
		 * Returns the destination only when it may be used from the given host. When mounting on
		 * all hosts is not required, any mount is enough; otherwise the host must be in the
		 * destination's mounted set. With mounts {h1}: (h2,false) returns it, (h2,true) returns
		 * null, (h1,true) returns it. With no mounts, (h1,false) returns null.
		 */
		public HypervisorVolumeInfo getDestinationHypervisorVolume(String hostMor, boolean mountOnAllHosts) {

			if (destinationHypervisorVolume == null)
				return null;
			Set<String> hostMors = destinationHypervisorVolume.getMountedHostMors();
			// The mounted set is read from the destination volume, not from this source volume.
			if (!mountOnAllHosts && hostMors.size() != 0)
				return this.destinationHypervisorVolume;
			if (hostMors.contains(hostMor)) {
				return this.destinationHypervisorVolume;

			}
			return null;
		}

		public void setDestinationHypervisorVolume(HypervisorVolumeInfo volumeInfo) {
			this.destinationHypervisorVolume = volumeInfo;
		}

		/**
		 * Returns false only when both the source mapping and the group destinations count as
		 * failed. The source fails if any controller volume is not snapshotted, and the group
		 * destinations fail only if none of their controller volumes is snapshotted. A missing or
		 * empty mapping, or an empty destination map, counts as not failed, so a bare volume
		 * reports true.
		 */
		public boolean isProtected() {
			boolean isProtected = true;
			boolean useVolumeStorageMapInfo = true;
			boolean volumeStorageMapProtected = true;
			boolean volumeGroupMappingProtected = true;
			if (volumeStorageMapInfo == null || volumeStorageMapInfo.getControllerAndVolumes().size() == 0)
				useVolumeStorageMapInfo = false;
			if (useVolumeStorageMapInfo) {
				// A single controller volume that is not snapshotted is enough to mark the source
				// mapping as not protected.
				for (HypervisorStorageMapInfo.StorageControllerAndVolume ctrlAndVolume : volumeStorageMapInfo.getControllerAndVolumes()) {
					if (!ctrlAndVolume.getVolumeInfo().isSnapshotted()) {
						volumeStorageMapProtected = false;
					}
				}
			}

			Map<String, HypervisorVolumeInfo> targetVolumes = getDestinationHypervisorVolumesMap();

			// Any one snapshotted controller volume in any destination clears allFailed.
			// Destinations g1 (not snapshotted) and g2 (snapshotted) therefore count as protected.
			if (targetVolumes.size() > 0) {
				boolean allFailed = true;
				for (Map.Entry<String, HypervisorVolumeInfo> targetVolume : targetVolumes.entrySet()) {
					HypervisorVolumeInfo targetDs = targetVolume.getValue();
					// Every destination in the map must have a storage mapping, since it is read
					// here without a null check.
					for (HypervisorStorageMapInfo.StorageControllerAndVolume ctrlAndVolume : targetDs.getVolumeStorageMapInfo()
							.getControllerAndVolumes()) {
						if (ctrlAndVolume.getVolumeInfo().isSnapshotted()) {
							allFailed = false;

						}
					}

				}
				if (allFailed) {

					volumeGroupMappingProtected = false;

				}
			}

			// Both checks must fail to return false. A source snapshot that failed while a group
			// destination succeeded still reports protected.
			if (!volumeStorageMapProtected && !volumeGroupMappingProtected)
				isProtected = false;
			return isProtected;
		}

		public boolean isCbtTarget() {
			return cbtTarget;
		}

		public void setCbtTarget(boolean cbtTarget) {
			this.cbtTarget = cbtTarget;
		}

		public String getLastErrorMessage() {
			return errorMessage.getErrorMessages();
		}

		public void appendToLastErrorMessage(String message) {
			errorMessage.appendErrorMessage(message);
		}

		// a resolved volume is protectable by snapshot and takes over the subpolicy details of its storage mapping
		public void checkIfVolumeProtectableBySnapshot() {

			// With no mapping, or a mapping that is not resolved, the call does nothing. It never
			// clears the flag or the sub-policy fields, so an earlier result stays in place.
			if ((volumeStorageMapInfo != null) && volumeStorageMapInfo.isResolved()) {
				volumeStorageMapInfo.setProtectableBySnapshot(true);
				setSubPolicyName(volumeStorageMapInfo.getSubPolicyName());
				setSubPolicyType(volumeStorageMapInfo.getSubPolicyType());
				setSubPolicySubType(volumeStorageMapInfo.getSubPolicySubType());
				setSubPolicyId(volumeStorageMapInfo.getSubPolicyId());

			}

		}

		/**
		 * The opposite condition to the snapshot check: it acts only when a mapping exists and is
		 * not resolved. It writes the given sub-policy values into the mapping itself, whereas the
		 * snapshot check copies values out of the mapping onto the volume.
		 */
		public void checkIfVolumeProtectableByCBT(String subPolicyName, String subPolicySubType, String subPolicyId, String subPolicyType) {

			if ((volumeStorageMapInfo != null) && !volumeStorageMapInfo.isResolved()) {
				volumeStorageMapInfo.setProtectableByCBT(true);
				volumeStorageMapInfo.setSubPolicyName(subPolicyName);
				volumeStorageMapInfo.setSubPolicyType(subPolicyType);
				volumeStorageMapInfo.setSubPolicySubType(subPolicySubType);
				volumeStorageMapInfo.setSubPolicyId(subPolicyId);
			}

		}

		/**
		 * Uses the key's hash, or the identity hash when the key is null, matching equals.
		 */
		@Override
		public int hashCode() {
			return (volumeKey == null) ? super.hashCode() : volumeKey.hashCode();
		}

		/**
		 * Compares volumeKey only. isUnique relies on this, so two infos with different names but
		 * the same key count as the same volume.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == null)
				return false;

			if (!(obj instanceof HypervisorVolumeInfo))
				return false;

			if (obj == this)
				return true;

			HypervisorVolumeInfo rhs = (HypervisorVolumeInfo) obj;

			return volumeKey.equals(rhs.volumeKey);

		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("volume name:").append(volumeName);
			sb.append(" mor:").append(volumeKey);
			return sb.toString();
		}

		/**
		 * Lists every controller and volume pair in the mapping, giving for example "volume:ds1
		 * (controller:c1 volume:<normalized name>) ". The mapping must be non-null.
		 */
		public String getResolvedVolumesInformation() {
			StringBuilder message = new StringBuilder();
			message.append("volume:").append(volumeName);
			for (HypervisorStorageMapInfo.StorageControllerAndVolume ctrlAndVolume : volumeStorageMapInfo.getControllerAndVolumes()) {
				String serverName = ctrlAndVolume.getServerName();
				VolumeInfo volInfo = ctrlAndVolume.getVolumeInfo();
				message.append(" (controller:").append(serverName);
				message.append(" volume:").append(StringUtils.normalizeVolumeName(volInfo.getName())).append(") ");
			}

			return message.toString();
		}

		/**
		 * A volume not selected for backup is reported first, then a volume with no mapping; in
		 * every other case the message is empty. Whatever the result, it is passed to this
		 * volume's error accumulator and also returned.
		 */
		public String getUnResolvedVolumeInformation() {
			StringBuilder message = new StringBuilder();

			if (notSelectedForBackup == true)
				message.append(" Volume " + volumeName + " is not selected for backup");
			else if (volumeStorageMapInfo == null)
				message.append(" Failed to get data store storage information for " + volumeName);
			else if (!volumeStorageMapInfo.isResolved()) {

			}

			String messageString = message.toString();
			appendToLastErrorMessage(messageString);
			return messageString;
		}

		public boolean isCbtMappingFailed() {
			return cbtMappingFailed;
		}

		public void setCbtMappingFailed(boolean cbtMappingFailed) {
			this.cbtMappingFailed = cbtMappingFailed;
		}

		public String getSubPolicyName() {
			return subPolicyName;
		}

		public void setSubPolicyName(String subPolicyName) {
			this.subPolicyName = subPolicyName;
		}

		public String getSubPolicyType() {
			return subPolicyType;
		}

		public void setSubPolicyType(String subPolicyType) {
			this.subPolicyType = subPolicyType;
		}

		public String getSubPolicySubType() {
			return subPolicySubType;
		}

		public void setSubPolicySubType(String subPolicySubType) {
			this.subPolicySubType = subPolicySubType;
		}

		public boolean isDoNotCatalog() {
			return doNotCatalog;
		}

		public void setDoNotCatalog(boolean doNotCatalog) {
			this.doNotCatalog = doNotCatalog;
		}

		public HypervisorVADPBackupInfo.StorageProviderType getStorageProvider() {
			return storageProvider;
		}

		public void setStorageProvider(HypervisorVADPBackupInfo.StorageProviderType provider) {
			this.storageProvider = provider;
		}

		public String getHostMor() {
			return this.hostMor;
		}

		public void setHostMor(String mor) {
			this.hostMor = mor;
		}

		/**
		 * With the default concurrent set, adding the same host twice keeps one entry, and a null
		 * host throws NullPointerException.
		 */
		public void addToMountedHostMors(String mor) {
			this.mountedHostMors.add(mor);
		}

		public Set<String> getMountedHostMors() {
			return this.mountedHostMors;
		}

		public long getRdmLunsSize() {
			return rdmLunsSize;
		}

		/**
		 * Adds to the running total and never resets it, so calling it twice for the same LUN
		 * counts that LUN twice.
		 */
		public void addToRdmLunsSize(long size) {
			this.rdmLunsSize += size;
		}

		/**
		 * Throws XSBException when no hypervisor volume is attached. Otherwise it returns the
		 * volume size plus the RDM LUN total and logs both parts through the job log. A 500 GiB
		 * volume with 100 GiB of LUNs gives 600 GiB.
		 */
		public long getSizeForVadpTarget(EnumMessageSource messageSource) {
			if (hypervisorVolume == null) {
				throw new XSBException();

			}

			long dsSize = hypervisorVolume.getSize();
			long totalSize = dsSize + rdmLunsSize;
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SIZE_SOURCE_SIZE_VRDM,
					ByteConversionUtil.byteToSize(dsSize, 2), ByteConversionUtil.byteToSize(rdmLunsSize, 2));
			return totalSize;
		}

		public boolean isDsChangedFromLastProtection() {
			return this.isDsChangedFromLastProtection;
		}

		/**
		 * The setter's name, setChangedDs..., does not follow the isDsChanged... pattern of its
		 * getter, though both use the same field.
		 */
		public void setChangedDsFromLastProtection(boolean isDsChangedFromLastProtection) {
			this.isDsChangedFromLastProtection = isDsChangedFromLastProtection;
		}

		public HypervisorVolume getHypervisorVolume() {
			return hypervisorVolume;
		}

		public void setHypervisorVolume(HypervisorVolume hypervisorVolume) {
			this.hypervisorVolume = hypervisorVolume;
		}

		public HypervisorStorageMapInfo getVolumeStorageMapInfo() {
			return volumeStorageMapInfo;
		}

		public void setVolumeStorageMapInfo(HypervisorStorageMapInfo volumeStorageInfo) {
			this.volumeStorageMapInfo = volumeStorageInfo;
		}

		public HypervisorInfo getHypervisorInfo() {
			return hypervisorInfo;
		}

		public void setHypervisorInfo(HypervisorInfo hypervisorInfo) {
			this.hypervisorInfo = hypervisorInfo;
		}

		public SLAResourceType getSlaResourceType() {
			return slaResourceType;
		}

		public void setSlaResourceType(SLAResourceType slaResourceType) {
			this.slaResourceType = slaResourceType;
		}

		public String getSppoBackupId() {
			return sppoBackupId;
		}

		public void setSppoBackupId(String id) {
			this.sppoBackupId = id;
		}

		public String getSppoDataCenter() {
			return sppoDataCenter;
		}

		public void setSppoDataCenter(String dc) {
			this.sppoDataCenter = dc;
		}

		public String getSppoDataMover() {
			return sppoDataMover;
		}

		public void setSppoDataMover(String dataMover) {
			this.sppoDataMover = dataMover;
		}

		public boolean isSppoFromVSnap() {
			return sppoFromVSnap;
		}

		public void setSppoFromVSnap(boolean fromVSnap) {
			this.sppoFromVSnap = fromVSnap;
		}

		public String getSppoBackupTime() {
			return sppoBackupTime;
		}

		public void setSppoBackupTime(String time) {
			this.sppoBackupTime = time;
		}

		public String getSppoTsmIp() {
			return sppoTsmIp;
		}

		public void setSppoTsmIp(String sppoTsmIp) {
			this.sppoTsmIp = sppoTsmIp;
		}

		public String getSppoTsmPort() {
			return sppoTsmPort;
		}

		public void setSppoTsmPort(String sppoTsmPort) {
			this.sppoTsmPort = sppoTsmPort;
		}

		public HypervisorVolumeDTO getHypervisorVolumeDTO() {
			return hypervisorVolumeDTO;
		}

		public void setHypervisorVolumeDTO(HypervisorVolumeDTO hypervisorVolumeDTO) {
			this.hypervisorVolumeDTO = hypervisorVolumeDTO;
		}

		public String getSubPolicyId() {
			return subPolicyId;
		}

		public void setSubPolicyId(String subPolicyId) {
			this.subPolicyId = subPolicyId;
		}

		public String getDestinationPath() {
			return destinationPath;
		}

		public void setDestinationPath(String destinationPath) {
			this.destinationPath = destinationPath;
		}

		public String getDestinationAddress() {
			return destinationAddress;
		}

		public void setDestinationAddress(String destinationAddress) {
			this.destinationAddress = destinationAddress;
		}

		public boolean isDummyHypervisorVolume() {
			return isDummyHypervisorVolume;
		}

		public void setDummyHypervisorVolume(boolean isDummyHypervisorVolume) {
			this.isDummyHypervisorVolume = isDummyHypervisorVolume;
		}

		public boolean isForceBase() {
			return forceBase;
		}

		public void setForceBase(boolean forceBase) {
			this.forceBase = forceBase;
		}
		
		public boolean isReplicated() {
			return replicated;
		}

		public void setReplicated(boolean replicated) {
			this.replicated = replicated;
		}

		public HypervisorVolume.FileSystem getFileSystem() {
			return fileSystem;
		}

		public void setFileSystem(HypervisorVolume.FileSystem fileSystem) {
			this.fileSystem = fileSystem;
		}

		public String getReplicationSubPolicyName() {
			return replicationSubPolicyName;
		}

		public void setReplicationSubPolicyName(String replicationSubPolicyName) {
			this.replicationSubPolicyName = replicationSubPolicyName;
		}

		public boolean isFirstUse() {
			return isFirstUse;
		}

		public void setFirstUse(boolean isFirstUse) {
			this.isFirstUse = isFirstUse;
		}

		public boolean isQuotaExceeded() {
			return quotaExceeded;
		}

		public void setQuotaExceeded(boolean quotaExceeded) {
			this.quotaExceeded = quotaExceeded;
		}

		public Set<StorageCatalogSnapshot> getSnapshotsToOffload() {
			return snapshotsToOffload;
		}

		/**
		 * Replaces the default concurrent set with the caller's set, which from then on is shared
		 * and is not copied.
		 */
		public void setSnapshotsToOffload(Set<StorageCatalogSnapshot> snapshotsToOffload) {
			this.snapshotsToOffload = snapshotsToOffload;
		}

		public boolean hasNewlyCreatedDestVolume() {
			return hasNewlyCreatedDestVolume;
		}

		public void sethasNewlyCreatedDestVolume(boolean hasNewlyCreatedDestVolume) {
			this.hasNewlyCreatedDestVolume = hasNewlyCreatedDestVolume;
		}

		public boolean isFailedVolumeDestroyed() {
			return isFailedVolumeDestroyed;
		}

		public void setFailedVolumeDestroyed(boolean isFailedVolumeDestroyed) {
			this.isFailedVolumeDestroyed = isFailedVolumeDestroyed;
		}
	}
	
	
	public String getHypervisorType() {
		return hypervisorType;
	}

	public void setHypervisorType(String hypervisorType) {
		this.hypervisorType = hypervisorType;
	}

	public HypervisorVirtualMachine getHypervisorVM() {
		return hypervisorVM;
	}

	public void setHypervisorVM(HypervisorVirtualMachine hypervisorVM) {
		this.hypervisorVM = hypervisorVM;
	}

	public boolean isProtectableByVMSnapshot() {
		return protectableByVMSnapshot;
	}

	public void setProtectableByVMSnapshot(boolean protectableByVMSnapshot) {
		this.protectableByVMSnapshot = protectableByVMSnapshot;
	}

	public boolean isProtectableByStorageSnapshot() {
		return protectableByStorageSnapshot;
	}

	public void setProtectableByStorageSnapshot(boolean protectableByStorageSnapshot) {
		this.protectableByStorageSnapshot = protectableByStorageSnapshot;
	}

	public List<HypervisorRDMInfo> getHypervisorRdms() {
		return hypervisorRdms;
	}

	public void setHypervisorRdms(List<HypervisorRDMInfo> hypervisorRdms) {
		this.hypervisorRdms = hypervisorRdms;
	}

	public HypervisorInfo getHypervisorInfo() {
		return hypervisorInfo;
	}

	public void setHypervisorInfo(HypervisorInfo hypervisorInfo) {
		this.hypervisorInfo = hypervisorInfo;
	}

	public void addVirtualDisk(HypervisorVirtualDiskInfo disk) {
		virtualDisks.add(disk);
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String site) {
		this.siteId = site;
	}

	/**
	 * Holds the storage provider, sub-policy fields, SCSI disk and storage mapping for one RDM
	 * entry. setVmHypervisorVolumesProtectableBySnapshot flags its mapping, so that mapping must
	 * be set before a snapshot check passes.
	 */
	public static class HypervisorRDMInfo {

		private StorageProvider storageProvider;
		private String subPolicyName;
		private String subPolicyType;
		private String subPolicySubType;
		private HypervisorScsiDisk hypervisorDisk;
		private HypervisorStorageMapInfo volumeStorageInfo;
		private String id;

		public StorageProvider getStorageProvider() {
			return storageProvider;
		}

		public void setStorageProvider(StorageProvider storageProvider) {
			this.storageProvider = storageProvider;
		}

		public String getSubPolicyName() {
			return subPolicyName;
		}

		public void setSubPolicyName(String subPolicyName) {
			this.subPolicyName = subPolicyName;
		}

		public String getSubPolicyType() {
			return subPolicyType;
		}

		public void setSubPolicyType(String subPolicyType) {
			this.subPolicyType = subPolicyType;
		}

		public String getSubPolicySubType() {
			return subPolicySubType;
		}

		public void setSubPolicySubType(String subPolicySubType) {
			this.subPolicySubType = subPolicySubType;
		}

		public HypervisorScsiDisk getHypervisorDisk() {
			return hypervisorDisk;
		}

		public void setHypervisorDisk(HypervisorScsiDisk hypervisorDisk) {
			this.hypervisorDisk = hypervisorDisk;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public HypervisorStorageMapInfo getVolumeStorageInfo() {
			return volumeStorageInfo;
		}

		public void setVolumeStorageInfo(HypervisorStorageMapInfo volumeStorageInfo) {
			this.volumeStorageInfo = volumeStorageInfo;
		}

	}

	/**
	 * Replaces the list that the RDM checks scan and that addVirtualDisk and addVirtualDisks
	 * append to; later appends go into the caller's list.
	 */
	public void setVirtualDisks(List<HypervisorVirtualDiskInfo> newList) {

		virtualDisks = newList;

	}

	/**
	 * Pairs a disk DTO with an excluded flag. The RDM checks in the outer class read only the
	 * DTO's disk type, so an excluded RDM disk still disqualifies the VM.
	 */
	public static class HypervisorVirtualDiskInfo {
		private HypervisorVirtualDiskDTO virtualDisk;
		private boolean excludedFromBackup;

		public HypervisorVirtualDiskInfo(HypervisorVirtualDiskDTO virtualDisk, boolean excluded) {
			this.virtualDisk = virtualDisk;
			this.excludedFromBackup = excluded;
		}

		public HypervisorVirtualDiskDTO getVirtualDisk() {
			return virtualDisk;
		}

		public void setVirtualDisk(HypervisorVirtualDiskDTO virtualDisk) {
			this.virtualDisk = virtualDisk;
		}

		public boolean isExcludedFromBackup() {
			return excludedFromBackup;
		}

		public void setExcludedFromBackup(boolean excludedFromBackup) {
			this.excludedFromBackup = excludedFromBackup;
		}
	}

	public String getConfigFile() {
		return configFile;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public String getExtendedConfigFile() {
		return extendedConfigFile;
	}

	public void setExtendedConfigFile(String extendedConfigFile) {
		this.extendedConfigFile = extendedConfigFile;
	}

	public String getConfigFileBackup() {
		return configFileBackup;
	}

	public void setConfigFileBackup(String configFileBackup) {
		this.configFileBackup = configFileBackup;
	}

	public String getExtendedConfigFileBackup() {
		return extendedConfigFileBackup;
	}

	public void setExtendedConfigFileBackup(String extendedConfigFileBackup) {
		this.extendedConfigFileBackup = extendedConfigFileBackup;
	}

	public String getBackupPath() {
		return backupPath;
	}

	public void setBackupPath(String backupPath) {
		this.backupPath = backupPath;
	}

	public String getDestinationVolumeKey() {
		return destinationVolumeKey;
	}

	public void setDestinationVolumeKey(String destinationVolumeKey) {
		this.destinationVolumeKey = destinationVolumeKey;
	}

	/**
	 * Returns null until setOptions is called; see the options field for the methods that depend
	 * on it.
	 */
	public HypervisorVirtualMachine.Options getOptions() {
		return options;
	}

	public void setOptions(HypervisorVirtualMachine.Options options) {
		this.options = options;
	}

	public SLAResourceType getSlaResourceType() {
		return slaResourceType;
	}

	public void setSlaResourceType(SLAResourceType slaResourceType) {
		this.slaResourceType = slaResourceType;
	}

	public List<HypervisorVirtualMachineDTO.VolumeSummary> getVolumeSummary() {
		return volumeSummary;
	}

	public void setVolumeSummary(List<HypervisorVirtualMachineDTO.VolumeSummary> volumeSummary) {
		this.volumeSummary = volumeSummary;
	}

	public String getSppoBackupId() {
		return sppoBackupId;
	}

	public void setSppoBackupId(String sppoBackupId) {
		this.sppoBackupId = sppoBackupId;
	}

	public Set<String> getSppoBackupIds() {
		return sppoBackupIds;
	}

	public void setSppoBackupIds(Set<String> sppoBackupIds) {
		this.sppoBackupIds = sppoBackupIds;
	}

	public String getSppoDataMover() {
		return sppoDataMover;
	}

	public void setSppoDataMover(String sppoDataMover) {
		this.sppoDataMover = sppoDataMover;
	}

	public String getSppoDataCenter() {
		return sppoDataCenter;
	}

	public void setSppoDataCenter(String sppoDataCenter) {
		this.sppoDataCenter = sppoDataCenter;
	}

	public String getSppoBackupTime() {
		return sppoBackupTime;
	}

	public void setSppoBackupTime(String sppoBackupTime) {
		this.sppoBackupTime = sppoBackupTime;
	}

	public boolean isSppoFailed() {
		return sppoFailed;
	}

	public void setSppoFailed(boolean sppoFailed) {
		this.sppoFailed = sppoFailed;
	}

	public boolean isSppoFromVSnap() {
		return sppoFromVSnap;
	}

	public void setSppoFromVSnap(boolean fromVSnap) {
		this.sppoFromVSnap = fromVSnap;
	}

	public String getDataCenterName() {
		return dataCenterName;
	}

	public void setDataCenterName(String dataCenterName) {
		this.dataCenterName = dataCenterName;
	}

	public String getSppoSourceVmName() {
		return sppoSourceVmName;
	}

	public void setSppoSourceVmName(String name) {
		this.sppoSourceVmName = name;
	}

	public String getSppoSourceDataCenter() {
		return sppoSourceDataCenter;
	}

	public void setSppoSourceDataCenter(String dc) {
		this.sppoSourceDataCenter = dc;
	}

	public FileCatalogExecutor getFileCatalogExecutor() {
		return fileCatalogExecutor;
	}

	public void setFileCatalogExecutor(FileCatalogExecutor fileCatalogExecutor) {
		this.fileCatalogExecutor = fileCatalogExecutor;
	}

	public boolean isFileCatalogDiscoveryCompleted() {
		return isFileCatalogDiscoveryCompleted;
	}

	public boolean isFileCatalogCondenseCompleted() {
		return isFileCatalogCondenseCompleted;
	}

	public void setFileCatalogDiscoveryCompleted(boolean isFileCatalogDiscoveryCompleted) {
		this.isFileCatalogDiscoveryCompleted = isFileCatalogDiscoveryCompleted;
	}

	public void setFileCatalogCondenseCompleted(boolean isFileCatalogCondenseCompleted) {
		this.isFileCatalogCondenseCompleted = isFileCatalogCondenseCompleted;
	}

	public boolean isFileMetaDataCatalogCompleted() {
		return isFileMetaDataCatalogCompleted;
	}

	public void setFileMetaDataCatalogCompleted(boolean isFileMetaDataCatalogCompleted) {
		this.isFileMetaDataCatalogCompleted = isFileMetaDataCatalogCompleted;
	}

	public FileCatalogHandler getFileCatalogHandler() {
		return fileCatalogHandler;
	}

	public void setFileCatalogHandler(FileCatalogHandler fileCatalogHandler) {
		this.fileCatalogHandler = fileCatalogHandler;
	}

	public long getTransferSize() {
		return transferSize;
	}

	public void setTransferSize(long transferSize) {
		this.transferSize = transferSize;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public boolean isTemplate() {
		return isTemplate;
	}

	public void setTemplate(boolean isTemplate) {
		this.isTemplate = isTemplate;
	}

	public int getUpdateInterval() {
		return updateInterval;
	}

	public void setUpdateInterval(int updateInterval) {
		this.updateInterval = updateInterval;
	}

	public boolean isForceBase() {
		return forceBase;
	}

	public void setForceBase(boolean forceBase) {
		this.forceBase = forceBase;
	}

	public boolean isQuotaExceeded() {
		return quotaExceeded;
	}

	public void setQuotaExceeded(boolean quotaExceeded) {
		this.quotaExceeded = quotaExceeded;
	}

	public List<HypervisorObjectDTO.ObjectSummary> getTags() {
		return tags;
	}

	public void setTags(List<HypervisorObjectDTO.ObjectSummary> tags) {
		this.tags = tags;
	}

	public List<HypervisorObjectDTO.ObjectSummary> getTagCategories() {
		return tagCategories;
	}

	public void setTagCategories(List<HypervisorObjectDTO.ObjectSummary> tagCategories) {
		this.tagCategories = tagCategories;
	}

	/**
	 * Returns the live list that addExcludedVMDK appends to; a key added twice is listed twice.
	 */
	public List<String> getExcludedVMDKs() {
		return excludedVMDKs;
	}

	public void addExcludedVMDK(String key) {
		this.excludedVMDKs.add(key);
	}

	public void setExcludedVMDKs(List<String> excludedVMDKs) {
		this.excludedVMDKs = excludedVMDKs;
	}

	public boolean isReplicated() {
		return replicated;
	}

	public void setReplicated(boolean replicated) {
		this.replicated = replicated;
	}

	public Long getSnapshotTime() {
		return snapshotTime;
	}

	public void setSnapshotTime(Long snapshotTime) {
		this.snapshotTime = snapshotTime;
	}

	public String getProxyName() {
		return proxyName;
	}

	public void setProxyName(String proxyName) {
		this.proxyName = proxyName;
	}

	public String getProxyIpAddress() {
		return proxyIpAddress;
	}

	public void setProxyIpAddress(String ip) {
		this.proxyIpAddress = ip;
	}

	public String getRemoteFileDir() {
		return remoteFileDir;
	}

	public void setRemoteFileDir(String remoteFileDir) {
		this.remoteFileDir = remoteFileDir;
	}

	public String getFliLogDir() {
		return fliLogDir;
	}

	public void setFliLogDir(String localFileDir) {
		this.fliLogDir = localFileDir;
	}

	/**
	 * Reads the same field as isLastBackupStatus. setLastBackupStatus stores its argument as the
	 * last backup result.
	 */
	public boolean isLastBackupSuccessful() {
		return lastBackupStatus;
	}

	public void setLastBackupStatus(boolean replicateToBackup) {
		this.lastBackupStatus = replicateToBackup;
	}

	/**
	 * Group identity is groupID alone. The fields have package access, so code in the same package
	 * can change them without going through the setters.
	 */
	public static class HypervisorVMGroupInfo {
		String groupID;
		long groupSize;
		int groupCount;
		/**
		 * Marked volatile so that a destination set for the group by one thread is seen by others.
		 */
		private volatile HypervisorVolumeInfo destinationHypervisorVolume;

		public int getGroupCount() {
			return groupCount;
		}

		public void setGroupCount(int groupCount) {
			this.groupCount = groupCount;
		}

		public String getGroupID() {
			return groupID;
		}

		public void setGroupID(String groupID) {
			this.groupID = groupID;
		}

		public HypervisorVMGroupInfo(String groupID) {
			this.groupID = groupID;

		}

		@Override
		public int hashCode() {
			// Uses the group id's hash, or the identity hash when the id is null, to match equals.
			return (groupID == null) ? super.hashCode() : groupID.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null)
				return false;

			if (!(obj instanceof HypervisorVMGroupInfo))
				return false;

			if (obj == this)
				return true;

			HypervisorVMGroupInfo rhs = (HypervisorVMGroupInfo) obj;

			// Two groups with null ids are never equal unless they are the same instance, which
			// matches the identity hash used for them.
			return groupID != null && groupID.equals(rhs.getGroupID());

		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder();
			sb.append("Name:").append(groupID);
			return sb.toString();
		}

		public HypervisorVolumeInfo getDestinationHypervisorVolume() {
			return destinationHypervisorVolume;
		}

		public void setDestinationHypervisorVolume(HypervisorVolumeInfo destinationHypervisorVolume) {
			this.destinationHypervisorVolume = destinationHypervisorVolume;
		}

		public long getGroupSize() {
			return groupSize;
		}

		public void setGroupSize(long groupSize) {
			this.groupSize = groupSize;
		}

	}

	public String getVmGroupId() {
		return vmGroupId;
	}

	public void setVmGroupId(String vmGroupId) {
		this.vmGroupId = vmGroupId;
	}

	public Long getVmStorageUtilizationBytes() {
		return vmStorageUtilizationBytes;
	}

	public void setVmStorageUtilizationBytes(Long vmStorageUtilizationBytes) {
		this.vmStorageUtilizationBytes = vmStorageUtilizationBytes;
	}

	public List<HypervisorVirtualMachineDTO.vmDedupCompressionInfo> getVmDedupCompressionInfo() {
		return vmDedupCompressionInfos;
	}

	public void addVmDedupCompressionInfo(HypervisorVirtualMachineDTO.vmDedupCompressionInfo vmDedupCompressionInfo) {
		this.vmDedupCompressionInfos.add(vmDedupCompressionInfo);
	}

	public boolean isFirstUse() {
		return isFirstUse;
	}

	public void setFirstUse(boolean isFirstUse) {
		this.isFirstUse = isFirstUse;
	}

	public boolean isBaseBackup() {
		return baseBackup;
	}

	public void setBaseBackup(boolean baseBackup) {
		this.baseBackup = baseBackup;
	}

	public String getConfigVolumeTargetStorageKey() {
		return configVolumeTargetStorageKey;
	}

	public void setConfigVolumeTargetStorageKey(String configVolumeTargetStorageKey) {
		this.configVolumeTargetStorageKey = configVolumeTargetStorageKey;
	}

	public String getConfigVolumeTargetStorageName() {
		return configVolumeTargetStorageName;
	}

	public void setConfigVolumeTargetStorageName(String configVolumeTargetStorageName) {
		this.configVolumeTargetStorageName = configVolumeTargetStorageName;
	}

	public long getVmGroupSize() {
		return vmGroupSize;
	}

	public void setVmGroupSize(long vmGroupSize) {
		this.vmGroupSize = vmGroupSize;
	}

	public String getVmGroupType() {
		return vmGroupType;
	}

	public void setVmGroupType(String vmGroupType) {
		this.vmGroupType = vmGroupType;
	}

	public Map<String, List<String>> getvDiskDestinationPathCahinMappings() {
		return vDiskDestinationPathCahinMappings;
	}

	public void setvDiskDestinationPathCahinMappings(Map<String, List<String>> vDiskDestinationPathCahinMappings) {
		this.vDiskDestinationPathCahinMappings = vDiskDestinationPathCahinMappings;
	}

	public boolean isBackupSkipped() {
		return isBackupSkipped;
	}

	/**
	 * Same effect as setBackupSkipped(true); isBackupSkipped and isIsBackupSkipped both read the
	 * result.
	 */
	public void markAsBackupSkipped() {
		this.setBackupSkipped(true);
	}

	public void setBackupSkipped(boolean isSkipped) {
		this.isBackupSkipped = isSkipped;
	}
	
	/**
	 * Returns uniqueId, which differs from the uuid used by getId, equals and hashCode.
	 */
	public String getUniqueKey() {
		return this.getUniqueId();
	}

	/**
	 * Alias of isBackupSkipped; setIsBackupSkipped and setBackupSkipped write the same field.
	 */
	public boolean isIsBackupSkipped() {
		return isBackupSkipped;
	}

	/**
	 * The lock flag starts true; callers lower it through this setter when the lock was not
	 * obtained.
	 */
	public void setIsVMLockAcquired( boolean isVMLockAcquired) {
		this.isVMLockAcquired = isVMLockAcquired;
	}
	public boolean isVMLockAcquired() {
		return isVMLockAcquired;
	}


	public void setIsBackupSkipped(boolean isBackupSkipped) {
		this.isBackupSkipped = isBackupSkipped;
	}

	/**
	 * Same field as getHostkey and setHostkey, under a second spelling.
	 */
	public String getHostKey() {
		return hostKey;
	}

	public void setHostKey(String hostKey) {
		this.hostKey = hostKey;
	}

	public boolean isLastBackupStatus() {
		return lastBackupStatus;
	}

	public List<HypervisorVirtualMachineDTO.vmDedupCompressionInfo> getVmDedupCompressionInfos() {
		return vmDedupCompressionInfos;
	}

	public void setVmDedupCompressionInfos(List<HypervisorVirtualMachineDTO.vmDedupCompressionInfo> vmDedupCompressionInfos) {
		this.vmDedupCompressionInfos = vmDedupCompressionInfos;
	}

	/**
	 * Alias of isFirstUse, and setIsFirstUse matches setFirstUse.
	 */
	public boolean isIsFirstUse() {
		return isFirstUse;
	}

	public void setIsFirstUse(boolean isFirstUse) {
		this.isFirstUse = isFirstUse;
	}

	/**
	 * Second accessor pair for vDiskDestinationPathCahinMappings, matching getvDisk... and
	 * setvDisk....
	 */
	public Map<String, List<String>> getVDiskDestinationPathCahinMappings() {
		return vDiskDestinationPathCahinMappings;
	}

	public void setVDiskDestinationPathCahinMappings(Map<String, List<String>> vDiskDestinationPathCahinMappings) {
		this.vDiskDestinationPathCahinMappings = vDiskDestinationPathCahinMappings;
	}


	/**
	 * Returns the boxed value as it is, null included, so unboxing it into a boolean before it is
	 * set throws NullPointerException.
	 */
	public Boolean isContinueScriptsOnError() {
		return this.continueScriptsOnError;
	}

	public boolean isIsVmChangedFromLastProtection() {
		return isVmChangedFromLastProtection;
	}

	public void setIsVmChangedFromLastProtection(boolean isVmChangedFromLastProtection) {
		this.isVmChangedFromLastProtection = isVmChangedFromLastProtection;
	}

	public boolean isIsFileCatalogDiscoveryCompleted() {
		return isFileCatalogDiscoveryCompleted;
	}

	public void setIsFileCatalogDiscoveryCompleted(boolean isFileCatalogDiscoveryCompleted) {
		this.isFileCatalogDiscoveryCompleted = isFileCatalogDiscoveryCompleted;
	}

	public boolean isIsFileMetaDataCatalogCompleted() {
		return isFileMetaDataCatalogCompleted;
	}

	public void setIsFileMetaDataCatalogCompleted(boolean isFileMetaDataCatalogCompleted) {
		this.isFileMetaDataCatalogCompleted = isFileMetaDataCatalogCompleted;
	}

	public boolean isIsFileCatalogCondenseCompleted() {
		return isFileCatalogCondenseCompleted;
	}

	public void setIsFileCatalogCondenseCompleted(boolean isFileCatalogCondenseCompleted) {
		this.isFileCatalogCondenseCompleted = isFileCatalogCondenseCompleted;
	}

	public boolean isIsTemplate() {
		return isTemplate;
	}

	public void setIsTemplate(boolean isTemplate) {
		this.isTemplate = isTemplate;
	}

	/**
	 * Replaces the map that addVmVolumeToSnapshotToOffload merges into; the caller's map is stored
	 * and used from then on, not a copy.
	 */
	public void setVmVolumeToSnapshotToOffload(Map<String, Set<StorageCatalogSnapshot>> vmVolumeToSnapshotToOffload) {
		this.vmVolumeToSnapshotToOffload = vmVolumeToSnapshotToOffload;
	}

	public boolean isResolveFailed() {
		return resolveFailed;
	}

	public void setResolveFailed(boolean resolveFailed) {
		this.resolveFailed = resolveFailed;
	}

	public long getBackupStartTime() {
		return backupStartTime;
	}

	public void setBackupStartTime(long backupStartTime) {
		this.backupStartTime = backupStartTime;
	}

	public long getBackupEndTime() {
		return backupEndTime;
	}

	public void setBackupEndTime(long backupEndTime) {
		this.backupEndTime = backupEndTime;
	}

	public boolean isHasScsiBusEnabled() {
		return hasScsiBusEnabled;
	}

	public void setHasScsiBusEnabled(boolean hasScsiBusEnabled) {
		this.hasScsiBusEnabled = hasScsiBusEnabled;
	}

	/**
	 * Returns whatever setSkippedException stored, or null when no skip cause was recorded.
	 */
	public Exception getSkippedException() {
		return skippedExcetpion;
	}

	public void setSkippedException(Exception skippedExcetpion) {
		this.skippedExcetpion = skippedExcetpion;
	}


	public long getCbtBaseBackupSize() {
		return cbtBaseBackupSize;
	}

	public void setCbtBaseBackupSize(long cbtBaseBackupSize) {
		this.cbtBaseBackupSize = cbtBaseBackupSize;
	}

	public AssociationObjectWrapper getVmAssocWrapper() {
		return vmAssocWrapper;
	}

	public void setVmAssocWrapper(AssociationObjectWrapper vmAssocWrapper) {
		this.vmAssocWrapper = vmAssocWrapper;
	}
	
	
	
}
