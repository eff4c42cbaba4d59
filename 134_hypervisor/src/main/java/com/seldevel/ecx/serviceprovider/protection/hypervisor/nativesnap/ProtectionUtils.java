/*
 * Decides whether each VM and datastore in a hypervisor backup was protected, then turns the
 * results into a task status. The findProtected* methods walk maps of hypervisor to VMs or
 * datastores and set protected flags and error messages on those objects in place. setTaskStatus
 * and setReplicationTaskStatus then derive COMPLETED, PARTIAL or FAILED from counts over the same
 * maps and from the job's resource summary, and write it to the task context and its summary.
 * Per-job resource summary observers are shared through the injected JobObserverHandler under the
 * key "jobId_sessionId". Static helpers resolve vSphere managed entities and check datastore file
 * paths over HTTPS.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import static com.syncsort.dp.xsb.commons.utility.StringUtils.encodeURL;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.JobObserverHandler;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceReasonCode;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryInfo;
import com.seldevel.ecx.serviceprovider.jobObserver.observer.ResourceSummaryObserver;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.HypervisorVms;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorStorageMapInfo.StorageControllerAndVolume;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo.HypervisorVolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBInvalidParameterException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.PreferenceDTO;
import com.syncsort.dp.xsb.persistence.dto.PreferenceValue;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.SummaryTaskInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo.STATUS;
import com.syncsort.dp.xsb.vsphereprovider.type.VsphereClient;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.util.MorUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a fresh instance, so the catalogProvider field cached by
 * getCatalogProvider belongs to one instance only.
 */
@Component
@Scope("prototype")
public class ProtectionUtils {
	private static final Logger logger = LoggerFactory.getLogger(ProtectionUtils.class.getSimpleName());
	/**
	 * Holds the connection from the latest getCatalogProvider call; each call replaces it.
	 */
	private DTOCatalogProvider catalogProvider;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private CatalogFactory catalogFactory;
	
	@Autowired
	private MessageUtils messageUtils;

