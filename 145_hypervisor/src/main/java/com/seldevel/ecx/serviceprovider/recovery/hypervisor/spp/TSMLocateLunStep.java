/*
 * Finds the iSCSI LUNs that back off-loaded VM disks on ESX hosts and records each one found as a
 * raw volume in the job context. run gets per-host disk lists and calls locate for each primary
 * host and its selected cluster hosts. If any host lacks a disk, it adds iSCSI targets once, then
 * rescans the lacking hosts in parallel, for up to MAX_RETRY passes plus a final check. Per-host
 * counts travel in LocateResult maps keyed by host name. stepLogger, sc and vmfsGroup are set in
 * run before any helper uses them, and helper failures reach the caller as HypervisorJobException
 * through setEsxHostFailed.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.spp;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.AsyncRescanEsxHost;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.Hypervisor;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobException;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.IscsiTarget;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RawVolume;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VDisk;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VmfsGroup;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.sppo.SPPOffLoadVmDiskInfo;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring create a new instance for each request of this bean, so the per-run
 * fields below are not shared between step runs.
 */
@Component("RECOVERY_TSM_locateLunStep")
@Scope("prototype")
public class TSMLocateLunStep extends TSMCommandExecutor {
	private static final Logger logger = LoggerFactory.getLogger(TSMLocateLunStep.class);
	
	private HypervisorContext hc;
	private HypervisorJobContext hjc;
	private JobsessionContext jc;
	private StorageContext sc;
	/**
	 * The VMFS group whose LUN volumes get iSCSI targets and rescans; set in run only for the
	 * primary path, and a null value there makes run skip locating entirely.
	 */
	private VmfsGroup vmfsGroup;
	/**
	 * Created at the start of run; every helper logs through it, so none may be called before run
	 * assigns it.
	 */
	private StepLogger stepLogger;
	
	/**
	 * Number of locate-and-rescan passes; run does one more locate after the last pass so the
	 * final rescan is also checked.
	 */
	private static final int MAX_RETRY = 3;
	
	/**
	 * Per-host tally for one locate call: objects is how many disks were looked for, located how
	 * many of them were found.
	 */
	private static class LocateResult {
		private int objects;
		private int located;
		/**
		 * 
		 * @return boolean
		 */
		
		public boolean isLocated() {
			// A host with zero disks to find counts as located, since 0 == 0.
			return objects == located;
		}
		/**
		 * 
		 * @param map
		 * @return boolean
		 */
		
		public static boolean isLocated(Map<String, LocateResult> map) {
			// An empty map has no unlocated entry, so it counts as fully located.
			for (LocateResult lr : map.values()) {
				if (!lr.isLocated()) return false;
			}
			return true;
		}
		/**
		 * 
		 * @param map
		 * @return int
		 */
		
		public static int getLocatedCount(Map<String, LocateResult> map) {
			// Reports the best count when every host is located and the worst otherwise. Example:
			// A found 3 of 3 and B 1 of 3, so not all are located and the minimum, 1, is returned.
			// With A 3 of 3 and B 2 of 2 the maximum, 3, comes back, and an empty map gives 0.
			boolean isLocated = isLocated(map);
			int located;
			if (isLocated) {
				located = 0;
			} else {
				located = 999999;
			}
			for (LocateResult lr : map.values()) {
				if (isLocated && located < lr.getLocated() || !isLocated && located > lr.getLocated()) {
					located = lr.getLocated();
				}
			}
			return located; 
		}
		/**
		 * 
		 * @return int
		 */
		
		public int getObjects() {
			return objects;
		}
		/**
		 * 
		 * @param objects
		 */
		
		public void setObjects(int objects) {
			this.objects = objects;
		}
		/**
		 * 
		 * @return int
		 */
		
		public int getLocated() {
			return located;
		}
		/**
		 * 
		 * @param located
		 */
		
