/*
 * Holds the state of one hypervisor recovery job: option flags, plus stores of recovery points,
 * VMs, management servers, hosts, datastores, virtual disks, VM groups, networks, VMFS groups, raw
 * volumes and attachments. While the job runs, each store lives in a repository object that
 * Jackson ignores, and accessors delegate to it. afterExecution copies every repository into a
 * serialized field and nulls the repository, and resumeExecution rebuilds the repositories from
 * those fields, so the two calls must alternate. Query helpers merge datastores, raw volumes and
 * attachments into one volume list and group it by host, target VM, storage server or recovery
 * point. setCatalogLoaded(true) partitions the LUN volumes into VMFS groups.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.recovery.common.DependencyGraph;
import com.seldevel.ecx.serviceprovider.recovery.common.Offload;
import com.seldevel.ecx.serviceprovider.recovery.common.Ordered;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Site;
import com.seldevel.ecx.serviceprovider.recovery.common.SiteRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextOffload;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextOffloadRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextSite;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextSiteRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextAttachment;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextAttachmentRepository;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextDatastoreVolume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextDatastoreVolumeRepository;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextHypervisor;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextHypervisorRepository;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextManagementServer;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextManagementServerRepository;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextNetwork;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextNetworkRepository;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextRawVolume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextRawVolumeRepository;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextRecoveryPoint;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextRecoveryPointRepository;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextVDisk;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextVDiskRepository;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextVM;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextVmGroup;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextVmGroupRepository;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextVmRepository;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextVmfsGroup;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.context.ContextVmfsGroupRepository;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.domain.Attachment;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.domain.AttachmentRepository;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ignoreUnknown lets Jackson skip JSON properties that have no matching field instead of failing.
 * Each repository interface is implemented by forwarding to the matching Context*Repository field,
 * so those fields must be non-null when any interface method is called.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HypervisorJobContext extends RecoveryJobContext implements SiteRepository, RecoveryPointRepository, VmRepository, ManagementServerRepository,
		EsxHostRepository, DatastoreRepository, VmdkRepository, VmGroupRepository, NetworkRepository, VmfsGroupRepository,
		RawVolumeRepository, AttachmentRepository {
	@JsonIgnore
	private static final Logger logger = LoggerFactory.getLogger(HypervisorJobContext.class);

	/**
	 * Read through isIV, isIA and isLDIV. LDIV also counts as IV, and a null type makes all three
	 * return false.
	 */
	@JsonProperty
	private Type type;

	/**
	 * A null mode makes every isXxxMode check return false.
	 */
	@JsonProperty
	private Mode mode;
	@JsonProperty
	private boolean isTargetSpecified;
	@JsonProperty
	private boolean isTargetIsDatacenter;
	@JsonProperty
	private boolean isMoveToProduction;
	@JsonProperty
	private boolean isMoveToClone;
	/**
	 * Read only as a fallback by the isMakePermanent* checks when makePermanent is null. setIR
	 * writes makePermanent, not this field.
	 */
	@JsonProperty
	private boolean isIR;
	/**
	 * Three-way choice that, when set, overrides isIR in the isMakePermanent* checks.
	 */
	@JsonProperty
	private MakePermanent makePermanent;
	@JsonProperty
	private boolean isPowerOn;
	@JsonProperty
	private boolean isVmScripts;
	@JsonProperty
	private boolean isAutoCleanup;
	// The revert of production volumes (137's revert-volume executors and the plug-ins' revert steps)
	@JsonProperty
	private boolean isRevert;
	@JsonProperty
	private boolean isRevertConditionsVerified;
	@JsonProperty
	private boolean isDebugRevertTesting;
	@JsonProperty
	private boolean needsRevertCleanup;
	@JsonProperty
	private boolean isRevertOptEnabled;
	@JsonProperty
	private boolean isCopydatabase;
	@JsonProperty
	private boolean isAllowsessoverwrite;
	@JsonProperty
	private boolean isContinueOnError;
	/**
	 * Defaults to ISCSI. If it is set to null, both isIscsiProtoclPriority and isFcProtoclPriority
	 * return false.
	 */
	@JsonProperty
	private StorageProtocolPriorty spp = StorageProtocolPriorty.ISCSI;
	/**
	 * Not serialized, and afterExecution sets it to null, so it must be set again through
	 * setPolicy after a resume.
	 */
	@JsonIgnore
	private PolicySpec policy;

	@JsonProperty
	private boolean isApplyIPConfiguration;
	@JsonProperty
	private boolean isApplyOriginalIP;
	@JsonProperty
	private boolean isAllowVmOverwrite;
	@JsonProperty
	private boolean isGetVmDiskId;
	@JsonProperty
	private boolean isPreserveClones;
	/**
	 * Defaults to "SPP_". setClonePrefix keeps a trailing underscore or hyphen on any value it is
	 * given.
	 */
	@JsonProperty
	private String clonePrefix = "SPP_";
	/**
	 * Not serialized. Filled through addSourceQueryParameters and set to null by afterExecution.
	 */
	@JsonIgnore
	private Map<String, String> sourceQueryParameters = new HashMap<String, String>();
	@JsonProperty
	private boolean isLoadEsxClusterHosts;
	@JsonProperty
	private boolean isVMotionMakePermanent;
	/**
	 * Nullable. A null value disables delayed cluster rescan in isDelayedClusterRescan.
	 */
	@JsonProperty
	private Integer maxVMsForDelayedClusterRescan;
	@JsonProperty
	private boolean isLoadBalanceVdisk;
	@JsonProperty
	private boolean isCatalog;
	@JsonProperty
	private boolean isOverwriteVDisk;
	@JsonProperty
	private String vmPrefix;
	@JsonProperty
	private String vmSuffix;

	@JsonProperty
	private String vmExtraConfig;

	/**
	 * These three flags default to true, so a JSON document that omits them leaves them enabled.
	 */
	@JsonProperty
	private boolean isNewVdiskUuidIv = true;
	@JsonProperty
	private boolean isRestoreVmTag = true;
	@JsonProperty
	private boolean isRestoreVmCustomAttribute = true;
	@JsonProperty
	private String datacenterId;

	@JsonProperty
	private int sourceType;

	/**
	 * This field and the store fields below it hold the serialized form of the matching
	 * repository. afterExecution writes them and resumeExecution reads them back; while the job
	 * runs the repository is authoritative and these fields may be stale.
	 */
	@JsonProperty
	private ContextSite site;
	@JsonProperty
	private ContextOffload offload;
	@JsonProperty
	private Map<String, ContextRecoveryPoint> recoverypoints = new HashMap<String, ContextRecoveryPoint>();
	@JsonProperty
	private Map<String, ContextVM> vms = new HashMap<String, ContextVM>();
	@JsonProperty
	private Map<String, ContextManagementServer> managementServers = new HashMap<String, ContextManagementServer>();
	@JsonProperty
	private Map<String, ContextHypervisor> hypervisors = new HashMap<String, ContextHypervisor>();
	@JsonProperty
	private Map<String, ContextDatastoreVolume> datastores = new HashMap<String, ContextDatastoreVolume>();
	@JsonProperty
	private Map<String, ContextVDisk> vdisks = new HashMap<String, ContextVDisk>();
	@JsonProperty
	private Map<String, ContextVmGroup> vApps = new HashMap<String, ContextVmGroup>();
	@JsonProperty
	private Map<String, ContextNetwork> networks = new HashMap<String, ContextNetwork>();
	@JsonProperty
	private List<ContextVmfsGroup> vmfsGroups = new ArrayList<ContextVmfsGroup>();
	@JsonProperty
	private Map<String, ContextRawVolume> rawVolumes = new HashMap<String, ContextRawVolume>();
	@JsonProperty
	private Map<String, ContextAttachment> attachments = new HashMap<String, ContextAttachment>();
	/**
	 * Non-hypervisor hosts keyed by host URI. Not serialized; afterExecution sets it to null, and
	 * resumeExecution passes it through Util.addDots.
	 */
	@JsonIgnore
	private Map<String, Host> otherHosts = new HashMap<String, Host>();
	/**
	 * Maps a recovery point URI to a pre/post snapshotter bean name. Keys pass through
	 * Util.removeDots in afterExecution and through Util.addDots in resumeExecution.
	 */
	@JsonIgnore
	private Map<String, String> prePostSnapshotters = new HashMap<String, String>();

	/**
	 * Live working stores for the job. Each is replaced in resumeExecution and set to null in
	 * afterExecution, so any accessor called between those two calls throws NullPointerException.
	 */
	@JsonIgnore
	private ContextSiteRepository siteRepository = new ContextSiteRepository();
	@JsonIgnore
	private ContextOffloadRepository offloadRepository = new ContextOffloadRepository();
	@JsonIgnore
	private ContextRecoveryPointRepository recoveryPointRepository = new ContextRecoveryPointRepository();
	@JsonIgnore
	private ContextVmRepository vmRepository = new ContextVmRepository();
	@JsonIgnore
	private ContextManagementServerRepository managementServerRepository = new ContextManagementServerRepository();
	@JsonIgnore
	private ContextHypervisorRepository hypervisorRepository = new ContextHypervisorRepository();
	@JsonIgnore
	private ContextDatastoreVolumeRepository datastoreRepository = new ContextDatastoreVolumeRepository();
	@JsonIgnore
	private ContextVDiskRepository vdiskRepository = new ContextVDiskRepository();
	@JsonIgnore
	private ContextVmGroupRepository vAppRepository = new ContextVmGroupRepository();

	@JsonIgnore
	private ContextNetworkRepository networkRepository = new ContextNetworkRepository();
	@JsonIgnore
	private ContextVmfsGroupRepository vmfsGroupRepository = new ContextVmfsGroupRepository();
	@JsonIgnore
	private ContextRawVolumeRepository rawVolumeRepository = new ContextRawVolumeRepository();
	@JsonIgnore
	private ContextAttachmentRepository attachmentRepository = new ContextAttachmentRepository();

	public HypervisorJobContext() {
		// Marks status reporting for this job with the RECOVERY style of the base context.
		setStatusStyle(RecoveryJobContext.Style.RECOVERY);
	}

	/**
	 * Used by isIV, isIA and isLDIV; IV and LDIV both satisfy isIV.
	 */
	public static enum Type {
		IV, IA, LDIV
	};

	/**
	 * TEST and CLONE both satisfy isTestMode; isTestModeOnly matches only TEST.
	 */
	public static enum Mode {
		TEST, RECOVERY, CLONE, DISKREPLACE
	};

	public static enum StorageProtocolPriorty {
		ISCSI, FC
	};

	public static enum MakePermanent {
		ENABLED, DISABLED, USER
	}

	/**
	 * A recovery source with an order and dependencies. Its default methods return null for
	 * protection time, destination volume URI and destination storage volume id unless an
	 * implementation overrides them.
	 */
	public static interface Source extends Ordered, Dependent {

		public String getName();

		public String getUri();

		public String getManagementServerUri();

		public String getRecoveryPointUri();

		public boolean isTemporaryRecoveryPoint();

		public boolean isTemporaryReplicaRp();

		public String getCopiesUri();

		public List<String> getCopyUris();

		public void setCopyUris(List<String> copyUris);

		public void setOrder(Integer order);

		public List<String> getTargetVmUris();

		public void setTargetVmUris(List<String> targetVmUris);

		public void setTargetProxyVmUris(List<String> targetProxyVmUris);

		public List<CatalogObjectInfo> getDatastoreUris();

		public List<CatalogObjectInfo> getVDiskUris();

		public List<String> getNetworkUris();

		public void updateNetworkUri(String oldUri, String newUri);

		public static enum ProtectionMethod {
			PRIMARY, COPY, SPP_OFFLOAD, BLI
		};

		public ProtectionMethod getProtectionMethod();

		public default Long getProtectionTime() {
			return null;
		}

		public List<Source> getSecondarySources(HypervisorJobContext jc);

		public List<Volume> getTemporaryVolumes(HypervisorJobContext jc, JobsessionContext jobsessionContext);

		public void remove(JobsessionContext jobsessionContext, HypervisorJobContext jc);

		public default String getDestVolumeUri() {
			return null;
		}

		public boolean isComplete(HypervisorJobContext jc);

		public default String getDestStorageVolumeId() {
			return null;
		}
	}

	/**
	 * A storage-backed item such as a datastore, raw volume or attachment. The isProxy flag on the
	 * host and target-hypervisor methods selects between the proxy and the non-proxy target.
	 */
	public static interface VolumeBacked extends Dependent {

		public String getKey();

		public static enum Type {
			LUN, NFS, CIFS, ATTACHMENT
		};

		public Type getType();

		public Host getHost(HypervisorJobContext vc, boolean isProxy);

		public Map<String, RecoveryPoint.Snapshot> getSnapshots(HypervisorJobContext vc);

		public String getTargetHypervisorUri(boolean isProxy);

		public void setTargetHypervisorUri(String targetHypervisorUri, boolean isProxy);

		public Volume getVolumeById(String storageId, String storageType, String volumeId);

		public List<Volume> getVolumes();

		public String getRecoveryPointUri();

		public boolean isMounted();

	};

	/**
	 * Rebuilds the VMFS groups only when the flag becomes true. setVmfsGroups reads the current
	 * datastores, raw volumes and attachments, so those must already be added at that point.
	 */
	@Override
	public void setCatalogLoaded(boolean isCatalogLoaded) {
		super.setCatalogLoaded(isCatalogLoaded);
		if (isCatalogLoaded) {
			setVmfsGroups();
		}
	}

	public boolean isIV() {
		return Type.IV == type || Type.LDIV == type;
	}

	public boolean isIA() {
		return Type.IA == type;
	}

	public boolean isLDIV() {
		return Type.LDIV == type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	/**
	 * True for both TEST and CLONE, so clone jobs take every test-mode path. Use isTestModeOnly to
	 * exclude clones.
	 */
	public boolean isTestMode() {
		return Mode.TEST == mode || isCloneMode();
	}

	public boolean isTestModeOnly() {
		return Mode.TEST == mode;
	}

	public boolean isRecoveryMode() {
		return Mode.RECOVERY == mode;
	}

	public boolean isCloneMode() {
		return Mode.CLONE == mode;
	}

	public boolean isDiskReplace() {
		return Mode.DISKREPLACE == mode;
	}

	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public boolean isTargetSpecified() {
		return isTargetSpecified;
	}

	public void setTargetSpecified(boolean isTargetSpecified) {
		this.isTargetSpecified = isTargetSpecified;
	}

	public boolean isTargetIsDatacenter() {
		return isTargetIsDatacenter;
	}

	public void setTargetIsDatacenter(boolean isTargetIsDatacenter) {
		this.isTargetIsDatacenter = isTargetIsDatacenter;
	}

	public boolean isMoveToProduction() {
		return isMoveToProduction;
	}

	public void setMoveToProduction(boolean isMoveToProduction) {
		this.isMoveToProduction = isMoveToProduction;
	}

	public boolean isMoveToClone() {
		return isMoveToClone;
	}

	public void setMoveToClone(boolean isMoveToClone) {
		this.isMoveToClone = isMoveToClone;
	}

	public void setIR(boolean isIR) {
		// Maps true to ENABLED and false to USER; this setter never produces DISABLED, and it
		// leaves the isIR field untouched.
		this.makePermanent = isIR ? MakePermanent.ENABLED : MakePermanent.USER;
	}

	/**
	 * An explicit makePermanent wins. For example, USER gives false even when isIR is true; only
	 * when makePermanent is null does the result come from isIR.
	 */
	public boolean isMakePermanentEnabled() {
		if (makePermanent != null) {
			return makePermanent == MakePermanent.ENABLED;
		}
		return isIR;
	}

	/**
	 * With no explicit choice, DISABLED is never assumed, so this returns false.
	 */
	public boolean isMakePermanentDisabled() {
		if (makePermanent != null) {
			return makePermanent == MakePermanent.DISABLED;
		}
		return false;
	}

	/**
	 * With no explicit choice, a job that is not IR is treated as user-decided.
	 */
	public boolean isMakePermanentUser() {
		if (makePermanent != null) {
			return makePermanent == MakePermanent.USER;
		}
		return !isIR;
	}

	public void setMakePermanent(MakePermanent makePermanent) {
		this.makePermanent = makePermanent;
	}

	public boolean isPowerOn() {
		return isPowerOn;
	}

	public void setPowerOn(boolean isPowerOn) {
		this.isPowerOn = isPowerOn;
	}

	public boolean isAutoCleanup() {
		return isAutoCleanup;
	}

	public void setAutoCleanup(boolean isAutoCleanup) {
		this.isAutoCleanup = isAutoCleanup;
	}

	public boolean isAllowsessoverwrite() {
		return isAllowsessoverwrite;
	}

	public void setAllowsessoverwrite(boolean isAllowsessoverwrite) {
		this.isAllowsessoverwrite = isAllowsessoverwrite;
	}

	/**
	 * Allowed only when the option is set and the job is not IV in recovery mode. For example, an
	 * LDIV recovery job counts as IV and is refused. The result is true exactly when
	 * getSessionOverwriteError returns null.
	 */
	public boolean isSessionOverwriteAble() {
		return isAllowsessoverwrite() && (!isIV() || !isRecoveryMode());
	}

	/**
	 * The missing-option error is checked first, so a job that fails both conditions reports
	 * ERROR_SESSIONOVERWRITE_OPTION.
	 */
	public StepMessage getSessionOverwriteError(StepLogger stepLogger) {
		if (!isAllowsessoverwrite()) {
			return stepLogger.getMessage(LogMessages.ERROR_SESSIONOVERWRITE_OPTION);
		} else if (isIV() && isRecoveryMode()) {
			return stepLogger.getMessage(LogMessages.ERROR_SESSIONOVERWRITE_RECOVERYMODE);
		}
		return null;
	}

	/**
	 * Builds one provider-and-volume pair for each mounted snapshot and hands the pairs to
	 * Util.getScriptString. Pairs follow the order of getSnapshots, which comes from a HashMap and
	 * is not fixed.
	 */
	public String getPostScriptVolumes(StorageContext sc) {
		List<RecoveryPoint.Snapshot> snapshots = getSnapshots();
		List<String[]> volumes = new ArrayList<String[]>();

		for (int i = 0; i < snapshots.size(); i++) {
			RecoveryPoint.Snapshot snapshot = snapshots.get(i);
			RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
			RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
			if (mounted != null) {
				Storage storage = target.getStorage(sc);
				StorageServer server = target.getStorageServer(sc);
				StorageVolume volume = mounted.getVolumeClone(sc);
				// A snapshot whose storage, storage server or cloned volume cannot be resolved in
				// sc is left out of the script string rather than failing.
				if (storage == null || server == null || volume == null) {
					continue;
				}
				String storageName = storage.getName();
				String serverName = server.getName();
				String providerName;

				// Example: storage "arrayA" with server "node1" gives "arrayA/node1". A server
				// that is null, empty or equal to "arrayA" ignoring case gives just "arrayA".
				if (serverName == null || serverName.isEmpty() || serverName.equalsIgnoreCase(storageName)) {
					providerName = storageName;
				} else {
					providerName = storageName + "/" + serverName;
				}

				String volumeStr[] = new String[2];
				volumeStr[0] = providerName;
				volumeStr[1] = volume.getName();
				volumes.add(volumeStr);
			}
		}

		return Util.getScriptString(volumes.toArray(new String[volumes.size()][]));
	}

	public boolean isContinueOnError() {
		return isContinueOnError;
	}

	public void setContinueOnError(boolean isContinueOnError) {
		this.isContinueOnError = isContinueOnError;
	}

	public boolean isIscsiProtoclPriority() {
		return spp == StorageProtocolPriorty.ISCSI;
	}

	public boolean isFcProtoclPriority() {
		return spp == StorageProtocolPriorty.FC;
	}

	public void setStorageProtocolPriority(StorageProtocolPriorty spp) {
		this.spp = spp;
	}

	/**
	 * Reads the repository, not the site field, which is only filled by afterExecution.
	 */
	public Site getSite() {
		return siteRepository.getSite();
	}

	/**
	 * Hidden from Jackson so that deserialization restores the site through the site field and
	 * resumeExecution.
	 */
	@JsonIgnore
	public void setSite(Site site) {
		siteRepository.setSite(site);
	}

	public String getSiteName() {
		Site site = siteRepository.getSite();
		return site != null ? site.getName() : null;
	}

	public Offload getOffload() {
		return offloadRepository.getOffload();
	}

	@JsonIgnore
	public void setOffload(Offload offload) {
		offloadRepository.setOffload(offload);
	}

	@Override
	public Collection<RecoveryPoint> getRecoveryPoints() {
		return recoveryPointRepository.getRecoveryPoints();
	}

	@Override
	public RecoveryPoint getRecoveryPoint(String rpUri) {
		return recoveryPointRepository.getRecoveryPoint(rpUri);
	}

	@Override
	public void addRecoveryPoint(RecoveryPoint rp) {
		recoveryPointRepository.addRecoveryPoint(rp);
	}

	public String getDatacenterId() {
		return datacenterId;
	}

	public void setDatacenterId(final String datacenterId) {
		this.datacenterId = datacenterId;
	}

	/**
	 * Only the datacenter's name is kept, and it is stored as the datacenter id; a null datacenter
	 * throws NullPointerException.
	 */
	public void setDatacenter(Datacenter datacenter) {
		this.datacenterId = datacenter.getName();
	}

	/**
	 * Merges the snapshot maps of every volume into one map. A snapshot key shared by several
	 * volumes appears once, taking the entry from the last such volume in getVolumes order. The
	 * list order is not fixed.
	 */
	public List<RecoveryPoint.Snapshot> getSnapshots() {
		Map<String, RecoveryPoint.Snapshot> map = new HashMap<String, RecoveryPoint.Snapshot>();
		for (VolumeBacked volume : getVolumes()) {
			map.putAll(volume.getSnapshots(this));
		}
		return new ArrayList<RecoveryPoint.Snapshot>(map.values());
	}

	/**
	 * Partitions getSnapshots by whether a mount record exists; getMountedSnapshots is the
	 * complement.
	 */
	public List<RecoveryPoint.Snapshot> getUnmountedSnapshots() {
		List<RecoveryPoint.Snapshot> snapshots = new ArrayList<RecoveryPoint.Snapshot>();
		for (RecoveryPoint.Snapshot snapshot : getSnapshots()) {
			if (snapshot.getMounted() == null) {
				snapshots.add(snapshot);
			}
		}
		return snapshots;
	}

	public List<RecoveryPoint.Snapshot> getMountedSnapshots() {
		List<RecoveryPoint.Snapshot> snapshots = new ArrayList<RecoveryPoint.Snapshot>();
		for (RecoveryPoint.Snapshot snapshot : getSnapshots()) {
			if (snapshot.getMounted() != null) {
				snapshots.add(snapshot);
			}
		}
		return snapshots;
	}

	/**
	 * The VM accessors below delegate to vmRepository unchanged.
	 */
	@Override
	public Collection<VM> getVMs() {
			return vmRepository.getVMs();
	}

	@Override
	public List<VM> getVMsInOrder() {
			return vmRepository.getVMsInOrder();
	}

	@Override
	public VM getVM(String uri) {
			return vmRepository.getVM(uri);
	}

	@Override
	public VM getVmByVmGroupKey(String key) {
		return vmRepository.getVmByVmGroupKey(key);
	}
	
	@Override
	public VM addVM(VM vm) {
			return vmRepository.addVM(vm);
	}

	@Override
	public void removeVM(VM vm) {
			vmRepository.removeVM(vm);
	}

	/**
	 * The management server accessors below delegate to managementServerRepository.
	 */
	@Override
	public ManagementServer getManagementServer(String uri) {
				return managementServerRepository.getManagementServer(uri);
	}

	@Override
	public ManagementServer getManagementServerByKey(String key) {
			return managementServerRepository.getManagementServerByKey(key);
	}

	@Override
	public ManagementServer getRemoteManagementServer() {
				return managementServerRepository.getRemoteManagementServer();
	}

	@Override
	public Collection<ManagementServer> getManagementServers() {
				return managementServerRepository.getManagementServers();
	}

	@Override
	@JsonIgnore
	public void addManagementServer(ManagementServer managementServer) {
				managementServerRepository.addManagementServer(managementServer);
	}

	/**
	 * Hidden from Jackson, like the other ESX host accessors here; hosts are serialized through
	 * the hypervisors field instead.
	 */
	@Override
	@JsonIgnore
	public Collection<Hypervisor> getEsxHosts() {
				return hypervisorRepository.getEsxHosts();
	}

	@Override
	@JsonIgnore
	public void addEsxHost(Hypervisor esxhost) {
				hypervisorRepository.addEsxHost(esxhost);
	}

	@Override
	public Hypervisor getEsxHostbyClusterEsxHost(Hypervisor clusterEsxHost) {
				return hypervisorRepository.getEsxHostbyClusterEsxHost(clusterEsxHost);
	}

	@Override
	public Hypervisor getRemoteEsxHost() {
				return hypervisorRepository.getRemoteEsxHost();
	}

	@Override
	@JsonIgnore
	public Hypervisor getEsxHost(String uri) {
		return hypervisorRepository.getEsxHost(uri);
	}

	@Override
	@JsonIgnore
	public Hypervisor getHypervisorByKey(String key) {
			return hypervisorRepository.getHypervisorByKey(key);
	}

	/**
	 * Returns the live map, so callers' changes affect this context directly.
	 */
	public Map<String, Host> getOtherHosts() {
		return otherHosts;
	}

	/**
	 * Builds a new map holding only the hosts that are instances of clazz, keyed by each host's
	 * URI and cast to that type.
	 */
	public <HostType extends Host> Map<String, HostType> getOtherHosts(Class<HostType> clazz) {
		Map<String, HostType> hosts = new HashMap<String, HostType>();
		for (Host host : otherHosts.values()) {
			if (clazz.isInstance(host)) {
				hosts.put(host.getUri(), clazz.cast(host));
			}
		}
		return hosts;
	}

	public void setOtherHosts(Map<String, Host> otherHosts) {
		this.otherHosts = otherHosts;
	}

	/**
	 * Keyed by the host's URI, so adding a second host with the same URI replaces the first.
	 */
	public void addOtherHost(Host host) {
		otherHosts.put(host.getUri(), host);
	}

	public void addOtherHosts(Map<String, ? extends Host> hosts) {
		otherHosts.putAll(hosts);
	}

	/**
	 * Returns the host of the first volume, in getVolumes order, that has a snapshot whose key
	 * matches case-insensitively. Returns null when no volume holds the snapshot.
	 */
	public Host getHostForSnapshot(RecoveryPoint.Snapshot snapshot, boolean isProxy) {
		for (VolumeBacked volume : getVolumes()) {
			for (RecoveryPoint.Snapshot volSnapshot : volume.getSnapshots(this).values()) {
				if (snapshot.getKey().equalsIgnoreCase(volSnapshot.getKey())) {
					return volume.getHost(this, isProxy);
				}
			}
		}
		return null;
	}

	/**
	 * Starts from the hosts that hold LUN datastores of the given group (all volumes when
	 * vmfsGroup is null), without filtering failed volumes, then adds cluster peers through
	 * getEsxHosts.
	 */
	@JsonIgnore
	public List<Hypervisor> getVmfsEsxHosts(boolean isPrimary, boolean isCluster, boolean isRequired, boolean isProxy,
			VmfsGroup vmfsGroup, HypervisorContext vc) {
		Map<String, List<Datastore>> hostVolumeLists = getVmfsDatastoreListsByEsxHost(vmfsGroup, false, isProxy);
		return getEsxHosts(hostVolumeLists.keySet(), isPrimary, isCluster, isRequired, vc);
	}

	/**
	 * Like getVmfsEsxHosts, but counts every LUN-type volume, including raw volumes and
	 * attachments, not only datastores.
	 */
	@JsonIgnore
	public List<Hypervisor> getLunEsxHosts(boolean isPrimary, boolean isCluster, boolean isRequired, boolean isProxy,
			VmfsGroup vmfsGroup, HypervisorContext vc) {
		Map<String, List<VolumeBacked>> hostVolumeLists = getLunVolumeListsByEsxHost(vmfsGroup, null, isProxy);
		return getEsxHosts(hostVolumeLists.keySet(), isPrimary, isCluster, isRequired, vc);
	}

	/**
	 * For each host key, adds the host itself only when isPrimary is set. It then adds cluster
	 * peers that are not keys themselves, either always (isCluster) or when isRequired is set and
	 * the peer reports itself required. A peer shared by two keyed hosts is added once per host.
	 */
	@JsonIgnore
	private List<Hypervisor> getEsxHosts(Set<String> hostKeys, boolean isPrimary, boolean isCluster, boolean isRequired,
			HypervisorContext vc) {
		List<Hypervisor> hosts = new ArrayList<Hypervisor>();
		for (String hostUri : hostKeys) {
			Hypervisor host = getEsxHost(hostUri);
			if (isPrimary) {
				hosts.add(host);
			}
			for (String clusterHostUri : host.getClusterHostUris()) {
				if (!hostKeys.contains(clusterHostUri)) {
					Hypervisor clusterHost = getEsxHost(clusterHostUri);
					if (isCluster || (isRequired && clusterHost.isRequired(this, vc))) {
						hosts.add(clusterHost);
					}
				}
			}
		}
		return hosts;
	}

	public boolean isRevert() {
		return isRevert;
	}

	public void setRevert(boolean isRevert) {
		this.isRevert = isRevert;
	}

	public boolean isRevertConditionsVerified() {
		return isRevertConditionsVerified;
	}

	public void setRevertConditionsVerified(boolean isRevertConditionsVerified) {
		this.isRevertConditionsVerified = isRevertConditionsVerified;
	}

	public boolean isDebugRevertTesting() {
		return isDebugRevertTesting;
	}

	public void setDebugRevertTesting(boolean isDebugRevertTesting) {
		this.isDebugRevertTesting = isDebugRevertTesting;
	}

	public boolean needsRevertCleanup() {
		return needsRevertCleanup;
	}

	public void setNeedsRevertCleanup(boolean needsRevertCleanup) {
		this.needsRevertCleanup = needsRevertCleanup;
	}

	public boolean isRevertOptEnabled() {
		return isRevertOptEnabled;
	}

	public boolean isCopydatabase() {
		return isCopydatabase;
	}

	public Map<String, String> getPrePostSnapshotters() {
		return prePostSnapshotters;
	}

	/**
	 * One bean name per recovery point URI; a later call for the same URI replaces the earlier
	 * name.
	 */
	public void addPrePostSnapshotter(String rpUri, String ppsBean) {
		prePostSnapshotters.put(rpUri, ppsBean);
	}

	@Override
        public Collection<Datastore> getDatastores() {
                return datastoreRepository.getDatastores();
        }

        @Override
        public Datastore getDatastore(String uri, String destUri, Source.ProtectionMethod pm) {
                return datastoreRepository.getDatastore(uri, destUri, pm);
        }

        @Override
        public Datastore getDatastoreByKey(String key) {
                return datastoreRepository.getDatastoreByKey(key);
        }
	/**
	 * Non-proxy form of the grouping method below.
	 */
	public <VolumeType extends VolumeBacked> Map<String, List<VolumeType>> getVolumeListsByHost(VmfsGroup vmfsGroup,
			Boolean isEsxHost, Class<VolumeType> volumeClass, VolumeBacked.Type vbType, Boolean isFilterFailed) {
		return getVolumeListsByHost(vmfsGroup, isEsxHost, volumeClass, vbType, isFilterFailed, false);
	}

	/**
	 * Filters in this order: volume class, failed dependency (only when isFilterFailed is
	 * Boolean.TRUE; null and false keep failed volumes), type (null accepts any type), and a
	 * resolved host (null skips the volume). The result is grouped by host URI. A null isEsxHost
	 * accepts both kinds of host; true keeps only Hypervisor hosts and false keeps only other
	 * hosts.
	 */
	public <VolumeType extends VolumeBacked> Map<String, List<VolumeType>> getVolumeListsByHost(VmfsGroup vmfsGroup,
			Boolean isEsxHost, Class<VolumeType> volumeClass, VolumeBacked.Type vbType, Boolean isFilterFailed,
			boolean isProxy) {
		Map<String, List<VolumeType>> hostVolumes = new HashMap<String, List<VolumeType>>();
		// A null group means every volume in the job is grouped.
		Collection<VolumeBacked> volumes = vmfsGroup != null ? vmfsGroup.getVolumes(this) : getVolumes();
		for (VolumeBacked volume : volumes) {
			if (volumeClass.isInstance(volume)) {
				VolumeType volumeType = volumeClass.cast(volume);
				if (isFilterFailed != null && isFilterFailed && isDependencyFailed(volumeType)) {
					continue;
				}
				if (vbType != null) {
					if (vbType != volumeType.getType()) {
						continue;
					}
				}
				Host host = volumeType.getHost(this, isProxy);
				if (host == null) {
					continue;
				}
				String hostUri = host.getUri();
				if (hostVolumes.containsKey(hostUri)) {
					hostVolumes.get(hostUri).add(volumeType);
				} else {
					// The host-kind check runs only when a host URI is first seen. Later volumes
					// with the same URI resolve to the same host and are added directly.
					if (isEsxHost != null) {
						if ((isEsxHost && !(host instanceof Hypervisor)) || (!isEsxHost && host instanceof Hypervisor)) {
							continue;
						}
					}
					List<VolumeType> list = new ArrayList<VolumeType>();
					list.add(volumeType);
					hostVolumes.put(hostUri, list);
				}
			}
		}
		return hostVolumes;
	}

	/**
	 * The LUN overloads below fix the class to VolumeBacked and the type to LUN. They differ in
	 * the host kind (ESX, other or either), in failed-volume filtering and in the proxy flag.
	 */
	public Map<String, List<VolumeBacked>> getLunVolumeListsByEsxHost(VmfsGroup vmfsGroup) {
		return getVolumeListsByHost(vmfsGroup, true, VolumeBacked.class, VolumeBacked.Type.LUN, null);
	}

        public Map<String, List<VolumeBacked>> getLunVolumeListsByEsxHost(VmfsGroup vmfsGroup, boolean filterFailed) {
                return getVolumeListsByHost(vmfsGroup, true, VolumeBacked.class, VolumeBacked.Type.LUN, filterFailed);
        }

	public Map<String, List<VolumeBacked>> getLunVolumeListsByEsxHost(VmfsGroup vmfsGroup, Boolean filterFailed,
			boolean isProxy) {
		return getVolumeListsByHost(vmfsGroup, true, VolumeBacked.class, VolumeBacked.Type.LUN, filterFailed, isProxy);
	}

	public Map<String, List<VolumeBacked>> getLunVolumeListsByOtherHost() {
		return getVolumeListsByHost(null, false, VolumeBacked.class, VolumeBacked.Type.LUN, null);
	}

	public Map<String, List<VolumeBacked>> getLunVolumeListsByOtherHost(boolean isProxy) {
		return getVolumeListsByHost(null, false, VolumeBacked.class, VolumeBacked.Type.LUN, null, isProxy);
	}

	public Map<String, List<VolumeBacked>> getLunVolumeListsByHost(VmfsGroup vmfsGroup) {
		return getVolumeListsByHost(vmfsGroup, null, VolumeBacked.class, VolumeBacked.Type.LUN, null);
	}

	public Map<String, List<VolumeBacked>> getLunVolumeListsByHost(VmfsGroup vmfsGroup, boolean isProxy) {
		return getVolumeListsByHost(vmfsGroup, null, VolumeBacked.class, VolumeBacked.Type.LUN, null, isProxy);
	}

        /**
         * Restricting the class to Datastore with type LUN gives only VMFS datastores, excluding
         * raw volumes and attachments.
         */
        public Map<String, List<Datastore>> getVmfsDatastoreListsByEsxHost(VmfsGroup vmfsGroup, boolean filterFailed,
                        boolean isProxy) {
                return getVolumeListsByHost(vmfsGroup, true, Datastore.class, VolumeBacked.Type.LUN, filterFailed,
                                isProxy);
        }

	public Map<String, List<VolumeBacked>> getNfsVolumeListsByHost() {
		return getVolumeListsByHost(null, null, VolumeBacked.class, VolumeBacked.Type.NFS, null);
	}

	public Map<String, List<VolumeBacked>> getCifsVolumeListsByHost() {
		return getVolumeListsByHost(null, null, VolumeBacked.class, VolumeBacked.Type.CIFS, null);
	}

	public Map<String, List<Datastore>> getNfsDatastoreListsByEsxHost(boolean isProxy) {
		return getVolumeListsByHost(null, true, Datastore.class, VolumeBacked.Type.NFS, null, isProxy);
	}

        /**
         * Accepts every datastore type on ESX hosts. For LDIV jobs the proxy side is used, because
         * the proxy flag is set from isLDIV().
         */
        public Map<String, List<Datastore>> getDatastoreListsByEsxHost() {
                return getVolumeListsByHost(null, true, Datastore.class, null, null, isLDIV());
        }

	/**
	 * Returns a new list on each call, ordered datastores, then raw volumes, then attachments.
	 * setVmfsGroups and getHostForSnapshot depend on this order, since both act on the first
	 * matching volume.
	 */
	public Collection<VolumeBacked> getVolumes() {
		List<VolumeBacked> volumes = new ArrayList<VolumeBacked>();
		volumes.addAll(getDatastores());
		volumes.addAll(getRawVolumes());
		volumes.addAll(getAttachments());
		return volumes;
	}

	/**
	 * Same merge as getSnapshots but limited to the given volumes; for a repeated key the last
	 * volume wins.
	 */
	public List<RecoveryPoint.Snapshot> getSnapshotsForVolumes(List<VolumeBacked> volumes) {
		Map<String, RecoveryPoint.Snapshot> map = new HashMap<String, RecoveryPoint.Snapshot>();
		for (VolumeBacked volume : volumes) {
			map.putAll(volume.getSnapshots(this));
		}
		return new ArrayList<RecoveryPoint.Snapshot>(map.values());
	}

	/**
	 * Keyed by the target's unique id; if two datastores in the group share a target id, the later
	 * one replaces the earlier.
	 */
	public Map<String, Datastore> getDatastoresByTargetVmfsUuid(VmfsGroup vmfsGroup) {
		Map<String, Datastore> uuidDs = new HashMap<String, Datastore>();
		for (Datastore ds : vmfsGroup.getDatastores(this)) {
			uuidDs.put(ds.getTarget().getUniqueId(), ds);
		}
		return uuidDs;
	}

	@Override
        public Map<String, List<Datastore>> getDatastoresByRecoveryPoint() {
                return datastoreRepository.getDatastoresByRecoveryPoint();
        }

        @Override
        public Map<String, List<Datastore>> getDatastoresByMount() {
                return datastoreRepository.getDatastoresByMount();
        }

	public boolean hasNfsDatastore() {
		for (Datastore ds : getDatastores()) {
			if (ds.isNfs()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasCifsDatastore() {
		for (Datastore ds : getDatastores()) {
			if (ds.isCifs()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks datastores only, while hasVmfsDatastoreOrRdm also counts LUN-type raw volumes and
	 * attachments.
	 */
	public boolean hasVmfsDatastore() {
		for (VolumeBacked ds : getDatastores()) {
			if (ds.getType() == VolumeBacked.Type.LUN) {
				return true;
			}
		}
		return false;
	}

	public boolean hasVmfsDatastoreOrRdm() {
		for (VolumeBacked vb : getVolumes()) {
			if (vb.getType() == VolumeBacked.Type.LUN) {
				return true;
			}
		}
		return false;
	}

	@Override
        public Datastore addDatastore(Datastore datastore) {
                return datastoreRepository.addDatastore(datastore);
        }

        @Override
        public void removeDatastore(Datastore datastore) {
                datastoreRepository.removeDatastore(datastore);
        }


	/**
	 * Recovery point ids are taken from both URIs and compared ignoring case. The first
	 * volume-backed item from that recovery point that knows the volume id supplies the result,
	 * and null is returned when none does.
	 */
	public Volume getVolumeByVolumeId(String rpUri, String storageId, String storageType, String volumeId) {
		String rpId = RecoveryPoint.getRecoveryPointIdFromUri(rpUri);

		for (VolumeBacked volumeBacked : getVolumes()) {
			String volumeRpId = RecoveryPoint.getRecoveryPointIdFromUri(volumeBacked.getRecoveryPointUri());
			if (!volumeRpId.equalsIgnoreCase(rpId)) {
				continue;
			}
			Volume volume = volumeBacked.getVolumeById(storageId, storageType, volumeId);
			if (volume != null) {
				return volume;
			}
		}
		return null;
	}

	/**
	 * Volumes are deduplicated by key, keeping the first one found in getVolumes order. The
	 * returned collection is a view of a local map.
	 */
	public Collection<Volume> getVolumesByRecoveryPoint(String rpUri) {
		Map<String, Volume> map = new HashMap<String, Volume>();

		String rpId = RecoveryPoint.getRecoveryPointIdFromUri(rpUri);

		for (VolumeBacked volumeBacked : getVolumes()) {
			String volumeRpId = RecoveryPoint.getRecoveryPointIdFromUri(volumeBacked.getRecoveryPointUri());
			if (!volumeRpId.equalsIgnoreCase(rpId)) {
				continue;
			}
			for (Volume volume : volumeBacked.getVolumes()) {
				String key = volume.getKey();
				if (!map.containsKey(key)) {
					map.put(key, volume);
				}
			}
		}
		return map.values();
	}

	@Override
	public RawVolume getRawVolume(String uri) {
		return rawVolumeRepository.getRawVolume(uri);
	}

	@Override
	public RawVolume getRawVolumeByVolume(Volume volume, String rpUri) {
		return rawVolumeRepository.getRawVolumeByVolume(volume, rpUri);
	}

	@Override
	public Collection<RawVolume> getRawVolumes() {
		return rawVolumeRepository.getRawVolumes();
	}

	@Override
	public RawVolume addRawVolume(RawVolume rawVolume) {
		return rawVolumeRepository.addRawVolume(rawVolume);
	}

	@Override
	public void removeRawVolume(RawVolume rawVolume) {
		rawVolumeRepository.removeRawVolume(rawVolume);
	}

	@Override
	public Attachment getAttachment(String uri) {
		return attachmentRepository.getAttachment(uri);
	}

	@Override
	public Collection<Attachment> getAttachments() {
		return attachmentRepository.getAttachments();
	}

	@Override
	public Attachment addAttachment(Attachment attachment) {
		return attachmentRepository.addAttachment(attachment);
	}

	@Override
	public void removeAttachment(Attachment attachment) {
		attachmentRepository.removeAttachment(attachment);
	}

	@Override
	public VDisk getVmdk(String uri) {
		return vdiskRepository.getVmdk(uri);
	}

	@Override
	public Collection<VDisk> getVmdks() {
		return vdiskRepository.getVmdks();
	}

	@Override
	public VDisk addVmdk(VDisk vmdk) {
		return vdiskRepository.addVmdk(vmdk);
	}

	@Override
	public void removeVmdk(VDisk vmdk) {
		vdiskRepository.removeVmdk(vmdk);
	}

	/**
	 * Matches the file name ignoring case and returns the first such disk, or null.
	 */
	public VDisk getVmdkBySourceFilePath(String vmdkFilePath) {
		for (VDisk vmdk : getVmdks()) {
			if (vmdk.getFilename().equalsIgnoreCase(vmdkFilePath)) {
				return vmdk;
			}
		}
		return null;
	}

	/**
	 * Raw volumes count as VM disks as well as volume-backed items, so they appear both here and
	 * in getVolumes.
	 */
	public Collection<VmDisk> getVmDisks() {
		List<VmDisk> vmdisks = new ArrayList<VmDisk>();
		vmdisks.addAll(getVmdks());
		vmdisks.addAll(getRawVolumes());
		return vmdisks;
	}

	@Override
	public Collection<VmGroup> getVmGroups() {
			return vAppRepository.getVmGroups();
	}

	@Override
	public List<VmGroup> getVmGroupsInOrder() {
				return vAppRepository.getVmGroupsInOrder();
	}

	@Override
	public VmGroup getVmGroup(String uri) {
				return vAppRepository.getVmGroup(uri);
	}

	@Override
	public VmGroup getVmGroupByVmGroupKey(String key) {
				return vAppRepository.getVmGroupByVmGroupKey(key);
	}

	@Override
	public VmGroup addVmGroup(VmGroup vApp) {
				return vAppRepository.addVmGroup(vApp);
	}

	@Override
	public void removeVmGroup(VmGroup vApp) {
			vAppRepository.removeVmGroup(vApp);
	}

	@Override
	@JsonIgnore
	public List<VmfsGroup> getVmfsGroups() {
		return vmfsGroupRepository.getVmfsGroups();
	}

	@Override
	@JsonIgnore
	public void setVmfsGroups(List<VmfsGroup> vmfsGroups) {
		vmfsGroupRepository.setVmfsGroups(vmfsGroups);
	}

	@Override
	public boolean hasUnmountedVmfsGroup() {
		return vmfsGroupRepository.hasUnmountedVmfsGroup();
	}

	@Override
	public int getVmfsGroupCount() {
		return vmfsGroupRepository.getVmfsGroupCount();
	}

	@Override
	public VmfsGroup getNextUnmountedVmfsGroup() {
		return vmfsGroupRepository.getNextUnmountedVmfsGroup();
	}

	@Override
	public int getNextUnmountedVmfsGroupIndex() {
		return vmfsGroupRepository.getNextUnmountedVmfsGroupIndex();
	}

	// Groups LUN datastores so that no group holds two datastores with the same unique id
	@JsonIgnore
	private void setVmfsGroups() {
		// First-fit grouping: each datastore joins the first group with no datastore of the same
		// unique id. Example: datastores A(u1), B(u1), C(u2) give group 0 {A, C} and group 1 {B}.
		List<VmfsGroup> vmfsGroups = new ArrayList<VmfsGroup>();
		boolean isNonDatastore = false;
		for (VolumeBacked volume : getVolumes()) {
			if (volume.getType() != VolumeBacked.Type.LUN) {
				continue;
			}
			if (volume instanceof Datastore) {
				boolean isGrouped = false;
				Datastore ds = (Datastore) volume;
				String uuid = ds.getUniqueId();
				for (VmfsGroup vmfsGroup : vmfsGroups) {
					boolean isConflict = false;
					for (Datastore vmfsDs : vmfsGroup.getDatastores(this)) {
						if (vmfsDs.getUniqueId().equalsIgnoreCase(uuid)) {
							isConflict = true;
							break;
						}
					}
					if (!isConflict) {
						vmfsGroup.addDatastore(ds);
						isGrouped = true;
						break;
					}
				}
				if (!isGrouped) {
					VmfsGroup vmfsGroup = new VmfsGroup();
					vmfsGroup.addDatastore(ds);
					vmfsGroups.add(vmfsGroup);
				}
			} else {
				// LUN volumes that are not datastores, such as raw volumes and attachments, are
				// not placed in any group. They only set the flag handled below.
				isNonDatastore = true;
			}
		}
		// All non-datastore LUN volumes are assigned to group 0, which is created empty when there
		// were no LUN datastores. The result replaces the repository's groups wholesale.
		if (isNonDatastore) {
			if (vmfsGroups.isEmpty()) {
				VmfsGroup vmfsGroup = new VmfsGroup();
				vmfsGroups.add(vmfsGroup);
			}
			vmfsGroups.get(0).setAllNonDatastoreVolumes(true);
		}
		vmfsGroupRepository.setVmfsGroups(vmfsGroups);
	}

	@Override
	public Network getNetwork(String uri) {
		return networkRepository.getNetwork(uri);
	}

	@Override
	public Network addNetwork(Network network) {
		return networkRepository.addNetwork(network);
	}

	public Map<String, List<VmDisk>> getVmDiskListsByTargetVM() {
		return getVmDiskListsByTargetVM(false);
	}

	/**
	 * SPP_OFFLOAD disks are skipped. A disk with several target VMs appears in each of their
	 * lists, and isProxy selects the proxy target VM URIs instead.
	 */
	public Map<String, List<VmDisk>> getVmDiskListsByTargetVM(boolean isProxy) {
		Map<String, List<VmDisk>> vmVDisks = new HashMap<String, List<VmDisk>>();
		for (VmDisk vdisk : getVmDisks()) {
			if (Source.ProtectionMethod.SPP_OFFLOAD == vdisk.getProtectionMethod()) {
				continue;
			}
			List<String> vmUris;
			if (isProxy) {
				vmUris = vdisk.getTargetProxyVmUris();
			} else {
				vmUris = vdisk.getTargetVmUris();
			}
			for (String vmUri : vmUris) {
				if (vmVDisks.containsKey(vmUri)) {
					vmVDisks.get(vmUri).add(vdisk);
				} else {
					List<VmDisk> list = new ArrayList<VmDisk>();
					list.add(vdisk);
					vmVDisks.put(vmUri, list);
				}
			}
		}
		return vmVDisks;
	}

	/**
	 * Each attachment has at most one target VM; attachments without one are left out.
	 */
	public Map<String, List<Attachment>> getAttachmentListsByTargetVM() {
		Map<String, List<Attachment>> vmAttachmentsMap = new HashMap<String, List<Attachment>>();
		for (Attachment attachment : getAttachments()) {
			String vmUri = attachment.getTargetVmUri();
			if (vmUri == null) {
				continue;
			}
			List<Attachment> attachments = vmAttachmentsMap.get(vmUri);
			if (attachments == null) {
				attachments = new ArrayList<>();
				vmAttachmentsMap.put(vmUri, attachments);
			}
			attachments.add(attachment);
		}
		return vmAttachmentsMap;
	}

	/**
	 * Unlike the map form, this does not skip SPP_OFFLOAD disks and uses exact, case-sensitive URI
	 * matching against non-proxy targets only.
	 */
	public List<VmDisk> getVmDiskListsByTargetVM(String vmUri) {
		List<VmDisk> list = new ArrayList<VmDisk>();
		for (VmDisk vdisk : getVmDisks()) {
			for (String vmTargetUri : vdisk.getTargetVmUris()) {
				if (vmTargetUri.equals(vmUri)) {
					list.add(vdisk);
				}
			}
		}

		return list;
	}

	/**
	 * Reads each recovery point's own snapshot list rather than the volume-derived snapshots.
	 * Snapshots without a target are skipped, and the rest are grouped by storage server key.
	 */
	public Map<String, List<RecoveryPoint.Snapshot>> getStorageServerSnapshots() {
		Map<String, List<RecoveryPoint.Snapshot>> serverSnapshots = new HashMap<String, List<RecoveryPoint.Snapshot>>();

		for (RecoveryPoint rp : getRecoveryPoints()) {
			for (RecoveryPoint.Snapshot snapshot : rp.getSnapshots()) {
				RecoveryPoint.Snapshot.Target target = snapshot.getTarget();
				if (target == null) {
					continue;
				}
				if (serverSnapshots.containsKey(target.getStorageServerKey())) {
					serverSnapshots.get(target.getStorageServerKey()).add(snapshot);
				} else {
					List<RecoveryPoint.Snapshot> list = new ArrayList<RecoveryPoint.Snapshot>();
					list.add(snapshot);
					serverSnapshots.put(target.getStorageServerKey(), list);
				}
			}
		}
		return serverSnapshots;
	}

	/**
	 * Only snapshots that are mounted, have private iSCSI targets and have a resolvable cloned
	 * volume are used. Targets are merged per storage server key of the clone, and a repeated
	 * target key keeps the last value.
	 */
	public Map<String, Map<String, IscsiTarget>> getPrivateIscsiTargetsForVolumes(StorageContext sc,
			List<VolumeBacked> volList) {
		Map<String, Map<String, IscsiTarget>> map = new HashMap<String, Map<String, IscsiTarget>>();
		for (VolumeBacked volume : volList) {
			for (RecoveryPoint.Snapshot snapshot : volume.getSnapshots(this).values()) {
				RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
				if (mounted == null || mounted.getPrivateIscsiTargets().isEmpty()) {
					continue;
				}
				StorageVolume storageVolume = snapshot.getMounted().getVolumeClone(sc);
				if (storageVolume == null) {
					continue;
				}
				String key = storageVolume.getStorageServerKey();
				Map<String, IscsiTarget> iscsiTargets = map.get(key);
				if (iscsiTargets == null) {
					iscsiTargets = new HashMap<String, IscsiTarget>();
					map.put(key, iscsiTargets);
				}
				iscsiTargets.putAll(mounted.getPrivateIscsiTargets());
			}
		}
		return map;
	}

	/**
	 * The storage context is queried only once per storage server key, using the server group key
	 * of the first cloned volume seen for that server.
	 */
	public Map<String, Collection<StorageNetInterface>> getStorageIscsiInterfacesForVolumes(StorageContext sc,
			List<VolumeBacked> volList) {
		Map<String, Collection<StorageNetInterface>> map = new HashMap<String, Collection<StorageNetInterface>>();
		for (VolumeBacked volume : volList) {
			for (RecoveryPoint.Snapshot snapshot : volume.getSnapshots(this).values()) {
				if (snapshot.getMounted() != null) {
					StorageVolume storageVolume = snapshot.getMounted().getVolumeClone(sc);
					if (storageVolume == null) {
						continue;
					}
					String key = storageVolume.getStorageServerKey();
					Collection<StorageNetInterface> coll = map.get(key);
					if (coll == null) {
						coll = sc.getStorageIscsiNetInterface(key, storageVolume.getServerGroupKey());
						map.put(key, coll);
					}
				}
			}
		}
		return map;
	}

	/**
	 * Example: name "web" with session id "1234" gives "web-test1234", or "web-test123400",
	 * "web-test123401" and so on if taken. The chosen name is added to the set from getVmNames.
	 */
	public String getTestVmName(ManagementServer managementServer, String name) {
		String newName = name + "-test";
		Set<String> names = managementServer.getVmNames();
		return getNewName(names, newName, null);
	}

	public String getCloneVmName(ManagementServer managementServer, String name) {
		String newName = name + "-clone";
		Set<String> names = managementServer.getVmNames();
		return getNewName(names, newName, null);
	}

	public String getRecoveryVmName(ManagementServer managementServer, String name) {
		String newName = name + "-prod";
		Set<String> names = managementServer.getVmNames();
		return getNewName(names, newName, null);
	}

	/**
	 * Picks a name that is free locally, then checks the remote server. On a remote clash it
	 * recurses; the local set already holds the rejected name, so the retry moves to the next
	 * numeric suffix. The accepted name is added to the remote set.
	 */
	public String getLdIvVmName(ManagementServer managementServer, ManagementServer remoteManagementServer,
			String name) {
		String newName = name + "-ldiv";
		Set<String> names = managementServer.getVmNames();
		newName = getNewName(names, newName, null);
		Set<String> remoteNames = remoteManagementServer.getVmNames();
		if (remoteNames.contains(newName)) {
			return getLdIvVmName(managementServer, remoteManagementServer, name);
		} else {
			remoteNames.add(newName);
		}
		return newName;
	}

	public String getTestVAppName(ManagementServer managementServer, String name) {
		String newName = name + "-test";
		Set<String> names = managementServer.getVmGroupNames();
		return getNewName(names, newName, null);
	}

	public String getCloneVAppName(ManagementServer managementServer, String name) {
		String newName = name + "-clone";
		Set<String> names = managementServer.getVmGroupNames();
		return getNewName(names, newName, null);
	}

	/**
	 * The first try has no counter; later tries append the counter as at least two digits (00, 01,
	 * ..., 99, then 100). The accepted name is added to names so later calls on the same set
	 * cannot return it again.
	 */
	private String getNewName(Set<String> names, String name, Integer i) {
		String newName;
		if (i == null) {
			newName = name + getSessionId();
		} else {
			newName = name + getSessionId() + String.format("%02d", i);
		}
		if (!names.contains(newName)) {
			names.add(newName);
			return newName;
		} else {
			return getNewName(names, name, i == null ? 0 : i + 1);
		}
	}

	public PolicySpec getPolicy() {
		return policy;
	}

	public void setPolicy(PolicySpec policy) {
		this.policy = policy;
	}

	/**
	 * An IA job counts as datastore-based only when it has neither virtual disks nor attachments.
	 */
	public boolean isIADatastore() {
		return isIA() && !isIAVdisk() && !isIAAttachment();
	}

	public boolean isIAVdisk() {
		return isIA() && !getVmdks().isEmpty();
	}
	
	public boolean isIAAttachment() {
		return isIA() && !getAttachments().isEmpty();
	}

	public boolean isGetVmDiskId() {
		return isGetVmDiskId;
	}

	public void setGetVmDiskId(boolean isGetVmDiskId) {
		this.isGetVmDiskId = isGetVmDiskId;
	}

	public boolean isPreserveClones() {
		return isPreserveClones;
	}

	public void setPreserveClones(boolean isPreserveClones) {
		this.isPreserveClones = isPreserveClones;
	}

	public boolean isLoadEsxClusterHosts() {
		return isLoadEsxClusterHosts;
	}

	public void setLoadEsxClusterHosts(boolean isLoadEsxClusterHosts) {
		this.isLoadEsxClusterHosts = isLoadEsxClusterHosts;
	}

	public boolean isVMotionMakePermanent() {
		return isVMotionMakePermanent;
	}

	public void setVMotionMakePermanent(boolean isVMotionMakePermanent) {
		this.isVMotionMakePermanent = isVMotionMakePermanent;
	}

	public String getClonePrefix() {
		return clonePrefix;
	}

	/**
	 * Example: "abc" becomes "abc_", while "abc-" and "abc_" are kept. A null prefix throws
	 * NullPointerException.
	 */
	public void setClonePrefix(String clonePrefix) {
		this.clonePrefix = clonePrefix;
		if (!this.clonePrefix.endsWith("_") && !this.clonePrefix.endsWith("-")) {
			this.clonePrefix = this.clonePrefix + "_";
		}
	}

	public Map<String, String> getSourceQueryParameters() {
		return sourceQueryParameters;
	}

	public void addSourceQueryParameters(String name, String value) {
		sourceQueryParameters.put(name, value);
	}

	/**
	 * False as soon as any mounted snapshot's clone allows splitting only at some times (anything
	 * but ANY_TIME or NOT_NEEDED). True when no snapshot is mounted.
	 */
	public boolean isVolumeSplitSupportedAnyTime(StorageContext sc) {
		for (RecoveryPoint.Snapshot snapshot : getSnapshots()) {
			RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
			if (mounted != null) {
				StorageVolume.SplitSupport splitSupport = mounted.getVolumeClone(sc).getSplitSupported();
				if (splitSupport != StorageVolume.SplitSupport.ANY_TIME && splitSupport != StorageVolume.SplitSupport.NOT_NEEDED) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Weaker than isVolumeSplitSupportedAnyTime: only NONE fails. Datastore snapshots are ignored
	 * when vMotion is used to make the result permanent.
	 */
	public boolean isVolumeSplitSupported(StorageContext sc) {
		for (RecoveryPoint.Snapshot snapshot : getSnapshots()) {
			if (isVMotionMakePermanent() && snapshot.isDatastoreSnapshot(this)) {
				continue;
			}
			RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
			if (mounted != null) {
				StorageVolume.SplitSupport splitSupport = mounted.getVolumeClone(sc).getSplitSupported();
				if (splitSupport == StorageVolume.SplitSupport.NONE) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * ESX hosts take precedence over other hosts that share the same key.
	 */
	@JsonIgnore
	public Host getHost(String key) {
		Host host = getEsxHost(key);
		if (host == null) {
			host = getOtherHosts().get(key);
		}
		return host;
	}

	private void unlockVfmsDs() {
		for (VmfsGroup vmfsGroup : getVmfsGroups()) {
			vmfsGroup.unlock(this);
		}
	}

	/**
	 * Turns the live repositories into serializable fields. After this call every
	 * repository-backed accessor fails until resumeExecution runs.
	 */
	@Override
	public void afterExecution() {
		super.afterExecution();
		// Must run before the repositories are nulled, since getVmfsGroups reads
		// vmfsGroupRepository.
		unlockVfmsDs();
		policy = null;
		sourceQueryParameters = null;
		site = siteRepository.getContext();
		siteRepository = null;
		offload = offloadRepository.getContext();
		offloadRepository = null;
		recoverypoints = recoveryPointRepository.getContextMap();
		recoveryPointRepository = null;
		managementServers = managementServerRepository.getContextMap();
		managementServerRepository = null;
		vms = vmRepository.getContextMap();
		vmRepository = null;
		hypervisors = hypervisorRepository.getContextMap();
		hypervisorRepository = null;
		datastores = datastoreRepository.getContextMap();
		datastoreRepository = null;
		vdisks = vdiskRepository.getContextMap();
		vdiskRepository = null;
		vApps = vAppRepository.getContextMap();
		vAppRepository = null;
		networks = networkRepository.getContextMap();
		networkRepository = null;
		vmfsGroups = vmfsGroupRepository.getContextList();
		vmfsGroupRepository = null;
		rawVolumes = rawVolumeRepository.getContextMap();
		rawVolumeRepository = null;
		attachments = attachmentRepository.getContextMap();
		attachmentRepository = null;

		otherHosts = null;
		// Keys are converted by Util.removeDots before the map is kept; resumeExecution applies
		// Util.addDots to reverse the conversion.
		prePostSnapshotters = Util.removeDots(prePostSnapshotters);
	}

	@Override
	public void resumeExecution() {
		super.resumeExecution();
		siteRepository = new ContextSiteRepository(site);
		offloadRepository = new ContextOffloadRepository(offload);
		recoveryPointRepository = new ContextRecoveryPointRepository(recoverypoints);
		managementServerRepository = new ContextManagementServerRepository(null, managementServers);
		vmRepository = new ContextVmRepository(vms);
		hypervisorRepository = new ContextHypervisorRepository(hypervisors);
		datastoreRepository = new ContextDatastoreVolumeRepository(datastores);
		vdiskRepository = new ContextVDiskRepository(vdisks);
		vAppRepository = new ContextVmGroupRepository(vApps);
		networkRepository = new ContextNetworkRepository(networks);
		vmfsGroupRepository = new ContextVmfsGroupRepository(vmfsGroups);
		rawVolumeRepository = new ContextRawVolumeRepository(rawVolumes);
		attachmentRepository = new ContextAttachmentRepository(attachments);
		otherHosts = Util.addDots(otherHosts);
		prePostSnapshotters = Util.addDots(prePostSnapshotters);
	}

	public boolean isVmScripts() {
		return isVmScripts;
	}

	public void setVmScripts(boolean isVmScripts) {
		this.isVmScripts = isVmScripts;
	}

	public void setMaxVMsForDelayedClusterRescan(Integer maxVMsForDelayedClusterRescan) {
		this.maxVMsForDelayedClusterRescan = maxVMsForDelayedClusterRescan;
	}

	/**
	 * For IA jobs any positive limit enables delayed rescan. Otherwise the limit must be at least
	 * the VM count: with a limit of 5, three VMs give true and six give false. A null limit always
	 * gives false.
	 */
	public boolean isDelayedClusterRescan() {
		if (isIA()) {
			return maxVMsForDelayedClusterRescan != null && maxVMsForDelayedClusterRescan > 0;
		} else {
			return maxVMsForDelayedClusterRescan == null ? false : maxVMsForDelayedClusterRescan >= getVMs().size();
		}
	}

	/**
	 * Needed when delayed rescan is enabled and some ESX host holds at least one mounted,
	 * non-failed LUN volume, belongs to a cluster and supports delayed cluster rescan.
	 */
	public boolean isDelayedClusterRescanNeeded(HypervisorContext hc) {
		if (isDelayedClusterRescan()) {
			// A null group covers every volume, and passing true drops volumes whose dependency
			// failed.
			Map<String, List<VolumeBacked>> esxVolLists = getLunVolumeListsByEsxHost(null, true);
			for (Map.Entry<String, List<VolumeBacked>> esxVolList : esxVolLists.entrySet()) {
				List<VolumeBacked> filteredVolumes = new ArrayList<VolumeBacked>();
				for (VolumeBacked vol : esxVolList.getValue()) {
					if (vol.isMounted()) {
						filteredVolumes.add(vol);
					}
				}
				if (filteredVolumes.isEmpty()) {
					continue;
				}
				Hypervisor esxHost = getEsxHost(esxVolList.getKey());
				if (!esxHost.getClusterHostUris().isEmpty()) {
					if (esxHost.getHypervisorHost(hc).supportsDelayedClusterRescan()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A hook run around snapshot creation: init is called first with the bean name, then pre and
	 * post, each reporting success as a boolean.
	 */
	public interface PrePostSnapshotter {

		public void init(JobsessionContext jc, HypervisorJobContext vc, String ppsBean, StepLogger stepLogger);
		
		public boolean pre();

		public boolean post();
		
		public String getId();
	}

	public interface Dependent extends DependencyGraph.Dependent<HypervisorJobContext> {
	}

	public boolean isApplyIPConfiguration() {
		return isApplyIPConfiguration;
	}

	public void setApplyIPConfiguration(boolean isIPReconfiguration) {
		this.isApplyIPConfiguration = isIPReconfiguration;
	}

	public boolean isApplyOriginalIP() {
		return isApplyOriginalIP;
	}

	public void setApplyOriginalIP(boolean isApplyOriginalIP) {
		this.isApplyOriginalIP = isApplyOriginalIP;
	}

	public boolean isAllowVmOverwrite() {
		return isAllowVmOverwrite;
	}

	public void setAllowVmOverwrite(boolean isAllowVmOverwrite) {
		this.isAllowVmOverwrite = isAllowVmOverwrite;
	}

	public boolean isLoadBalanceVdisk() {
		return isLoadBalanceVdisk;
	}

	public void setLoadBalanceVdisk(boolean isLoadBalanceVdisk) {
		this.isLoadBalanceVdisk = isLoadBalanceVdisk;
	}

	public boolean isCatalog() {
		return isCatalog;
	}

	public void setCatalog(boolean isCatalog) {
		this.isCatalog = isCatalog;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public boolean isOverwriteVDisk() {
		return isOverwriteVDisk;
	}

	public void setOverwriteVDisk(boolean isOverwriteVDisk) {
		this.isOverwriteVDisk = isOverwriteVDisk;
	}

	/**
	 * These three setters act only on true; passing false leaves makePermanent unchanged, so they
	 * cannot clear an earlier choice.
	 */
	public void setMakePermanentEnabled(boolean isMakePermanentEnabled) {
		if (isMakePermanentEnabled) this.makePermanent = MakePermanent.ENABLED;
	}

	public void setMakePermanentDisabled(boolean isMakePermanentDisabled) {
		if (isMakePermanentDisabled) this.makePermanent = MakePermanent.DISABLED;
	}

	public void setMakePermanentUser(boolean isMakePermanentUser) {
		if (isMakePermanentUser) this.makePermanent = MakePermanent.USER;
	}

	public String getVmPrefix() {
		return vmPrefix;
	}

	public void setVmPrefix(String vmPrefix) {
		this.vmPrefix = vmPrefix;
	}

	public String getVmSuffix() {
		return vmSuffix;
	}

	public void setVmSuffix(String vmSuffix) {
		this.vmSuffix = vmSuffix;
	}

	/**
	 * True when any VM's mount record supports moving from test to production; VMs with no mount
	 * record are ignored.
	 */
	public boolean supportsTestToProduction() {
		for (VM vm : getVMs()) {
			if(vm.getMounted() != null && vm.getMounted().supportsTestToProduction()) {
				return true;
			}
		}
		return false;
	}

	public void setVmExtraConfig(String vmExtraConfig) {
		this.vmExtraConfig = vmExtraConfig;
	}

	public String getVmExtraConfig() {
		return vmExtraConfig;
	}

	public boolean isNewVdiskUuidIv() {
		return isNewVdiskUuidIv;
	}

	public void setNewVdiskUuidIv(boolean isNewVdiskUuidIv) {
		this.isNewVdiskUuidIv = isNewVdiskUuidIv;
	}

    public boolean isRestoreVmTag() {
        return isRestoreVmTag;
    }

    public void setRestoreVmTag(boolean isRestoreVmTag) {
        this.isRestoreVmTag = isRestoreVmTag;
    }

    public boolean isRestoreVmCustomAttribute() {
        return isRestoreVmCustomAttribute;
    }

    public void setRestoreVmCustomAttribute(boolean isRestoreVmCustomAttribute) {
        this.isRestoreVmCustomAttribute = isRestoreVmCustomAttribute;
    }
	
	/**
	 * Streaming applies only to IV or LDIV jobs in clone or recovery mode; test-only jobs are
	 * excluded.
	 */
	public boolean isStreamingIV() {
		return isIV() && (isCloneMode() || isRecoveryMode()) && isStreaming();
	}

	public String getHypervisorType(JobsessionContext jc) {
		return getHypervisorType(jc, this);
	}
	
	/**
	 * Takes the type from the first management server in the job's HypervisorContext, in that
	 * collection's iteration order. When there are no management servers it falls back to the
	 * policy snapshot's subtype.
	 */
	public static String getHypervisorType(JobsessionContext jc, HypervisorJobContext hjc) {
		HypervisorContext hc = HypervisorContext.get(jc);
		if(!hc.getManagementServers().isEmpty()) {
			return hc.getManagementServers().iterator().next().getHypervisorType();
		}
		return jc.getPolicySnapshot().getSubType();
	}
}
