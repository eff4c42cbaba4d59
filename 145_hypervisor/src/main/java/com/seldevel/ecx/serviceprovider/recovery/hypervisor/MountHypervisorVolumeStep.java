/*
 * Mounts the volumes of one VMFS group on hypervisor hosts, rescans the cluster hosts, then
 * renames or relabels what was mounted. run picks the next unmounted group and sets the shared
 * fields hjc, hc, vmfsGroup and stepLogger, so it must run before the helpers or addExtraSteps. It
 * groups the group's datastores by host, and each host gets one batched mount call built by
 * getMountVolumeRequests. Datastores whose mount fails collect in failedVolumes and are marked
 * dependency-failed. While groups remain unmounted, addExtraSteps queues map, locate and this step
 * again, so each group takes one pass.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorMountVolumeRequest;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorMountVolumeResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorException;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLoggerFactory;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.HypervisorMessage;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The bean name is the same string that addExtraSteps queues again for the next group.
 */
@Component("RECOVERY_HYPERVISOR_MountHypervisorVolumeStep")
@Scope("prototype")
public class MountHypervisorVolumeStep extends HypervisorJobStep {
	private static final Logger logger = LoggerFactory.getLogger(MountHypervisorVolumeStep.class);

	/**
	 * These four fields stay null until run assigns them, and every helper reads them.
	 */
	private HypervisorJobContext hjc;
	private HypervisorContext hc;
	private VmfsGroup vmfsGroup;
	private StepLogger stepLogger;
	/**
	 * Collects datastores from failed mount results across all hosts of one run; run hands them to
	 * setDependencyFailed in one call.
	 */
	private Collection<Datastore> failedVolumes = new ArrayList<Datastore>();
	
	/**
	 * Prefix passed to relabel for volumes that need no rename but support relabelling.
	 */
	public static final String LABEL_PREFIX = "sppr";

	public MountHypervisorVolumeStep() {
	}
	
	@Override
	public LogMessages getStepID() {
		return LogMessages.INFO_STEP_MOUNTVMFSDATASTORE;
	}