		public void setLocated(int located) {
			this.located = located;
		}
	}

	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_TSM_LOCATELUN;
	}
	/**
	 * 
	 * @return boolean
	 */
	
	public boolean isProxy() {
		return hjc.isLDIV();
	}
	/**
	 * 
	 * @return boolean
	 */
	
	public boolean isPrimary() {
		// Always true, so primary hosts are always processed and setEsxHostFailed always takes its
		// throwing branch.
		return true;
	}
	/**
	 * 
	 * @return boolean
	 */
	
	public boolean isCluster() {
		// re-scan cluster ESX hosts if it's NOT delayed cluster rescan
		return !hjc.isDelayedClusterRescan();
	}
	/**
	 * 
	 * @param esxHost
	 * @param e
	 */

	private void setEsxHostFailed(Hypervisor esxHost, HypervisorJobException e) {
		// set job failed for primary failure
		if (this.isPrimary()) {
			// Ends the current operation; in locate, addIscsiTarget and rescanEsxHost this
			// propagates out to run's catch, which rethrows it.
			throw e;
		// this is for 'secondary'
		} else {
			if (esxHost != null) {
				Hypervisor primaryHost = this.hjc.getEsxHostbyClusterEsxHost(esxHost);
				if (primaryHost != null) {
					primaryHost.removeClusterHost(esxHost);
				}
			}
			this.hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
		}
	}
	
	/**
	 * find disk by targetName from disks
	 * @param disks
	 * @param targetName
	 * @return disk
	 */
	
	public static HypervisorScsiDisk findDisk(Collection<HypervisorScsiDisk> disks, String targetName) {
		for (HypervisorScsiDisk disk : disks) {
			String diskTargetName = disk.getTargetName();
			// Substring match on the whole name: targetName must not be followed by a letter or
			// digit, so "...disk1" does not match "...disk12". The first disk in iteration order
			// that matches wins. Disks with no target name are skipped, and null comes back when
			// nothing matches.
			if (diskTargetName != null && diskTargetName.matches(".*" + Pattern.quote(targetName) + "(?!\\p{Alnum}).*")) {
				return disk;
			}
		}
		return null;
	}
	
	/**
	 * 
	 * @param esxHost
	 * @param targetDisks
	 * @return lr
	 */
	
	private LocateResult locate(Hypervisor esxHost, List<SPPOffLoadVmDiskInfo> targetDisks) {
		LocateResult lr = new LocateResult();
		// Fetched before the try so the catch blocks can name the host in their messages.
		HypervisorHost hypervisorHost =  esxHost.getHypervisorHost(hc);
		try {
			Collection<HypervisorScsiDisk> disks = esxHost.getHypervisorHost(hc).getScsiDisks();

			// Counts every requested disk, so a host that sees none of them gives located 0
			// against objects equal to the list size.
			lr.setObjects(lr.getObjects() + targetDisks.size());
			for (SPPOffLoadVmDiskInfo targetDisk : targetDisks) {
				String targetName = targetDisk.getiScsiTargetName();
				HypervisorScsiDisk disk = findDisk(disks, targetName);
				if (disk != null) {
					RawVolume rawVolume = new RawVolume(targetName);
					VDisk.Target target = targetDisk.getTarget();
					rawVolume.setHypervisorScsiDiskKey(disk.getKey());
					rawVolume.setDiskId(getLunId(disk));
					rawVolume.setDiskVendor(disk.getVendor());
					rawVolume.setTargetVmUris(target.getVmUris());
					rawVolume.setTargetControllerType(target.getControllerType());
					rawVolume.setTargetControllerAddress(target.getControllerAddress());
					// a target LUN of 0 is passed on as -1
					rawVolume.setTargetLun(target.getLun() != 0 ? target.getLun() : -1);
					// The raw volume is registered in the job context and the target disk is
					// pointed at its URI. A later call that finds the same disk, on another host
					// or another pass, sets the target's URI again to its own new raw volume.
					rawVolume.addDependency(hjc);
					hjc.addRawVolume(rawVolume);
					target.setOffLoadRawVolume(rawVolume.getUri());
					lr.setLocated(lr.getLocated() + 1);
				}
			}
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(HypervisorMessage.get(
					LogMessages.ERROR_LOCATESTORAGE_LOAD, hypervisorHost),hypervisorHost.getName(),
					e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(
					LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorHost),
					e.getServerName()).error().exception(e).toLog();
			// Only reached on failure; because this throws, lr is not returned for a failing host.
			setEsxHostFailed(esxHost, new HypervisorJobException(e));
		} catch (HypervisorException e) {
			stepLogger.getMessage(HypervisorMessage.get(
					LogMessages.ERROR_LOCATESTORAGE_LOAD, hypervisorHost),hypervisorHost.getName(),
					e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(
					LogMessages.ERROR_HYPERVISOR_GETISCSI_DISKS, hypervisorHost), hypervisorHost.getName()).error().exception(e).toLog();
			setEsxHostFailed(esxHost, new HypervisorJobException(e));
		}
		return lr;
	}
	/**
	 * 
	 * @param disk
	 * @return String
	 */
	private String getLunId(HypervisorScsiDisk disk) {
		// Keeps the text after the first dot, for example "abc.123.x" gives "123.x". A unique id
		// with no dot is returned whole, and a null one gives null.
		String uniqueId = null;
		if(disk.getUniqueId() != null ) {
			uniqueId = disk.getUniqueId();
			if(uniqueId.indexOf(".") > -1 ) {
				uniqueId = uniqueId.substring(uniqueId.indexOf(".")+1);
			}
		}
		return uniqueId;
	}
	/**
	 * 
	 * @param vmDisks
	 * @return Map<String, LocateResult>
	 */
	private Map<String, LocateResult> locate(Map<String, List<SPPOffLoadVmDiskInfo>> vmDisks) {
		// Keyed by host name, so if two entries reach the same host, the later locate result
		// replaces the earlier one.
		Map<String, LocateResult> map = new HashMap<String, LocateResult>();
		// vmDisks has <esxHostUri:SPPOffLoadVmDiskInfo list>
		for (Map.Entry<String, List<SPPOffLoadVmDiskInfo>> sppVDiskEntry : vmDisks.entrySet()) {
			List<SPPOffLoadVmDiskInfo> vDisks = sppVDiskEntry.getValue();
			// Hosts with no disk list get no entry in the result map at all.
			if (vDisks == null || vDisks.isEmpty()) {
				continue;
			}
			Hypervisor esxHost = hjc.getEsxHost(sppVDiskEntry.getKey());

			if (this.isPrimary()) {
				// primary esx host
				map.put(esxHost.getName(), this.locate(esxHost, vDisks));
			}
			// cluster esx hosts
			for (String clusterHostUri : esxHost.getClusterHostUris()) {
				Hypervisor clusterHost = hjc.getEsxHost(clusterHostUri);
				// only on-demand cluster scanning
				if (this.isCluster() || clusterHost.isRequired(this.hjc, this.hc)) {
					map.put(clusterHost.getName(), this.locate(clusterHost, vDisks));
				}
			}
		}
		return map;
	}

	/**
	 * Dynamic iSCSI Target
	 */
	private void addIscsiTarget(Hypervisor esxHost, String storageServerKey, List<StorageNetInterface>  iscsiInterfaces) {
		HypervisorHost hypervisorHost =  esxHost.getHypervisorHost(hc);
		// With no iSCSI initiator in use for this storage server on the host, nothing is added and
		// no error is raised.
		String initiatorUsed = esxHost.getUsedIscsiInitiator(storageServerKey);
		if (initiatorUsed == null) {
			return;
		}
		List<String> targetAddresses = new ArrayList<String>();
		for (StorageNetInterface iscsiInterface : iscsiInterfaces) {
			targetAddresses.add(iscsiInterface.getIpAddress());
		}
		try {
			
			// Adds every interface address of the storage server as a dynamic (discovered) target
			// on that initiator.
			hypervisorHost.addDynamicIscsiTarget(initiatorUsed, targetAddresses);
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(HypervisorMessage.get(
					LogMessages.ERROR_LOCATESTORAGE_ADDTARGET, hypervisorHost),
					Util.createCommaSeperatedList(targetAddresses), hypervisorHost.getName(), initiatorUsed,e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(
					LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorHost),
					e.getServerName()).error().exception(e).toLog();
			setEsxHostFailed(esxHost, new HypervisorJobException(e));
		} catch (HypervisorException e) {
			stepLogger.getMessage(HypervisorMessage.get(
					LogMessages.ERROR_LOCATESTORAGE_ADDTARGET, hypervisorHost),
					Util.createCommaSeperatedList(targetAddresses), hypervisorHost.getName(), initiatorUsed,e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(
					LogMessages.ERROR_HYPERVISOR_ADD_ISCSI_TARGET, hypervisorHost),
					Util.createCommaSeperatedList(targetAddresses), hypervisorHost.getName(), initiatorUsed).error().exception(e).toLog();
			setEsxHostFailed(esxHost, new HypervisorJobException(e));
		}
	}
	/**
	 * 
	 * @param esxHost
	 * @param storageServerKey
	 * @param iscsiTargets
	 */
	private void addStaticIscsiTarget(Hypervisor esxHost, String storageServerKey, Collection<IscsiTarget> iscsiTargets) {
		HypervisorHost hypervisorHost =  esxHost.getHypervisorHost(hc);

		String initiatorUsed = esxHost.getUsedIscsiInitiator(storageServerKey);
		if (initiatorUsed == null) {
			return;
		}
		// Held outside the loop so a failure message names the target that was being added when it
		// failed.
		String address = null;
		String iqn = null;
		try {
			for (IscsiTarget iscsiTarget : iscsiTargets) {
				address = iscsiTarget.getAddress();
				iqn = iscsiTarget.getIqn();
				hypervisorHost.addStaticIscsiTarget(initiatorUsed, address, iqn);
				// Recorded on the host model only after the hypervisor call succeeded for that
				// target.
				esxHost.addStaticIscsiTarget(storageServerKey, iscsiTarget);
			}
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(HypervisorMessage.get(
					LogMessages.ERROR_LOCATESTORAGE_ADDSTATICTARGET, hypervisorHost),
					address, iqn, hypervisorHost.getName(), initiatorUsed, e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(
					LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorHost),
					e.getServerName()).error().exception(e).toLog();
			setEsxHostFailed(esxHost, new HypervisorJobException(e));
		} catch (HypervisorException e) {
			stepLogger.getMessage(HypervisorMessage.get(
					LogMessages.ERROR_LOCATESTORAGE_ADDSTATICTARGET, hypervisorHost),
					address, iqn, hypervisorHost.getName(), initiatorUsed, e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(
					LogMessages.ERROR_HYPERVISOR_ADD_STATIC_ISCSI_TARGET, hypervisorHost),
					address, iqn, hypervisorHost.getName(), initiatorUsed).error().exception(e).toLog();
			setEsxHostFailed(esxHost, new HypervisorJobException(e));
		}
	}

	private void addIscsiTarget() {
		// Volumes of the current VMFS group, grouped by ESX host URI; each entry's hosts get
		// targets for the storage servers those volumes use.
		Map<String, List<HypervisorJobContext.VolumeBacked>> esxVolumeLists = this.hjc.getLunVolumeListsByEsxHost(this.vmfsGroup, null, this.isProxy());

		for (Map.Entry<String, List<HypervisorJobContext.VolumeBacked>> esxVolumeList : esxVolumeLists.entrySet()) {
			List<Hypervisor> esxHosts = new ArrayList<Hypervisor>();
			Hypervisor primaryHost = hjc.getEsxHost(esxVolumeList.getKey());
			// Host selection matches locate(Map): the primary host, plus cluster hosts chosen by
			// isCluster or isRequired.
			if (this.isPrimary()) {
				// primary esx host
				esxHosts.add(primaryHost);
			}
			// cluster esx hosts
			for (String clusterHostUri : primaryHost.getClusterHostUris()) {
				Hypervisor clusterHost = hjc.getEsxHost(clusterHostUri);
				// only on-demand cluster scanning
				if (this.isCluster() || clusterHost.isRequired(this.hjc, this.hc)) {
					esxHosts.add(clusterHost);
				}
			}

			Map<String, Collection<StorageNetInterface>> volIscsiInts = getHjc().getStorageIscsiInterfacesForVolumes(this.sc, esxVolumeList.getValue());
			Map<String, Map<String, IscsiTarget>> iscsiTargets = getHjc().getPrivateIscsiTargetsForVolumes(this.sc, esxVolumeList.getValue());

			Set<String> storageServerKeys = new HashSet<String>();
			storageServerKeys.addAll(volIscsiInts.keySet());
			// A storage server may appear in either map or both; the union makes sure each gets
			// exactly one kind of target per host.
			storageServerKeys.addAll(iscsiTargets.keySet());

			for (String storageServerKey : storageServerKeys) {
				Map<String, IscsiTarget> map = iscsiTargets.get(storageServerKey);
				// if it's a static iSCSI target is defined
				if (map != null) {
					for (Hypervisor esxHost : esxHosts) {
						this.addStaticIscsiTarget(esxHost, storageServerKey, map.values());
					}
				} else {
					// The key is absent from iscsiTargets here, so it came from volIscsiInts; its
					// interfaces are copied into a List to fit the dynamic-target method.
					Collection<StorageNetInterface> iscsiInterfaces = volIscsiInts.get(storageServerKey);
					List<StorageNetInterface> list = new ArrayList<StorageNetInterface>(volIscsiInts.get(storageServerKey).size());
					for (final Iterator<StorageNetInterface> it = iscsiInterfaces.iterator(); it.hasNext();) {
						StorageNetInterface netAppIscsiInterface = it.next();
						list.add(netAppIscsiInterface);
					}

					for (Hypervisor esxHost : esxHosts) {
						this.addIscsiTarget(esxHost, storageServerKey, list);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param lrMap
	 */

	private void rescanEsxHost(Map<String, LocateResult> lrMap) {
		List<AsyncRescanEsxHost> rescans = new ArrayList<AsyncRescanEsxHost>();
		// Hosts are chosen by the job context from the same primary, cluster and proxy flags and
		// the current VMFS group.
		for (Hypervisor esxhost : getHjc().getLunEsxHosts(isPrimary(), isCluster(), isPrimary(), this.isProxy(), this.vmfsGroup, this.hc)) {
			LocateResult lr = lrMap.get(esxhost.getName());
			// Hosts that already see all their disks are skipped; a host missing from lrMap has no
			// result and is rescanned.
			if (lr != null && lr.isLocated()) {
				continue;
			}
			AsyncRescanEsxHost rescan = new AsyncRescanEsxHost(esxhost, esxhost.getHypervisorHost(this.hc), false, false);
			rescans.add(rescan);
		}

		stepLogger.getMessage(LogMessages.INFO_RESCAN_STORAGE).toLog().toStatus();
		List<Thread> threads = new ArrayList<Thread>(rescans.size());
		for (AsyncRescanEsxHost rescan : rescans) {
			// Each rescan runs on its own thread so the hosts rescan in parallel.
			Thread thread = new Thread(rescan);
			thread.start();
			threads.add(thread);
		}
		// All threads are joined before any result is read, so errors are reported only after
		// every rescan finishes.
		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag before failing, so callers further up can still see
				// the interruption.
				Thread.currentThread().interrupt();
				setEsxHostFailed(null, new HypervisorJobException(e));
				return;
			}
		}

		for (AsyncRescanEsxHost rescan : rescans) {
			String esxName = rescan.getName();
			try {
				// Rethrows the exception the rescan thread stored, if any; because
				// setEsxHostFailed throws, the first failing host stops the loop and later hosts
				// are not reported.
				rescan.throwException();
			} catch (HypervisorConnectionException e) {

				stepLogger.getMessage(HypervisorMessage.get(
						LogMessages.ERROR_LOCATESTORAGE_RESCAN, rescan.getHypervisorHost()),
						esxName, e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
				stepLogger.getMessage(HypervisorMessage.get(
						LogMessages.ERROR_HYPERVISOR_CREATESESSSION, rescan.getHypervisorHost()),
						e.getServerName()).error().exception(e).toLog();
				setEsxHostFailed(rescan.getEsxHost(), new HypervisorJobException(e));
			} catch (HypervisorException e) {
				stepLogger.getMessage(HypervisorMessage.get(
						LogMessages.ERROR_LOCATESTORAGE_RESCAN, rescan.getHypervisorHost()),
						esxName, e.getClass().getSimpleName()).error().toLog().toStatusSeeLogForDetails();
				stepLogger.getMessage(HypervisorMessage.get(
						LogMessages.ERROR_HYPERVISOR_RESCANSTORAGE, rescan.getHypervisorHost()),
						esxName).error().exception(e).toLog();
				setEsxHostFailed(rescan.getEsxHost(), new HypervisorJobException(e));
			}
		}
	}

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		sc = StorageContext.get(jc);
		setHjc(hjc);

		setHc(HypervisorContext.get(jc));
		setJc(jc);

		// With more than one VMFS group the step is logged under the group variant, naming the
		// next unmounted group index.
		if (hjc.getVmfsGroupCount() > 1 && isPrimary()  // only primary used
				&& (!this.isProxy() || hjc.isLDIV())) {
			stepLogger = slf.createStepLogger(logger, LogMessages.INFO_STEP_LOCATELUN_GROUP, hjc.getNextUnmountedVmfsGroupIndex());

		} else {
			stepLogger = slf.createStepLogger(logger, getStepID());
		}

		int located = 0;
		// Called outside the try, so an exception here skips the finally and stepLogger.exit.
		Map<String, List<SPPOffLoadVmDiskInfo>> vmDisks = this.getVmDisks(true);
		try {
			if (isPrimary()) {
				// Takes the next unmounted group; null means no group is left and the locate block
				// below is skipped.
				this.vmfsGroup = hjc.getNextUnmountedVmfsGroup();
			}

			// Returns before begin, yet the finally block still calls exit with located 0.
			if (vmDisks.isEmpty()) {
				return;
			}

			stepLogger.begin();
			if (this.vmfsGroup != null || ! this.isPrimary()) {
				// With no management servers nothing is located, and end is not called.
				if (!hjc.getManagementServers().isEmpty()) {
					Map<String, LocateResult> lr = new HashMap<String, LocateResult>();
					for (int retry = 0; retry < MAX_RETRY && !hjc.isCancelling(); retry++) {
						// The state after the final rescan is located once more after the loop.
						lr = locate(vmDisks);

						if (LocateResult.isLocated(lr)) {
							break;
						}
						// Kept current each pass so the finally block reports the latest count if
						// a later pass throws.
						located = LocateResult.getLocatedCount(lr);
						// Targets are added only once, before the first rescan; later passes only
						// rescan.
						if (0 == retry) {
							addIscsiTarget();
						}
						stepLogger.getMessage(LogMessages.INFO_STEP_PROGRESS_RESCANSTORAGE, retry).toStatus();
						// Rescans only the hosts still missing disks, using this pass's results.
						rescanEsxHost(lr);
					}
					if (!hjc.isCancelling() && !LocateResult.isLocated(lr)) {
						lr = locate(vmDisks);
					}
					located = LocateResult.getLocatedCount(lr);
					// A cancelled job skips the missing-LUN error and just exits through the
					// finally block.
					if (!hjc.isCancelling() && !LocateResult.isLocated(lr)) {
						stepLogger.getMessage(LogMessages.ERROR_LOCATESTORAGE_MISSINGLUNS).error().toLog().toStatus();
						// Throws here, since isPrimary is always true; the exception goes to the
						// catch below, which rethrows it.
						setEsxHostFailed(null, new HypervisorJobException());
						hjc.setStatus(XSBStatus.PARTIAL);
						return;
					}
					// Marks the step done with the count from the last locate; a run with no
					// management servers never gets here.
					stepLogger.end(located);
				}
			}
		} catch (Exception e) {
			// Every exception ends here, including the HypervisorJobException from
			// setEsxHostFailed. It is logged, and only the HypervisorJobException is rethrown.
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_FOR_SOME_REASON, e);
			// Other exception types are only logged and the step ends normally.
			if (e instanceof HypervisorJobException) {
				throw (HypervisorJobException) e;
			}
		} finally {
			// Runs on every path after the try starts, including early returns and rethrown
			// exceptions.
			stepLogger.exit(located);
		}
	}
}
