/*
 * Runs a changed-block-tracking backup pass for a job. The public performCbtBackups stores the
 * options and task context, prepares storage, load balancing and the proxy service, groups the
 * CBT-protectable VMs by host, adds vRDM disk sizes to their volumes and records host and cluster
 * details; then the private performCbtBackups does the work. That method registers the VMs with a
 * shared BackupResourceManager so overlapping jobs skip them, sets per-host snapshot throttles,
 * builds one CbtBackupWorkerInfo per VM in priority order, and hands each either to the hypervisor
 * ResourceManager through a callback token or to a per-host thread pool. After polling tokens and
 * futures until the work finishes, updateBackupResults folds each worker's output into
 * CbtBackupResult and back into the caller's CbtBackupOptions, which also serves as mutable state.
 * initStorage and logStorageServerBackupStreams read fields set during that public call.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorBackupVmResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk.VirtualDiskMode;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk.VirtualDiskType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageCache;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageType;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo.ResourceStatusType;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.utils.JobObserverConstants;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogHandler;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.HypervisorMgmtServer;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt.CbtBackupWorker.BackupState;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorHostInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVirtualDiskInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance.LoadBalancerTracker;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance.ResourceLoadBalanceGroupHandler;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.HypervisorClientLoaderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.JobHypervisorClientLoader;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.PolicyUtils.VmSnapshotPolicyOptions;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.ProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.VmAndVolumeUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.parallelCatalog.ParallelCatalogHandler;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.parallelCatalog.ParallelCatalogInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.parallelCatalog.ParallelCatalogWorker;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.parallelCatalog.ParallelCatalogWorkerFactory;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager.RequesterType;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManager.ResourceManagerType;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceManagerFactory;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceRequest;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceToken;
import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceToken.TokenState;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxy;
import com.seldevel.ecx.serviceprovider.vadpproxy.VadpProxyFactory;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VadpProxyInfo;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.BackupResourceManager;
import com.syncsort.dp.xsb.serviceprovider.protection.common.BackupResourceManager.ActiveResource;
import com.syncsort.dp.xsb.serviceprovider.protection.common.BackupResourceManager.OverlappingResources;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.HypervisorVADPBackupInfo.HypervisorVolumeDestination;
import com.syncsort.dp.xsb.serviceprovider.protection.common.JobStatsParam;
import com.seldevel.ecx.serviceprovider.common.storage.factory.loader.JobStorageServerLoader;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Spring prototype scope gives each lookup a new instance. Run state in fields such as
 * cbtBackupResult, hostsInfo and resourceTokens is only ever added to and never cleared, so
 * reusing one instance for a second run would carry over the first run's entries.
 */
@Component
@Scope("prototype")
public class CbtBackupHandler {
	private static final Logger logger = LoggerFactory.getLogger(CbtBackupHandler.class);

	/**
	 * Set by the public performCbtBackups and read by nearly every helper, including close, so
	 * those helpers assume that call has already started.
	 */
	private TaskContext taskContext;
	/**
	 * Built once per instance and filled by updateBackupResults for every VM whose result is
	 * collected; the public performCbtBackups returns this same object.
	 */
	private CbtBackupResult cbtBackupResult = new CbtBackupResult();
	private CbtBackupOptions backupOptions;
	/**
	 * Progress share per VM, set by categorizeVmsBasedOnEsx as 35 divided by the number of
	 * CBT-protectable VMs. For example, 7 VMs give 5.0 each, so together they add 35; with no such
	 * VMs the float division yields Infinity rather than throwing. Each worker receives it as its
	 * status percent.
	 */
	private float incStatusBy;
	/**
	 * Keyed by the cluster key for clustered hosts and by the host key for standalone ones, and
	 * filled by getHostInformation. The backup loop looks it up with the same choice of key, so a
	 * host that failed to load there leaves its workers with a null source host info.
	 */
	private Map<String, HypervisorHostInfo> hostsInfo = new HashMap<String, HypervisorHostInfo>();
	private ResourceManager resourceManager;
	/**
	 * Storage-type resource manager, assigned in the private performCbtBackups;
	 * logStorageServerBackupStreams dereferences it, so that method cannot run before the
	 * assignment.
	 */
	private ResourceManager storageResourceManager;
	private VadpProxy vadpProxy;
	/**
	 * Job storage cache fetched in initStorage and seeded with the storage servers found there.
	 */
	private StorageCache cache;

	/**
	 * Holds one token per VM sent through the resource manager callback path; monitorCallBacks
	 * polls their states and populateCallBackupResults reads their results.
	 */
	List<ResourceToken> resourceTokens = new ArrayList<ResourceToken>();

	/**
	 * Created once per run in the private performCbtBackups and shared by every worker.
	 * updateBackupResults reads its volume mapping on success, so results can only be processed
	 * after it is set.
	 */
	CbtTargetVolumeHandler targetVolumeHandler = null;

	/**
	 * Collects the destination storage volume of each destination volume seen in
	 * updateBackupResults, for successful and failed VMs alike.
	 */
	Set<StorageVolumeInfo> destnStorageVolInfo = new HashSet<StorageVolumeInfo>();

	// probably this map is to have volume as a key and vol as a value
	Map<String, StorageVolumeInfo> mapHyVolToStorageVol = new HashMap<String, StorageVolumeInfo>();
	// key is the hypervisor volume key and list of disks one volume
	Map<String, List<HypervisorBackupDisk>> mapHyVolToStorageDisk = new HashMap<String, List<HypervisorBackupDisk>>();

	@Autowired
	private CbtBackupWorkerCallBackFactory callBackFactory;

	@Autowired
	private CbtStorageSpaceHandler storageSpaceHandler;

	/**
	 * Injected, then possibly replaced by a preference in initialize; copied onto each source VM
	 * before its worker is built.
	 */
	@Autowired
	@Value("${protection.protectionprovider.updateinterval}")
	private int updateInterval;

	@Autowired
	private VmGroupHandler vmGroupHandler;

	@Autowired
	private ResourceLoadBalanceGroupHandler resourceLoadBalanceGroupHandler;

	@Autowired
	private HypervisorProviderUtils utils;

	@Autowired
	private CbtBackupWorkerFactory cbtBackupWorkerFactory;

	/**
	 * Master switch for isSingleTarget: when false, every worker is told there is no single
	 * target, whatever the volume mappings say.
	 */
	@Autowired
	@Value("${protection.protectionprovider.usesingletargetvolume}")
	protected boolean useSingleTargetVolume;

	/**
	 * Enables VM grouping in the backup loop, which is applied only to hosts whose hypervisor type
	 * is vmware, ignoring case.
	 */
	@Autowired
	@Value("${protection.protectionprovider.usevmgrouping}")
	protected boolean useVMGrouping;

	@Autowired
	@Value("${protection.protectionprovider.vmcountlimit}")
	protected int groupCountLimit;

	@Autowired
	@Value("${protection.protectionprovider.vmsizecapcity}")
	protected long groupSizeCapacity;

	@Autowired
	@Value("${protection.protectionprovider.groupingmethod}")
	protected String groupingMethod;

	/**
	 * Caps each per-host thread pool, 20 unless configured. A pool gets the smaller of this value
	 * and the host's VM count, and a value of zero or less makes Executors.newFixedThreadPool
	 * throw for any host with VMs.
	 */
	@Autowired
	@Value("${protection.protectionprovider.hostthreadcount:20}")
	protected int hostThreadCount;

	@Autowired
	private MessageUtils messageUtils;

	@Autowired
	private CbtTargetVolumeHandlerFactory volumeHandlerFactory;

	@Autowired
	private FileCatalogHandler fileCatalogHandler;

	@Autowired
	private ResourceManagerFactory resourceManagerFactory;

	@Autowired
	private VadpProxyFactory vadpProxyFactory;

	@Autowired
	@Value("${protection.protectionprovider.useresourcemanager}")
	protected boolean useResourceManager;

	/**
	 * When true, VMs whose management server lacks host-threshold support, or that carry no
	 * HypervisorVM, go through resource manager tokens instead of the per-host thread pool.
	 */
	@Autowired
	@Value("${protection.protectionprovider.useresourcemanagercallback}")
	protected boolean useResourceManagerCallBack;

	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;

