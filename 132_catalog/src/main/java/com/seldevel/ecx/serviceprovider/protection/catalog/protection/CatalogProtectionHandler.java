/*
 * Runs a catalog protection job and trims the catalog afterwards. protectCatalogs(TaskContext)
 * registers the job id with the shared ProtectionResourceManager so only one job proceeds at a
 * time. It then reads the destination type and fills sourceObjects through discovery. A cloud
 * destination gets provider and upload properties stored on the TaskContext; any other destination
 * gets a snapshot path and a quota check. One CatalogProtectionTask per source then runs in
 * parallel and failures are counted. Cloud jobs finish by running a Python script, other jobs run
 * post-snapshot operations, and catalog data is recorded either way. condenseCatalog condenses
 * catalog snapshots that are no longer present on the destination volume.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.protection;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.cloud.CloudProvider;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.cloud.CloudProviderService;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.catalog.CommandUtils;
import com.seldevel.ecx.serviceprovider.protection.catalog.ProtectionResult;
import com.seldevel.ecx.serviceprovider.protection.catalog.SourceCatalogObject;
import com.seldevel.ecx.serviceprovider.protection.catalog.catalog.CatalogProtectionData;
import com.seldevel.ecx.serviceprovider.protection.catalog.discovery.CatalogDiscoveryHandler;
import com.seldevel.ecx.serviceprovider.protection.catalog.messages.LogMessages;
import com.syncsort.dp.xsb.api.commons.util.UrlEncoder;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.utility.ShellUtility;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.StorageQuotaExceeded;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class CatalogProtectionHandler {
	private static final Logger logger = LoggerFactory.getLogger(CatalogProtectionHandler.class);

	@Autowired
	private CatalogDiscoveryHandler protectionDiscoveryHandler;

	@Autowired
	private CatalogProtectionData catalogProtectionData;

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	SearchProtection searchProtection;

	@Autowired
	DestinationHandler destinationHandler;
	
	@Autowired
	private CloudProviderService cloudProviderService;

	/**
	 * Serves both as the lock and as the registry of active job ids in
	 * protectCatalogs(TaskContext).
	 */
	@Autowired
	ProtectionResourceManager protectionResourceManager;

	/**
	 * Filled by protectionDiscoveryHandler.performDiscovery. It is then read by the parallel task
	 * run, the post-snapshot step and catalogData, so all of these see the same source objects.
	 */
	List<SourceCatalogObject> sourceObjects = new ArrayList<>();
	/**
	 * Both fields are set by isObjectStorage. isCloudStorage picks the cloud or snapshot branch,
	 * and resourceId picks the cloud provider in prepareForCloudBackup.
	 */
	private boolean isCloudStorage = false;
	private String resourceId;

	/**
	 * Message keys passed to LogUtil.jobLog for job log entries.
	 */
	private String no_Source_Associated = "no_Source_Associated";
	private String catalog_Task_Failed = "catalog_Task_Failed";
	private String catalog_Protection_Begin = "catalog_Protection_Begin";
	private String catalog_Protection_Wait = "catalog_Protection_Wait";
	private String catalog_Protection_Done = "catalog_Protection_Done";
	private String catalog_Protection_Already_Running = "catalog_Protection_Already_Running";
	private String catalog_Condensing = "catalog_Condensing";

	/**
	 * Looks up the destination target of the VM copy sub-policy through the job helper and SWF
	 * policy info stored on the job session. It reports true only when the target's resource type
	 * equals "cloud", ignoring case.
	 */
	private boolean isObjectStorage(TaskContext taskContext) {
		ProtectionJobHelper jobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext()
				.getProperty("JOB_HELPER");
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) taskContext.getJobsessionContext()
				.getProperty("JOB_CONTEXT_SWF_POLICY_INFO");
		String subPolicyName = swfPolicyInfo.getVMCopySubPolicyName();
		Map<String, Object> destinationTarget = jobHelper.getDestinationTarget(subPolicyName);
		// Assigned before the type check, so resourceId is set even when the method returns false.
		resourceId = jobHelper.getResourceId(destinationTarget);
		String destinationResourceType = jobHelper.getResourceType(destinationTarget);
		// A null type returns without touching isCloudStorage, which is false on a new instance.
		if (destinationResourceType == null)
			return false;
		isCloudStorage = destinationResourceType.equalsIgnoreCase("cloud") == true;
		return (isCloudStorage);
	}

	/**
	 * Finds the registered cloud provider for resourceId and stores its connection details and a
	 * metainfo path on the TaskContext for finalizeCloudBackup. Returns false when no provider
	 * matches, and true otherwise.
	 */
	private boolean prepareForCloudBackup(TaskContext taskContext) throws IOException {
		CloudProvider selectedProvider = null;
		String slaName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
		String epochTime = String.valueOf(System.currentTimeMillis() / (long) 1000);
		String uuid = UUID.randomUUID().toString();
		String slaURLEncoded = UrlEncoder.encode(slaName);
		// Builds "seconds/uuid/encodedSla". finalizeCloudBackup splits this on "/" and passes
		// tokens 0, 1 and 2 as the timestamp, uid and SLA.
		String metainfo = String.format("%s/%s/%s", epochTime, uuid, slaURLEncoded);
		List<CloudProvider> providerList = cloudProviderService.getRegisteredProviders();
		for (CloudProvider provider : providerList) {
			String providerDetails = provider.getProviderDetails();
			// The first "-" separated token of the provider details must equal resourceId,
			// ignoring case. For example, details "42-east" match resourceId "42". The first match
			// wins.
			String[] tokens = providerDetails.split("-");
			if (tokens[0].equalsIgnoreCase(resourceId)) {
				selectedProvider = provider;
				break;
			}
		}
		// With no match, nothing is written to the TaskContext.
		if (selectedProvider == null)
			return false;
		StorageCloudPartnerInfo cloudInfo = selectedProvider.toStorageCloud();
		logger.info("CLOUD_ENDPOINT: " + cloudInfo.getEndpoint());
		// Key and secret are masked in the log; the other values are logged as they are.
		logger.info("CLOUD_APIKEY: ****");
		logger.info("CLOUD_APISECRET: ****");
		logger.info("CLOUD_BUCKET: " + cloudInfo.getBucket());
		logger.info("CLOUD_PROVIDER: " + cloudInfo.getProvider());
		logger.info("CLOUD_METAINFO: " + metainfo);
		String certificateData = cloudInfo.getCertData();
		// The file is named with the same epoch seconds as the metainfo. It is written only when
		// certificate data is present, and its path goes into CLOUD_CERTIFICATE.
		// finalizeCloudBackup passes that path as --cloud-cert-file, and protectCatalogs deletes
		// the file in its finally block.
		String certFileName = "/data/log/catalogprotection/cloud-provider-" + epochTime + ".crt";
		if (certificateData != null && certificateData.isEmpty() == false) {
	        File certFile = new File(certFileName);
	        certFile.createNewFile();
	        FileWriter fileWriter = new FileWriter(certFileName);
	        try {
	        	fileWriter.write(certificateData);
	        } finally {
	        	fileWriter.close();
	        }
	        taskContext.setProperty("CLOUD_CERTIFICATE", certFileName);
	        logger.info("CLOUD_CERTIFICATE: " + certFileName);
		}

		// These properties are the hand-off to finalizeCloudBackup, which reads them back from the
		// same TaskContext. CLOUD_S3RESOURCEID is later read by saveCloudInfo.
		taskContext.setProperty("CLOUD_ENDPOINT", cloudInfo.getEndpoint());
		taskContext.setProperty("CLOUD_APIKEY", cloudInfo.getKey());
		taskContext.setProperty("CLOUD_APISECRET", cloudInfo.getSecret());
		taskContext.setProperty("CLOUD_BUCKET", cloudInfo.getBucket());
		taskContext.setProperty("CLOUD_PROVIDER", cloudInfo.getProvider());
		taskContext.setProperty("CLOUD_METAINFO", metainfo);
		taskContext.setProperty("CLOUD_S3RESOURCEID", String.valueOf(resourceId));

		// mkdir -p creates the whole staging path, including the timestamp, uuid and SLA levels. A
		// failure here is only printed, and the method still returns true.
		String stagingFolder = "/data/log/catalogprotection/" + metainfo;
		ShellUtility.ShellCommandResult cmdResult = null;

		try {
			String[] MKDIR_CMD = new String[] { "mkdir", "-p", stagingFolder };
			cmdResult = CommandUtils.runShellCommand(MKDIR_CMD, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return (true);
	}

	/**
	 * Runs the managedb-cloud script in metadata backup mode using the properties set by
	 * prepareForCloudBackup. Returns the script's exit code, or -1 when the metainfo is missing or
	 * running the command throws. protectCatalogs treats any nonzero value as a failed job.
	 */
	public int finalizeCloudBackup(TaskContext taskContext) {
		Long jobSessionId = taskContext.getSessionId();

		String destinationPath = (String) taskContext.getProperty("DESTINATION_PATH");
		String remoteHost = (String) taskContext.getProperty("REMOTE_HOST");
		String cloud_endpoint = (String) taskContext.getProperty("CLOUD_ENDPOINT");
		String cloud_apikey = (String) taskContext.getProperty("CLOUD_APIKEY");
		String cloud_apisecret = (String) taskContext.getProperty("CLOUD_APISECRET");
		String cloud_bucket = (String) taskContext.getProperty("CLOUD_BUCKET");
		String cloud_provider = (String) taskContext.getProperty("CLOUD_PROVIDER");
		String cloud_metainfo = (String) taskContext.getProperty("CLOUD_METAINFO");
		String cloud_certificate = (String) taskContext.getProperty("CLOUD_CERTIFICATE");
		String cloud_metainfo_tokens[] = null;
		String sessionId = String.valueOf(taskContext.getSessionId());
		String jobId = taskContext.getJobsessionContext().getJobId();
		// Without metainfo the command is never built. This also prevents indexing into a null
		// token array below.
		if (cloud_metainfo != null)
			cloud_metainfo_tokens = cloud_metainfo.split("/");
		else {
			logger.error("Cloud backup information is missing for job session: " + sessionId);
			return (-1);
		}
		// Lives in the per-session directory made by createLogDirectory, so that directory must
		// already exist.
		String logFileFinalize = "/data/log/catalogprotection/" + jobSessionId + "/managedb-cloud-finalize.log";

		// "-u" runs the Python interpreter with unbuffered output.
		String FINALIZE_COMMAND[] = {
				"/opt/ECX/tools/scripts/cloudvenv/bin/python3",
				"-u",
				"/opt/ECX/tools/scripts/managedb-cloud.pyc",
				"--mode",
				"backup",
				"--select=metadata",
				"--log",
				logFileFinalize,
				"--cloud-job-session",
				sessionId,
				"--cloud-backup-jobid",
				jobId,
				"--cloud-endpoint",
				cloud_endpoint,
				"--cloud-api-key",
				cloud_apikey,
				"--cloud-api-secret",
				cloud_apisecret,
				"--cloud-bucket",
				cloud_bucket,
				"--cloud-provider",
				cloud_provider,
				"--cloud-timestamp",
				cloud_metainfo_tokens[0],
				"--cloud-uid",
				cloud_metainfo_tokens[1],
				"--cloud-sla",
				cloud_metainfo_tokens[2]
		};
		// Same command with --cloud-cert-file inserted after the job id; all other arguments keep
		// their order.
		if (cloud_certificate != null && cloud_certificate.isEmpty() == false) {
			FINALIZE_COMMAND = new String[] {
					"/opt/ECX/tools/scripts/cloudvenv/bin/python3",
					"-u",
					"/opt/ECX/tools/scripts/managedb-cloud.pyc",
					"--mode",
					"backup",
					"--select=metadata",
					"--log",
					logFileFinalize,
					"--cloud-job-session",
					sessionId,
					"--cloud-backup-jobid",
					jobId,
					"--cloud-cert-file",
					cloud_certificate,
					"--cloud-endpoint",
					cloud_endpoint,
					"--cloud-api-key",
					cloud_apikey,
					"--cloud-api-secret",
					cloud_apisecret,
					"--cloud-bucket",
					cloud_bucket,
					"--cloud-provider",
					cloud_provider,
					"--cloud-timestamp",
					cloud_metainfo_tokens[0],
					"--cloud-uid",
					cloud_metainfo_tokens[1],
					"--cloud-sla",
					cloud_metainfo_tokens[2]
			};
		}

		int retCode = 0;
		try {
			ShellUtility.ShellCommandResult cmdResult = null;

			cmdResult = CommandUtils.runShellCommand(FINALIZE_COMMAND, -1);
			// The exit code is returned whether or not the run counts as successful, so success
			// can only be told from the value.
			retCode = cmdResult.getExitCode();
			if (!ShellUtility.isRunShellCommandSuccessful(cmdResult)) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, "Failed to finalize the backup to cloud.",
						new Object[] { cmdResult.getError() });
			} else {
				logger.info("Cloud backup was successfull for job session: " + sessionId);
				// The provider is persisted only after the script succeeds.
				saveCloudInfo(taskContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
			retCode = -1;
		}

		return (retCode);
	}

	/**
	 * Copies the matched resource id onto the job session as the persistent property
	 * "cloudProvider".
	 */
	private void saveCloudInfo(TaskContext taskContext) {
		String resourceId = (String) taskContext.getProperty("CLOUD_S3RESOURCEID");
		taskContext.getJobsessionContext().setPersistentProperty("cloudProvider", resourceId);
	}

	public void protectCatalogs(TaskContext taskContext) throws IOException {
		String jobId = taskContext.getJobsessionContext().getJobId();
		// Called for its effect on isCloudStorage and resourceId, which every later branch reads.
		isObjectStorage(taskContext);

		logger.info("Job id: " + jobId);
		// The check and the add happen under one lock, so two jobs cannot both find no active job.
		// An already running job makes this one return with only a warning, not an error.
		synchronized (protectionResourceManager) {
			if (protectionResourceManager.anyJobActive()) {
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, catalog_Protection_Already_Running);
				return;
			}
			protectionResourceManager.addJobId(jobId);
		}

		// The finally block removes the job id and deletes any certificate file on every exit,
		// including the throws below.
		try {

			protectionDiscoveryHandler.performDiscovery(sourceObjects, taskContext);

			// Files.createDirectory fails if the session directory already exists or its parent is
			// missing, so this can succeed only once per session id.
			createLogDirectory(taskContext);

			// An empty list is only logged. The run then continues, and protectCatalogs() reports
			// zero failures for it.
			if (sourceObjects.isEmpty()) {
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, no_Source_Associated);
			}

			if (isCloudStorage) {
				prepareForCloudBackup(taskContext);
			} else {
				String path = destinationHandler.getPathForSnapshotOperation(taskContext, sourceObjects);
				// On a null path the job id is released and the volume rolled back before the
				// throw.
				if (path == null) { // failed to get the snapshot path
					protectionResourceManager.removeJobId(jobId);
					destinationHandler.rollbackVolume();
					throw new XSBException("Failed to get the snapshot Path");
				}

				// Check storage quotas to allow this backup to happen.
				try {
					// A quota exception is logged to the job log and rethrown, so no tasks run.
					destinationHandler.checkStorageQuotas(destinationHandler.storageServer);
				} catch (StorageQuotaExceeded e) {
					LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION.toString(),
							e.getMessage());
					throw e;
				}
			
				taskContext.setProperty("DESTINATION_PATH", path);
			}

			// Number of sources whose protection failed; 0 means all succeeded.
			int protectionResult = protectCatalogs();
			int finalizeResult = 0;
			// Any failure skips the cloud finalize, leaving finalizeResult at 0.
			if (protectionResult > 0) {
				// Log execution failure, one of the catalog protection failed
				LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, catalog_Task_Failed);
			}
			else {
				if (isCloudStorage)
					finalizeResult = finalizeCloudBackup(taskContext);
			}

			if (!isCloudStorage) {
				// The last argument tells the destination handler whether every source succeeded.
				destinationHandler.performPostSnapshotOperation(taskContext, sourceObjects, (protectionResult == 0));
			}

			// Cloud jobs pass no destination handler. The catalog data is recorded before the
			// failure check, so it is saved even for failed jobs.
			catalogProtectionData.catalogData(sourceObjects, taskContext, isCloudStorage ? null : destinationHandler);

			protectionResourceManager.removeJobId(jobId);

			// Thrown after cleanup for either task failures or a nonzero finalize exit code.
			if (protectionResult > 0 || finalizeResult != 0) {
				throw new XSBException("One or more catalog tasks failed ");
			}

		} finally {
			protectionResourceManager.removeJobId(jobId);
			String cloud_certificate = (String) taskContext.getProperty("CLOUD_CERTIFICATE");
			if (cloud_certificate != null && cloud_certificate.isEmpty() == false) {
				File certFile = new File(cloud_certificate);
				certFile.delete();
			}
		}

	}

	/**
	 * Creates /data/log/catalogprotection/<sessionId>, for example ".../123" for session 123.
	 * Files.createDirectory does not create parents.
	 */
	private void createLogDirectory(TaskContext taskContext) throws IOException {
		String jobSessionId = String.valueOf(taskContext.getSessionId());
		Files.createDirectory(Paths.get("/data/log/catalogprotection").resolve(jobSessionId));
	}

	/**
	 * Runs every source's protection in parallel on one thread per source and returns the failure
	 * count. For example, three sources with one failure return 1.
	 */
	private int protectCatalogs() {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, catalog_Protection_Begin);
		int size = sourceObjects.size();

		CountDownLatch taskLatch = new CountDownLatch(size);
		// Math.max keeps the pool size at least 1, because newFixedThreadPool rejects 0. With zero
		// sources the latch starts at 0 and await returns at once.
		ExecutorService taskExecutor = Executors.newFixedThreadPool(Math.max(size, 1));
		CatalogProtectionTask protectionTask;

		for (SourceCatalogObject src : sourceObjects) {
			protectionTask = new CatalogProtectionTask(taskLatch, src.getContext());
			taskExecutor.execute(protectionTask);
		}

		// shutdown lets the queued tasks finish but accepts no new ones.
		taskExecutor.shutdown();
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, catalog_Protection_Wait);
		try {
			// Each task counts down once when it ends, so this waits for all of them. An interrupt
			// ends the wait early, and results are then read anyway.
			taskLatch.await();
		} catch (InterruptedException e) {
		}
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, catalog_Protection_Done);

		int failedCnt = 0;
		for (SourceCatalogObject src : sourceObjects) {
			ProtectionResult result = src.getContext().result();
			// Failure is judged from each context's stored result, since the tasks themselves
			// report nothing back.
			if (!result.isSuccess()) {
				failedCnt++;
			}
		}

		return failedCnt;
	}

	/**
	 * Returns catalog snapshots recorded for this job and volume whose keys are not among the
	 * volume's current snapshots. For example, catalog {A,B,C} with storage {B} yields A and C. A
	 * null catalog query gives an empty result. A storage read error, or a null snapshot array,
	 * throws XSBException.
	 */
	private Collection<StorageCatalogSnapshot> getStorageCatalogSnapshotsNotInStorage(
			ProtectionCatalogProviderContext recoveryCatalogProviderContext, StorageVolume storageVolume,
			TaskContext taskContext) {
		Map<String, StorageCatalogSnapshot> result = new HashMap<>();
		// get all snapshot from catalog
		List<Object> filter = new ArrayList<>();
		Map<String, Object> filterObj = new HashMap<>();
		// Values are pre-quoted because the filter is sent as the List and Map toString text.
		filterObj.put("property", "\"jobId\"");
		filterObj.put("value", "\"" + taskContext.getJobsessionContext().getJobId() + "\"");
		filterObj.put("op", "\"=\"");
		filter.add(filterObj);
		filterObj = new HashMap<>();
		filterObj.put("property", "\"storageVolumeId\"");
		filterObj.put("value", "\"" + storageVolume.getId() + "\"");
		filterObj.put("op", "\"=\"");
		filter.add(filterObj);
		List<? extends DTOBase> snapshotsInCatalog = recoveryCatalogProviderContext.query(
				new StorageCatalogSnapshot(), filter.toString(), null, 0, 4096,
				FilterCriteria.CollectionCriteria.BASEANDVERSION.toString());

		if (snapshotsInCatalog == null) {
			return result.values();
		}

		for (DTOBase dtoCatalogSnapShot : snapshotsInCatalog) {
			StorageCatalogSnapshot catalogSnapshot = (StorageCatalogSnapshot) dtoCatalogSnapShot;
			// Keyed by primary key, so a storage snapshot key that matches removes its entry
			// below.
			result.put(catalogSnapshot.getPrimaryKey(), catalogSnapshot);
		}

		// get all snapshots still in storage.
		StorageSnapshot[] snapshotsInStorage = null;
		try {
			snapshotsInStorage = storageVolume.getSnapshots();
		} catch (StorageConnectionException | StorageSnapshotGetException e) {
			throw new XSBException("Failed to get snapshots from storage volume " + storageVolume.getName());
		}

		if (snapshotsInStorage == null) {
			throw new XSBException("Failed to get snapshots from storage volume " + storageVolume.getName());
		}

		// Ignore the ones still in storage.
		for (StorageSnapshot storageSnapshot : snapshotsInStorage) {
			String key = storageSnapshot.getKey();
			result.remove(key);
		}

		return result.values();
	}

	/**
	 * Deletes every DatabaseInfo record whose protectionInfo storage snapshot id equals this
	 * snapshot's primary key.
	 */
	private void condenseCatalogForSnapshot(ProtectionCatalogProviderContext recoveryCatalogProviderContext,
			StorageCatalogSnapshot storageCatalogSnapshot) {

		List<Object> filter = new ArrayList<>();
		Map<String, Object> filterObj = new HashMap<>();
		filterObj.put("property", "\"protectionInfo.storageSnapshots.storageSnapshotId\"");
		filterObj.put("value", "\"" + storageCatalogSnapshot.getPrimaryKey() + "\"");
		filterObj.put("op", "\"=\"");
		filter.add(filterObj);

		recoveryCatalogProviderContext.delete(new DatabaseInfo(), filter.toString(),
				FilterCriteria.CollectionCriteria.BASEANDVERSION.toString());
		logger.info("Deleted all database objects with snapshot id:" + storageCatalogSnapshot.getPrimaryKey());
	}

	/**
	 * Condenses each catalog snapshot of this job that is missing from the destination volume.
	 * When destinationHandler has no volume, it only logs the start message.
	 */
	public void condenseCatalog(TaskContext taskContext) {
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, catalog_Condensing);
		StorageVolume storageVolume = destinationHandler.getVolume();
		if (storageVolume != null) {
			ProtectionCatalogProviderContext recoveryCatalogProviderContext = (ProtectionCatalogProviderContext) taskContext
					.getJobsessionContext().getProperty("RECOVERY_CATALOG_PROVIDER");
			Collection<StorageCatalogSnapshot> snapshotsNotInStorage = getStorageCatalogSnapshotsNotInStorage(
					recoveryCatalogProviderContext, storageVolume, taskContext);
			CatalogCondense catalogCondense = new CatalogCondense();
			for (StorageCatalogSnapshot storageCatalogSnapshot : snapshotsNotInStorage) {
				catalogCondense.condenseStorageSnapshot(storageCatalogSnapshot, recoveryCatalogProviderContext, null,
						true, taskContext, catalogFactory, messageSource);
			}
		}
	}
}
