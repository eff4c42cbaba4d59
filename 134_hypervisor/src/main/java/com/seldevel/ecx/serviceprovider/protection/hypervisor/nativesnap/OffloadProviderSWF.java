/*
 * Offloads the storage volumes behind protected VMs to a cloud object-store target. performCopy
 * reads the offload sub-policy into a copy spec, a cloud provider and an identity key, then
 * resolves VMs and volumes and makes sure a bucket exists. For each destination storage volume it
 * either reuses the existing replication relationship or registers a cloud partner on the volume's
 * storage server. Partner ids are cached per storage server key so later volumes on that server
 * reuse them. The queued volume replication infos become one copy job for the storage copy
 * handler, and its outcome is written back as task and job-session status; setup failures log a
 * job error and return rather than throw.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.common.HypervisorVmInfo;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.loader.JobHypervisorClientLoader;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CloudProvider;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CopySpec;
import com.syncsort.dp.xsb.serviceprovider.protection.common.IdentityKey;
import com.syncsort.dp.xsb.serviceprovider.protection.common.OffloadProviderInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageCatalogPartner;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each lookup a new instance; performCopy reads and adds to collections it
 * does not create, such as replicationVolumeId and volumesToBackup.
 */
@Component("offloadProviderSWF")
@Scope("prototype")
public class OffloadProviderSWF extends CopyProviderBase {

	private static final Logger logger =
			LoggerFactory.getLogger(OffloadProviderSWF.class);

	/**
	 * Used only to close this job session's hypervisor clients once VM resolution has finished.
	 */
	@Autowired
	private JobHypervisorClientLoader jobClientLoader;

	@Override
	public void performCopy(TaskContext taskContext, EndeavourPolicyDTO policyDTO) {

		// Runs before swfPolicyInfo and the other inherited members are read below.
		initialize(taskContext, policyDTO);

		CloudProvider cloudProvider = null;
		CopySpec replicationSpec = null;
		IdentityKey identityKeyObject = null;
		String sppoffloadSubPolicyId = null;

		String sppoffloadSubPolicy = swfPolicyInfo.getSPPOffloadSubPolicyName();
		String replicationSubPolicyName = null;
		// Never assigned in this method, so getVmsAndDatastores always receives null for the
		// destination provider id.
		String destinationCloudProviderId = null;
		// The partner type labels every catalog lookup, partner record and copy job below; when
		// the SLA gives none, the value "cloud" is used.
		String partnerType = commonProtectionUtil.getSLAPartnerType(swfPolicyInfo);
		List<StorageServer> servers = initStorage();
		Map<String, StorageReplicaPartner[]> serverPartnersMap =
				commonProtectionUtil.getServerPartnersMap(servers);
		// These two maps start empty and are passed to validateReplicationData for every volume,
		// so whatever it stores in them is shared across all volumes of this run.
		Map<String, StorageNetInterface[]> serverNetworkMap = new HashMap<>();
		Map<String, String> isPartnerMsgMap = new HashMap<>();
		// Caches the partner id per storage server key, so only the first volume on a server adds
		// or updates the cloud partner.
		Map<String, String> storageServerKeyPartnerIdMap = new HashMap<>();
		if (partnerType == null) {
			partnerType = "cloud";
		}
		// Any failure resolving the sub-policy id, spec, provider or access key ends the run after
		// one job error; no exception reaches the caller.
		try {
			sppoffloadSubPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(sppoffloadSubPolicy);
			replicationSpec = CommonProtectionUtils.getReplicationSpec(protectionJobHelper, sppoffloadSubPolicy);
			cloudProvider = commonProtectionUtil.getCloudProvider(replicationSpec.getDestinationUrl(), userContext);
			identityKeyObject = commonProtectionUtil.getIdentityKey(cloudProvider.getAccesskey().getHref(), userContext);
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.UNABLE_TO_READ_SLA.toString(),
					e.getMessage());
			return;
		}