	/**
	 * Only initialize reads this factory, and it runs once after injection, so a factory set
	 * afterwards changes no value already read.
	 */
	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}

	/**
	 * Shared record of VMs being backed up by any job. The private performCbtBackups synchronizes
	 * on it so the overlap check and the registration of this job's VMs happen as one step for any
	 * code that locks the same object.
	 */
	@Autowired
	private BackupResourceManager hypervisorResourceManager;

	@Autowired
	private JobHypervisorClientLoader jobHypervisorClientLoader;

	@Autowired
	private ParallelCatalogHandler parallelCatalogHandler;

	@Autowired
	private ParallelCatalogWorkerFactory parallelCatalogWorkerFactory;

	@Autowired
	private LoadBalancerTracker loadBalanceTracker;

	@Autowired
	private ProtectionUtils protectionUtils;

	@Autowired
	protected CommonProtectionUtils commonProtectionUtil;

	@Autowired
	private JobStorageServerLoader jobStorageServerLoader;

	/**
	 * The casts assume the preference service returns Integer, Boolean, Long and String values.
	 * For example, a Long stored for updateinterval fails the very first cast, so the logged
	 * exception leaves all six properties at their injected values.
	 */
	@SuppressWarnings("unused")
	@PostConstruct
	private void initialize() {
		try {
			// Each preference overrides the injected property of the same name, and a null value
			// keeps the property. All reads share one try, so an exception on any read, such as a
			// wrong value type in a cast, is logged and skips every override after it. hostThreadCount
			// and the resource manager flags are never overridden here.
			Integer valueInt = (Integer) (preferenceServiceFactory.getService())
					.getValue("pref.protection.protectionprovider.updateinterval");
			if (valueInt != null)
				updateInterval = valueInt;
			Boolean valueBoolean = (Boolean) (preferenceServiceFactory.getService())
					.getValue("pref.protection.protectionprovider.usesingletargetvolume");
			if (valueBoolean != null)
				useSingleTargetVolume = valueBoolean;

			valueBoolean = (Boolean) (preferenceServiceFactory.getService())
					.getValue("pref.protection.protectionprovider.usevmgrouping");
			if (valueBoolean != null)
				useVMGrouping = valueBoolean;

			valueInt = (Integer) (preferenceServiceFactory.getService())
					.getValue("pref.protection.protectionprovider.vmcountlimit");
			if (valueInt != null)
				groupCountLimit = valueInt;
			Long valueLong = (Long) (preferenceServiceFactory.getService())
					.getValue("pref.protection.protectionprovider.vmsizecapcity");
			if (valueLong != null)
				groupSizeCapacity = valueLong;

			String valueString = (String) (preferenceServiceFactory.getService())
					.getValue("pref.protection.protectionprovider.groupingmethod");
			if (valueString != null)
				groupingMethod = valueString;
		} catch (Exception e) {
			// Logs only the exception's text at info level, with no stack trace, and
			// initialization continues normally.
			logger.info("Unable to read protection provider preferences " + e);
		}
	}

	/**
	 * Public entry point, and the call order matters. init needs the task context's status
	 * updater, initStorage reads the options' destination target, and the proxy service must exist
	 * before getHostInformation pushes host mappings to it. Any exception, including the
	 * ALL_SKIPPED one from the private overload, reaches the caller as an XSBException carrying
	 * the original message. close is not called here, so releasing the storage loader takes a
	 * separate call to close.
	 */
	public CbtBackupResult performCbtBackups(CbtBackupOptions backupOptions, TaskContext taskContext) {
		this.backupOptions = backupOptions;
		this.taskContext = taskContext;
		// Published on the job session context before the try block, so it is available under this
		// name even when initialization fails.
		this.taskContext.getJobsessionContext().setProperty("parallelCatalogHandler",
				parallelCatalogHandler);

		try {
			init();
			initStorage(taskContext);
			// Reloads load-balancing state for this task context before any VM is grouped or
			// assigned.
			loadBalanceTracker.reloadLoabBalance(taskContext);
			cbtBackupResult.setFileCatalogHandler(fileCatalogHandler);
			vadpProxy = vadpProxyFactory.getService();
			// Only CBT-protectable VMs reach this map. The step also sets incStatusBy and stamps
			// each VM with its hypervisor info, which later steps read.
			Map<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsCategorizedByEsx = categorizeVmsBasedOnEsx();
			// Must run after categorization, because it walks the per-host map and adds vRDM sizes
			// to the VMs' volume entries in place.
			calculateVRdmLunSizes(vmsCategorizedByEsx);
			getHostInformation(vmsCategorizedByEsx);
			performCbtBackups(vmsCategorizedByEsx);
		} catch (Exception e) {
			logger.info(e.getMessage(), e);
			throw new XSBException(e.getMessage(), e);
		} finally {
			// We can abort the background thread in case any error happens
			// and proceed.
			parallelCatalogHandler.shutdownCatalogHandlerThread();
			storageSpaceHandler.destroy();
		}

		return cbtBackupResult;
	}

	/**
	 * For each host in the categorized map, loads its HypervisorHost and records one
	 * HypervisorHostInfo per cluster, or per standalone host, in hostsInfo; the first host seen
	 * for a cluster supplies that entry. For example, hosts h1 and h2 in cluster c1 produce a
	 * single entry keyed by c1's key with the cluster flag set. A failure for one host is logged,
	 * and that host is left out of both hostsInfo and the proxy mapping list while the other hosts
	 * continue.
	 */
	private void getHostInformation(Map<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsBasedOnHost) {
		logger.info("Getting hosts information ");
		List<HypervisorHost> hypervisorHosts = new ArrayList<HypervisorHost>();
		for (Entry<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsBasedOnHostEntry : vmsBasedOnHost.entrySet()) {
			try {
				HypervisorHostInfo hostInfo = vmsBasedOnHostEntry.getKey();
				HypervisorClient hypervisorClient = HypervisorClientLoaderUtils.getHypervisorClient(
						jobHypervisorClientLoader, hostInfo.getHypervisorInfo(), taskContext);
				HypervisorHost hypervisorHost = hypervisorClient.getServer().getHost(hostInfo.getHyperverHostPK());
				/**
				 * adding all hostnames and ip to list to be used for
				 * proxyaccessmap
				 **/
				logger.info("Hypervisor host added for processing " + hypervisorHost.getHostname());
				// Added before the cluster check, so every host that loads, clustered or not, is
				// sent to the proxy mapping.
				hypervisorHosts.add(hypervisorHost);
				HypervisorCluster hypervisorCluster = hypervisorHost.getCluster();
				if (hypervisorCluster != null) {
					if (hostsInfo.get(hypervisorCluster.getKey()) == null) {
						logger.info("Getting host infromation from cluster " + hypervisorCluster.getName());
						HypervisorHostInfo hostInformation = new HypervisorHostInfo(hypervisorCluster.getKey(),
								hypervisorCluster.getName(), hostInfo.getHypervisorInfo());
						hostInformation.setCluster(true);
						hostsInfo.put(hypervisorCluster.getKey(), hostInformation);
					}
				} else {
					if (hostsInfo.get(hypervisorHost.getKey()) == null) {
						logger.info("Getting host infromation from standlone " + hypervisorHost.getName());
						HypervisorHostInfo hostInformation = new HypervisorHostInfo(hypervisorHost.getKey(),
								hypervisorHost.getName(), hostInfo.getHypervisorInfo());
						hostInformation.setCluster(false);
						hostsInfo.put(hypervisorHost.getKey(), hostInformation);
					}
				}
			} catch (Exception e) {
				logger.info("Unable to get host information " + e);
			}
		} // end for
		// Called even when no host loaded; the callee does nothing for an empty list.
		updateEsxHostnameMappingForAllEnabledProxies(hypervisorHosts);
	}

	/**
	 * Sends each distinct host's hostname and IP addresses to the proxy service in one call. The
	 * first host in the list alone decides whether mapping is supported at all. The map is keyed
	 * by hostname, so two hosts with different keys but the same hostname leave only the later
	 * one's addresses. Any failure becomes a job warning and does not stop the backup.
	 */
	private void updateEsxHostnameMappingForAllEnabledProxies(List<HypervisorHost> hypervisorHosts) {
		/**
		 * purpose of addedhostset is to track of what all hypervisor hosts we
		 * have processed in case there is a host that is registered with two
		 * ip's then the first time we do this the hypervisorhosts has two
		 * entries that will be a duplicate so to avoid this we add only the
		 * first instance of the host
		 **/
		Set<String> addedHostSet = new HashSet<String>();
		try {
			if (hypervisorHosts.size() > 0 && hypervisorHosts.get(0).supportsProxyHostnameIpMapping()) {
				logger.info(" Hypervisor hosts mapping to be updated size " + hypervisorHosts.size());
				Map<String, Collection<String>> hostnameIpMap = new HashMap<String, Collection<String>>();
				hypervisorHosts.stream().forEach(hvh -> {
					if (addedHostSet.add(hvh.getKey())) {
						hostnameIpMap.put(hvh.getHostname(), hvh.getIpAddresses());
						logger.info("added hosts to update map  " + hvh.getHostname());
					}
				});
				vadpProxy.updateEsxHostnameMappingForAllEnabledProxies(hostnameIpMap);
			}
		} catch (Exception e) {
			LogUtil.jobLogWarn(logger, LogMessages.FAILED_UPDATE_PROXY_HOSTIP_MAPPING);
		}
	}

	/**
	 * Collects the distinct HypervisorInfo values behind the host keys. Duplicates collapse by
	 * HypervisorInfo's equals and hashCode, and hosts built from one options entry share the same
	 * object, so two hosts under one management server yield one entry.
	 */
	private Set<HypervisorInfo> getHypervisors(Map<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsBasedOnHost) {
		Set<HypervisorInfo> hypervisors = new HashSet<HypervisorInfo>();
		for (Entry<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsBasedOnHostEntry : vmsBasedOnHost.entrySet()) {
			HypervisorHostInfo hostInfo = vmsBasedOnHostEntry.getKey();
			hypervisors.add(hostInfo.getHypervisorInfo());
		}
		return hypervisors;
	}

	/**
	 * Returns true as soon as any CBT-protectable VM in the set has a volume whose file system is
	 * CSVFS. VMs not protectable by CBT and volumes with no file system never count, and an empty
	 * set returns false.
	 */
	private boolean supportsCSVF(Set<HypervisorVmInfo> sourceVmInfos) {
		for (HypervisorVmInfo vmInfo : sourceVmInfos) {
			if (!vmInfo.isProtectableByCBT())
				continue;
			List<HypervisorVolumeInfo> volumes = vmInfo.getHypervisorVolumes();
			for (HypervisorVolumeInfo volume : volumes) {
				if (volume.getFileSystem() != null && volume.getFileSystem().equals(HypervisorVolume.FileSystem.CSVFS)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Builds the host-to-VMs map from the options' per-hypervisor VM sets, dropping VMs not
	 * protectable by CBT so they never get a worker. Host keys are fresh HypervisorHostInfo
	 * objects built per VM, so VMs share an entry only when those objects are equal. Each kept VM
	 * is also stamped with its hypervisor info, which updateBackupResults later reads.
	 */
	private Map<HypervisorHostInfo, Set<HypervisorVmInfo>> categorizeVmsBasedOnEsx() {
		logger.info("Cataergrizing Vms based on");
		Map<HypervisorHostInfo, Set<HypervisorVmInfo>> categorizedVms = new HashMap<HypervisorHostInfo, Set<HypervisorVmInfo>>();
		int totalVms = 0;
		for (Entry<HypervisorInfo, Set<HypervisorVmInfo>> entryVCenterVms : backupOptions.getVmsToBackup()
				.entrySet()) {
			Set<HypervisorVmInfo> sourceVmInfos = entryVCenterVms.getValue();
			for (HypervisorVmInfo vmInfo : sourceVmInfos) {
				if (!vmInfo.isProtectableByCBT())
					continue;
				vmInfo.setHypervisorInfo(entryVCenterVms.getKey());
				final HypervisorHostInfo hostInfo = new HypervisorHostInfo(vmInfo.getHostkey(), vmInfo.getHostName(),
						entryVCenterVms.getKey());
				// The flag is computed from the hypervisor's whole VM set, not from this host's
				// VMs, so every host of one hypervisor gets the same value. For example, VM1 on h1
				// with NTFS and VM2 on h2 with CSVFS mark both h1 and h2.
				hostInfo.setSupportsCSVF(supportsCSVF(sourceVmInfos));
				Set<HypervisorVmInfo> vmsOnEsx = categorizedVms.get(hostInfo);
				if (vmsOnEsx == null) {
					vmsOnEsx = new HashSet<HypervisorVmInfo>();
					categorizedVms.put(hostInfo, vmsOnEsx);
				}
				totalVms++;
				vmsOnEsx.add(vmInfo);
			}
		}
		// totalVms counts every kept VM even when the set already held an equal one, so it can
		// exceed getTotalVms, which sums the set sizes.
		incStatusBy = 35.0F / totalVms;
		return categorizedVms;
	}

	/**
	 * Adds each vRDM virtual disk's size to every volume of the same VM whose name matches the
	 * disk's volume name. For example, vRDM disks of 100 and 50 on volume V1 raise V1's RDM LUN
	 * size by 150. Sizes are added rather than set, so a second call on the same VMs counts them
	 * twice. An exception for one VM is logged as a job error and skips that VM's remaining disks,
	 * while other VMs still run.
	 */
	private void calculateVRdmLunSizes(Map<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsBasedOnEsx) {
		logger.info("Calculating Vrdm volumes sizes ");
		// process all the susceptible Vrdm's
		for (Entry<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsBasedOnEsxEntry : vmsBasedOnEsx.entrySet()) {
			Set<HypervisorVmInfo> vmsOnEsx = vmsBasedOnEsxEntry.getValue();
			for (HypervisorVmInfo vmInfo : vmsOnEsx) {
				try {
					List<HypervisorVirtualDiskInfo> vDisks = vmInfo.getVirtualDisks();
					for (HypervisorVirtualDiskInfo vDisk : vDisks) {
						String vDiskType = vDisk.getVirtualDisk().getDiskType();
						// Compared case-insensitively against the enum's string form, unlike
						// removeIndependentDisks, which compares exactly against enum names.
						if (vDiskType.equalsIgnoreCase(VirtualDiskType.VRDM.toString())) {
							long diskCapacity = vDisk.getVirtualDisk().getSize();
							logger.info(String.format("size %s volume %s", diskCapacity,
									vDisk.getVirtualDisk().getVolumeName()));
							List<HypervisorVolumeInfo> hypervisorVolumes = vmInfo.getHypervisorVolumes();
							for (HypervisorVolumeInfo hypervisorVolumeInfo : hypervisorVolumes) {
								if (hypervisorVolumeInfo.getHypervisorVolume().getName()
										.equals(vDisk.getVirtualDisk().getVolumeName())) {
									logger.info(String.format("Adding vrdm size of %s to volume %s", diskCapacity,
											hypervisorVolumeInfo.getHypervisorVolume().getName()));
									hypervisorVolumeInfo.addToRdmLunsSize(diskCapacity);
								}
							}
						}
					}
				} catch (Exception e) {
					LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.FAILED_CALCULATE_VRDM_SIZE_VM,
							vmInfo.getName());
				}
			}
		}
	}

	/**
	 * Returns false whenever the property is off. Otherwise an empty mapping set gives true, and
	 * each mapping with a non-null flag overwrites the result, so the last such mapping in the
	 * set's iteration order decides. A non-empty set whose flags are all null gives false. The
	 * mapping set itself must be non-null.
	 */
	private boolean isSingleTarget() {
		if (!useSingleTargetVolume)
			return false;
		boolean isSingleTarget = false;
		Set<HypervisorVolumeDestination> volumes = backupOptions.getCbtHypervisorVolumeMapping();
		if (volumes.isEmpty())
			isSingleTarget = true;
		for (HypervisorVolumeDestination ds : volumes) {
			if (ds.getIsSingleTarget() != null)
				isSingleTarget = ds.getIsSingleTarget();
		}
		return isSingleTarget;
	}

	/**
	 * Polls the callback tokens every 5 seconds until none is ACTIVE or QUEUED; every other state,
	 * CANCELLED included, counts as completed. A job cancel request is logged once but does not
	 * end the wait, and an interrupt during sleep is ignored, so the loop ends only when the
	 * tokens finish.
	 */
	private void monitorCallBacks() {
		long lastUpdateTime = 0;
		long updateTime = System.currentTimeMillis();
		long elapsedTime = 0;
		long duration = (2 * 60 + 30) * 1000; // 2 min 30 seconds
		// till job expires
		boolean displayCancel = true;
		while (true) {
			boolean allCompleted = true;
			if (JobAndTaskContextUtils.isJobCancelRequested(taskContext) && displayCancel) {
				String requestUsername = (String) taskContext.getJobsessionContext()
						.getProperty("request_username");
				LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.CANCELLING_CBT_BACKUP_CANCELLED_USER,
						requestUsername);
				displayCancel = false;
			}
			Iterator<ResourceToken> iterator = resourceTokens.iterator();
			int active = 0;
			int queued = 0;
			int completed = 0;
			String resourceType = "";
			for (ResourceToken resourceToken : resourceTokens) {
				TokenState tokenState = resourceToken.getTokenState();
				if (tokenState.equals(TokenState.ACTIVE)) {
					active++;
					allCompleted = false;
				} else if (tokenState.equals(TokenState.QUEUED)) {
					queued++;
					allCompleted = false;
				} else {
					completed++;
				}

				// resourceType ends up as the type name of the last token that has one, and the
				// progress line is logged only when that name is HYPERVISOR or STORAGE.
				if (resourceToken.getResourceManagerType() != null) {
					resourceType = resourceToken.getResourceManagerType().name();
				}

			}

			if (allCompleted) {
				break; // all done
			}

			// display update
			// every 2 min 30 seconds
			elapsedTime = updateTime - lastUpdateTime;
			// lastUpdateTime starts at 0, so the first pass always logs. After that a line comes
			// once at least 2.5 minutes have passed, measured with the time taken at the end of
			// the previous pass.
			if (elapsedTime > duration) {
				lastUpdateTime = updateTime;
				if (resourceType.equals("HYPERVISOR")) {
					LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.JOB_VMS.toString(), queued, active,
							completed, resourceType);
				} else if (resourceType.equals("STORAGE")) {
					LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.JOB_VMS_STORAGE.toString(), queued, active,
							completed, resourceType);
				}
				// Stream usage is logged on every progress tick, whatever resourceType is.
				logStorageServerBackupStreams(active);

			}
			updateTime = System.currentTimeMillis();

			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				// ignore
			}
		}
	}

	/**
	 * Display storage server streams in use. One storage server per line.
	 *
	 * @param activeVms
	 */
	public void logStorageServerBackupStreams(int activeVms) {
		// Counts this job session's active storage tokens. Request counts are summed per storage
		// server name and overall, distinct requester ids give the number of VMs writing, and
		// activeVms minus that number is logged as waiting. For example, tokens (s1, vmA, 2), (s1,
		// vmB, 1) and (s2, vmA, 1) with activeVms 4 log 2 VMs, 4 streams and 2 waiting, then s1
		// with 3 and s2 with 1.
		Collection<ResourceToken> storageTokens = storageResourceManager
				.getActiveTokensByJobSession(String.valueOf(this.taskContext.getJobsessionContext().getSessionId()));
		if (storageTokens == null || storageTokens.isEmpty()) {
			LogUtil.jobLog(logger, LogMessages.JOB_NO_ACTIVE_STREAM);
		} else {
			Set<String> vms = new HashSet<String>();
			int total_streams = 0;
			// storage server name vs stream requested in a job
			Map<String, Integer> storageServerStreams = new HashMap<String, Integer>();
			// loop through the all other storage lock tokens and sum each
			// storage server's request count
			for (ResourceToken storageToken : storageTokens) {
				String storageServerName = storageToken.getRequest().getResourceName();
				Integer streams = storageServerStreams.get(storageServerName);
				if (streams == null) {
					streams = 0;
				}
				streams = streams + storageToken.getRequest().getRequestCount();
				total_streams += storageToken.getRequest().getRequestCount();
				vms.add(storageToken.getRequest().getRequesterId());
				storageServerStreams.put(storageServerName, streams);
			}

			// will display the total vms being processed for each policy or
			// job policy, streams(final vmdk writes) in use and vms inq
			LogUtil.jobLog(logger, LogMessages.JOB_VM_STREAM, activeVms, vms.size(), total_streams,
					activeVms - vms.size());
			for (Map.Entry<String, Integer> entry : storageServerStreams.entrySet()) {
				LogUtil.jobLog(logger, LogMessages.JOB_STORAGE_STREAM, entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Reads each token's callback result and applies it through updateBackupResults. A cancelled
	 * token is only logged, and its result is still applied if present. A missing result becomes a
	 * job error and that VM is skipped, and an exception for one token is logged while the rest
	 * continue.
	 */
	private void populateCallBackupResults() {
		for (ResourceToken resourceToken : resourceTokens) {
			try {
				CbtBackupWorkerCallbackResult result = (CbtBackupWorkerCallbackResult) resourceToken.getRequest()
						.getResourceCallBackResult();
				if (resourceToken.getTokenState().equals(TokenState.CANCELLED)) {
					logger.info("Token " + resourceToken.getRequest().getRequesterName() + " is cancelled ");
				}

				if (result == null) {
					LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.UNABLE_GET_RESULT.toString(),
							resourceToken.getRequest().getRequesterName());
					continue;
				}
				CbtBackupWorkerInfo backupWorkerInfo = result.getCbtBackupWorkerInfo();
				updateBackupResults(backupWorkerInfo);
			} catch (Exception e) {
				printError(e);
				LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.CBT_BACKUP_VM.toString(), e.getMessage());
			}
		}
	}

	/**
	 * Results are read only after monitoring sees every token leave ACTIVE and QUEUED, so
	 * callbacks still running are not read early.
	 */
	private void processCallBacks() {
		monitorCallBacks();
		populateCallBackupResults();
	}

	/**
	 * Applies one worker's outcome. Destination volumes are added to the result for every VM,
	 * failed or not. On success the new backup result replaces the VM's entry in the options'
	 * previous-metadata map, the volume mapping and storage maps are merged, independent and pRDM
	 * disks are dropped, and the per-disk file, path-chain and config details are copied onto the
	 * VM. If a VM flagged for a forced base backup fails, the job stats mark it failed and its
	 * previous metadata is removed. Exceptions are logged and not rethrown.
	 */
	private void updateBackupResults(CbtBackupWorkerInfo backupWorkerInfo) {
		HypervisorVmInfo vm = backupWorkerInfo.getSourceVmInfo();

		try {
			TaskStatusUpdater statusUpdater = (TaskStatusUpdater) taskContext.getJobsessionContext()
					.getProperty("STATUS_UPDATER");
			List<HypervisorVolumeInfo> vmDestinationVolumes = vm.getDestinationVolumes();
			// Overwritten on each call, so after a run the result holds the last VM applied.
			cbtBackupResult.setSourcevm(vm);
			for (HypervisorVolumeInfo hypervisorVolumeInfo : vmDestinationVolumes) {
				cbtBackupResult.addToTargetVolumes(vm.getHypervisorInfo(), hypervisorVolumeInfo);

				destnStorageVolInfo.add(hypervisorVolumeInfo.getDestinationStorageVolumeInfo());
			}

			if (backupWorkerInfo.isSuccess()) {
				backupOptions.getPreviousBackupMetadata().put(vm.getUuid(), backupWorkerInfo.getBackupResultOut());
				// Every successful VM merges the handler's whole mapping again; the set keeps one
				// copy per equal HypervisorVolumeDestination.
				backupOptions.getCbtHypervisorVolumeMapping().addAll(targetVolumeHandler.getVolumeMapping());
				for (HypervisorVolumeInfo hypervisorVolumeInfo : vmDestinationVolumes) {
					HypervisorStorageMapInfo hypervisorStorageMapInfo = hypervisorVolumeInfo.getVolumeStorageMapInfo();
					cbtBackupResult.addToTargetVolumeStorages(vm.getHypervisorInfo(), hypervisorStorageMapInfo);
				}
				removeIndependentDisks(vm);
				// backup succeeded
				List<HypervisorBackupDisk> destinationDisks = backupWorkerInfo.getBackupResultOut().getDisks();
				int size = 0;
				if (destinationDisks != null) {
					size = destinationDisks.size();
				}
				setVDiskDestinationFileNameMappings(vm, backupWorkerInfo.getBackupResultOut());
				setVDiskDestinationPathChainMappings(vm, backupWorkerInfo.getBackupResultOut());
				setVmxAndVmxfInformation(vm, backupWorkerInfo.getBackupResultOut());
			} else {
				// A failed VM without the forced-base flag leaves its previous metadata in place.
				if (vm.isForceBase()) {
					if (!backupWorkerInfo.isSuccess()) {
						
						// Mark the VM as failed in the job statistics
						JobStatsParam param = new JobStatsParam();
						param.setNames(vm.getName());
						param.setFailed(true);
						param.setSuccess(false);
						param.setSkipped(false);
						
						commonProtectionUtil.setJobStatsForTheProtectionPolicy(statusUpdater, param);

						logger.info("removing " + vm.getName() + "(" + vm.getUuid() + ") from vadpbackupInfo to force rebase");
						// With the entry gone, a later lookup of this uuid in the map finds
						// nothing, so a worker built later from this map gets no prior result and
						// is not marked incremental.
						backupOptions.getPreviousBackupMetadata().remove(vm.getUuid());
					}
				}
			}
		} catch (Exception e) {
			printError(e);
			LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.CBT_BACKUP_VM, e.getMessage());
		}
	}

	/**
	 * Sets a throttle threshold on the given resource manager for each host returned by each
	 * distinct hypervisor's getHosts. The value is the management server's snapshot concurrency,
	 * or 3 when it has no operational properties. No lower bound is applied here; the backup loop
	 * later sets a clamped value for every host it runs VMs on, so a concurrency of 0 becomes 1
	 * there. A failure for one hypervisor is logged and the next one is tried.
	 */
	private void updateResourceMananager(ResourceManager resourceMngr,
			Map<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsBasedOnHost) {

		Set<HypervisorInfo> hypervisors = getHypervisors(vmsBasedOnHost);
		for (HypervisorInfo hypervisor : hypervisors) {
			try {
				Set<HypervisorHost> allHosts = new HashSet<HypervisorHost>();
				HypervisorClient hypervisorClient = HypervisorClientLoaderUtils
						.getHypervisorClient(jobHypervisorClientLoader, hypervisor, taskContext);
				Collection<HypervisorCluster> clusters = hypervisorClient.getServer().getClusters();
				for (HypervisorCluster hypervisorCluster : clusters) {
					Collection<HypervisorHost> hosts = hypervisorCluster.getHosts();
					allHosts.addAll(hosts);
				}
				int maxConcurrentSnapshots = 3;
				Collection<HypervisorHost> hosts = hypervisorClient.getServer().getHosts();
				allHosts.addAll(hosts); // standalone hosts
				HypervisorMgmtServer hypervisorManagementServer = utils.getHypervisorNode(hypervisor.getHref(),
						taskContext.getJobsessionContext().getRunAsUserContext());
				if (hypervisorManagementServer.getOpProperties() != null) {
					maxConcurrentSnapshots = hypervisorManagementServer.getOpProperties().getSnapshotConcurrency();
					logger.info(String.format("Overwriting maxConcurrentSnapshots from OpProperties to %s",
							maxConcurrentSnapshots));
				}
				for (HypervisorHost hypervisorHost : hosts) {
					logger.info("setting throttle for host " + hypervisorHost.getKey() + " to "
							+ maxConcurrentSnapshots);
					resourceMngr.setThrottleThreshold(hypervisorHost.getKey(), maxConcurrentSnapshots);
				}
			} catch (Exception e) {
				logger.info("Unable to update resource manger reason " + e);
			}
		}
	}

	/**
	 * Pairs a worker with the future from its executor submission. monitorBackups reads the
	 * worker's live backup state while the future is not done, and the result is later taken from
	 * the future.
	 */
	public static class BackupWorker {
		private final CbtBackupWorker worker;
		private final Future<CbtBackupWorkerInfo> future;

		public BackupWorker(CbtBackupWorker worker, Future<CbtBackupWorkerInfo> future) {
			this.worker = worker;
			this.future = future;
		}

		public CbtBackupWorker getWorker() {
			return worker;
		}

		public Future<CbtBackupWorkerInfo> getFuture() {
			return future;
		}
	}

	/**
	 * Registers this job's VMs as active, launches one backup per VM and collects the results. VMs
	 * already active in another job are skipped, and when all are, every VM in the options is
	 * marked skipped and ALL_SKIPPED is thrown. For each host it resolves the cluster or host key,
	 * orders VMs by priority, optionally groups them, sets the snapshot throttle and dispatches
	 * each VM either through a resource manager token or to the host's thread pool; the results of
	 * both paths are then applied. The finally block releases the registered VMs whatever
	 * happened.
	 */
	private void performCbtBackups(Map<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsBasedOnHost) {
		Set<String> overlappingResourceNames = null;
		OverlappingResources overlappingResources = null;
		String jobName = getJobName();
		// Starts empty so the finally block has nothing to release if an exception comes before
		// registration, as with ALL_SKIPPED.
		Set<ActiveResource> activeResources = new HashSet<>();
		// Flattening into a set gives one entry per distinct VM for the overlap check and the
		// registration.
		Set<HypervisorVmInfo> vmsToBackup = vmsBasedOnHost.values().stream().flatMap(Collection::stream)
				.collect(Collectors.toSet());
		boolean usingResoucesManagerCallback = false;
		boolean usingExecutorService = false;
		List<ExecutorService> execServices = new ArrayList<ExecutorService>();
		try {
			// check for any overlapping resources
			// if all the resources are duplicates
			// skip the job and don't proceed further
			// if only some overlapping resources
			// proceed to backup the other resources and skip the duplicates
			boolean doesNotCollideWithExistingJobInstances = true;
			synchronized (hypervisorResourceManager) {
				if (hypervisorResourceManager.anyResourcesAlreadyActive(vmsToBackup)) {
					overlappingResources = hypervisorResourceManager.findOverlappingResources(vmsToBackup, jobName);
					overlappingResourceNames = overlappingResources.getNames();
					if (overlappingResourceNames != null) {
						LogUtil.jobLogWarn(logger, LogMessages.VMS_ALREADY_ACTIVE_IN_ANOTHER_JOB, jobName,
								overlappingResourceNames);
					}

					
					// The counts decide between ending the whole job and skipping only the
					// overlapping VMs. For example, 3 VMs with 3 overlapping resources end the
					// job, while 2 overlaps out of 3 continue with one VM. The marking loop walks
					// the options' full VM sets, so VMs not protectable by CBT are also reported
					// as skipped.
					if (vmsToBackup.size() != 0 && (overlappingResources.getResources().size() == vmsToBackup.size())) {
						logger.info("all resources are being backed up by other job run(s)");

						Map<HypervisorInfo, Set<HypervisorVmInfo>> sourceVms = backupOptions.getVmsToBackup();

						for (Set<HypervisorVmInfo> vmInfos : sourceVms.values()) {
							for (HypervisorVmInfo vmInfo : vmInfos) {
								// Mark every VM as skipped in its summary
								ResourceSummaryObserver vmSummaryObserver = protectionUtils
										.registerJobVmSummaryObserver(taskContext, vmInfo);
								vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(),
										JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,
										ResourceStatusType.SKIPPED.toString());
								vmInfo.setIsBackupSkipped(true);
								vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(),
										JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE,
										"all resources are being backed up by other job run(s)");
							}
						}
						// Thrown before registration, so this job adds nothing to the shared
						// manager; the catch below wraps the exception again, and so does the
						// public caller.
						throw new XSBException("ALL_SKIPPED");
					}
					
					// Tells the per-VM loop to check each VM against overlappingResources. The
					// registration that follows returns the set the finally block later releases,
					// so only what was registered there is removed.
					doesNotCollideWithExistingJobInstances = false;
				}

				// Acquire lock on source vms
				activeResources = hypervisorResourceManager.addAllActiveResources(vmsToBackup, jobName);
			}

			messageUtils.cbtInProgressMessage(null);

			int totalEsxes = vmsBasedOnHost.size();
			List<BackupWorker> backupWorkers = new ArrayList<BackupWorker>();
			execServices = new ArrayList<ExecutorService>(totalEsxes);
			int totalVms = getTotalVms(vmsBasedOnHost);
			// One status object sized by the VM count and shared by every worker of this run.
			CbtBackupStatus cbtBackupStatus = new CbtBackupStatus(totalVms);
			// Built before any worker so that every worker and updateBackupResults use the same
			// handler; a null handler from the factory aborts the run here.
			this.targetVolumeHandler = getTargetVolumeHandler();

			fileCatalogHandler.initFileHandlerHandler();
			ParallelCatalogInfo parallelCatalogInfo = new ParallelCatalogInfo();
			parallelCatalogInfo.setVmsBasedOnHost(vmsBasedOnHost);
			parallelCatalogInfo.setTaskContext(taskContext);

			// The catalog worker receives the full host-to-VMs map for this task.
			ParallelCatalogWorker parallelCatalogWorker = parallelCatalogWorkerFactory
					.getParallelCatalogWorker(parallelCatalogInfo);
			parallelCatalogHandler.initParallelCatalogHandler(parallelCatalogWorker);
			// Both managers are fetched before throttles are set and before any worker info is
			// filled in.
			storageResourceManager = resourceManagerFactory.getResourceManager(ResourceManagerType.STORAGE);
			this.resourceManager = resourceManagerFactory.getResourceManager(ResourceManagerType.HYPERVISOR);
			updateResourceMananager(resourceManager, vmsBasedOnHost);

			// Decided once for the whole run; every worker gets the same value.
			boolean singleTarget = isSingleTarget();
			LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.STARTING_BACKUPS_VMS.toString());

			CbtBackupWorkerCallBack callBack = null;

			// A null flag is treated as false here, while the same Boolean is copied unchanged
			// into each VM's options further down.
			if (backupOptions.getTransporthotaddonly() != null && backupOptions.getTransporthotaddonly()) {
				LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.USE_ONLY_HOTADD_TRANSPORT_MODE.toString());
			}
			backupOptions.setVadpProxy(vadpProxy);
			// Must run before the per-host loop, which looks up preloaded group info by each VM's
			// group id; an exception from group preloading propagates and fails the run.
			loadVmGroupInformation(vmsBasedOnHost);

			// These two maps feed only the summary log lines. hypervisorInfos caches one
			// management-server lookup per href, and hostInfos records the VM count per host; for
			// example, two hosts under one management server give one hypervisorInfos entry and
			// two hostInfos entries.
			Map<String, Map<String, String>> hypervisorInfos = new HashMap<String, Map<String, String>>();
			Map<HypervisorHostInfo, Map<String, String>> hostInfos = new HashMap<HypervisorHostInfo, Map<String, String>>();
			for (Entry<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsBasedOnHostEntry : vmsBasedOnHost.entrySet()) {
				HypervisorHostInfo hostInfo = vmsBasedOnHostEntry.getKey();
				String hypervisorHref = hostInfo.getHypervisorInfo().getHref();
				Map<String, String> hypervisorInfo = hypervisorInfos.get(hypervisorHref);
				
				if (hypervisorInfo == null) {
					hypervisorInfo = new HashMap<String, String>();
					HypervisorMgmtServer hypervisorManagementServer = utils.getHypervisorNode(hypervisorHref,
							taskContext.getJobsessionContext().getRunAsUserContext());
					int maxConcurrentSnapshots = 3;
					if (hypervisorManagementServer.getOpProperties() != null) {
						maxConcurrentSnapshots = hypervisorManagementServer.getOpProperties().getSnapshotConcurrency();
					}
					// Clamped to at least 1, so a configured 0 is shown as 1.
					maxConcurrentSnapshots = maxConcurrentSnapshots < 1 ? 1 : maxConcurrentSnapshots;
					hypervisorInfo.put("maxConcurrentSnapshots", Integer.toString(maxConcurrentSnapshots));
					hypervisorInfo.put("id", hypervisorManagementServer.getId());
					hypervisorInfo.put("name", hypervisorManagementServer.getName());
					hypervisorInfo.put("type", hypervisorManagementServer.getType());

					hypervisorInfos.put(hypervisorHref, hypervisorInfo);
				}
				
				if (hostInfos.get(hostInfo) == null) {
					Map<String, String> hostInfoMap = new HashMap<String, String>();
					hostInfoMap.put("hypervisoirId", hypervisorInfo.get("id"));
					hostInfoMap.put("vmcounts", String.valueOf(vmsBasedOnHostEntry.getValue().size()));

					hostInfos.put(hostInfo, hostInfoMap);
				}
				
			}
			logger.info(String.format("Total ESXservers: %s, vcenters: %s, VMs: %s", totalEsxes,
					hypervisorInfos.size(), totalVms));
			for (HypervisorHostInfo hostInfo : hostInfos.keySet()) {
				Map<String, String> hypervisorInfo = hypervisorInfos.get(hostInfo.getHypervisorInfo().getHref());
				Map<String, String> hostInfoMap = hostInfos.get(hostInfo);
				if (hostInfoMap == null) {
					hostInfoMap = new HashMap<>();
				}
				logger.info(String.format(
						"ESXserver: %s (%s), vcenter: %s (%s), Maximum number of VMs to process concurrently (maxConcurrentSnapshots): %s, VMs: %s",
						hostInfo.getName(), hostInfo.getHyperverHostPK(), hypervisorInfo.get("name"),
						hypervisorInfo.get("id"), hypervisorInfo.get("maxConcurrentSnapshots"),
						hostInfoMap.get("vmcounts")));
			}

			for (Entry<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsBasedOnHostEntry : vmsBasedOnHost.entrySet()) {
				String host = vmsBasedOnHostEntry.getKey().getHypervisorInfo().getHref();
				HypervisorHostInfo hostInfo = vmsBasedOnHostEntry.getKey();
				HypervisorHost hypervisorHost = null;

				logger.info(String.format("Getting cluster status for host %s", hostInfo.getName()));
				// hostKey must match the key getHostInformation used for hostsInfo: the cluster
				// key when the host is clustered, otherwise the host key.
				String hostKey;
				try {
					HypervisorClient hypervisorClient = HypervisorClientLoaderUtils
							.getHypervisorClient(jobHypervisorClientLoader, hostInfo.getHypervisorInfo(), taskContext);
					hypervisorHost = hypervisorClient.getServer().getHost(hostInfo.getHyperverHostPK());
					HypervisorCluster hypervisorCluster = hypervisorHost.getCluster();
					if (hypervisorCluster != null) {
						hostKey = hypervisorCluster.getKey();
					} else {
						hostKey = hypervisorHost.getKey();
					}
				} catch (Exception e) {
					// If the host cannot be loaded, every VM on it is skipped with no result or
					// summary update, yet stays registered as active until the finally block.
					LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.UNABLE_DETERMINE_CLUSTER_STATUS_HOST,
							hostInfo.getName(), e.getMessage());
					LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.SKIPPING_VMS_HOST, hostInfo.getName());
					continue;
				}

				Set<HypervisorVmInfo> vmsOnHost = vmsBasedOnHostEntry.getValue();
				// start backups with lowest priority
				TreeMap<Integer, List<HypervisorVmInfo>> sortedVmsBasedOnPriority = new TreeMap<Integer, List<HypervisorVmInfo>>();

				// Keys iterate from the smallest priority value upward, so VMs a(5), b(1) and c(5)
				// run as b first, then a and c in the set's order. A VM whose priority cannot be
				// read is left out of the map and gets no backup.
				for (HypervisorVmInfo vmInfo : vmsOnHost) {
					try {
						int priority = vmInfo.getOptions().getPriority();

						if (sortedVmsBasedOnPriority.containsKey(priority)) {
							sortedVmsBasedOnPriority.get(priority).add(vmInfo);
						} else {
							List<HypervisorVmInfo> vmList = new ArrayList<HypervisorVmInfo>();
							vmList.add(vmInfo);
							sortedVmsBasedOnPriority.put(priority, vmList);
						}
					} catch (Exception e) {
						LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.UNABLE_RETRIEVE_VM_PRIORITY);
					}
				}

				// Perform VM grouping only if useVMGrouping is set and the
				// host is a VMware host
				if (useVMGrouping && hypervisorHost != null
						&& (hypervisorHost.getHypervisorType().equalsIgnoreCase("vmware"))) {
					// On a grouping failure every VM of the host is marked failed in its summary
					// and the host is skipped.
					try {
						resourceLoadBalanceGroupHandler.balanceResourcesWithGrouping(sortedVmsBasedOnPriority,
								backupOptions, taskContext);
					} catch (Exception e) {
						logger.info("Error in grouping vms: " + e);
						for (HypervisorVmInfo vmInfo : vmsOnHost) {
							LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.BACKUP, vmInfo.getName(),
									e.getMessage());

							ResourceSummaryObserver vmSummaryObserver = protectionUtils
									.registerJobVmSummaryObserver(taskContext, vmInfo);
							vmSummaryObserver.updateResourceSummaryInfo(vmInfo.getUuid(),
									JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,
									ResourceStatusType.FAILED.toString());
							vmInfo.setVadpFailed(true);
							vmInfo.appendToLastErrorMessage(e.getMessage());
						}
						continue;
					}
				}

				// The throttle set here uses the host's own key, even for clustered hosts, and
				// replaces any value updateResourceMananager set for that key.
				HypervisorMgmtServer hypervisorManagementServer = utils.getHypervisorNode(host,
						taskContext.getJobsessionContext().getRunAsUserContext());
				int maxConcurrentSnapshots = 3;
				if (hypervisorManagementServer.getOpProperties() != null) {
					maxConcurrentSnapshots = hypervisorManagementServer.getOpProperties().getSnapshotConcurrency();
				}
				maxConcurrentSnapshots = maxConcurrentSnapshots < 1 ? 1 : maxConcurrentSnapshots;

				logger.info("Setting threshold");
				resourceManager.setThrottleThreshold(hypervisorHost.getKey(), maxConcurrentSnapshots);

				// For example, 30 VMs with hostThreadCount 20 give 20 threads, and 5 VMs give 5.
				// Every host entry holds at least one VM, so the pool size is positive whenever
				// hostThreadCount is.
				int threadCount = vmsOnHost.size() > hostThreadCount ? hostThreadCount : vmsOnHost.size();
				logger.info(String.format(
						"Vm snapshot(primary) thread pool options, hypervisorHost: %s vms: %s threads: %s",
						vmsBasedOnHostEntry.getKey().getName(), vmsOnHost.size(), threadCount));
				ExecutorService execService = Executors.newFixedThreadPool(threadCount);
				// A pool is tracked for shutdown only when some VM on this host goes through the
				// executor. When every VM uses the resource manager callback, the pool is created
				// but never receives work, and it is shut down at once.
				if (!useResourceManagerCallBack(sortedVmsBasedOnPriority.values())) {
					execServices.add(execService);
				} else {
					execService.shutdown();
				}

				for (Entry<Integer, List<HypervisorVmInfo>> entry : sortedVmsBasedOnPriority.entrySet()) {
					List<HypervisorVmInfo> sourceVmList = entry.getValue();

					for (HypervisorVmInfo sourceVm : sourceVmList) {
						// Only a partial overlap sets this flag; each VM found among
						// overlappingResources is marked skipped and gets no worker.
						if (!doesNotCollideWithExistingJobInstances) {
							ActiveResource activeResource = ActiveResource.from(sourceVm, jobName);
							// if any of the resources are duplicate
							// skip those vm and go to the next one
							if (overlappingResources != null && overlappingResources.contains(activeResource)) {
								String message = "Skipping the common Vm used by another policy " + sourceVm.getName();
								logger.info(message);
								sourceVm.setBackupSkipped(true);
								String msg = LogUtil.getMessage(null,
										LogMessages.VMS_ALREADY_ACTIVE_IN_ANOTHER_JOB, jobName, sourceVm.getName());
								sourceVm.appendToLastErrorMessage(msg);
								ResourceSummaryObserver vmSummaryObserver = protectionUtils
										.registerJobVmSummaryObserver(taskContext, sourceVm);
								vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(),
										JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,
										ResourceStatusType.SKIPPED.toString());
								vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(),
										JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, message);
								continue;
							}
						}
						// A VM without its lock is flagged as skipped on the VM object but
						// reported as FAILED in the summary, and it gets no worker.
						if (!sourceVm.isVMLockAcquired()) {
							String message = "Skipping the Vm : " + sourceVm.getName()
									+ " as it is already locked by another process";
							logger.info(message);
							sourceVm.setBackupSkipped(true);
							String msg = LogUtil.getMessage(null,
									LogMessages.CANT_ACQUIRE_LOCK_ON_VM, sourceVm.getName());
							sourceVm.appendToLastErrorMessage(msg);
							ResourceSummaryObserver vmSummaryObserver = protectionUtils
									.registerJobVmSummaryObserver(taskContext, sourceVm);
							vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(),
									JobObserverConstants.SUMMARY_PROPERTY_VADP_BACKUP_STATUS,
									ResourceStatusType.FAILED.toString());
							vmSummaryObserver.updateResourceSummaryInfo(sourceVm.getUuid(),
									JobObserverConstants.SUMMARY_PROPERTY_SOURCE_VM_MESSAGE, message);
							continue;
						}
						sourceVm.setFileCatalogHandler(this.fileCatalogHandler);
						sourceVm.setUpdateInterval(updateInterval);
						
						CbtBackupWorkerInfo cbtBackupWorkerInfo = new CbtBackupWorkerInfo();
						cbtBackupWorkerInfo.setVmGroupHandler(vmGroupHandler);
						cbtBackupWorkerInfo.setResourceLoadBalanceGroupHandler(resourceLoadBalanceGroupHandler);

						// Scripts are keyed by VM uuid. A script entry must carry both pre- and
						// post-guest-snapshot objects, since their fields are read without null
						// checks.
						PolicyUtils.Script script = backupOptions.getVmSnapshotPolicyOptions()
								.getScripts().get(sourceVm.getUuid());
						if (script != null) {
							sourceVm.setPreSnap(script.getPreSnap());
							sourceVm.setPostSnap(script.getPostSnap());
							sourceVm.setPreGuestSnapScriptHref(script.getPreGuestSnap().getScriptHref());
							sourceVm.setPostGuestSnapScriptHref(script.getPostGuestSnap().getScriptHref());
							sourceVm.setPreGuestSnapArgs(script.getPreGuestSnap().getArgs());
							sourceVm.setPostGuestSnapArgs(script.getPostGuestSnap().getArgs());
							sourceVm.setPreGuestSnapIdentityUsername(script.getPreGuestSnap().getIdentityUsername());
							sourceVm.setPostGuestSnapIdentityUsername(script.getPostGuestSnap().getIdentityUsername());
							sourceVm.setPreGuestSnapIdentityHref(script.getPreGuestSnap().getIdentityHref());
							sourceVm.setPostGuestSnapIdentityHref(script.getPostGuestSnap().getIdentityHref());
							sourceVm.setContinueScriptsOnError(script.getContinueScriptsOnError());
						}

						// Setup the proxies to be used here.
						if (backupOptions.getVadpProxies() != null) {
							// The proxy list is copied into a new list typed as Object before
							// being set on the VM's options.
							List<Object> vadpProxies = new ArrayList<Object>(backupOptions.getVadpProxies());
							sourceVm.getOptions().setVadpProxies(vadpProxies);
						}
						sourceVm.getOptions().setVadpProxyHotaddonly(backupOptions.getTransporthotaddonly());

						HypervisorBackupVmResult backupResult = backupOptions.getPreviousBackupMetadata()
								.get(sourceVm.getUuid());
						// A stored result makes this backup incremental unless one of two checks
						// changes it. An ungrouped VM that vmGroupHandler reports as migrated
						// drops the result, so the worker receives none. Any disk whose change id
						// is "*" keeps the result but sets force base for the whole VM.
						if (backupResult != null) {
							// check if we need to rebase before running cbt
							if (backupResult.getDestination().getVmGroupId() == null
									&& vmGroupHandler.vmMigrated(backupResult, sourceVm)) {
								LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.MIGRATED_REBASING_VM,
										sourceVm.getName());
								backupResult = null;
							}
							if (backupResult != null) {
								for (HypervisorBackupDisk disk : backupResult.getDisks()) {
									if (disk.getChangeId() != null && disk.getChangeId().equals("*")) {
										LogUtil.jobLog(logger, LogType.INFO, null,
												LogMessages.BASE_BACKUP_VM_REQUESTED, sourceVm.getName());
										sourceVm.setForceBase(true);
										break;
									}
								}
							}
						}

						// The group info comes from what loadVmGroupInformation preloaded into
						// vmGroupHandler.
						if (sourceVm.getVmGroupId() != null) {
							cbtBackupWorkerInfo.setVmGroupInfo(vmGroupHandler.getVmGroupInfos()
									.get(sourceVm.getVmGroupId()));
						}

						cbtBackupWorkerInfo.setSourceVmInfo(sourceVm);
						cbtBackupWorkerInfo.setBackupResultIn(backupResult);

						// Set only when a prior result survives the checks above, and never
						// cleared here, so a VM already flagged stays flagged.
						if (backupResult != null)
							sourceVm.setIncrementalMetadata(true);
						cbtBackupWorkerInfo.setResourceManager(resourceManager);
						cbtBackupWorkerInfo.setVadpProxy(vadpProxy);
						// Null when getHostInformation could not load this host but the lookup
						// above succeeded.
						cbtBackupWorkerInfo.setSourceHostInfo(hostsInfo.get(hostKey));
						targetVolumeHandler.initalizeHandler(vmGroupHandler, resourceLoadBalanceGroupHandler);
						cbtBackupWorkerInfo.setTargetVolumeHandler(targetVolumeHandler);

						cbtBackupWorkerInfo.setStorageSpaceHandler(storageSpaceHandler);
						cbtBackupWorkerInfo.setStorageResourceManager(storageResourceManager);
						cbtBackupWorkerInfo.setTaskContext(taskContext);
						// Workers get the host's pool size, not the snapshot threshold: 30 VMs
						// with hostThreadCount 20 and a concurrency of 3 pass 20.
						cbtBackupWorkerInfo.setConcurrentSnapshots(threadCount);
						cbtBackupWorkerInfo.setAppConsistent(
								sourceVm.getOptions().getVmSnapshotOptions().isApplicationConsistent());

						cbtBackupWorkerInfo.setCbtBackupStatus(cbtBackupStatus);
						cbtBackupWorkerInfo.setStatusPercent(incStatusBy);
						cbtBackupWorkerInfo.setIsSingleTarget(singleTarget);
						cbtBackupWorkerInfo.setUseVadpForBase(sourceVm.getOptions().isUseVadpForBase());

						CbtBackupWorker backupWorker = cbtBackupWorkerFactory.getCbtBackupWorker(cbtBackupWorkerInfo);
						// Chosen per VM. In the callback path a request for one unit against the
						// VM's host key goes to the resource manager with a callback built from
						// the same worker info, and the returned token is kept for monitoring;
						// otherwise the worker is submitted to this host's pool.
						if (useResourceManagerCallBack(sourceVm)) {
							callBack = callBackFactory.getCbtBackupWorker(cbtBackupWorkerInfo);
							resourceManager = cbtBackupWorkerInfo.getResourceManager();
							ResourceToken resourceToken = resourceManager
									.getResourceToken(new ResourceRequest(sourceVm.getHostkey(), sourceVm.getHostName(),
											cbtBackupWorkerInfo.getTaskContext(), RequesterType.HYPERVISOR,
											sourceVm.getUuid(), sourceVm.getName(), 1, callBack));

							resourceTokens.add(resourceToken);
							usingResoucesManagerCallback = true;
						} else {
							Future<CbtBackupWorkerInfo> future = execService.submit(backupWorker);
							backupWorkers.add(new BackupWorker(backupWorker, future));
							usingExecutorService = true;
						}
					}
				}
			}

			// Every run waits this full minute before monitoring, even when all backups finish
			// sooner; an interrupt only prints the stack trace.
			try {
				Thread.sleep(60 * 1000); // wait for a minute
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Results of VMs that took the callback path are collected from resource tokens, and
			// results of the other VMs come from the executor futures.
			if (usingResoucesManagerCallback) {
				processCallBacks();
			}
			// The executor path starts only after processCallBacks returns, so when both paths are
			// in use its results wait for every token to finish, while the executor workers keep
			// running meanwhile.
			if (usingExecutorService) {
				// shutdown refuses new submissions but lets queued workers run, so the pools still
				// drain during monitoring.
				for (ExecutorService service : execServices) {
					service.shutdown();
				}

				monitorBackups(backupWorkers);

				for (BackupWorker backupWorker : backupWorkers) {
					try {
						// get blocks until the worker ends; an exception thrown inside the worker
						// arrives wrapped in ExecutionException and is logged for that VM only.
						CbtBackupWorkerInfo backupWorkerInfo = backupWorker.getFuture().get();
						updateBackupResults(backupWorkerInfo);

					} catch (Exception e) {
						printError(e);
						LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.CBT_BACKUP_VM, e.getMessage());
					}
				}
			}

			logger.info("performCbtEndMessage");
			messageUtils.performCbtEndMessage(cbtBackupStatus.getTotalMessage());
		} catch (Exception e) {
			logger.info(e.getMessage(), e);
			throw new XSBException(e.getMessage(), e);
		} finally {
			// Releases this job's VMs from the shared manager on every exit path. The pools are
			// shut down again, which has no effect on pools already shut down, and shutdown
			// neither waits for nor stops running workers.
			hypervisorResourceManager.removeAllActiveResources(activeResources);
			for (ExecutorService service : execServices) {
				service.shutdown();
			}
		}
	}

	/**
	 * Polls the executor workers every 5 seconds. A done future counts as completed; otherwise the
	 * worker's state decides, and a worker reporting COMPLETED does not hold up the loop even if
	 * its future is not done yet, which leaves the later future get to wait for it. A line is
	 * logged on the first pass, every 2.5 minutes after that, and once more when all are complete.
	 * Cancel requests are logged once and interrupts are ignored.
	 */
	private void monitorBackups(List<BackupWorker> backupWorkers) {
		long lastUpdateTime = 0;
		long updateTime = System.currentTimeMillis();
		long elapsedTime = 0;
		long duration = (2 * 60 + 30) * 1000; // 2 min 30 seconds
		// till job expires
		boolean displayCancel = true;

		while (true) {
			if (displayCancel && JobAndTaskContextUtils.isJobCancelRequested(taskContext)) {
				String requestUsername = (String) taskContext.getJobsessionContext()
						.getProperty("request_username");
				LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.CANCELLING_CBT_BACKUP_CANCELLED_USER,
						requestUsername);
				displayCancel = false;
			}

			boolean allCompleted = true;
			int active = 0;
			int queued = 0;
			int completed = 0;
			for (BackupWorker backupWorker : backupWorkers) {
				if (backupWorker.getFuture().isDone()) {
					completed++;
					continue;
				}

				BackupState backupState = backupWorker.getWorker().getBackupState();
				switch (backupState) {
				case RUNNING:
					active++;
					allCompleted = false;
					break;
				case NONE:
					queued++;
					allCompleted = false;
					break;
				case COMPLETED:
					completed++;
				}
			}
			// display update
			// every 2 min 30 seconds

			elapsedTime = updateTime - lastUpdateTime;
			if (allCompleted || elapsedTime > duration) {
				lastUpdateTime = updateTime;
				LogUtil.jobLog(logger, LogType.INFO, null, LogMessages.BACKUP_VM_WORKERS_STATUS, queued, active,
						completed);
				logStorageServerBackupStreams(active);
			}

			if (allCompleted) {
				break;
			}
			updateTime = System.currentTimeMillis();

			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				// ignore
			}
		}
	}

	/**
	 * True only when the property is on and the VM either has no HypervisorVM or its management
	 * server does not support host thresholds; with the property off it is always false.
	 */
	private boolean useResourceManagerCallBack(HypervisorVmInfo vmInfo) {
		return useResourceManagerCallBack && (vmInfo.getHypervisorVM() == null
				|| !vmInfo.getHypervisorVM().getManagementServer().supportsHostThreshold());
	}

	/**
	 * True only when every VM in the priority lists takes the callback path. An empty collection
	 * gives 0 == 0 and so true, which shuts the host's pool down at once.
	 */
	private boolean useResourceManagerCallBack(Collection<List<HypervisorVmInfo>> vmInfos) {
		List<HypervisorVmInfo> list = new ArrayList<HypervisorVmInfo>();

		vmInfos.stream().forEach(value -> {
			value.stream().forEach(vmInfo -> {
				list.add(vmInfo);
			});
		});
		return (list.stream().filter(vmInfo -> useResourceManagerCallBack(vmInfo)).count() == list.size());
	}

	/**
	 * Falls back to "unknown", so runs without a policy snapshot share that name in the overlap
	 * check and in active-resource registration.
	 */
	private String getJobName() {
		if (taskContext != null && taskContext.getJobsessionContext() != null
				&& taskContext.getJobsessionContext().getPolicySnapshot() != null) {
			return taskContext.getJobsessionContext().getPolicySnapshot().getName();
		}
		return "unknown";
	}

	/**
	 * Writes the full stack trace to the service log at info level and only the message to the job
	 * log.
	 */
	protected void printError(Exception e) {
		Writer stack = new StringWriter();
		e.printStackTrace(new PrintWriter(stack));
		logger.info(stack.toString());
		LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.EXCEPTION.toString(), e.getMessage());
	}

	/**
	 * Drops virtual disks whose mode equals INDEPENDENT's name or whose type equals PRDM's name,
	 * using exact, case-sensitive comparison. The VM's list is replaced only when something was
	 * removed; removal matches disks by equals, and the kept disks stay in their original order.
	 */
	private void removeIndependentDisks(HypervisorVmInfo vm) {
		List<HypervisorVirtualDiskInfo> vDiskList = vm.getVirtualDisks();
		if (vDiskList == null) {
			return;
		}
		List<HypervisorVirtualDiskInfo> removeList = new ArrayList<HypervisorVirtualDiskInfo>();
		List<HypervisorVirtualDiskInfo> newList = new ArrayList<HypervisorVirtualDiskInfo>();
		for (HypervisorVirtualDiskInfo vDisk : vDiskList) {
			if (vDisk.getVirtualDisk().getDiskMode().equals(VirtualDiskMode.INDEPENDENT.name())) {
				logger.info("Removing independent disk " + vDisk.getVirtualDisk().getName() + " from backup.");
				removeList.add(vDisk);
			} else if (vDisk.getVirtualDisk().getDiskType().equals(VirtualDiskType.PRDM.name())) {
				logger.info("Removing pRDM disk " + vDisk.getVirtualDisk().getName() + " from backup.");
				removeList.add(vDisk);
			}
		}
		if (removeList.isEmpty()) {
			return;
		}
		for (HypervisorVirtualDiskInfo vDisk : vDiskList) {
			if (!removeList.contains(vDisk)) {
				newList.add(vDisk);
			}
		}
		vm.setVirtualDisks(newList);
	}

	/**
	 * Sums the sizes of the host sets, so a VM counts once for each host set it appears in.
	 */
	private int getTotalVms(Map<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsBasedOnEsx) {
		int totalVms = 0;
		for (Entry<HypervisorHostInfo, Set<HypervisorVmInfo>> entry : vmsBasedOnEsx.entrySet()) {
			totalVms = totalVms + entry.getValue().size();
		}
		return totalVms;
	}

	/**
	 * Copies the config-file names, their backups and the backup path from the result's
	 * destination onto the VM; nothing is set when the destination is null. The destination volume
	 * key comes from the result's destination volume, but a grouped VM whose group has a known
	 * destination hypervisor volume takes that volume's key instead.
	 */
	private void setVmxAndVmxfInformation(HypervisorVmInfo sourceVm, HypervisorBackupVmResult backupResult) {
		if (backupResult.getDestination() != null) {
			HypervisorBackupVmResult.Destination destination = backupResult.getDestination();
			logger.info("VM Destination " + destination.toString());
			sourceVm.setConfigFile(destination.getConfigFile());
			sourceVm.setConfigFileBackup(destination.getConfigFileBackup());
			sourceVm.setExtendedConfigFile(destination.getExtendedConfigFile());
			sourceVm.setExtendedConfigFileBackup(destination.getExtendedConfigFileBackup());
			sourceVm.setBackupPath(destination.getPath());

			// Set the destination volume key
			HypervisorBackupVmResult.VolumeAttr destVolume = backupResult.getDestVolume();
			if (destVolume != null) {
				sourceVm.setDestinationVolumeKey(destVolume.getKey());
			}
			// Resetting destination volume for grouping
			if (sourceVm.getVmGroupId() != null && sourceVm.getVmGroup() != null
					&& sourceVm.getVmGroup().getDestinationHypervisorVolume() != null) {
				sourceVm.setDestinationVolumeKey(sourceVm.getVmGroup().getDestinationHypervisorVolume().getVolumeKey());
			}
		}
	}

	/**
	 * for each hypervisor uuid find the new path chain where the file is being
	 * contained
	 *
	 * @param sourceVm     hypervisor vm to which disk belongs
	 * @param backupResult HypervisorBackupVmResult that has all required info
	 */
	private void setVDiskDestinationPathChainMappings(HypervisorVmInfo sourceVm,
			HypervisorBackupVmResult backupResult) {
		// Maps each disk's source uuid to its destination path chain, and a later disk with the
		// same uuid replaces the earlier chain. A disk with no destination path marks the VM
		// unprotected, but its chain is still stored.
		List<HypervisorBackupDisk> destinationDisks = backupResult.getDisks();
		if (destinationDisks == null) {
			return;
		}
		Map<String, List<String>> destKeyToFileChainMap = new HashMap<String, List<String>>();
		for (HypervisorBackupDisk vDisk : destinationDisks) {
			logger.info(String.format("vDisk %s path %s", vDisk.getSourceUuid(), vDisk.getDestinationPath()));
			if (vDisk.getDestinationPath() == null) {
				logger.info("setVDiskDestinationFileNameMappings.getDestinationPath,  Setting Vm snaphotted to  false for VM "
								+ sourceVm.getName());
				sourceVm.setProtected(false);
			}
			destKeyToFileChainMap.put(vDisk.getSourceUuid(), vDisk.getDestinationPathChain());

		}
		sourceVm.setvDiskDestinationPathCahinMappings(destKeyToFileChainMap);
	}

	/**
	 * Maps each disk's source uuid to its destination path. A disk with no path is a job error,
	 * marks the VM as VADP-failed and unprotected, and still stores a null value under its uuid.
	 */
	private void setVDiskDestinationFileNameMappings(HypervisorVmInfo sourceVm, HypervisorBackupVmResult backupResult) {
		List<HypervisorBackupDisk> destinationDisks = backupResult.getDisks();
		if (destinationDisks == null) {
			return;
		}

		// In case of child disks, multiple children have same sourceUuid but with different path
		Map<String, String> destKeyToFileNameMap = new HashMap<String, String>();

		// Several disk entries may share a source uuid; the last path seen for
		// each uuid is kept
		for (HypervisorBackupDisk vDisk : destinationDisks) {
			logger.info(String.format("vDisk %s path %s", vDisk.getSourceUuid(), vDisk.getDestinationPath()));
			if (vDisk.getDestinationPath() == null) {
				LogUtil.jobLog(logger, LogType.ERROR, null, LogMessages.VADP_MISSING_CATALOGVISK_INFORMATION.toString(),
						sourceVm.getName(), vDisk.getSourceUuid());
				sourceVm.setVadpFailed(true);
				logger.info("setVDiskDestinationFileNameMappings,  Setting Vm snaphotted to  false for VM "
						+ sourceVm.getName());
				sourceVm.setProtected(false);
			}
			
			destKeyToFileNameMap.put(vDisk.getSourceUuid(), vDisk.getDestinationPath());
		}
		sourceVm.setVDiskDestinationMappings(destKeyToFileNameMap);

	}

	/**
	 * Needs taskContext to be set. It passes the session's STATUS_UPDATER to messageUtils and
	 * prepares the storage space handler and the load-balance group handler for this task before
	 * any backup step uses them.
	 */
	private void init() {
		TaskStatusUpdater statusUpdater = (TaskStatusUpdater) taskContext.getJobsessionContext()
				.getProperty("STATUS_UPDATER");
		messageUtils.setStatusUpdater(statusUpdater);
		this.storageSpaceHandler.initialize(this.taskContext);
		this.resourceLoadBalanceGroupHandler.initalizeHandler(vmGroupHandler, taskContext);
	}

	/**
	 * Sets the options' hypervisor type from the first hypervisor whose client loads, in the map's
	 * iteration order; if none loads, the type is left as it was. The factory then picks the
	 * handler from the options, and a null handler aborts the run with an XSBException before any
	 * VM is launched.
	 */
	private CbtTargetVolumeHandler getTargetVolumeHandler() {
		for (Entry<HypervisorInfo, Set<HypervisorVmInfo>> vmsBasedOnHostEntry : backupOptions.getVmsToBackup()
				.entrySet()) {
			try {
				HypervisorClient hypervisorClient = HypervisorClientLoaderUtils
						.getHypervisorClient(jobHypervisorClientLoader, vmsBasedOnHostEntry.getKey(), taskContext);
				HypervisorManagementServer hyMgmtServer = hypervisorClient.getServer();
				String hypervisorType = hyMgmtServer.getHypervisorType();
				backupOptions.setHypervisorType(hypervisorType);
			} catch (Exception e) {
				logger.info("Unable to get information " + e);
				continue;
			}
			break;
		}

		this.backupOptions.setVmGroupHandler(vmGroupHandler);
		CbtTargetVolumeHandler targetVolumeHandler = this.volumeHandlerFactory.getTargetVolumeHandler(backupOptions);
		if (targetVolumeHandler == null) {
			throw new XSBException(LogUtil.getMessage(null, LogMessages.FAILED_GET_VADP_HYPERVISOR_VOLUME));
		}
		targetVolumeHandler.initalizeHandler(vmGroupHandler, resourceLoadBalanceGroupHandler);
		targetVolumeHandler.setTargetAndMappingInfo(backupOptions.getDestinationTarget(),
				backupOptions.getDestinationResource(), backupOptions.getCbtHypervisorVolumeMapping(),
				this.taskContext);
		return targetVolumeHandler;
	}

	/**
	 * Caller-supplied job inputs that this handler also writes to. previousBackupMetadata and
	 * cbtHypervisorVolumeMapping are updated in place after successful backups, and
	 * hypervisorType, vadpProxy and vmGroupHandler are set during a run, so both collections must
	 * be mutable.
	 */
	public static class CbtBackupOptions {
		private String subPolicySubType;
		private Map<String, Object> destinationTarget;
		private Map<String, Object> destinationOptions;
		private List<Object> destinationResource;
		private Set<HypervisorVolumeDestination> cbtHypervisorVolumeMapping;
		/**
		 * Keyed by VM uuid; each entry is passed to that VM's worker as its prior backup result.
		 */
		private Map<String, HypervisorBackupVmResult> previousBackupMetadata;
		/**
		 * Only VMs protectable by CBT are backed up, though the ALL_SKIPPED path marks every VM in
		 * here as skipped.
		 */
		private Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup;
		private VmSnapshotPolicyOptions vmSnapshotPolicyOptions;
		private String destinationHypervisorVolumeStorageType;
		private String destinationHypervisorVolumeProtocol;
		private String hypervisorType;
		private Boolean transporthotaddonly;
		private List<VadpProxyInfo> vadpProxies;
		private Object vadpProxy;
		private VmGroupHandler vmGroupHandler;

		public Map<String, Object> getDestinationTarget() {
			return destinationTarget;
		}

		public void setDestinationTarget(Map<String, Object> destinationTarget) {
			this.destinationTarget = destinationTarget;
		}

		public Map<String, Object> getDestinationOptions() {
			return destinationOptions;
		}

		public void setDestinationOptions(Map<String, Object> destinationOptions) {
			this.destinationOptions = destinationOptions;
		}

		public List<Object> getDestinationResource() {
			return destinationResource;
		}

		public void setDestinationResource(List<Object> destinationResource) {
			this.destinationResource = destinationResource;
		}

		public Set<HypervisorVolumeDestination> getCbtHypervisorVolumeMapping() {
			return cbtHypervisorVolumeMapping;
		}

		public void setCbtHypervisorVolumeMapping(
				Set<HypervisorVolumeDestination> cbtHypervisorVolumeMapping) {
			this.cbtHypervisorVolumeMapping = cbtHypervisorVolumeMapping;
		}

		public Map<String, HypervisorBackupVmResult> getPreviousBackupMetadata() {
			return previousBackupMetadata;
		}

		public void setPreviousBackupMetadata(Map<String, HypervisorBackupVmResult> previousBackupMetadata) {
			this.previousBackupMetadata = previousBackupMetadata;
		}

		public Map<HypervisorInfo, Set<HypervisorVmInfo>> getVmsToBackup() {
			return vmsToBackup;
		}

		public void setVmsToBackup(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
			this.vmsToBackup = vmsToBackup;
		}

		public VmSnapshotPolicyOptions getVmSnapshotPolicyOptions() {
			return vmSnapshotPolicyOptions;
		}

		public void setVmSnapshotPolicyOptions(VmSnapshotPolicyOptions vmSnapshotPolicyOptions) {
			this.vmSnapshotPolicyOptions = vmSnapshotPolicyOptions;
		}

		public String getSubPolicySubType() {
			return subPolicySubType;
		}

		public void setSubPolicySubType(String subPolicySubType) {
			this.subPolicySubType = subPolicySubType;
		}

		public String getDestinationHypervisorVolumeStorageType() {
			return destinationHypervisorVolumeStorageType;
		}

		public void setDestinationHypervisorVolumeStorageType(String storageType) {
			this.destinationHypervisorVolumeStorageType = storageType;
		}

		public String getDestinationHypervisorVolumeProtocol() {
			return destinationHypervisorVolumeProtocol;
		}

		public void setDestinationHypervisorVolumeProtocol(String protocol) {
			this.destinationHypervisorVolumeProtocol = protocol;
		}

		public String getHypervisorType() {
			return hypervisorType;
		}

		public void setHypervisorType(String hypervisorType) {
			this.hypervisorType = hypervisorType;
		}

		public Boolean getTransporthotaddonly() {
			return transporthotaddonly;
		}

		public void setTransporthotaddonly(Boolean transporthotaddonly) {
			this.transporthotaddonly = transporthotaddonly;
		}

		public List<VadpProxyInfo> getVadpProxies() {
			return vadpProxies;
		}

		public void setVadpProxies(List<VadpProxyInfo> vadpProxies) {
			this.vadpProxies = vadpProxies;
		}

		public Object getVadpProxy() {
			return vadpProxy;
		}

		public void setVadpProxy(Object vadpProxy) {
			this.vadpProxy = vadpProxy;
		}

		public VmGroupHandler getVmGroupHandler() {
			return vmGroupHandler;
		}

		public void setVmGroupHandler(VmGroupHandler vmGroupHandler) {
			this.vmGroupHandler = vmGroupHandler;
		}

	}

	/**
	 * Accumulates per-hypervisor outputs across all VMs applied in one run, and is returned to the
	 * caller of the public performCbtBackups.
	 */
	public static class CbtBackupResult {
		/**
		 * Destination volumes per hypervisor, holding one copy per equal volume info.
		 */
		private Map<HypervisorInfo, Set<HypervisorVolumeInfo>> targetVolumes = new HashMap<>();
		/**
		 * Storage maps per hypervisor, added only for successful VMs; the list keeps duplicates.
		 */
		private Map<HypervisorInfo, List<HypervisorStorageMapInfo>> targetVolumesStorages = new HashMap<>();

		// we have to collect the results for one vm
		private HypervisorVmInfo sourcevm;
		FileCatalogHandler fileCatalogHandler;

		public HypervisorVmInfo getSourcevm() {
			return sourcevm;
		}

		public void setSourcevm(HypervisorVmInfo sourcevm) {
			this.sourcevm = sourcevm;
		}

		/**
		 * Gets the target volumes mapped to hypervisorInfo.
		 *
		 * @return
		 */
		public Map<HypervisorInfo, Set<HypervisorVolumeInfo>> getTargetVolumes() {
			return targetVolumes;
		}

		public void addToTargetVolumes(HypervisorInfo hypervisorInfo, HypervisorVolumeInfo hypervisorVolumeInfo) {
			Set<HypervisorVolumeInfo> hyperervisorVolumes = this.targetVolumes.get(hypervisorInfo);
			if (hyperervisorVolumes == null) {
				hyperervisorVolumes = new HashSet<HypervisorVolumeInfo>();
				this.targetVolumes.put(hypervisorInfo, hyperervisorVolumes);
			}
			hyperervisorVolumes.add(hypervisorVolumeInfo);
		}

		/**
		 * Removes the hypervisorVolumeInfo from targetvolumes set if it exists.
		 *
		 * @param hypervisorInfo
		 * @param hypervisorVolumeInfo
		 */
		public void removeFromTargetVolumes(HypervisorInfo hypervisorInfo, HypervisorVolumeInfo hypervisorVolumeInfo) {
			Set<HypervisorVolumeInfo> hyperervisorVolumes = this.targetVolumes.get(hypervisorInfo);
			if (hyperervisorVolumes != null) {
				hyperervisorVolumes.remove(hypervisorVolumeInfo);
			}
		}

		/**
		 * Get the key =hypervisor uuid and value = corresponding storage ( volume uuid,
		 * storage node pk, disk)
		 */
		public Map<HypervisorInfo, List<HypervisorStorageMapInfo>> getTargetVolumeStorages() {
			return targetVolumesStorages;
		}

		/**
		 * Replaces the whole map; later adds go into the given map, so it must be mutable.
		 */
		public void setTargetVolumeStorages(Map<HypervisorInfo, List<HypervisorStorageMapInfo>> targetVolumeStorages) {
			this.targetVolumesStorages = targetVolumeStorages;
		}

		public void addToTargetVolumeStorages(HypervisorInfo hypervisorInfo, HypervisorStorageMapInfo volumeStorage) {
			List<HypervisorStorageMapInfo> volumeStorages = this.targetVolumesStorages.get(hypervisorInfo);
			if (volumeStorages == null) {
				volumeStorages = new ArrayList<HypervisorStorageMapInfo>();
				this.targetVolumesStorages.put(hypervisorInfo, volumeStorages);
			}
			volumeStorages.add(volumeStorage);
		}

		public FileCatalogHandler getFileCatalogHandler() {
			return fileCatalogHandler;
		}

		public void setFileCatalogHandler(FileCatalogHandler fileCatalogHandler) {
			this.fileCatalogHandler = fileCatalogHandler;
		}
	}

	// reverse engineer the VM groups by looking for common 'group' tags in the
	// VMs
	public void loadVmGroupInformation(Map<HypervisorHostInfo, Set<HypervisorVmInfo>> vmsBasedOnHost) {
		// Builds new HypervisorVmInfo objects from this job's catalog VMs instead of reusing the
		// ones being backed up. It attaches the live VM when the hypervisor lookup works and
		// buckets the VMs by protection group id, in ascending id order, before preloading
		// vmGroupHandler. An empty or missing catalog list returns before the preload call, and an
		// error from preloading is rethrown.
		List<HypervisorVirtualMachineDTO> vms = VmAndVolumeUtils.getVmsForJobFromCatalog(
				taskContext.getJobsessionContext().getJobId(), taskContext.getJobsessionContext());

		TreeMap<String, List<HypervisorVmInfo>> sortedVmsBasedOnGroup = new TreeMap<String, List<HypervisorVmInfo>>();

		if (vms == null || vms.isEmpty()) {
			return;
		}
		Map<String, HypervisorClient> hypervisorInfoClientMap = new HashMap<String, HypervisorClient>();
		List<HypervisorVmInfo> vmInfos = new ArrayList<HypervisorVmInfo>();
		vms.forEach(vm -> {
			HypervisorVmInfo sourceVmInfo = new HypervisorVmInfo(vm.getName(), vm.getPrimaryKey(), vm.getUniqueId(),
					vm.getSiteId());
			HypervisorInfo hypervisorInfo = new HypervisorInfo(vm.getHypervisorManagementServerID());

			// for hyper-v we need hostkey and hypertypetype
			sourceVmInfo.setHostkey(vm.getHypervisorHostKey());
			sourceVmInfo.setHypervisorType(vm.getHypervisorType());
			sourceVmInfo.setMetadataPath(vm.getMetadataPath());
			HypervisorClient hypervisorClient = null;
			try {
				// Clients are cached per server id for this call only; for example, three VMs on
				// one server load the client once and reuse it twice.
				if (hypervisorInfoClientMap.containsKey(hypervisorInfo.getServerId())) {
					logger.info(
							" found hypervisor in hypervisorInfoClientMap :::: getting hypervisor client from cache");
					hypervisorClient = hypervisorInfoClientMap.get(hypervisorInfo.getServerId());
				} else {
					logger.info("not found hypervisor in hypervisorInfoClientMap :::: getting hypervisor client");
					hypervisorClient = HypervisorClientLoaderUtils.getHypervisorClient(jobHypervisorClientLoader,
							hypervisorInfo, taskContext);
				}
				if (hypervisorClient != null) {
					logger.info("adding value of Hypervisor client to cache :::: " + hypervisorClient.getHypervisor()
							+ " hypervisorInfo.getServerId() " + hypervisorInfo.getServerId());
					hypervisorInfoClientMap.put(hypervisorInfo.getServerId(), hypervisorClient);
					logger.info("Getting value of hypervisor virtual machine UUID :::: " + sourceVmInfo.getUuid());
					HypervisorVirtualMachine virtualMachine = hypervisorClient.getServer()
							.getVirtualMachine(sourceVmInfo.getUuid());
					logger.info("value of Hypervisor virtual machine :::: " + virtualMachine.getName());
					sourceVmInfo.setHypervisorVM(virtualMachine);
					logger.info("value of Hypervisor virtual machine set in sourceVmInfo :::: " + sourceVmInfo);
				}
			} catch (Exception e) {
				// A lookup failure for one VM is logged, and that VM is still grouped, just
				// without its live VM attached.
				logger.info("error in getting Hypervisor virtual machine :::" + e);
			}
			vmInfos.add(sourceVmInfo);
			// VMs without protection info or without a group id are left out of the groups.
			if (vm.getProtectionInfo()!=null)
			{
				if(vm.getProtectionInfo().getGroupId()==null)
				{
					logger.info("Group null for recovery HypervisorVm ::: " + vm.getName());
				}
				else {
					try {
						String groupId = vm.getProtectionInfo().getGroupId();
						logger.info("Value of GroupId :::: " + groupId + " sortedVmsBasedOnGroup "
								+ sortedVmsBasedOnGroup.size());
						if (sortedVmsBasedOnGroup.containsKey(groupId)) {
							logger.info("sortedVmsBasedOnGroup contains groupId :::: " + groupId + " adding source "
									+ sourceVmInfo.getName());
							sortedVmsBasedOnGroup.get(groupId).add(sourceVmInfo);
							logger.info("Added sortedVmsBasedOnGroup contains groupId :::: " + groupId + " adding source "
									+ sourceVmInfo.getName());
						} else {
							logger.info("Adding sortedVmsBasedOnGroup with groupId :::: " + groupId
									+ " adding source ###" + sourceVmInfo.getName());
							List<HypervisorVmInfo> vmList = new ArrayList<HypervisorVmInfo>();
							vmList.add(sourceVmInfo);
							logger.info("new Vm list created ::::");
							sortedVmsBasedOnGroup.put(groupId, vmList);
							logger.info("Added sortedVmsBasedOnGroup with groupId :::: " + groupId + " adding source ###"
									+ sourceVmInfo.getName());

						}
					} catch (Exception e) {
						logger.info("error adding Vm " + vm.getName() + "to sortedVmsBasedOnGroup :::" + e);
					}
				}
			}
		});

		try {
			this.vmGroupHandler.preLoadVmGroups(sortedVmsBasedOnGroup);
		} catch (Exception e) {
			logger.info("Error in grouping vms: " + e);
			throw e;
		}
	}

	/**
	 * Loads storage servers of the backup-capable types, limited to one site only when the
	 * destination target's resourceType is "site", ignoring case, and its id is set; otherwise
	 * servers of those types everywhere are used. It reads backupOptions, so it must run after the
	 * options are stored. The job storage cache is fetched only after the loader's init and is
	 * then seeded with the servers found.
	 */
	public List<StorageServer> initStorage(TaskContext taskContext) {
		List<String> storageTypes = StorageType.supportsBackup();
		String siteId = null;
		List<StorageServer> servers = Collections.<StorageServer> emptyList();

		if (this.backupOptions.getDestinationTarget() != null) {
			// Both values are cast to String, so the target map must hold strings under these
			// keys.
			String id = (String) backupOptions.getDestinationTarget().get("id");
			String resourceType = (String) backupOptions.getDestinationTarget().get("resourceType");
			if (id != null && "site".equalsIgnoreCase(resourceType)) {
				siteId = id;
			}
		}

		if (siteId != null) {
			this.jobStorageServerLoader.init(taskContext, storageTypes, siteId);
			servers = this.jobStorageServerLoader.getAllStorageServersOnSiteForTypes(taskContext, storageTypes, siteId);
		} else {
			logger.info("initStorage: no siteId is specified");
			this.jobStorageServerLoader.init(taskContext, storageTypes);
			servers = this.jobStorageServerLoader.getAllStorageServerOfType(taskContext, storageTypes);
		}

		this.cache = this.jobStorageServerLoader.getJobStorageCache(taskContext);
		this.cache.addStorageServers(servers);
		return servers;
	}

	/**
	 * Not called by performCbtBackups; a failure to close is logged and swallowed.
	 */
	public void close() {
		try {
			this.jobStorageServerLoader.close(this.taskContext);
		} catch (Exception e) {
			logger.info("Failed to close storage cache", e);
		}
	}

	/**
	 * Delegates to the job storage loader for the given task context.
	 */
	public List<Storage> getRegisteredStoragesByStorageType(TaskContext taskContext) {
		return this.jobStorageServerLoader.getRegisertedStorageOfType(taskContext);
	}
}
