/*
 * Offloads protected VMs, grouped by hypervisor, to Spectrum Protect data movers, then trims the
 * offload catalog. performSpOffLoad first loads the offload sub-policy options. It then either
 * mounts each VM's catalogued vSnap copy or points each VM at its own name and datacenter. Next it
 * groups VMs by that source datacenter, fetches the VE server's datacenter-to-data-mover map, and
 * queues each data mover's share of VMs on a shared thread pool. After the pool is drained,
 * earlier catalog records of each VM that did not fail are deleted, and any mounts are removed in
 * a finally block.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.sppo;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.SpectrumProtectVEServerInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.VeAndTsmConfig;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogHandler;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogWorker;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.FileCatalog.FileCatalogWorkerFactory;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.HypervisorMgmtServer;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorProviderUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.PolicyUtils;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap.VmAndVolumeUtils;
import com.seldevel.ecx.serviceprovider.vmmounter.VmMountInfo;
import com.seldevel.ecx.serviceprovider.vmmounter.VmMountResult;
import com.seldevel.ecx.serviceprovider.vmmounter.VmMountSpec;
import com.seldevel.ecx.serviceprovider.vmmounter.VmMounter;
import com.seldevel.ecx.serviceprovider.vmmounter.VmUnmountSpec;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.resourceprovider.misc.OsUser;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring create a new instance for each injection, so the fields holding run
 * state are not shared between handlers.
 */
@Component
@Scope("prototype")
public class SpOffLoadProtectionHandler {

	@Autowired
	private EnumMessageSource messageSource;

	private static final Logger logger = LoggerFactory.getLogger(SpOffLoadProtectionHandler.class);

	@Autowired
	private FileCatalogHandler fileCatalogHandler;

	@Autowired
	private FileCatalogWorkerFactory fileCatalogWorkerFactory;

	@Autowired
	private HypervisorProviderUtils providerUtils;

	@Autowired
	private VmMounter vmMounter;

	@Autowired
	private MessageUtils messageUtils;

	@Autowired
	private HypervisorProviderUtils utils;

	@Autowired
	private SpOffLoadThreadPool spOffLoadThreadPool;

	@Autowired
	private SPPOffLoadBackupProvider sppOffLoadBackupProvider;

	/**
	 * Taken from the job session's catalogProvider property at the start of each run; used both to
	 * look up vSnap copies and to delete old offload records.
	 */
	private ProtectionCatalogProviderContext catalogProviderContext;
	private TaskContext taskContext;

	private TaskStatusUpdater statusUpdater;

	/**
	 * Set only when vSnap mounting calls the mounter; it stays null when original source VMs are
	 * used, which tells unMountVmsIfRequired to do nothing.
	 */
	private VmMountResult mountResult;

	/**
	 * Input VMs keyed by the hypervisor that hosts them; the VM info objects are updated in place
	 * with source name, source datacenter, data mover and vSnap flag as the run proceeds.
	 */
	private Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToOffLoad;

	private PolicyUtils.SpOffLoadOptions offLoadOptions;

	/**
	 * Client for the hypervisor entry being processed; reset to null and reopened for each map
	 * entry, and its server connection is closed in that entry's finally block.
	 */
	private HypervisorClient hypervisorClient = null;

	public FileCatalogHandler getFileCatalogHandler() {
		return this.fileCatalogHandler;
	}

	/**
	 * Also passes the updater to the shared message helper. Must be set before performSpOffLoad
	 * when vSnap is used, because mounting and unmounting read its execution result.
	 */
	public void setStatusUpdater(TaskStatusUpdater updater) {
		this.statusUpdater = updater;
		this.messageUtils.setStatusUpdater(updater);
	}