		try {
			// The volume loop below iterates volumesToBackup and the final status branch reads
			// vmsToBackup, so a failure here stops the run before either is used.
			getVmsAndDatastores(replicationSpec.getSource(), null,
					partnerType,
					partnerType,
					null,
					destinationCloudProviderId,
					volumeToVmNothingToReplicateMap);
		} catch (Exception e) {
			printError(LogMessages.UNABLE_RESOLVE_VMS, "offload", e);
			return;
		}

		// Clients are closed by job id and by the session id turned into a string, right after the
		// hypervisor side has been resolved.
		jobClientLoader.closeHypervisorClientsForJobSession(taskContext.getJobsessionContext().getJobId(),
																Long.toString(taskContext.getJobsessionContext()
																													   .getSessionId()));

		// Stays empty when the provider has no certificate reference; the value is passed into
		// every partner info either way.
		String certificate = "";
		if (cloudProvider.getProperties().getCertificate() != null) {
			certificate = commonProtectionUtil.getCertificate(cloudProvider.getProperties()
																		   .getCertificate()
																		   .getHref(),
																userContext);
		}

		String bucketName = commonProtectionUtil.getBucketName(cloudProvider, partnerType);
		// The provider's own bucket is used first; only when it is missing or empty is
		// checkUpdateBucket asked for one, and a still-empty result ends the run.
		if (bucketName == null || bucketName.isEmpty()) {
			try {
				bucketName = commonProtectionUtil.checkUpdateBucket(partnerType,
																	replicationSpec,
																	cloudProvider,
																	identityKeyObject,
																	userContext);
			} catch (Exception e) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.ERROR_UNABLE_TO_CREATEBUCKET.toString(),
						e.getMessage());
				return;
			}
			if (bucketName == null || bucketName.isEmpty()) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.ERROR_NO_BUCKET_DEFINED.toString());
				return;
			}
		}

		// Only a provider whose name matches COS in any case gets its protection configuration
		// checked and updated; a failure there ends the run.
		if (cloudProvider.getProvider().equalsIgnoreCase("COS")) {
			try {
				commonProtectionUtil.checkUpdateProtection(partnerType,
															replicationSpec,
															cloudProvider,
															identityKeyObject,
															userContext,
															taskContext);
			} catch (Exception e) {
				String eMsg = "Unable to update the protection configuration for cotainer " + e.getMessage();
				logger.error(eMsg);
				logger.info(eMsg + e);
				return;
			}
		}

		// The endpoint is worked out once and reused in every partner info built below.
		String endPoint = commonProtectionUtil.getEndPoint(replicationSpec,
															cloudProvider,
															identityKeyObject);
		commonProtectionUtil.hasLifecycleConfigurationRules(cloudProvider,
															identityKeyObject,
															endPoint);
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
				LogMessages.OFFLOAD_OPTIONS.toString(),
				cloudProvider.getProvider().toUpperCase(),
				endPoint,
				bucketName);

		List<StorageReplicationJobInfo.VolumeReplicationInfo> listVolumeReplicationInfo = new ArrayList<>();
		boolean rebase = false;
		// Compares the last catalogued partner for this job with the current target. Example: the
		// last run wrote to bucket "a" and the bucket is now "b", so rebase becomes true and every
		// volume takes the new-relationship branch, even when a catalogued replica exists.
		StorageCatalogPartner storagePartner =
			commonProtectionUtil.getLastestStorageCatalogPartner(protectionCatalogProvider,
					taskContext.getJobsessionContext().getJobId(),
					partnerType
					);
		if ( (storagePartner != null) &&
			(!storagePartner.getContainer().equalsIgnoreCase( bucketName)
			|| !storagePartner.getProviderId().equalsIgnoreCase(cloudProvider.getId()))) {
			LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
					LogMessages.OFFLOAD_TARGET_FORCING_REBASE.toString());
			rebase = true;
		}


		// Taken from the first volume that gets past the null and duplicate checks; createCopyJob
		// needs it, and the run ends if it is still empty.
		String backupSubPolicyName = null;
		for (Map.Entry<HypervisorInfo, Set<HypervisorVmInfo.HypervisorVolumeInfo>> hypervisorVolumeInfo : volumesToBackup
				.entrySet()) {
			for (HypervisorVmInfo.HypervisorVolumeInfo volumeInfo : hypervisorVolumeInfo.getValue()) {
				for (StorageVolumeInfo storageVolumeInfo : volumeInfo.getDestinationStorageVolumesInfo()) {
					// A null destination volume is reported with a message chosen by whether the
					// spec's source is Backup or a replication, and only that entry is skipped.
					if (storageVolumeInfo == null) {
						if (replicationSpec.getSource().equalsIgnoreCase("Backup")) {
							LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
									LogMessages.REPLICATE_NO_VOLUME_FOUND.toString(),
									volumeInfo.getHypervisorVolumeDTO()
											  .getName());
						} else {
							LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
									LogMessages.REPLICATE_NO_VOLUME_FOUND_SOURCE_REPLICATION.toString(),
									volumeInfo.getHypervisorVolumeDTO()
											  .getName());
						}
						continue;
					}

					// Keys are added only after a volume is queued, so a storage volume reached
					// again through another VM or hypervisor is queued once.
					if (replicationVolumeId.contains(storageVolumeInfo.getStorageVolume()
																	   .getKey())) {
						logger.info(LogUtil.getMessage(null,
								LogMessages.SKIPPING_STORAGE_VOLUME_VOLUME_ALREADY_SET_REPLICATION,
								storageVolumeInfo.getStorageVolume().getName()));
						continue;
					}

					if (backupSubPolicyName == null) {
						backupSubPolicyName = volumeInfo.getSubPolicyName();
					}

					// Only a REPLICATION source records the replication sub-policy name; for other
					// sources it stays null when passed to createCopyJob.
					if (replicationSpec.getSource()
										.equalsIgnoreCase("REPLICATION")) {
						if (replicationSubPolicyName == null) {
							replicationSubPolicyName = volumeInfo.getReplicationSubPolicyName();
						}
					}

					// Looks up the latest catalogued replication for this volume, keyed by job,
					// storage id, server id, volume id and partner type.
					StorageCatalogReplication replicaVolume =
						commonProtectionUtil.getLastestStorageCatalogReplication(protectionCatalogProvider,
								taskContext.getJobsessionContext().getJobId(),
								storageVolumeInfo.getStorageVolume().getStorageId(),
								storageVolumeInfo.getStorageVolume().getStorageServerId(),
								storageVolumeInfo.getStorageVolume()
												  .getId(),
								partnerType);
					// validateReplicationData may change or drop the catalogued replica; a
					// StorageConnectionException skips only this volume instead of ending the run.
					try{
						replicaVolume =
								commonProtectionUtil.validateReplicationData(taskContext,
										replicaVolume,
										partnerType,
										replicationSpec,
										rebase,
										registeredStorages,
										servers,
										serverPartnersMap,
										serverNetworkMap,
										isPartnerMsgMap);
					}catch(StorageConnectionException e1) {
						LogUtil.jobLogDetail(logger, LogMessages.SKIPPING_VOLUME_OFFLOAD, volumeInfo.getVolumeName());
						continue;
					}
					StorageReplicationJobInfo.VolumeReplicationInfo volumeReplicationInfo = null;
					// An existing relationship is reused only when a replica survived validation
					// and no rebase is forced.
					if (replicaVolume != null && !rebase) {
						logger.info(LogUtil.getMessage(null,
								LogMessages.USING_EXISTING_RELATIONSHIP_RUN_OFFLOAD_VOLUME,
								storageVolumeInfo.getStorageVolume().getName()));
						String storageId = storageVolumeInfo.getStorageVolume().getStorageId();
						String serverId = storageVolumeInfo.getStorageVolume().getStorageServerId();
						StorageServer storageServer = null;
						// A lookup failure is only logged here; with no server,
						// volumeReplicationInfo stays null and the volume is skipped further down,
						// whereas the new-relationship branch ends the run.
						try {
							storageServer = getStorageServer(storageId, serverId);
						} catch (Exception e) {
							logger.info("Storage server not found: " +
										replicaVolume.getTargetStorageServerId(),
										e);
						}
						if (storageServer != null) {
							String storageServerKey = storageServer.getKey();
							String partnerId = storageServerKeyPartnerIdMap.get(storageServerKey);
							// The first volume on a server pushes the current provider,
							// credentials, bucket and endpoint into the existing partner named by
							// the replica's partner id.
							if (partnerId == null) {
								try {
									String hostname = cloudProvider.getProperties()
																		   .getHostname();
									Integer port = cloudProvider.getProperties()
																		 .getPort();
									// A missing port is sent to the storage server as 0.
									if (port == null) {
										port = 0;
									}
									StorageCloudPartnerInfo partnerInfo =
											new StorageCloudPartnerInfo(partnerType,
													 replicaVolume.getPartnerId(),
													 cloudProvider.getProvider(),
													 hostname,
													 port,
													 identityKeyObject.getAccess(),
													 identityKeyObject.getSecret(),
													 false,
													 bucketName,
													 certificate,
													 endPoint, null);
									partnerInfo.setDeepArchive(cloudProvider.getDeepArchiveEnabled());
									try{
										// If the update throws, the replica's recorded partner id
										// is used instead and the run continues.
										partnerId = storageServer.updateCloudPartner(partnerInfo);
									} catch(Exception e) {
										logger.info("reason "+ e);
										partnerId = replicaVolume.getPartnerId();
									}

									// A null id is also stored, and since get then returns null,
									// the next volume on the same server repeats the update.
									storageServerKeyPartnerIdMap.put(storageServerKey, partnerId);
									if (partnerId == null) {
										logger.info("Error in retrieving partner Id");
									}
									StorageCatalogPartner storageCatalogPartner =
											new StorageCatalogPartner(cloudProvider.getId(),
													partnerId,
													partnerType,
													bucketName,
													storageServer.getStorageId(),
													taskContext.getJobsessionContext().getJobId());
									// Persists the partner record so a later run can compare
									// container and provider id and decide whether to rebase.
									protectionCatalogProvider.persistProviderObjects(storageCatalogPartner.getName(),
																						String.valueOf(storageCatalogPartner
																						.getId()),
																					new StorageCatalogPartner[] { storageCatalogPartner });
								} catch (StorageException e) {
									// A StorageException ends the whole run; when it has no
									// message, the cause's text is logged instead, which assumes
									// the cause is set.
									String msg = e.getMessage();
									if (msg == null || msg.isEmpty()) {
										msg = e.getCause()
											   .toString();
									}
									LogUtil.jobLog(logger,
											LogUtil.LogType.ERROR,
											null,
											LogMessages.PARTNER_UPDATE_FAIL.toString(),
											storageServer.getName(),
											msg);
									return;
								}
							}
							// The provider info carries the replica's recorded partner id, while
							// the last argument of createVolumeReplicationInfo passes the id
							// resolved for this server.
							OffloadProviderInfo providerInfo =
									new OffloadProviderInfo(cloudProvider,
											replicaVolume.getPartnerId(),
											partnerType,
											replicationSpec.getDestinationUrl());
							// Passes false here and true on the new-relationship branch; each call
							// also gets the snapshots queued for this volume's key.
							volumeReplicationInfo =
									commonProtectionUtil.createVolumeReplicationInfo(partnerType,
											storageServer,
											storageVolumeInfo,
											providerInfo,
											false,
											volumeToStorageCatalogSnapshotsToOffload.get(storageVolumeInfo.getStorageVolume()
																									  .getKey()),
											partnerId);
						}
					} else {
						// Taken when no replica is usable or a rebase is forced, so a new partner
						// and relationship are set up.
						String storageId = storageVolumeInfo.getStorageVolume().getStorageId();
						String serverId = storageVolumeInfo.getStorageVolume().getStorageServerId();
						StorageServer storageServer = null;
						try {
							storageServer = getStorageServer(storageId, serverId);
						} catch (Exception e) {
							// replicaVolume may be null on this path
							logger.info("Storage server not found: " +
										serverId,
										e);
						}
						// Unlike the reuse branch, a missing storage server here ends the whole
						// run.
						if (storageServer == null) {
							LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
									LogMessages.UNABLE_FIND_OFFLOAD_TARGET_STORAGE_CONTROLLER.toString(),
									storageVolumeInfo.getBackupStorageName());
							return;
						}
						String storageServerKey = storageServer.getKey();
						String partnerId = storageServerKeyPartnerIdMap.get(storageServerKey);
						if (partnerId == null) {
							String hostname = cloudProvider.getProperties()
															.getHostname();
							Integer port = cloudProvider.getProperties()
														 .getPort();
							if (port == null) {
								port = 0;
							}

							// This constructor takes no partner id, and the partner type is set on
							// the result afterwards.
							StorageCloudPartnerInfo partnerInfo =
									new StorageCloudPartnerInfo("",
											cloudProvider.getProvider(),
											hostname,
											port,
											identityKeyObject.getAccess(),
											identityKeyObject.getSecret(),
											false,
											bucketName,
											certificate, endPoint, null);
							partnerInfo.setPartner_type(partnerType);
							partnerInfo.setDeepArchive(cloudProvider.getDeepArchiveEnabled());
							try {
								// The id is cached and written to the catalog only after
								// addCloudPartner succeeds; a StorageException ends the run.
								partnerId = storageServer.addCloudPartner(partnerInfo);
								storageServerKeyPartnerIdMap.put(storageServerKey, partnerId);
								StorageCatalogPartner storageCatalogPartner = new StorageCatalogPartner(cloudProvider.getId(),
										partnerId,
										partnerType,
										bucketName,
										storageServer.getStorageId(),
										taskContext.getJobsessionContext().getJobId());
								protectionCatalogProvider.persistProviderObjects(storageCatalogPartner.getName(),
																					String.valueOf(storageCatalogPartner.getId()),
																					new StorageCatalogPartner[] { storageCatalogPartner });
							} catch (StorageException e) {
								String msg = e.getMessage();
								if (msg == null || msg.isEmpty()) {
									msg = e.getCause()
										   .toString();
								}
								LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
										LogMessages.PARTNER_UPDATE_FAIL.toString(),
										storageServer.getName(),
										msg);
								return;
							}
						}
						logger.info(LogUtil.getMessage(null,
								LogMessages.CREATING_NEW_RELATIONSHIP_RUN_REPLICATION_VOLUME,
								storageVolumeInfo.getStorageVolume()
												 .getName()));
						OffloadProviderInfo providerInfo = new OffloadProviderInfo(cloudProvider,
								partnerId,
								partnerType,
								replicationSpec.getDestinationUrl());

						volumeReplicationInfo = commonProtectionUtil.createVolumeReplicationInfo(partnerType,
																				storageServer,
																				storageVolumeInfo,
																				providerInfo,
																				true,
																				volumeToStorageCatalogSnapshotsToOffload.get(
																						storageVolumeInfo.getStorageVolume()
																										  .getKey()),
																				partnerId);
					}
					// A volume without replication info is neither queued nor recorded in
					// replicationVolumeId, so another VM sharing it can try again.
					if (volumeReplicationInfo == null) {
						continue;
					}
					// update replication Volume set
					replicationVolumeId.add(storageVolumeInfo.getStorageVolume()
																   .getKey());
					listVolumeReplicationInfo.add(volumeReplicationInfo);
				}
			}
		}
		// No resolved VMs marks the task PARTIAL as nothing to replicate, both in the session
		// property and through protectionUtils.
		if (vmsToBackup == null || vmsToBackup.size() == 0) {
			// Nothing to replicate
			taskContext.getJobsessionContext()
					   .setProperty("JOB_CONTEXT_REPLICATION_TASK_STATUS",
							   XSBStatus.PARTIAL.name());
			protectionUtils.setReplicationTaskStatusNothingToReplicate(XSBStatus.PARTIAL, taskContext);
		} else if ((vmsToBackup != null && vmsToBackup.size() <= 0)
				|| (listVolumeReplicationInfo != null && listVolumeReplicationInfo.size() != 0)) {
			// Without a backup sub-policy name the copy job cannot be built, so the run ends with
			// a job error.
			if (backupSubPolicyName == null || backupSubPolicyName.isEmpty()) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.ERROR_UNABLE_TO_DETERMINE_ORIGINAL_POLICYNAME.toString());
				return;
			}
			StorageReplicationJobInfo replicationJobInfo;
			try {
				// The job is built with BACKUP as the source type and then marked as an Offload
				// job.
				replicationJobInfo = commonProtectionUtil.createCopyJob(protectionJobHelper,
						backupSubPolicyName,
						replicationSubPolicyName,
						"BACKUP",
						sppoffloadSubPolicy,
						sppoffloadSubPolicyId,
						replicationSpec,
						listVolumeReplicationInfo);
				replicationJobInfo.setJobType("Offload");
			} catch (Exception e) {
				// An exception without a message is logged with an empty string.
				String msg = "";
				if (e.getMessage() != null) {
					msg = e.getMessage();
				}
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
						LogMessages.ERROR_UNABLE_TO_CREATECOPYJOB.toString(),
						msg);
				return;
			}

			try {
				// Order matters: the copy runs first, then volume statuses and replicated VMs are
				// read from the job info, the overall status is set on the task, and the session
				// property is finally taken from the resulting task status.
				storageCopyHandler.performReplication(replicationJobInfo, taskContext, policyDTO);
				updateVolumeReplicationStatus(replicationJobInfo);
				findReplicatedVMs(replicationJobInfo);

				StorageReplicationJobInfo.STATUS replicationStatus = getOverallReplicationStatus(replicationJobInfo);
				protectionUtils.setReplicationTaskStatus(vmsToBackup,
						replicationStatus,
						taskContext);
				messageUtils.printReplicationSummary(taskContext.getSessionId(),
						vmsToBackup,
						"OFFLOAD",
						partnerType);

				XSBStatus status = JobAndTaskContextUtils.getTaskStatus(taskContext);
				taskContext.getJobsessionContext()
						   .setProperty("JOB_CONTEXT_REPLICATION_TASK_STATUS", status.name());
			} catch (Exception e) {
				String msg = "";
				if (e.getMessage() != null) {
					msg = e.getMessage();
				}
				printError(LogMessages.EXCEPTION_OCCURRED_DURING_COPY, partnerType + " offload", e);
				logger.info("Failed to complete offload. Last Error: " + msg);
				return;
			}
		} else {
			// VMs were resolved but no volume was queued, so they are listed by name and the task
			// is marked PARTIAL as nothing to replicate.
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
					LogMessages.VM_REPLICATION_NOSNAPSHOT.toString(),
					commonProtectionUtil.messageFormat(getVmNames(vmsToBackup)));
			taskContext.getJobsessionContext()
					   .setProperty("JOB_CONTEXT_REPLICATION_TASK_STATUS",
							   XSBStatus.PARTIAL.name());
			protectionUtils.setReplicationTaskStatusNothingToReplicate(XSBStatus.PARTIAL, taskContext);
		}

	}

	/**
	 * Offload runs no pre- or post-snapshot scripts, so this always reports false.
	 */
	@Override
	public boolean runSnapScript(TaskContext taskContext,
			Map<HypervisorInfo, Set<HypervisorVmInfo>> vmsBackedUp,
			boolean isPreSnap) {

		return false;
	}

	private String getStorageId(String url) throws MalformedURLException {
		String path = new URL(url).getPath();
		String[] pathComps = path.split("/");
		return pathComps[3];
	}
}
