/*
 * Runs the replication step of a storage-workflow job. It resolves the replication sub-policy and
 * its copy spec, loads storage servers, then walks every destination storage volume in the
 * inherited volumesToBackup map. For each volume it builds a VolumeReplicationInfo, either from an
 * existing replication relationship found in the catalog or by choosing a new target server on the
 * destination site. All collected entries go into one StorageReplicationJobInfo for
 * storageCopyHandler, and the outcome is written to the catalog, to VM task status and to the
 * job-session property JOB_CONTEXT_REPLICATION_TASK_STATUS. Inherited sets such as
 * replicationVolumeId and nothingToReplicateVolumeSet carry skip decisions from one volume to the
 * next.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageType;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CopySpec;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope means each container lookup yields a fresh instance, so the per-run state this
 * class builds up is held per instance.
 */
@Component("replicationProviderSWF")
@Scope("prototype")
public class ReplicationProviderSWF extends CopyProviderBase
{
	
	private static final Logger logger = LoggerFactory.getLogger(ReplicationProviderSWF.class.getName());

	/**
	 * Control flows from volume discovery, through per-volume target selection, into a single copy
	 * job; a missing target for an existing relationship, or a non-site destination, aborts the
	 * whole method with XSBException.
	 */
	@Override
	public void performCopy(TaskContext taskContext, EndeavourPolicyDTO policy)
	{
		// Runs before any of the inherited job state below, such as swfPolicyInfo and
		// protectionJobHelper, is read.
		initialize(taskContext, policy);
		
		// Get replication spec
		String replicationSubPolicy = swfPolicyInfo.getReplicationSubPolicyName();
		// The id is looked up from the sub-policy name and only passed on to createCopyJob.
		String replicationSubPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(replicationSubPolicy);
		List<StorageReplicationJobInfo.VolumeReplicationInfo> listVolumeReplicationInfo = new ArrayList<StorageReplicationJobInfo.VolumeReplicationInfo>();
		CopySpec replicationSpec = CommonProtectionUtils.getReplicationSpec(protectionJobHelper, replicationSubPolicy);
		String destSiteId = replicationSpec.getDestinationResourceId();
		// servers holds every storage server and feeds the partner map and
		// validateReplicationData; serversOnSite holds only destination-site servers, the
		// candidates when a new relationship must be created.
		List<StorageServer> servers = initStorage();
		List<StorageServer> serversOnSite = getStorageServersBySite(replicationSpec.getDestinationResourceId());

		Map<String, StorageReplicaPartner[]> serverPartnersMap = commonProtectionUtil.getServerPartnersMap(servers);
		// These maps start empty and the same instances are passed to every
		// validateReplicationData and findStorageServer call in the loop, so anything one call
		// stores is visible to the later volumes.
		Map<String, StoragePool[]> serverPoolMap = new HashMap<String, StoragePool[]>();
		Map<String, StorageNetInterface[]> serverNetworkMap = new HashMap<String, StorageNetInterface[]>();
		Map<String, String> isPartnerMsgMap = new HashMap<String, String>();
		
		// Stays null here, so getVmsAndDatastores is given no fixed target storage.
		String repTargetStorageId = null;
		String replicationPartnerType = getReplicaPartnerType(this.isVolumeGroupPolicy);
		Map<String, Object> destOptions = replicationSpec.getDestinationOptions();
		if (destOptions != null)
		{
			destOptions.get("maxParallelVolume");
		}

		try
		{
			// A failure here is only logged; the loop below then works on whatever volumesToBackup
			// already holds.
			getVmsAndDatastores("backup", destSiteId, "REPLICATION", replicationPartnerType, repTargetStorageId, null,
					this.volumeToVmNothingToReplicateMap);
		}
		catch (Exception e)
		{
			this.printError(LogMessages.UNABLE_RESOLVE_VMS, "replication", e);
		}
		// Taken from the first volume that passes the skip checks and used as the source
		// sub-policy of the copy job; it stays null if no volume gets that far.
		String backupSubPolicyName = null;
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>> hypervisorVolumeInfo : volumesToBackup.entrySet())
		{
			for (HypervisorVmInfo.HypervisorVolumeInfo volumeInfo : hypervisorVolumeInfo.getValue())
			{
				for (StorageVolumeInfo storageVolumeInfo : volumeInfo.getDestinationStorageVolumesInfo())
				{
					// A null entry means no storage volume backs this hypervisor volume; it is
					// reported and skipped.
					if (storageVolumeInfo == null)
					{
						LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
								LogMessages.REPLICATE_NO_VOLUME_FOUND.toString(), volumeInfo
										.getHypervisorVolumeDTO().getName());
						continue;
					}
					// A storage volume shared by several VM disks is queued once: its key is added
					// to replicationVolumeId when queued, so a second disk on the same volume
					// lands here.
					if (replicationVolumeId.contains(storageVolumeInfo.getStorageVolume().getKey()))
					{
						logger.info(LogUtil
								.getMessage(
										null,
										LogMessages.SKIPPING_STORAGE_VOLUME_VOLUME_ALREADY_SET_REPLICATION,
										storageVolumeInfo.getStorageVolume().getName()));
						continue;
					}
					
					if (backupSubPolicyName == null)
					{
						backupSubPolicyName = volumeInfo.getSubPolicyName();
					}
					// Latest replication record for this volume in the catalog; null means no
					// relationship exists yet and the new-relationship branch runs.
					StorageCatalogReplication replicaVolume = getLastestStorageCatalogReplication(
							taskContext.getJobsessionContext().getJobId(), storageVolumeInfo
									.getStorageVolume().getStorageId(), storageVolumeInfo
									.getStorageVolume().getStorageServerId(), storageVolumeInfo
									.getStorageVolume().getId(), StorageType.supportsBackup());
					
					
					// validateReplicationData may return a different record. Only
					// StorageConnectionException skips the volume; any other exception leaves
					// performCopy.
					try
					{
						//Verify volume configuration for copy (backup to backup)
						replicaVolume = commonProtectionUtil.validateReplicationData(taskContext,
								replicaVolume, "vsnap", replicationSpec, false,
								registeredStorages, servers, serverPartnersMap, serverNetworkMap,
								isPartnerMsgMap);
					}
					catch (StorageConnectionException e)
					{
						LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SKIPPING_VOLUME_COPY,
								volumeInfo.getVolumeName());
						continue;
					}

					// A StringBuilder so findStorageServer can append the chosen partner id; on
					// the existing-relationship path it is filled from the catalog record instead.
					StringBuilder partnerId = new StringBuilder("");
					// May be null when no snapshots were listed for this volume key; it is passed
					// on unchanged.
					Set<StorageCatalogSnapshot> volumeCatalogSnapshotsToOffload = volumeToStorageCatalogSnapshotsToOffload
							.get(storageVolumeInfo.getStorageVolume().getKey());
					logger.info(" Storage volume name ::: "+ storageVolumeInfo.getStorageVolume().getName()+ " Storage Volume key ::: "+storageVolumeInfo.getStorageVolume().getKey());
					if (volumeCatalogSnapshotsToOffload != null)
					{
						logger.info(" snapshots to replicate size ::: " + volumeCatalogSnapshotsToOffload.size());
					}
					String storageId = storageVolumeInfo.getStorageVolume().getStorageId();
					String serverId = storageVolumeInfo.getStorageVolume().getStorageServerId();
					StorageServer sourceServer = getStorageServer(storageId, serverId);
					StorageReplicationJobInfo.VolumeReplicationInfo volumeReplicationInfo = null;
					// Existing relationship: reuse its target server and partner.
					if (replicaVolume != null)
					{
						logger.info(LogUtil
								.getMessage(
										null,
										LogMessages.USING_EXISTING_RELATIONSHIP_RUN_REPLICATION_VOLUME,
										storageVolumeInfo.getStorageVolume().getName()));
						StorageServer storageServer = null;

						partnerId.append(replicaVolume.getPartnerId());
						// Lookup errors are only logged so that the null check below decides; a
						// missing target here stops the whole job, unlike the new-relationship
						// path, which skips just the volume.
						try
						{
							storageServer = getStorageServer(replicaVolume.getTargetStorageId(),
									replicaVolume.getTargetStorageServerId());
						}
						catch (Exception e)
						{
							logger.info("Storage server not found: "
									+ replicaVolume.getTargetStorageServerId(), e);
						}

						if (storageServer == null)
						{
							LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
									LogMessages.UNABLE_FIND_REPLICATION_TARGET_STORAGE_CONTROLLER
											.toString(), replicaVolume.getTargetStorageName());
							throw new XSBException("Unable to find replication target");
						}
						// Volume-group policies skip this diff check and always queue the volume.
						if (!this.isVolumeGroupPolicy)// check snapshot size is not required for CG
						{
							// If this is not a volume group policy, check to
							// see if the src volume
							// has already been added to nothingToReplicateVolumeSet
							if (nothingToReplicateVolumeSet.contains(storageVolumeInfo
									.getStorageVolume().getKey()))
								continue;

							List<StorageCatalogSnapshot> snapshotToReplicateForSrcVolume = commonProtectionUtil
									.getSnapshotDiffToReplicateFromCatalog(sourceServer,
											storageServer, storageVolumeInfo.getStorageVolume(),
											taskContext, protectionCatalogProvider);
							// An empty diff marks the volume as having nothing to replicate: the
							// datastore name is mapped to the volume key and the key is recorded
							// so later disks on it are skipped at the check above. The warning is
							// logged only if the volume is not already in
							// volumeToVmNothingToReplicateMap.
							if (snapshotToReplicateForSrcVolume == null
									|| snapshotToReplicateForSrcVolume.size() == 0)
							{
								logger.info("Nothing to replicate for volume :::: "+storageVolumeInfo.getStorageVolume().getName()
										+ " volKey ::: "+storageVolumeInfo.getStorageVolume().getKey());

								nothingToReplicateDsToVolumeMap.put(volumeInfo
										.getHypervisorVolumeDTO().getName(), storageVolumeInfo
										.getStorageVolume().getKey());
								/*
								 * Add volume to nothingToReplicateVolumeSet
								 * It'll be used to check whether a subsequent vm.vmdk
								 * has a dependency on this volume
								 */
								nothingToReplicateVolumeSet.add(storageVolumeInfo
										.getStorageVolume().getKey());
								if ((volumeToVmNothingToReplicateMap != null)
										&& (!volumeToVmNothingToReplicateMap
												.containsKey(storageVolumeInfo.getStorageVolume()
														.getKey())))
								{
									LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
											LogMessages.VOLUME_REPLICATION_SKIP_NOSNAPSHOT
													.toString(), storageVolumeInfo
													.getStorageVolume().getName());
								}
								continue;
							}
						}
						// false marks an existing relationship for the copy job.
						volumeReplicationInfo = commonProtectionUtil.createVolumeReplicationInfo(
								storageServer.getStorageType(), storageServer, storageVolumeInfo,
								null, false, volumeCatalogSnapshotsToOffload, partnerId.toString());
					}
					else
					{
						// Without a relationship, a new target can be found only when the
						// destination is a site; any other destination type aborts.
						if (!replicationSpec.getDestinationResourceType().equalsIgnoreCase(
								"site"))
						{
							// not to site throw exception
							LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
									LogMessages.UNABLE_FIND_REPLICATION_TARGET_STORAGE_CONTROLLER
											.toString(), storageVolumeInfo.getStorageVolume()
											.getStorageId());
							throw new XSBException("Unable to determine replication target");
						}
						else
						{
							//getting the useEncryption check
							Map<String, Object> destinationOptions = replicationSpec.getDestinationOptions();
							boolean useEncryption = false;
							// useEncryption defaults to false; a value that is not a Boolean fails
							// the cast with ClassCastException.
							if ((destinationOptions != null) && (destinationOptions.get("useEncryption") != null))
							{
								useEncryption = (Boolean) destinationOptions.get("useEncryption");
							}
							// Picks a target from the destination-site servers and appends its
							// partner id to partnerId.
							StorageServer storageServer = findStorageServer(replicationSpec.getDestinationResourceId(), 
									useEncryption, sourceServer, serversOnSite, serverPartnersMap,
									serverNetworkMap, serverPoolMap, isPartnerMsgMap, partnerId);
							// No suitable server: only this volume is skipped.
							if (storageServer == null)
							{
								LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
										LogMessages.UNABLE_FIND_REPLICATION_TARGET_STORAGE_CONTROLLER
												.toString(), serverId);
								continue;
							}

							logger.info(LogUtil.getMessage(null,
									LogMessages.CREATING_NEW_RELATIONSHIP_RUN_REPLICATION_VOLUME,
									storageVolumeInfo.getStorageVolume().getName()));
							// true marks a new relationship to be created.
							volumeReplicationInfo = commonProtectionUtil.createVolumeReplicationInfo(
									storageServer.getStorageType(), storageServer,
									storageVolumeInfo, null, true,
									volumeCatalogSnapshotsToOffload, partnerId.toString());
						}
					}
					// The key is recorded only when an entry was built, so a skipped volume can
					// still be queued through a later disk.
					if (volumeReplicationInfo != null)
					{
						replicationVolumeId.add(storageVolumeInfo.getStorageVolume().getKey());
						listVolumeReplicationInfo.add(volumeReplicationInfo);
					}
				}
			}
		}
		// With no VMs at all, the task is marked PARTIAL and no copy job is created.
		if (vmsToBackup == null || vmsToBackup.size() == 0)
		{
			taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_REPLICATION_TASK_STATUS", XSBStatus.PARTIAL.name());
			protectionUtils.setReplicationTaskStatusNothingToReplicate(XSBStatus.PARTIAL, taskContext);
			return;
		}
		// Given the return above, this branch runs only when at least one volume was queued;
		// otherwise the else branch reports that nothing needed replication.
		if ((vmsToBackup != null && vmsToBackup.size() <= 0) || (listVolumeReplicationInfo != null && listVolumeReplicationInfo.size() != 0))
		{
			try
			{
				// One copy job covers every queued volume, with "BACKUP" as the source type.
				StorageReplicationJobInfo replicationJobInfo = commonProtectionUtil
						.createCopyJob(protectionJobHelper, backupSubPolicyName, "", "BACKUP",
								replicationSubPolicy, replicationSubPolicyId, replicationSpec,
								listVolumeReplicationInfo);
	
				replicationJobInfo.setJobType("Replication");
	
				// Group policies replicate the queued volumes together; otherwise the handler runs
				// per-volume replication.
				if (this.isVolumeGroupPolicy)
				{
				    storageCopyHandler.performGroupReplication(replicationJobInfo, taskContext, policy);
				}
				else
				{
				    storageCopyHandler.performReplication(replicationJobInfo, taskContext, policy);
				}
	
				// update replicatedvolume catalog table with successful replications
				updateVolumeReplicationStatus(replicationJobInfo);
				findReplicatedVMs(replicationJobInfo);
	
	
				StorageReplicationJobInfo.STATUS replicationStatus = getOverallReplicationStatus(replicationJobInfo);
				protectionUtils.setReplicationTaskStatus(vmsToBackup, replicationStatus,taskContext);	
	
				messageUtils.printReplicationSummary(taskContext.getSessionId(),vmsToBackup, "REPLICATION", null);
				
				// The status stored in the session property is read back after
				// setReplicationTaskStatus has updated the task context.
				XSBStatus status = JobAndTaskContextUtils.getTaskStatus(taskContext);
				taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_REPLICATION_TASK_STATUS", status.name());
			}
			catch (Exception e)
			{
				// Errors are logged and swallowed, so performCopy returns normally and the session
				// property is not updated on this path.
				String msg = "";

				if (e.getMessage() != null)
				{
					msg = e.getMessage();
				}
				printError(LogMessages.EXCEPTION_OCCURRED_DURING_COPY,
						"replication", e);
				logger.info("Failed to complete replication. Last Error: " + msg);
			}
		}
		else
		{
			// Lists the affected VM names in the job log before marking the task PARTIAL.
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.VM_REPLICATION_NOSNAPSHOT
					.toString(), commonProtectionUtil.messageFormat(getVmNames(vmsToBackup)));
			taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_REPLICATION_TASK_STATUS", XSBStatus.PARTIAL.name());
			protectionUtils.setReplicationTaskStatusNothingToReplicate(XSBStatus.PARTIAL, taskContext);
			return;
		}
	}

	
	/**
	 * No script is run, and false is reported for both pre- and post-snapshot calls.
	 */
	@Override
	public boolean runSnapScript(TaskContext taskContext,
			Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsBackedUp, boolean isPreSnap) {
		return false;
	}

	
	
}