	/**
	 * Order matters: the options decide whether to mount, and mounting or preparation fills in
	 * each VM's source datacenter, which performOffLoad groups by. Any exception is logged at job
	 * level and swallowed, and the finally block unmounts even on failure. On the normal path
	 * performOffLoad waits for the thread pool before returning, so unmounting comes after the
	 * queued offloads end.
	 */
	public void performSpOffLoad(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup, TaskContext context) {

		this.taskContext = context;
		this.catalogProviderContext = ((ProtectionCatalogProviderContext) this.taskContext.getJobsessionContext()
				.getProperty("catalogProvider"));
		this.vmsToOffLoad = vmsToBackup;
		try {
			getOffLoadOptions();
			mountVmsIfRequired();
			performOffLoad();
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.SPECTRUM_PROTECT_OFFLOAD.toString(),
					new Object[] { e });

			return;
		} finally {
			unMountVmsIfRequired();
		}
	}

	/**
	 * Reads the job helper and the policy info from the job session; the offload sub-policy name
	 * taken from the policy info selects which options PolicyUtils returns.
	 */
	private void getOffLoadOptions() {
		ProtectionJobHelper jobHelper = (ProtectionJobHelper) this.taskContext.getJobsessionContext()
				.getProperty("JOB_HELPER");
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) this.taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		String subPolicyName = swfPolicyInfo.getSpectrumProtectOffLoadSubPolicyName();

		this.offLoadOptions = PolicyUtils.getSpOffLoadOptions(this.taskContext, jobHelper, subPolicyName);

		logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.OFFLOAD,
				new Object[] { this.offLoadOptions }));
	}

	/**
	 * Each hypervisor entry is handled in its own try, so a failure in one (missing VE server
	 * info, a config fetch error) is logged and the loop moves on to the next. Work is only queued
	 * here. The pool is shut down and awaited after all entries, and catalog condensing runs after
	 * that.
	 */
	private void performOffLoad() {
		for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> vmEntry : this.vmsToOffLoad.entrySet()){
			this.hypervisorClient = null;
			try {
				HypervisorInfo hypervisorInfo = vmEntry.getKey();
				this.hypervisorClient = this.utils.getHypervisorClient(hypervisorInfo);
				Set<HypervisorVmInfo> vCenterVms = vmEntry.getValue();
				Map<String, Set<HypervisorVmInfo>> dataCentersAndVms = new HashMap<String, Set<HypervisorVmInfo>>();

				// Groups VMs by source datacenter. A VM without one, such as a vSnap copy whose
				// mount did not succeed, is logged and left out of this run.
				for (HypervisorVmInfo vCenterVm : vCenterVms) {
                    String dataCenter = vCenterVm.getSppoSourceDataCenter();
					if(dataCenter == null) {
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
								LogMessages.DATACENTER_NOT_OFFLOADED,
								new Object[] { vCenterVm.getName() });
						continue;
					}
					Set<HypervisorVmInfo> dataCenterVms = dataCentersAndVms.get(dataCenter);
					if (dataCenterVms == null) {
						dataCenterVms = new HashSet<HypervisorVmInfo>();
						dataCentersAndVms.put(dataCenter, dataCenterVms);
					}
					dataCenterVms.add(vCenterVm);
				}

				// VE server details come from the hypervisor's registered node, looked up as the
				// job's run-as user.
				String hypervisorHRef = hypervisorInfo.getHref();
				UserContext userContext = this.taskContext.getJobsessionContext().getRunAsUserContext();

				HypervisorMgmtServer hypervisorServer = this.providerUtils.getHypervisorNode(hypervisorHRef, userContext);
				HypervisorMgmtServer.Properties properties = hypervisorServer.getOpProperties();

				// Without VE server details there is no host to ask for the data mover
				// configuration, so the whole hypervisor is skipped.
				if ((properties == null) || (properties.getVeServerInfo() == null)) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
							LogMessages.FAILED_FIND_VE_SERVER_INFORMATION_HYPERVISOR,
							new Object[] { hypervisorServer.getName() });
					continue;
				}
				HypervisorMgmtServer.Properties.VeServerInfo vsServerInfo = properties.getVeServerInfo();
				// The VE server's host address serves as both its address and its name; the OS
				// user is passed by href only.
				SpectrumProtectVEServerInfo vsi = new SpectrumProtectVEServerInfo();

				vsi.setHostAddress(vsServerInfo.getHostAddress());
				vsi.setName(vsServerInfo.getHostAddress());
				String osType = vsServerInfo.getOsType();
				vsi.setOsType(osType);
				// The OS type must be non-null. A null here throws, and the per-hypervisor catch
				// logs it and skips this hypervisor. 5985 is the WinRM HTTP port and 22 is SSH.
				if (osType.equalsIgnoreCase("windows")) {
					vsi.setPortNumber(5985);
				} else {
					vsi.setPortNumber(22);
				}
				OsUser ou = new OsUser();
				ou.setHref(vsServerInfo.getOsUserHref());
				vsi.setOsUser(ou);

				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.VE_SERVER.toString(),
						new Object[] { vsi.getHostAddress(), vsi.getOsType(), Integer.valueOf(vsi.getPortNumber()) });

				logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.VE_SERVER_USER,
						new Object[] { ou.getHref() }));

				// Begin and end status messages bracket the config fetch. The end message is sent
				// even if the fetch throws, and the exception then reaches the per-hypervisor
				// catch.
				VeAndTsmConfig veAndTsmConfig = null;
				try {
					this.messageUtils.getSpServerConfigInfoBeginMessages(vsServerInfo.getHostAddress());
					veAndTsmConfig = this.sppOffLoadBackupProvider.getVeAndTsmConfig(vsi,
							this.taskContext.getJobsessionContext());
				} finally {
					this.messageUtils.getSpServerConfigInfoEndMessages(vsServerInfo.getHostAddress());
				}

				// One config fetch per hypervisor serves all of its datacenters.
				for (Map.Entry<String, Set<HypervisorVmInfo>> dataCenterVmsEntry : dataCentersAndVms.entrySet()) {
					String dataCenterName = dataCenterVmsEntry.getKey();
					String message = this.messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.PERFORMING_SP_OFFLOAD_JOB, new Object[] { dataCenterName });
					if (this.offLoadOptions.isUseVsnap()) {
						message += " (from vSnap)";
					}
					LogUtil.jobLog(logger, message);

					Set<HypervisorVmInfo> dataCenterVms = dataCenterVmsEntry.getValue();
					performSpOffLoadForDataCenter(veAndTsmConfig, dataCenterName, dataCenterVms);
				}
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogMessages.SPECTRUM_PROTECT_OFFLOAD.name(),
						new Object[] { e, new Object[] { e } });
			} finally {
				if (this.hypervisorClient != null) {
					this.hypervisorClient.getServer().close();
				}
			}
		}
		this.spOffLoadThreadPool.shutdownAndWaitForTermination();

		condenseSpOffloadCatalog();
	}

	/**
	 * Turns file cataloging off for every VM, then checks that the config lists data movers for
	 * this datacenter. Each of the three failure cases writes its message onto every VM in the
	 * group and returns without queuing work. Other exceptions are logged with the datacenter
	 * name.
	 */
	private void performSpOffLoadForDataCenter(VeAndTsmConfig veAndTsmConfig, String dataCenterName,
			Set<HypervisorVmInfo> dataCenterVms) {
		try {
			resetFileCatalogingFlag(dataCenterVms);

			Map<String, VeAndTsmConfig.VeNodes> dataCentersAndDataMovers = veAndTsmConfig.getVeNodesPerVMwareDatacenter();
			if ((dataCentersAndDataMovers == null) || (dataCentersAndDataMovers.size() == 0)) {
				String message = this.messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.FAILED_GET_DATACENTER_DATA_MOVER_CONFIGURATIONS);
				VmAndVolumeUtils.populateErrorMessageOnAllVms(dataCenterVms, message);
				logger.error(message);
				return;
			}
			VeAndTsmConfig.VeNodes datacenterDataMovers = dataCentersAndDataMovers.get(dataCenterName);
			if (datacenterDataMovers == null) {
				String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AVAILABLE_DATACENTER,
						new Object[]{dataCenterName});
				logger.error(message);
				VmAndVolumeUtils.populateErrorMessageOnAllVms(dataCenterVms, message);
				return;
			}
			Set<String> dataMovers = datacenterDataMovers.getDatamoverNames();
			if ((dataMovers == null) || (dataMovers.size() == 0)) {
				String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.AVAILABLE_DATACENTER,
						new Object[] { dataCenterName });
				logger.error(message);
				VmAndVolumeUtils.populateErrorMessageOnAllVms(dataCenterVms, message);
				return;
			}
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.DATA_MOVERS_AVAILABLE_DATACENTER.toString(),
					new Object[] { dataCenterName, dataMovers });

			String[] dms = dataMovers.toArray(new String[dataMovers.size()]);

			// Spread the VMs over the available data movers in round-robin order
			Map<String, Set<HypervisorVmInfo>> dmToVmsMap = new HashMap<String, Set<HypervisorVmInfo>>();
			int index = 0;
			for (HypervisorVmInfo vm : dataCenterVms) {
				// Example: five VMs and two data movers give indices 0,1,0,1,0, so the first mover
				// gets three VMs and the second gets two. Which VM lands where depends on the
				// set's iteration order. Each VM also records its assigned mover.
				int dmIndex = index++ % dms.length;
				String dataMover = dms[dmIndex];
				Set<HypervisorVmInfo> dmVms = dmToVmsMap.get(dataMover);
				if (dmVms == null) {
					dmVms = new HashSet<HypervisorVmInfo>();
					dmToVmsMap.put(dataMover, dmVms);
				}
				vm.setSppoDataMover(dataMover);
				dmVms.add(vm);
			}
			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.DATA_MOVERS_VMS,
					new Object[] { dmToVmsMap }));

			// One backup info per data mover, so each mover's VMs are queued on the shared pool as
			// a single task.
			for (Map.Entry<String, Set<HypervisorVmInfo>> dmToVmsEntry : dmToVmsMap.entrySet()) {
				String dataMover = dmToVmsEntry.getKey();
				Set<HypervisorVmInfo> dataMoverVms = dmToVmsEntry.getValue();

				SpOffLoadBackupInfo spOffLoadBackupInfo = new SpOffLoadBackupInfo();
				spOffLoadBackupInfo.setVeAndTsmConfig(veAndTsmConfig);
				spOffLoadBackupInfo.setVms(dataMoverVms);
				spOffLoadBackupInfo.setTaskContext(this.taskContext);
				spOffLoadBackupInfo.setDataCenterName(dataCenterName);
				spOffLoadBackupInfo.setDataMoverName(dataMover);
				spOffLoadBackupInfo.setMessageUtils(this.messageUtils);

				this.spOffLoadThreadPool.performOffLoad(spOffLoadBackupInfo);
			}
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogMessages.SP_OFFLOAD_JOB_FAILED_DATACENTER.name(),
					new Object[] { e, new Object[] { dataCenterName, e.getLocalizedMessage() } });
		}
	}

	/**
	 * VMs flagged as failed keep all of their earlier offload records; only the other VMs are
	 * condensed.
	 */
	private void condenseSpOffloadCatalog() {
		for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> vmEntry : this.vmsToOffLoad.entrySet()) {
			Set<HypervisorVmInfo> vms = vmEntry.getValue();
			for (HypervisorVmInfo vmInfo : vms) {
				if (vmInfo.isSppoFailed()) {
					logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.SP_OFFLOAD_FAILED_VM_CATALOG_CONDENSE_DONE, new Object[]{vmInfo.getName()}));
				} else {
					condenseSpOffloadCatalog(vmInfo);
				}
			}
		}
	}

	/**
	 * Builds a filter of conditions on primary key (this VM's UUID), source VM name, offload
	 * protection method, a positive session id, and a backup id not in the VM's kept set. It
	 * deletes the matching records from both the VM and volume catalogs, base and versions.
	 * Example: with kept ids {b2, b3}, a record tagged b1 matches while b2 and b3 do not. Errors
	 * are logged per VM and do not stop the other VMs.
	 */
	private void condenseSpOffloadCatalog(HypervisorVmInfo vm) {
		try {
			Set<String> vmbackupIds = vm.getSppoBackupIds();
			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.BACKUP_IDS_KEEP_VM,
					new Object[] { vm.getName(), vmbackupIds }));

			List<Object> filter = new ArrayList<Object>();
			Map<String, Object> filterObj = new HashMap<String, Object>();
			filterObj.put("property", "protectionInfo.sppoBackupId");
			filterObj.put("value", vmbackupIds);
			filterObj.put("op", "NOTIN");
			filter.add(filterObj);

			filterObj = new HashMap<String, Object>();
			filterObj.put("property", "sessionId");
			filterObj.put("value", Integer.valueOf(0));
			filterObj.put("op", ">");
			filter.add(filterObj);

			filterObj = new HashMap<String, Object>();
			filterObj.put("property", "protectionInfo.protectionMethod");
			filterObj.put("value", ProtectionInfo.ProtectionMethod.SPECTRUM_PROTECT_OFFLOAD.toString());
			filterObj.put("op", "=");
			filter.add(filterObj);

			filterObj = new HashMap<String, Object>();
			filterObj.put("property", "protectionInfo.sppoSourceVmName");
			filterObj.put("value", vm.getSppoSourceVmName());
			filterObj.put("op", "=");
			filter.add(filterObj);

			filterObj = new HashMap<String, Object>();
			filterObj.put("property", "pk");
			filterObj.put("value", vm.getUuid());
			filterObj.put("op", "=");
			filter.add(filterObj);

			// ObjectMapper turns the list into a JSON array of property/value/op objects, with the
			// kept id set written as a JSON array.
			ObjectMapper mapper = new ObjectMapper();
			String filterString = "";
			filterString = mapper.writeValueAsString(filter);

			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CATALOG_CONDENSE_FILTER,
					new Object[] { filterString }));

			this.catalogProviderContext.delete(new HypervisorVirtualMachineDTO(), filterString,
					FilterCriteria.CollectionCriteria.BASEANDVERSION.toString());

			this.catalogProviderContext.delete(new HypervisorVolumeDTO(), filterString,
					FilterCriteria.CollectionCriteria.BASEANDVERSION.toString());

			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FINISHED_CATALOG_CONDENSE,
					new Object[] { vm.getName() }));
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.CATALOG_CONDENSE_FAILED,
					new Object[] { vm.getName(), e.getLocalizedMessage() });

			logger.info("Error stack trace:", e);
		}
	}

	/**
	 * Either branch gives each VM a source VM name and source datacenter, which the grouping in
	 * performOffLoad relies on.
	 */
	private void mountVmsIfRequired() {
		if (this.offLoadOptions.isUseVsnap()) {
			mountProtectedVMsFromVSnap();
		} else {
			prepareToUseOrinalSourceVms();
		}
	}

	/**
	 * Uses each VM's own name and datacenter as the offload source, without mounting anything.
	 */
	private void prepareToUseOrinalSourceVms() {
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> vmEntry : this.vmsToOffLoad.entrySet()) {
			Set<HypervisorVmInfo> vms = vmEntry.getValue();
			for(HypervisorVmInfo vmInfo : vms) {
				vmInfo.setSppoSourceVmName(vmInfo.getName());
				vmInfo.setSppoSourceDataCenter(vmInfo.getDataCenterName());
			}
		}
	}

	/**
	 * Looks up each VM's catalogued copy. Only VMCOPY or BACKUP sub-policy types are mounted;
	 * other types are logged and skipped, and a lookup error skips just that VM. Throws when
	 * nothing is mountable or when the mounter returns no mount info. In the second case
	 * mountResult is already set, so unmounting still runs. Each successful mount replaces the
	 * VM's source name and datacenter with those of the mounted VM and marks it as coming from
	 * vSnap.
	 */
	private void mountProtectedVMsFromVSnap() {
		List<VmMountSpec.VM> mountVms = new ArrayList<VmMountSpec.VM>();
		Map<String, HypervisorInfo> idToHypervisorMap = new HashMap<String, HypervisorInfo>();
		Map<String, HypervisorVmInfo> versionUrlToSrcVmMap = new HashMap<String, HypervisorVmInfo>();
		for(Map.Entry<HypervisorInfo, Set<HypervisorVmInfo>> entry : this.vmsToOffLoad.entrySet()) {
			HypervisorInfo hyperVisorInfo = entry.getKey();
			idToHypervisorMap.put(hyperVisorInfo.getServerId(), hyperVisorInfo);
			Set<HypervisorVmInfo> vms = entry.getValue();
			for(HypervisorVmInfo vmInfo : vms) {
				try {
					HypervisorVirtualMachineDTO vmDTO = getVirtualMachineVersionForOffload(vmInfo);
					String subPolicyType = vmDTO.getProtectionInfo().getSubPolicyType();
					if((subPolicyType.equalsIgnoreCase("VMCOPY")) || (subPolicyType.equalsIgnoreCase("BACKUP"))) {
						String versionUrl = getVersionUrlToMount(vmDTO);
						logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.VERSION_URL,
								new Object[]{vmInfo.getName(), versionUrl}));

						// A name-based UUID of the VM name plus the job id is deterministic: the
						// same VM name in the same job always yields the same id. getBytes uses
						// the platform default charset.
						String uuidKey = vmInfo.getName() + "_" + this.taskContext.getJobsessionContext().getJobId();
						UUID uuid = UUID.nameUUIDFromBytes(uuidKey.getBytes());

						mountVms.add(new VmMountSpec.VM(versionUrl, uuid.toString()));
						// Keyed by version URL so that mount results, which report the URL they
						// mounted, can be traced back to their source VM.
						versionUrlToSrcVmMap.put(versionUrl, vmInfo);
					} else {
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
								LogMessages.VSNAP_COPIES_AVAILABLE_PROTECT,
								new Object[] { vmInfo.getName() });
					}
				} catch (Exception e) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
							LogMessages.FAILED_GET_VSNAP_VERSION_VM,
							new Object[] { vmInfo.getName(), e.getLocalizedMessage() });
				}
			}
		}
		if(mountVms.size() == 0) {
			throw new XSBException(this.messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.VMS_AVAILABLE_OFFLOAD_VSNAP));
		}
		String vmSuffix = this.taskContext.getJobsessionContext().getJobId();
		String targetUrl = this.offLoadOptions.getDestinationUrl();

		// A destination type other than host or cluster, or none at all, leaves the target type
		// null.
		VmMountSpec.TargetType targetType = null;
		String destResType = this.offLoadOptions.getDestinationResourceType();
		if (destResType != null) {
			if (destResType.equalsIgnoreCase("host")) {
				targetType = VmMountSpec.TargetType.HOST;
			} else if (destResType.equalsIgnoreCase("cluster")) {
				targetType = VmMountSpec.TargetType.CLUSTER;
			}
		}
		String vmFolderPath = this.offLoadOptions.getVmfolderpath();
		VmMountSpec vmMountSpec = new VmMountSpec(mountVms, targetUrl, targetType, vmFolderPath,
				"SPPO", vmSuffix, "spoffload");

		this.mountResult = this.vmMounter.mount(this.taskContext, this.statusUpdater.getExecutionResult(), vmMountSpec);
		List<VmMountInfo> vmMountInfos = this.mountResult.getVmMountInfo();
		if((vmMountInfos == null) || (vmMountInfos.size() == 0)) {
			throw new XSBException(this.messageSource.getMessage(XSBEnv.getLogLocale(),
					LogMessages.FAILED_MOUNT_VMS));
		}
		// A mount info with an unknown URL or no new VM only logs an error; this method then
		// leaves that VM's source fields unset.
		for(VmMountInfo mountInfo : vmMountInfos) {
			HypervisorVirtualMachineDTO mountedVm = mountInfo.getNewVm();
			String versionUrl = mountInfo.getVmVersionUrl();
			HypervisorVmInfo sourceVmInfo = versionUrlToSrcVmMap.get(versionUrl);
			if (sourceVmInfo == null) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.FAILED_FIND_SOURCE_VM_VERSION,
						new Object[] { versionUrl });
			} else if(mountedVm == null) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.FAILED_MOUNT_VM_VSNAP,
						new Object[] { sourceVmInfo.getName() });
			} else {
				sourceVmInfo.setSppoSourceVmName(mountedVm.getName());
				sourceVmInfo.setSppoSourceDataCenter(mountedVm.getDatacenter().getName());
				sourceVmInfo.setSppoFromVSnap(true);
			}
		}
	}

	/**
	 * Nothing to undo when original source VMs were used or mounting never reached the mounter.
	 */
	private void unMountVmsIfRequired() {
		if(this.mountResult == null) {
			return;
		}
		VmUnmountSpec vmUnmountSpec = new VmUnmountSpec(this.mountResult, true);

		this.vmMounter.unmount(this.taskContext, this.statusUpdater.getExecutionResult(), vmUnmountSpec);
	}

	/**
	 * Builds the path of one catalogued version from the provider node id, the VM's primary key
	 * and its session id, plus a recovery query parameter. This URL is what the mounter receives
	 * and what its results are matched on.
	 */
	private String getVersionUrlToMount(HypervisorVirtualMachineDTO vmDTO) {
		String versionUrl = "http://localhost:8082/api/hypervisor/";
		versionUrl = versionUrl + vmDTO.getProviderNodeId() + "/version/vm." + vmDTO.getPrimaryKey() + "."
				+ vmDTO.getSessionId();
		versionUrl = versionUrl + "?from=recovery";
		return versionUrl;
	}

	/**
	 * Queries the base catalog for at most one VM record whose primary key equals this VM's UUID
	 * and returns it. No match throws, and the caller turns that into a per-VM log entry.
	 */
	private HypervisorVirtualMachineDTO getVirtualMachineVersionForOffload(HypervisorVmInfo hyperVisorVmInfo) {
		List<Object> filter = new ArrayList<Object>();
		Map<String, Object> filterObj = new HashMap<String, Object>();
		filterObj.put("property", "\"pk\"");
		filterObj.put("value", "\"" + hyperVisorVmInfo.getUuid() + "\"");
		filterObj.put("op", "\"=\"");
		filter.add(filterObj);

		List<? extends DTOBase> hypervisorVms = this.catalogProviderContext.query(new HypervisorVirtualMachineDTO(),
				filter.toString(), null, 0, 1,
				FilterCriteria.CollectionCriteria.BASEONLY.toString());

		if ((hypervisorVms == null) || (hypervisorVms.size() == 0)) {
			String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_FIND_VSNAP_COPY_VM,
					new Object[] { hyperVisorVmInfo.getName() });
			throw new XSBException(message);
		}
		if (hypervisorVms.size() > 1) {
			String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.ONE_VSNAP_COPY_FOUND_VM,
					new Object[] { hyperVisorVmInfo.getName() });
			throw new XSBException(message);
		}
		return (HypervisorVirtualMachineDTO) hypervisorVms.get(0);
	}

	/**
	 * Clears the file catalog flag on each VM that has options; VMs with null options are passed
	 * over.
	 */
	private void resetFileCatalogingFlag(Set<HypervisorVmInfo> vms) {
		for (HypervisorVmInfo vm : vms) {
			HypervisorVirtualMachine.Options options = vm.getOptions();
			if (options != null) {
				options.setFileCatalogFlag(false);
			}
		}
	}

	private void startFileCatalogingIfRequired(Set<HypervisorVmInfo> vms) {
		for (HypervisorVmInfo vm : vms) {
			HypervisorVirtualMachine.Options options = vm.getOptions();
			if (options == null) {
				logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.OPTIONS_SPECIFIED, new Object[]{vm.getName()}));
				continue;
			} else {
				boolean isFileCtalogEnabled = vm.getOptions().isFileCatalogFlag();
				if(isFileCtalogEnabled == false) {
					logger.info(messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.FILE_CATALOGING_SPECIFIED, new Object[]{vm.getName()}));
					continue;
				} else {
					if(vm.getHypervisorVM()  == null) {
						HypervisorVirtualMachine virtualMachine = this.hypervisorClient.getServer().getVirtualMachine(vm.getUuid());
						vm.setHypervisorVM(virtualMachine);
					}
					String vmUserIdentityUrl = vm.getOptions().getVmUserIdentityUrl();

					if (isFileCtalogEnabled) {

						FileCatalogInfo fileCatalogParams = VmAndVolumeUtils.getFileCatalogParams(this.taskContext,
								vm, vmUserIdentityUrl, null);
						FileCatalogWorker fileCatalogWorker = fileCatalogWorkerFactory.getFileCatalogWorker(fileCatalogParams);
						fileCatalogHandler.addFileCtalogThread(fileCatalogWorker);
						vm.setFileCatalogExecutor(fileCatalogWorker.getFileCatalogExecutor());
					}
				}
			}
		}
	}
}