	@SuppressWarnings("unchecked")
	int mount(Hypervisor esxhost, List<Datastore> datastores) {
		// create hypervisorHost
		HypervisorHost host = esxhost.getHypervisorHost(hc);
		int mountedCount = 0;
		// prepare batch parm
		try {
			Collection<HypervisorMountVolumeRequest> mountRequests = getMountVolumeRequests(datastores);
			// The list is empty when every datastore here is already mounted or dependency-failed,
			// so the host is not called.
			if (mountRequests.isEmpty()) return mountedCount;
			Collection<HypervisorMountVolumeResult> mountResults = host.mountVolumes(mountRequests);
			for (HypervisorMountVolumeResult mountResult : mountResults) {
				// getObject returns the datastore list given as the third constructor argument in
				// getMountVolumeRequests, which is what makes this unchecked cast hold.
				List<Datastore> dsList = (List<Datastore>) mountResult.getObject();
				List<String> dsNames = new ArrayList<>();
				for (Datastore ds : dsList) {
					dsNames.add(ds.getName());
				}
				// For two datastores named a and b this gives "[a, b]" for the messages.
				String dsName = dsNames.toString();
				if (mountResult.isFailed()) {
					if (mountResult.getMessage() != null)
						stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_MOUNTDATASTORE_MSG, host), 
								new Object[] {dsName, host.getName(), mountResult.getMessage()}).error().toStatus().toLog();
					else
						stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_MOUNTDATASTORE, host), 
								new Object[] {dsName, host.getName()}).error().toStatus().toLog();
					failedVolumes.addAll(dsList);
				} else {
					// One success counts once even when its list holds several datastores.
					mountedCount++;
					Datastore.Mounted mounted = new Datastore.Mounted();
					mounted.setHypervisor(esxhost);
					HypervisorVolume hypervisorVolume = mountResult.getVolume();
					// The volume is registered in the shared context, and only its key is kept on
					// the Mounted record that rename reads back later.
					hc.addVolume(hypervisorVolume);
					mounted.setHypervisorVolumeKey(hypervisorVolume.getKey());
					mounted.setName(hypervisorVolume.getName());
					// All datastores sharing this result get the same Mounted instance, so a later
					// rename of it shows on each of them.
					for (Datastore ds : dsList) {
						ds.setMounted(mounted);
					}
					stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_MOUNTDATASTORE, host), 
							new Object[] {dsName, mounted.getName()}).toStatus().toLog();
				}
			}
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_MOUNTDATASTORE_VMFSSCAN, host), 
					new Object[] {esxhost.getName(), e.getClass().getSimpleName()}).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, host), 
					new Object[] {e.getServerName()}).error().exception(e).toLog();
			throw new HypervisorJobException(e);
		} catch (HypervisorException e) {
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_MOUNTDATASTORE_VMFSSCAN, host), 
					new Object[] {esxhost.getName(), e.getClass().getSimpleName()}).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_VMWARE_QUERYUNRRESOLVEDVMFS, host), 
					new Object[] {esxhost.getName()}).error().exception(e).toLog();
			throw new HypervisorJobException(e);
		}
		return mountedCount;
	}

	/**
	 * Builds requests only for the first datastore seen for each destination volume key: one
	 * request per disk key of each of its snapshots. A later datastore with the same key is
	 * appended to the list carried by those requests. Example: datastores A and B both with key K,
	 * A having one snapshot with one disk, give one request whose list is [A, B].
	 */
	private Collection<HypervisorMountVolumeRequest> getMountVolumeRequests(List<Datastore> datastores) {
		List<HypervisorMountVolumeRequest> mountRequests = new ArrayList<>();
		Map<String, List<HypervisorMountVolumeRequest>> reqMap = new HashMap<String, List<HypervisorMountVolumeRequest>>();
		Set<String> dsIds = new HashSet<String>();
		for (Datastore datastore : datastores) {
			String dsId = datastore.getHypervisorDestVolumeKey();
			// The key is recorded before the skip checks below. If the first datastore for a key
			// was skipped, reqMap has no entry, requestList is null, and later datastores with
			// that key get no request either.
			if (dsIds.contains(dsId)) {
				List<HypervisorMountVolumeRequest> requestList = reqMap.get(dsId);
				if (requestList != null) {
					for (HypervisorMountVolumeRequest req : requestList) {
						@SuppressWarnings("unchecked")
						List<Datastore> dsList = (List<Datastore>) req.getObject();
						dsList.add(datastore);
					}
				}
			} else {
				// firstTime
				// check if job was dependent or we have a mounted volume
				dsIds.add(dsId);
				if (hjc.isDependencyFailed(datastore)) continue;
				if (datastore.getMounted() != null) continue;
				List<HypervisorMountVolumeRequest> reqPerDs = new ArrayList<>();
				reqMap.put(dsId, reqPerDs);
				List<Datastore> dsObj = new ArrayList<>();
				dsObj.add(datastore);
				Map<String, RecoveryPoint.Snapshot> snapshots = datastore.getSnapshots(hjc);
				for (RecoveryPoint.Snapshot snapshot : snapshots.values()) {
					RecoveryPoint.Snapshot.Mounted mounted = snapshot.getMounted();
					for (String diskKey : mounted.getDiskKeys()) {
						// Snapshots whose target is an archive get a null mount id; others use the
						// datastore's mount id.
						String mountId = snapshot.getTarget().isArchive() ? null : datastore.getMountId();
						HypervisorMountVolumeRequest mountReq = new HypervisorMountVolumeRequest(mountId, diskKey, dsObj);
						mountRequests.add(mountReq);
						reqPerDs.add(mountReq);
					}
				}
			} 
		}
		return mountRequests;
	}

	/**
	 * Map keys are resolved to hosts through hjc.getEsxHost, and the per-host counts are summed.
	 * An exception from one host stops the loop, so later hosts are not mounted.
	 */
	private int mount(Map<String, List<Datastore>> esxDsLists) {
		int mountedCount = 0;
		for (Map.Entry<String, List<Datastore>> esxDsList : esxDsLists.entrySet()) {
			Hypervisor esxhost = hjc.getEsxHost(esxDsList.getKey());
			mountedCount += mount(esxhost, esxDsList.getValue());
		}
		return mountedCount;
	}

	/**
	 * Rename volume 
	 * 
	 * Log the error encountered and continue
	 *
	 */
	private void rename() {
		// get list of all volumes
		// for each volume
		//  create hypervisor volume
		//	if the volume rename flag is set
		//		rename volume
		String datastoreName = "";
		// Walks every datastore in the job context, not just the current group, and skips any
		// without a Mounted record.
		for (Datastore ds : hjc.getDatastores()) {
			if (hjc.isDependencyFailed(ds)) continue;		// originating RP  already failed
			Datastore.Mounted mounted = ds.getMounted();
			if (mounted == null) continue;
			// Holds the current mounted name so the messages below show the name before the
			// change.
			datastoreName = mounted.getName();
			HypervisorVolume hypervisorVolume = mounted.getHypervisorVolume(hc);
			// A required rename uses the target's name, and a failure sets the task to PARTIAL and
			// moves on. Otherwise a relabel is tried, and its failures are only logged, with no
			// status change.
			if (ds.isRenameNeeded()) {
				String name = ds.getTarget().getName();
				stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_RENAME_DATASTORE, hypervisorVolume),
						new Object[] {datastoreName, name}).toLog().toStatus();
				try {
					hypervisorVolume.rename(name);
					// The stored name changes only after the rename call returns, so on failure it
					// keeps the volume's actual name.
					mounted.setName(name);
				} catch (HypervisorConnectionException e) {
					stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_MOUNTDATASTORE_RENAME, hypervisorVolume),
							new Object[] {datastoreName, ds.getTarget().getName(), e.getClass().getSimpleName()}).error().toLog()
							.toStatusSeeLogForDetails();
					stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorVolume),
							new Object[] {e.getServerName()}).error().exception(e).toLog();
					hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
				} catch (HypervisorException e) {
					stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_MOUNTDATASTORE_RENAME, hypervisorVolume),
							new Object[] {datastoreName, ds.getTarget().getName(), e.getClass().getSimpleName()}).error().toLog()
							.toStatusSeeLogForDetails();
					stepLogger.getMessage(LogMessages.ERROR_VMWARE_RENAMEOBJECT, 
							new Object[] {datastoreName, ds.getTarget().getName()}).error().exception(e).toLog();
					hjc.setCurrentTaskStatus(XSBStatus.PARTIAL);
				}
			} else if (hypervisorVolume.supportsRelabel()) {
				try {
					String oldName = hypervisorVolume.getName();
					String newLabel = hypervisorVolume.relabel(LABEL_PREFIX);
					mounted.setName(newLabel);
					stepLogger.getMessage(HypervisorMessage.get(LogMessages.INFO_RENAME_DATASTORE, hypervisorVolume),
							new Object[] {oldName, newLabel}).toLog().toStatus();
				} catch (HypervisorConnectionException e) {
					stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_MOUNTDATASTORE_RENAME, hypervisorVolume),
							new Object[] {datastoreName, ds.getTarget().getName(), e.getClass().getSimpleName()}).error().toLog()
							.toStatusSeeLogForDetails();
					stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, hypervisorVolume),
							new Object[] {e.getServerName()}).error().exception(e).toLog();
				} catch (HypervisorException e) {
					stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_MOUNTDATASTORE_RENAME, hypervisorVolume),
							new Object[] {datastoreName, ds.getTarget().getName(), e.getClass().getSimpleName()}).error().toLog()
							.toStatusSeeLogForDetails();
					stepLogger.getMessage(LogMessages.ERROR_VMWARE_RENAMEOBJECT, 
							new Object[] {datastoreName, ds.getTarget().getName()}).error().exception(e).toLog();
				} 
			} 
		}
	}

	/**
	 * Rescans the hosts returned for the current group and context. Host failures are checked only
	 * after every thread has finished.
	 */
	private void rescanEsxClusterHost() {
		boolean isDelayedClusterRescan = hjc.isDelayedClusterRescan(); 
		List<Hypervisor> clusterHosts = hjc.getVmfsEsxHosts(false, !isDelayedClusterRescan, isDelayedClusterRescan, hjc.isLDIV(), vmfsGroup, hc);
		// With no hosts nothing is logged or started.
		if (clusterHosts.isEmpty()) return;
		stepLogger.getMessage(LogMessages.INFO_LOCATESTORAGE_RESCANNING).toLog().toStatus();
		List<AsyncRescanEsxHost> rescans = new ArrayList<AsyncRescanEsxHost>();
		for (Hypervisor esxhost : clusterHosts) {
			AsyncRescanEsxHost rescan = new AsyncRescanEsxHost(esxhost.getHypervisorHost(hc), true, true); 
			rescans.add(rescan);
		}
		// Every rescan is started before any join, so hosts rescan in parallel. An interrupted
		// join restores the interrupt flag and aborts the step.
		List<Thread> threads = new ArrayList<Thread>(rescans.size());
		for (AsyncRescanEsxHost rescan : rescans) {
			Thread thread = new Thread(rescan);
			thread.start();
			threads.add(thread);
		}
		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new HypervisorJobException(e);
			}
		}
		String esxName = null;
		HypervisorHost host = null;
		try {
			// Results are checked in list order. The first rescan that throws ends the loop,
			// leaving host and esxName on that rescan so both messages name it.
			for (AsyncRescanEsxHost rescan : rescans) {
				host = rescan.getHypervisorHost();
				esxName = rescan.getName();
				rescan.throwException();
			}
		} catch (HypervisorConnectionException e) {
			stepLogger.getMessage(LogMessages.ERROR_LOCATESTORAGE_RESCAN, 
					new Object[] {esxName, e.getClass().getSimpleName()}).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_CREATESESSSION, host),
					new Object[] {e.getServerName()}).error().exception(e).toLog();
			throw new HypervisorJobException(e);
		} catch (HypervisorException e) {
			stepLogger.getMessage(LogMessages.ERROR_LOCATESTORAGE_RESCAN, 
					new Object[] {esxName, e.getClass().getSimpleName()}).error().toLog().toStatusSeeLogForDetails();
			stepLogger.getMessage(HypervisorMessage.get(LogMessages.ERROR_HYPERVISOR_RESCANSTORAGE, host),
					new Object[] {esxName}).error().exception(e).toLog();
			throw new HypervisorJobException(e);
		}
	}
	
	/**
	 * Filters the current group's datastores, dropping those whose originating recovery point
	 * already failed.
	 */
	private List<Datastore> getNotFailedVmfsDatastores() {
		List<Datastore> vmfsDatastores = new ArrayList<Datastore>();
		for (Datastore vmfsDatastore : vmfsGroup.getDatastores(hjc)) {
			if (hjc.isDependencyFailed(vmfsDatastore)) continue;		// originating RP  already failed
			vmfsDatastores.add(vmfsDatastore);
		}
		return vmfsDatastores;
	}

	@Override
	public void run(JobsessionContext jc, HypervisorJobContext hjc, StepLoggerFactory slf) {
		// The fields must be set first because every helper below reads them.
		this.hjc = hjc;
		hc = HypervisorContext.get(jc);
		// With several groups the step logger is labelled with the next group's index, so each
		// pass shows which group it handles.
		if (hjc.getVmfsGroupCount() > 1) {
			stepLogger = slf.createStepLogger(logger, LogMessages.INFO_STEP_MOUNTVMFSDATASTORE_GROUP, 
					hjc.getNextUnmountedVmfsGroupIndex());
		} else {
			stepLogger = slf.createStepLogger(logger, getStepID());
		}
		
		int mountedCount = 0;
		try {
			vmfsGroup = hjc.getNextUnmountedVmfsGroup();
			// No group left means nothing to do, and the finally block still calls exit with zero.
			if (vmfsGroup == null) return;
			// Without management servers the group is marked mounted without mounting anything, so
			// addExtraSteps does not queue it again.
			if (hjc.getManagementServers().isEmpty()) {
				vmfsGroup.setMounted(hjc, true);
				return;
			} 
	
			List<Datastore> vmfsDatastores = getNotFailedVmfsDatastores();
			if (!vmfsDatastores.isEmpty()) {
				stepLogger.begin();
				Map<String, List<Datastore>> esxDsLists = hjc.getVmfsDatastoreListsByEsxHost(vmfsGroup, true, hjc.isLDIV());
				mountedCount = mount(esxDsLists);
				// Marks failed datastores so later steps and rename skip them through
				// isDependencyFailed.
				if (!failedVolumes.isEmpty())
					hjc.setDependencyFailed(stepLogger, failedVolumes.toArray(new HypervisorJobContext.Dependent[failedVolumes.size()]),
							new HypervisorJobException());
				if (vmfsDatastores.size() > 0) {
					// Rescan runs before rename, after every host's mount batch.
					rescanEsxClusterHost();
					rename();
				}
				// The group is marked mounted even when some volumes failed, which stops
				// addExtraSteps from repeating the same group.
				vmfsGroup.setMounted(hjc, true);
				stepLogger.end(mountedCount);
			} else {
				vmfsGroup.setMounted(hjc, true);
			}
		} finally {
			// Runs on every path, including exceptions. If mount threw, mountedCount was never
			// assigned and is still zero.
			stepLogger.exit(mountedCount);
		}
	}
	
	@Override
	public List<String> addExtraSteps() {
		// Queues mapping, locating and this step again while a group is still unmounted, and
		// returns null to add nothing once all groups are marked mounted.
		if (hjc.hasUnmountedVmfsGroup()) {
			List<String> steps = new ArrayList<String>();
			steps.add("RECOVERY_HYPERVISOR_mapLunStep");
			steps.add("RECOVERY_HYPERVISOR_locateLunStep");
			steps.add("RECOVERY_HYPERVISOR_MountHypervisorVolumeStep");
			return steps;
		}
		return null;
		
	}
}