	@Autowired
	private JobObserverHandler jobObeserverHandler;
	
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	
	/**
	 * Only forwards the updater; this class keeps no updater of its own.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		messageUtils.setStatusUpdater(statusUpdater);
	}

	/**
	 * A datastore's storage map is marked protected as soon as any one controller/volume pair is
	 * snapshotted, and nothing sets it back to false. Every pair that is not snapshotted still
	 * appends its own error. So a datastore with one snapshotted and one unsnapshotted volume ends
	 * up protected and also carrying an error message.
	 */
	public void findProtectedDatastores(Map<HypervisorInfo, Set<HypervisorVolumeInfo>> datastoresToBackup) {

		for (Entry<HypervisorInfo, Set<HypervisorVolumeInfo>> datastoreInfoEntry : datastoresToBackup.entrySet()) {
			for (HypervisorVolumeInfo dsInfo : datastoreInfoEntry.getValue()) {
				// A datastore with no storage map gets only the not-found error and is never
				// marked protected.
				if (dsInfo.getVolumeStorageMapInfo() == null) {
					String message = LogUtil.getMessage(null, LogMessages.ERROR_DATASTORE_STORAGE_NOT_FOUND);
					dsInfo.appendToLastErrorMessage(message);
					continue;
				}

				for (StorageControllerAndVolume ctrlAndVolume : dsInfo.getVolumeStorageMapInfo().getControllerAndVolumes()) {
					if (ctrlAndVolume.getVolumeInfo().isSnapshotted()) {
						dsInfo.getVolumeStorageMapInfo().setProtected(true);
					}  else {
						final String errorMessage = getSnapshotErrorMessage(dsInfo.getVolumeName(), ctrlAndVolume);
						dsInfo.appendToLastErrorMessage(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * Picks one protection path per VM, in this order: a VM with an Sppo backup id and no Sppo
	 * failure is protected outright; a VM protectable by storage snapshot is judged by its own
	 * datastores; a VM protectable by CBT is judged by its destination datastores. A VM that
	 * matches none of these keeps whatever protected flag it already had. A volume counts here
	 * only if its own snapshotted flag is set; the two-map overload also looks in a VADP map.
	 */
	public void findProtectedVms(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		for (Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (HypervisorVmInfo sourceVm : sourceVms) {

				if (sourceVm.getSppoBackupId() != null && !sourceVm.isSppoFailed()) {
					logger.info("old method ,findProtectedVms 114,Setting Vm snaphotted to  true for VM " + sourceVm.getName());
					sourceVm.setProtected(true);
				} else if (sourceVm.isProtectableByStorageSnapshot()) {

					// A failed VM snapshot or an exceeded quota skips the VM completely: its flag
					// is left as it was and no error is added.
					if (sourceVm.isVmSnapshotFailed() || sourceVm.isQuotaExceeded()) {
						continue;
					}

					// Starts as protected. Any unsnapshotted volume below sets it to false, and
					// this branch never sets it back to true, so one bad volume is enough to fail
					// the VM.
					sourceVm.setProtected(true);
					logger.info("old method, findProtectedVms 124, Setting Vm snaphotted to  true for VM " + sourceVm.getName());

					for (HypervisorVolumeInfo dsInfo : sourceVm.getHypervisorVolumes()) {
						// IA-mounted volumes are skipped only when the VM options ask for it; a
						// skipped volume neither protects nor fails the VM.
						if (dsInfo.getVolumeStorageMapInfo().isIAMounted() && sourceVm.getOptions().isSkipIAMounts()) {
							continue;// skip IA-mounted volume
						}
						
						for (StorageControllerAndVolume ctrlAndVolume : dsInfo.getVolumeStorageMapInfo().getControllerAndVolumes()) {
							if (ctrlAndVolume.getVolumeInfo().isSnapshotted()) {
								dsInfo.getVolumeStorageMapInfo().setProtected(true);
								// The continue only skips the failure steps for this pair. Every
								// pair is still visited, so each unsnapshotted pair adds its own
								// error message.
								continue;
							} 
							logger.info("old method, findProtectedVms 136,Setting Vm snaphotted to  false for VM " + sourceVm.getName());
							sourceVm.setProtected(false);
							final String errorMessage = getSnapshotErrorMessage(dsInfo.getVolumeName(), ctrlAndVolume);
							sourceVm.appendToLastErrorMessage(errorMessage);
						}
					}
				} else if (sourceVm.isProtectableByCBT()) {
					// A VADP failure skips the VM without changing its flag.
					if (sourceVm.isVadpFailed()) {
						logger.info("old method, isVadpFailed " + sourceVm.isVadpFailed());
						continue;
					}
					
					sourceVm.setProtected(true);
					// Without a group id, each source datastore has a single destination
					// datastore. A missing destination clears protection, and the loop goes on to
					// the next datastore.
					if (sourceVm.getVmGroupId() == null) {
						for (HypervisorVolumeInfo sourceDsInfo : sourceVm.getHypervisorVolumes()) {
							HypervisorVolumeInfo destDsInfo = sourceDsInfo.getDestinationHypervisorVolume();
							if (destDsInfo == null) {
								logger.info("old method, destDsInfo .Setting Vm snaphotted to  false for VM " + sourceVm.getName());
								sourceVm.setProtected(false);
								continue;
							}

							for (StorageControllerAndVolume ctrlAndVolume : destDsInfo.getVolumeStorageMapInfo().getControllerAndVolumes()) {
								if (ctrlAndVolume.getVolumeInfo().isSnapshotted()) {
									logger.info("old method, ctrlAndVolume.getVolumeInfo().isSnapshotted() .Setting Vm snaphotted to  true for VM " + sourceVm.getName());
									destDsInfo.getVolumeStorageMapInfo().setProtected(true);
								} else {
									logger.info("old method, ctrlAndVolume.getVolumeInfo().isSnapshotted() .Setting Vm snaphotted to  false for VM " + sourceVm.getName());
									sourceVm.setProtected(false);
									final String errorMessage = getSnapshotErrorMessage(destDsInfo.getVolumeName(), ctrlAndVolume);
									sourceVm.appendToLastErrorMessage(errorMessage);
								}
							}
						}
					} else {
						// With a group id, only destination entries whose key equals that id are
						// checked. The false set inside the loop is overwritten by the assignment
						// after it, so the VM ends up protected if any matching pair was
						// snapshotted. Example: pairs snapshotted and not snapshotted give
						// protected true plus one error; no matching entry at all gives false.
						boolean targetVolumeSnapshotted = false;
						for (HypervisorVolumeInfo sourceDsInfo : sourceVm.getHypervisorVolumes()) {
							Map<String, HypervisorVolumeInfo> targetVolumes = sourceDsInfo.getDestinationHypervisorVolumesMap();

							for (Entry<String, HypervisorVolumeInfo> targetVolume : targetVolumes.entrySet()) {
								HypervisorVolumeInfo targetDs = targetVolume.getValue();
								if (targetVolume.getKey().equals(sourceVm.getVmGroupId())) {
									for (StorageControllerAndVolume ctrlAndVolume : targetDs.getVolumeStorageMapInfo().getControllerAndVolumes()) {
										if (ctrlAndVolume.getVolumeInfo().isSnapshotted()) {
											targetDs.getVolumeStorageMapInfo().setProtected(true);
											targetVolumeSnapshotted = true;
										} else {
											logger.info("old method,Not ctb isSnapshotted() .Setting Vm snaphotted to  false for VM " + sourceVm.getName());
											sourceVm.setProtected(false);
											final String errorMessage = getSnapshotErrorMessage(targetDs.getVolumeName(), ctrlAndVolume);
											sourceVm.appendToLastErrorMessage(errorMessage);
										}
									}
								}
							}
						}
						logger.info("old method, Not ctb isSnapshotted() .Setting Vm snaphotted  for VM " + sourceVm.getName() + "targetVolumeSnapshotted " + targetVolumeSnapshotted);
						// This final assignment decides the result for the group case and replaces
						// the true set before the loop.
						sourceVm.setProtected(targetVolumeSnapshotted);
					}					
				}
			}
		}
	}
	/**
	 * Follows the same path order as the single-map overload. On the CBT path, a destination
	 * volume whose own flag is unset can still count when vadpVolumesSnapshotted holds an equal
	 * volume that is snapshotted. The storage-snapshot path does not use the extra map.
	 */
	public void findProtectedVms(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup, Map<StorageServer, Set<VolumeInfo>> vadpVolumesSnapshotted) {
		for (Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVms = sourceInfoEntry.getValue();
			for (HypervisorVmInfo sourceVm : sourceVms) {

				if (sourceVm.getSppoBackupId() != null && !sourceVm.isSppoFailed()) {
					logger.info("findProtectedVms 114,Setting Vm snaphotted to  true for VM " + sourceVm.getName());
					sourceVm.setProtected(true);
				} else if (sourceVm.isProtectableByStorageSnapshot()) {

					if (sourceVm.isVmSnapshotFailed() || sourceVm.isQuotaExceeded()) {
						continue;
					}

					sourceVm.setProtected(true);
					logger.info("findProtectedVms 124, Setting Vm snaphotted to  true for VM "+ sourceVm.getName());
					
					for (HypervisorVolumeInfo dsInfo : sourceVm.getHypervisorVolumes()) {
						if (dsInfo.getVolumeStorageMapInfo().isIAMounted() && sourceVm.getOptions().isSkipIAMounts()) {
							continue;// skip IA-mounted volume
						}
						
						for (StorageControllerAndVolume ctrlAndVolume : dsInfo.getVolumeStorageMapInfo().getControllerAndVolumes()) {
							if (ctrlAndVolume.getVolumeInfo().isSnapshotted()) {
								dsInfo.getVolumeStorageMapInfo().setProtected(true);
								continue;
							} 
							logger.info("findProtectedVms 136,Setting Vm snaphotted to  false for VM " + sourceVm.getName());
							sourceVm.setProtected(false);
							final String errorMessage = getSnapshotErrorMessage(dsInfo.getVolumeName(), ctrlAndVolume);
							sourceVm.appendToLastErrorMessage(errorMessage);
						}
					}
				} else if (sourceVm.isProtectableByCBT()) {
					if (sourceVm.isVadpFailed()) {
						logger.info("isVadpFailed " + sourceVm.isVadpFailed());
						continue;
					}
					
					sourceVm.setProtected(true);
					if (sourceVm.getVmGroupId() == null) {
						for (HypervisorVolumeInfo sourceDsInfo : sourceVm.getHypervisorVolumes()) {
							HypervisorVolumeInfo destDsInfo = sourceDsInfo.getDestinationHypervisorVolume();
							if (destDsInfo == null) {
								logger.info("destDsInfo .Setting Vm snaphotted to  false for VM " + sourceVm.getName());
								sourceVm.setProtected(false);
								continue;
							}

							for (StorageControllerAndVolume ctrlAndVolume : destDsInfo.getVolumeStorageMapInfo().getControllerAndVolumes()) {
								if (ctrlAndVolume.getVolumeInfo().isSnapshotted()) {
									logger.info("ctrlAndVolume.getVolumeInfo().isSnapshotted() .Setting Vm snaphotted to  true for VM " + sourceVm.getName());
									destDsInfo.getVolumeStorageMapInfo().setProtected(true);
								} else if (isVolumeSnapshotted(ctrlAndVolume.getVolumeInfo(), vadpVolumesSnapshotted)) {
										logger.info("ctrlAndVolume.getVolumeInfo().isSnapshotted() .Setting Vm snaphotted to  true for VM " + sourceVm.getName());
										destDsInfo.getVolumeStorageMapInfo().setProtected(true);
								} else {
									logger.info("ctrlAndVolume.getVolumeInfo().isSnapshotted() .Setting Vm snaphotted to  false for VM " + sourceVm.getName());
									sourceVm.setProtected(false);
									final String errorMessage = getSnapshotErrorMessage(destDsInfo.getVolumeName(), ctrlAndVolume);
									sourceVm.appendToLastErrorMessage(errorMessage);
								}
							}
						}
					} else {
						boolean targetVolumeSnapshotted = false;
						for (HypervisorVolumeInfo sourceDsInfo : sourceVm.getHypervisorVolumes()) {
							Map<String, HypervisorVolumeInfo> targetVolumes = sourceDsInfo.getDestinationHypervisorVolumesMap();

							for (Entry<String, HypervisorVolumeInfo> targetVolume : targetVolumes.entrySet()) {
								HypervisorVolumeInfo targetDs = targetVolume.getValue();
								if (targetVolume.getKey().equals(sourceVm.getVmGroupId())) {
									for (StorageControllerAndVolume ctrlAndVolume : targetDs.getVolumeStorageMapInfo().getControllerAndVolumes()) {
										if (ctrlAndVolume.getVolumeInfo().isSnapshotted()) {
											targetDs.getVolumeStorageMapInfo().setProtected(true);
											targetVolumeSnapshotted = true;
										} else if (isVolumeSnapshotted(ctrlAndVolume.getVolumeInfo(), vadpVolumesSnapshotted)) {
											targetDs.getVolumeStorageMapInfo().setProtected(true);
											targetVolumeSnapshotted = true;
										} else {
											logger.info("Not ctb isSnapshotted() .Setting Vm snaphotted to  false for VM " + sourceVm.getName());
											sourceVm.setProtected(false);
											final String errorMessage = getSnapshotErrorMessage(targetDs.getVolumeName(), ctrlAndVolume);
											sourceVm.appendToLastErrorMessage(errorMessage);
										}
									}
								}
							}
						}
						logger.info("Not ctb isSnapshotted() .Setting Vm snaphotted  for VM "+ sourceVm.getName()  + "targetVolumeSnapshotted " + targetVolumeSnapshotted);
						sourceVm.setProtected(targetVolumeSnapshotted);
					}					
				}
			}
		}
	}

	/**
	 * Streams every volume set in the map and looks for a volume that is snapshotted and equal to
	 * the given one by VolumeInfo.equals. On a match, the given volume takes the snapshotted flag
	 * and the storage snapshot of the found volume, so the call changes its argument as well as
	 * returning true. An empty map, or no match, gives false.
	 */
	private boolean isVolumeSnapshotted(VolumeInfo volumeInfo, Map<StorageServer, Set<VolumeInfo>> vadpVolumesSnapshotted) {
		Boolean isVolumeSnapshotted = false;
		
		Optional<VolumeInfo> res =
				vadpVolumesSnapshotted.entrySet().stream().filter(e -> e != null)
						.flatMap(e -> e.getValue().stream()).filter(v -> v.isSnapshotted() && v.equals(volumeInfo)).findAny();
		if(res.isPresent()) {
			volumeInfo.setSnapshotted(true);
			volumeInfo.setStorageSnapshot(res.get().getStorageSnapshot());
			return true;
		}
		
		return isVolumeSnapshotted;
	}
	
	/**
	 * Formats ERROR_DATASTORE_SNAPSHOT from the volume's name and the storage server name held in
	 * the pair.
	 */
	private String getSnapshotErrorMessage(final String datastoreName, final StorageControllerAndVolume ctrlAndVolume) {
		final String serverName = ctrlAndVolume.getServerName();
		final VolumeInfo volumeInfo = ctrlAndVolume.getVolumeInfo();
		String message = null;
		message = LogUtil.getMessage(null, LogMessages.ERROR_DATASTORE_SNAPSHOT, volumeInfo.getName(), serverName);
		return message;
	}
	
	/**
	 * Builds a base status from VM counts and the job-wide failure count, then applies downgrades
	 * in a fixed order: file catalog result, job rerun, VMs removed from the hypervisor. The final
	 * status is stored in the task context and its summary, and also returned.
	 */
	public XSBStatus setTaskStatus(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup, TaskContext taskContext, XSBStatus fileCatalogStatus) {

		int totalCount = 0;
		int protectedCount = 0;

		totalCount = VmAndVolumeUtils.getTotalVmsCount(vmsToBackup);
		protectedCount = VmAndVolumeUtils.getProtectedVmsCount(vmsToBackup);
		int skippedCount = VmAndVolumeUtils.getSkippedVmsCount(vmsToBackup);
		int backupSkippedCount = VmAndVolumeUtils.getBackupSkippedVmsCount(vmsToBackup);

		// Skipped VMs leave the total, while backup-skipped VMs count towards completion below.
		// Example: 10 VMs with 2 skipped, 6 protected and 2 backup-skipped give a total of 8,
		// which equals 6 + 2, so the result is COMPLETED when the summary has no failures.
		totalCount = totalCount - skippedCount;

		final String jobSessionId = Long.toString(taskContext.getJobsessionContext().getSessionId());
		final String jobKey = taskContext.getJobsessionContext().getJobId() + "_" + jobSessionId;
		final ResourceSummaryObserver vmSummaryObserver = jobObeserverHandler.getResourcesSummaryByJobId(jobKey);
		int failedBackupCount = 0;
		// Counts every resource in the job summary with FAILED status, not only the VMs in this
		// map. It expects an observer to be registered under the job key, for example through
		// registerJobVmSummaryObserver.
		int failedVmsNotExistCount = (int) vmSummaryObserver.getResourcesSummaryObserver().values().stream()
				.filter(resourceInfo -> resourceInfo.getSummaryStatus() == ResourceSummaryInfo.ResourceStatusType.FAILED).count();
		failedBackupCount = failedVmsNotExistCount;

		XSBStatus taskStatus;
		if (totalCount == 0) {
			LogUtil.jobLog(logger,LogType.WARN, null, LogMessages.VIRTUAL_MACHINES.toString());
		}

		// This is checked before the completion test, so any failure alongside at least one
		// protected VM gives PARTIAL, even when the counts would otherwise add up.
		if (totalCount != 0 && (protectedCount > 0 && failedBackupCount > 0)) {
			taskStatus = XSBStatus.PARTIAL;
		} else if (totalCount != 0 && (totalCount == (protectedCount + backupSkippedCount))) {
			taskStatus = XSBStatus.COMPLETED;
			// A COMPLETED result is lowered to PARTIAL when the job session holds Boolean true
			// under this property; any other value or type is ignored.
			Object objPartial = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VMWARE_SNAPSHOT_TASK_STATUS_PARTIAL");
			if ((objPartial != null) && (objPartial instanceof Boolean)) {
				boolean partial = (Boolean) objPartial;
				if (partial) {
					LogUtil.jobLog(logger,LogType.WARN, null, LogMessages.SETTING_TASK_STATUS_PARTIAL_SNAPSHOT_CONDENSE.toString());
					taskStatus = XSBStatus.PARTIAL;
				}
			}
		} else if (protectedCount == 0 && totalCount != 0) {
			taskStatus = XSBStatus.FAILED;
		} else if (totalCount == 0 && failedBackupCount > 0) {
			taskStatus = XSBStatus.FAILED;
		} else {
			taskStatus = XSBStatus.PARTIAL;
		}
		
		// A file catalog that failed or ended partial turns COMPLETED into PARTIAL; a null catalog
		// status leaves the result unchanged.
		if (fileCatalogStatus != null && taskStatus.equals(XSBStatus.COMPLETED) &&
				(fileCatalogStatus.equals(XSBStatus.FAILED) || fileCatalogStatus.equals(XSBStatus.PARTIAL))) {
			taskStatus = XSBStatus.PARTIAL;
		}
		
		// On a rerun, FAILED is softened to PARTIAL.
		if(com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.isJobReRun(taskContext) && taskStatus.equals(XSBStatus.FAILED)){
			taskStatus = XSBStatus.PARTIAL ; 
		}

		// Runs last and only for COMPLETED, so the preference lookup happens only when it can
		// change the result.
		if(taskStatus.equals(XSBStatus.COMPLETED) && checkWhetherVmsAreRemoved(vmsToBackup, taskContext)) {
			taskStatus = XSBStatus.PARTIAL;
		}
		
		JobAndTaskContextUtils.setTaskStatus(taskContext, taskStatus);
    	SummaryTaskInfo summaryTaskInfo = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
    	if(summaryTaskInfo != null){
    		summaryTaskInfo.setExecutionResult(taskStatus);
    	}	
    	
    	if (taskStatus != null && taskContext != null && taskContext.getJobsessionContext() != null) {
    		logger.info("Set Job status, job session id:" + taskContext.getJobsessionContext().getSessionId() + " total VMs:" + totalCount + " protected VMs:"
    				+ protectedCount + " status:" + taskStatus.toString());
    	}
    	return taskStatus;
	}

	/**
	 * Returns true only when the preference is on and some resource in the job summary carries the
	 * VM_NOT_ON_HYPERVISOR reason code. getVmSummaryObserver builds its key from the job alone, so
	 * each VM yields the same job-wide observer, and any removed resource of the job counts.
	 */
	public boolean checkWhetherVmsAreRemoved(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup, TaskContext taskContext) {
		String prefName = "pref.job.status.updateJobStatusToPartialAfterVmRemoval";

		Boolean markJobAsFailedForRemoval = null;
		try {
			PreferenceDTO preference = preferenceServiceFactory.getService().get(prefName);
			PreferenceValue preferenceValue = preference.getValue();
			// Uses the default value first and replaces it with the stored value when one is set.
			// Any exception while reading, such as a preference that cannot be found, makes the
			// setting false.
			markJobAsFailedForRemoval = preferenceValue.getDefaultValue();
			if(preferenceValue.getValue() != null) {
				markJobAsFailedForRemoval = (Boolean) preferenceValue.getValue();
			}		
		}catch(Exception e) {
			markJobAsFailedForRemoval = false;
		}
		
		if(markJobAsFailedForRemoval == true) {
			String summaryKey = null;
			for (HypervisorInfo vmToBackup : vmsToBackup.keySet()) {
				Set<HypervisorVmInfo> vmInfoSet = vmsToBackup.get(vmToBackup);
				for (HypervisorVmInfo vmInfo : vmInfoSet) {
					ResourceSummaryObserver vmSummaryObserver = getVmSummaryObserver(taskContext, vmInfo.getUuid());
					// Stops at the first resource with the removal reason code; an empty summary
					// gives false.
					for (Iterator<String> iterator = vmSummaryObserver.getResourcesSummaryObserver().keySet().iterator(); iterator.hasNext();) {
						summaryKey = iterator.next();  
						ResourceReasonCode summaryStatusReasonCode = vmSummaryObserver.getResourcesSummaryObserver().get(summaryKey).getStatusReasonCode();
						if(summaryStatusReasonCode == ResourceReasonCode.VM_NOT_ON_HYPERVISOR) {
							return true;
						}
					}
				}
			}
		}

		return false;
	}
	
	/**
	 * Writes the given status unchanged to the task context and, if there is one, to its summary.
	 */
	public void setReplicationTaskStatusNothingToReplicate(XSBStatus replicationXSBStatus, TaskContext taskContext) {
		JobAndTaskContextUtils.setTaskStatus(taskContext, replicationXSBStatus);
    	SummaryTaskInfo summaryTaskInfo = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
    	if(summaryTaskInfo != null){
    		summaryTaskInfo.setExecutionResult(replicationXSBStatus);
    	}	
	}
	
	/**
	 * A null or empty VM map gives PARTIAL whatever replicationStatus says. Otherwise: all VMs
	 * replicated gives COMPLETED only for a COMPLETED replicationStatus and PARTIAL for any other;
	 * SKIPPED gives PARTIAL; none replicated gives PARTIAL for a PARTIAL status and FAILED for any
	 * other; every remaining mix is PARTIAL. replicationStatus must be non-null once the map has
	 * entries.
	 */
	public void setReplicationTaskStatus(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup, STATUS replicationStatus, TaskContext taskContext) {
		int totalCount = 0;
		logger.info("setting protection replication Task status");
		if(vmsToBackup == null || vmsToBackup.size() == 0) {    		
    		XSBStatus taskStatus = XSBStatus.PARTIAL;
    		JobAndTaskContextUtils.setTaskStatus(taskContext, taskStatus);
        	SummaryTaskInfo summaryTaskInfo = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
        	if(summaryTaskInfo != null){
        		summaryTaskInfo.setExecutionResult(taskStatus);
        	}
    		return;
    	}

    	totalCount = VmAndVolumeUtils.getTotalVmsCount(vmsToBackup);
    	int totalReplicated = VmAndVolumeUtils.getReplicatedVmsCount(vmsToBackup);
		
		XSBStatus taskStatus;
		if (totalCount == 0) {
			LogUtil.jobLog(logger,LogType.WARN, null, LogMessages.VIRTUAL_MACHINES.toString());
		}

		// A map whose sets hold no VMs has a total of 0, so it skips this test and usually ends
		// FAILED through the none-replicated branch. Example: 4 VMs, 0 replicated and status
		// FAILED give FAILED.
		if (totalCount != 0 && totalCount == totalReplicated) {
			if (!replicationStatus.equals(STATUS.COMPLETED)) {
				taskStatus = XSBStatus.PARTIAL;
			} else {
				taskStatus = XSBStatus.COMPLETED;
			}
		} else if(replicationStatus.equals(STATUS.SKIPPED)){
			taskStatus = XSBStatus.PARTIAL;
	    } else if (totalReplicated == 0) {
			if(replicationStatus != null && STATUS.PARTIAL.equals(replicationStatus)){
				taskStatus = XSBStatus.PARTIAL;
			} else {
				taskStatus = XSBStatus.FAILED;
			}
		} else {
			taskStatus = XSBStatus.PARTIAL;
		}
		
		JobAndTaskContextUtils.setTaskStatus(taskContext, taskStatus);
    	SummaryTaskInfo summaryTaskInfo = JobAndTaskContextUtils.getSummaryTaskInfo(taskContext);
    	if(summaryTaskInfo != null){
    		summaryTaskInfo.setExecutionResult(taskStatus);
    	}
	}

	public void deleteVmSnapshots(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup, UserContext userId) {
		throw new XSBException(LogUtil.getMessage(null, LogMessages.DELETEVMSNAPSHOTS_IMPLEMENTED));
	}

	/**
	 * Counts only VMs protectable by VM snapshot that already hold a VM snapshot; VMs on other
	 * protection paths are never counted.
	 */
	public int getSnapshottedVmsCount(Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsToBackup) {
		int count = 0;
		for (Entry<HypervisorInfo, Set<HypervisorVmInfo>> sourceInfoEntry : vmsToBackup.entrySet()) {
			Set<HypervisorVmInfo> sourceVmInfos = sourceInfoEntry.getValue();
			for (HypervisorVmInfo sourceVmInfo : sourceVmInfos) {
				if (sourceVmInfo.isProtectableByVMSnapshot() && sourceVmInfo.getVmSnapshot() != null) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Copies each snapshotted volume from protectedVolumes into snapshottedVolsMap under the same
	 * key. The set is created on first use, and the same map passed in is returned, now filled. An
	 * exception while checking one volume is logged, and only that volume is skipped.
	 */
	public <T> Map<T, Set<VolumeInfo>> getProtectedVolumes(Map<T, Set<VolumeInfo>> protectedVolumes, Map<T, Set<VolumeInfo>> snapshottedVolsMap) {
		for (Entry<T, Set<VolumeInfo>> volEntry : protectedVolumes.entrySet()) {
			Set<VolumeInfo> volumes = volEntry.getValue();
			for (VolumeInfo volume : volumes) {
				try {
					if (volume.isSnapshotted()) {
						T node = volEntry.getKey();
						Set<VolumeInfo> vols = snapshottedVolsMap.get(node);
						if (vols == null) {
							vols = new HashSet<VolumeInfo>();
							snapshottedVolsMap.put(node, vols);
						}

						vols.add(volume);
					}
				} catch (Exception e) {
					logger.info("Volume not found: ", e);
					continue;
				}
			}
		}

		return snapshottedVolsMap;
	}

	/**
	 * Encodes each path segment separately so the '/' separators survive. Empty segments from
	 * leading or repeated slashes are dropped, so "/a//b c" becomes "a/b%20c". At least one
	 * non-empty segment is required, otherwise the final
	 * substring gets a length of -1 and throws.
	 */
	private static String encodeFilePath(String filePath) {

		String encodedFilepath = "";
		String fileNames[] = filePath.split("/");
		for (String fileName : fileNames) {
			if (fileName != null && !fileName.isEmpty()) {
				// Turns any '+' from encodeURL into %20, the form a space needs inside a path
				// segment.
				fileName = encodeURL(fileName).replace("+", "%20");
				encodedFilepath = encodedFilepath + fileName;
				encodedFilepath += "/";
			}
		}
		encodedFilepath = encodedFilepath.substring(0, encodedFilepath.length() - 1);
		return encodedFilepath;
	}

	private static URL getDatastoreFileURL(String serverAddress, String datacenter, String filePath) throws MalformedURLException {
		if (filePath.length() < 4 || filePath.charAt(0) != '[') {
			throw new XSBInvalidParameterException("Invalid parameter " + filePath);
		}
		int index = filePath.indexOf(']');
		String datastore = filePath.substring(1, index);
		String fileName = filePath.substring(index + 1).trim();
		String path = "/folder/" + encodeFilePath(fileName) + "?dcPath=" + encodeURL(datacenter) + "&dsName=" + encodeURL(datastore);
		URL url = new URL("https", serverAddress, path);
		return url;
	}

	public static ServerConnection getServerConnection(VsphereClient vClient) {
		return vClient.getServiceInstance().getServerConnection();
	}

	/**
	 * Reading the name touches the new entity right away, so any exception it raises comes out of
	 * this method. The catch only rethrows it.
	 */
	public static ManagedEntity getManagedEntity(VsphereClient vClient, ManagedObjectReference mor) {
		ManagedEntity me = MorUtil.createExactManagedEntity(vClient.getServiceInstance().getServerConnection(), mor);
		try {
			@SuppressWarnings("unused")
			String name = me.getName();
		} catch (Exception e) {
			throw e;
		}
		return me;
	}

	/**
	 * The reference type is the simple class name, so VirtualMachine.class gives type
	 * "VirtualMachine". The unchecked cast to T is not verified here.
	 */
	public static <T extends ManagedEntity> T getObjEntity(VsphereClient vClient, String morVal, Class<T> clazz) {
		ManagedObjectReference mor = new ManagedObjectReference();
		mor.setType(clazz.getSimpleName());
		mor.setVal(morVal);
		ManagedEntity me = getManagedEntity(vClient, mor);
		return (T) me;
	}

	/**
	 * Requests the datastore file URL over HTTPS, sending the session cookie of the existing
	 * vSphere connection so no separate login is needed. A 404 gives false and any 2xx gives true.
	 * Any other code throws XSBException with the path and code. Every other exception, such as a
	 * timeout or a malformed URL, is swallowed and reported as false.
	 */
	public static boolean DatastorePathExists(VsphereClient vClient, String datacenterPath, String filePath, EnumMessageSource messageSource) {
		HttpsURLConnection conn = null;
		try {
			ServerConnection sc = getServerConnection(vClient);
			URL url = getDatastoreFileURL(vClient.getHostname(), datacenterPath, filePath);
			conn = (HttpsURLConnection) url.openConnection();
			conn.setRequestProperty("Cookie", sc.getVimService().getWsc().getCookie());
			conn.setReadTimeout(10000); //setting read timeout to 10s
			conn.setConnectTimeout(10000); //setting connect timeout to 10s
			conn.connect();
			int result = conn.getResponseCode();
			if (result == 404) {
				return false;
			}
			if (result < 200 || result >= 300) {
				throw new XSBException(LogUtil.getMessage(null, LogMessages.STATUS_DATASTORE_PATH_HTTP_RETURN, filePath, Integer.toString(result)));
			}

		} catch (Exception e) {
			if (e instanceof XSBException) {
				throw (XSBException) e;
			}
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}

		}
		return true;
	}
	
	/**
	 * Only presence matters: any non-null value, even Boolean false, gives true.
	 */
	public static boolean isSourceVmsFromAnotherPolicy(TaskContext taskContext) {
		Object vmsFromAnotherPolicy = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VMS_TO_PROTECT_FROM_ANOTHER_POLICY");
		if (vmsFromAnotherPolicy != null) {
			return true;
		}
		return false;
	}
	/**
	 * A missing property, or one that is not a Boolean, gives false.
	 */
	public static boolean isConsistenyGroupRequired(TaskContext taskContext) {
		Object objCGRequired = taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_VM_ROTECTECTION_CONSISTENCY_GROUP_REQUIRED");
		if (objCGRequired != null && objCGRequired instanceof Boolean) {
			Boolean cgRequired = (Boolean) objCGRequired;
			return cgRequired;
		}
		return false;
	}

	public Map<String, HypervisorVms.VM> findChangedVmsFromLastSuccessfulJob(TaskContext taskContext, String vSphereURL, HypervisorVms vSpherVms) {
		throw new XSBException(LogUtil.getMessage(null, LogMessages.FINDCHANGEDVMSFROMLASTSUCCESSFULJOB_IMPLEMENTED));
	}

	/**
	 * Returns true only when the VM is missing from the last successful job's catalog, or when
	 * that job skipped some of its volumes. Otherwise it logs the last protection time and the
	 * VM's refresh time and returns false without comparing them.
	 */
	public boolean isVmChangedFromLastSuccessfulJob(HypervisorVirtualMachine vm, TaskContext taskContext, String vmName, String VmUUID) {
		Calendar lastpolicyRunTime = null;
		String message;

		// Get the VM as cataloged by the last successful job.
		HypervisorVirtualMachineDTO vmDTO = getVmFromLastSuccessfulJob(VmUUID, taskContext);

		// Not found in the last successful job: treat it as changed.
		if (vmDTO == null) {
			logger.info(LogUtil.getMessage(null, LogMessages.FETCHED_VM_CATALOG_CHANGED_EVENT_COMPARISON));
			return true;
		}

		// Volumes were skipped in the last successful job: treat it as changed.
		if (vmDTO.getProtectionInfo().getSkipVolumePks() != null && vmDTO.getProtectionInfo().getSkipVolumePks().length > 0) {
			logger.info(LogUtil.getMessage(null, LogMessages.PREVIOUS_IA_USING_LIVE_VM));
			return true;
		}

		// Protection time of the last successful job.
		Long lastProtectionTime = vmDTO.getProtectionInfo().getProtectionTime();
		// The protection time is turned into a Calendar only so it can be logged as a readable
		// date.
		lastpolicyRunTime = Calendar.getInstance();
		lastpolicyRunTime.setTimeInMillis(lastProtectionTime);
		message = LogUtil.getMessage(null, LogMessages.VALUE_LAST_POLICY_RUNTIME, lastpolicyRunTime.getTime().toString());
		logger.info(message);

		message = "The value of the last refresh: " + vm.getLastRefreshTime();
		logger.info(message);

		return false;
	}

	/**
	 * Asks the catalog provider stored in the job session for this primary key as cataloged by the
	 * job's last successful run. The caller above treats a null result as not found.
	 */
	public HypervisorVirtualMachineDTO getVmFromLastSuccessfulJob(String primaryKey, TaskContext taskContext) {

		ProtectionCatalogProviderContext vmwareCatalogProvider = getCatalogProtectionProvider(taskContext);
		String jobId = taskContext.getJobsessionContext().getJobId();
		HypervisorVirtualMachineDTO hypervisorVM = vmwareCatalogProvider
				.getHypervisorObjectForLastSuccessfulPolicy(new HypervisorVirtualMachineDTO(), primaryKey, null, jobId);
		return hypervisorVM;
	}
	
	/**
	 * Expects the job session to hold a ProtectionCatalogProviderContext under "catalogProvider";
	 * a value of another type fails the cast.
	 */
	private ProtectionCatalogProviderContext getCatalogProtectionProvider(final TaskContext taskContext) {
		ProtectionCatalogProviderContext vmwareCatalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext()
				.getProperty("catalogProvider");
		return vmwareCatalogProvider;
	}

	public boolean isIAMounted(TaskContext taskContext, String storageDiskId) {
		ProtectionCatalogProviderContext catProvider = getCatalogProtectionProvider(taskContext);
		return catProvider.isIAMounted(storageDiskId);
	}

	/**
	 * Opens a new connection on every call and replaces the cached field with it.
	 */
	public DTOCatalogProvider getCatalogProvider() {
		catalogProvider = catalogFactory.getCatalog("application", null).connect(null);

		return catalogProvider;
	}
	
	/**
	 * Passes null for any id that is missing. When taskContext itself is null, no markers are set
	 * at all.
	 */
	public static void setJobsessionMarkers(TaskContext taskContext) {
		String jobsessionId = null;
		String taskId = null;
		String policyId = null;
		String jobId = null;

		if (taskContext != null) {
			if (taskContext.getSessionId() != null) {
				jobsessionId = taskContext.getSessionId().toString();
			}

			if (taskContext.getTaskId() != null) {
				taskId = taskContext.getTaskId().toString();
			}

			JobsessionContext sc = taskContext.getJobsessionContext();
			if (sc != null) {
				if (sc.getPolicySnapshot() != null && sc.getPolicySnapshot().getId() != null) {
					policyId = sc.getPolicySnapshot().getId().toString();
				}

				if (sc.getJobId() != null) {
					jobId = sc.getJobId();
				}
			}

			LogUtil.setJobMarkers(jobsessionId, taskId, policyId, jobId);
		}
	}

	/**
	 * Registers the job with the observer handler, and this VM's UUID in the job's summary, each
	 * only when it is not registered yet, so repeated calls are harmless.
	 * getJobPKForObserverService is called first; the String overload does not call it. Any
	 * exception is logged and null is returned, so callers must handle null.
	 */
	public ResourceSummaryObserver registerJobVmSummaryObserver(TaskContext taskContext, HypervisorVmInfo sourceVm) {
		ResourceSummaryObserver vmSummaryObserver = null;
		try {
			final String jobSessionId = Long.toString(taskContext.getJobsessionContext().getSessionId());
			final String jobKey = taskContext.getJobsessionContext().getJobId() + "_" + jobSessionId;

			jobObeserverHandler.getJobPKForObserverService(taskContext);
			if (!jobObeserverHandler.isJobRegisteredOnResourceSummaryObserver(jobKey)) {
				jobObeserverHandler.registerJobOnResourceSummaryObserver(jobKey);
			}

			vmSummaryObserver = jobObeserverHandler.getResourcesSummaryByJobId(jobKey);
			if (!vmSummaryObserver.isResourceSummaryInfoRegistered(sourceVm.getUuid())) {
				vmSummaryObserver.registerResourceSummaryInfo(sourceVm.getUuid());
			}
		} catch (Exception e) {
			logger.error("Fail to get registerJobVmSummary. error=" + e);
		}
		return vmSummaryObserver;
	}

	/**
	 * Same as the VM overload, but keyed by a given primary key and without the
	 * getJobPKForObserverService call.
	 */
	public ResourceSummaryObserver registerJobVmSummaryObserver(TaskContext taskContext, String vmPk) {
		ResourceSummaryObserver vmSummaryObserver = null;
		try {
			final String jobSessionId = Long.toString(taskContext.getJobsessionContext().getSessionId());
			final String jobKey = taskContext.getJobsessionContext().getJobId() + "_" + jobSessionId;

			if (!jobObeserverHandler.isJobRegisteredOnResourceSummaryObserver(jobKey)) {
				jobObeserverHandler.registerJobOnResourceSummaryObserver(jobKey);
			}

			vmSummaryObserver = jobObeserverHandler.getResourcesSummaryByJobId(jobKey);
			if (!vmSummaryObserver.isResourceSummaryInfoRegistered(vmPk)) {
				vmSummaryObserver.registerResourceSummaryInfo(vmPk);
			}
		} catch (Exception e) {
			logger.error("fail to get registerJobVmSummary. error=" + e);
		}
		return vmSummaryObserver;
	}

	/**
	 * Only looks the observer up and registers nothing. The vmPk argument is not part of the key,
	 * so the job-wide observer is returned, or null when the lookup throws.
	 */
	public ResourceSummaryObserver getVmSummaryObserver(TaskContext taskContext, String vmPk) {
		ResourceSummaryObserver vmSummaryObserver = null;
		try {
			final String jobSessionId = Long.toString(taskContext.getJobsessionContext().getSessionId());
			final String jobKey = taskContext.getJobsessionContext().getJobId() + "_" + jobSessionId;

			vmSummaryObserver = jobObeserverHandler.getResourcesSummaryByJobId(jobKey);			
		} catch (Exception e) {
			logger.error("Error occurred while retrieving the VM Summary Observer.", e);
		}
		return vmSummaryObserver;
	}
}
