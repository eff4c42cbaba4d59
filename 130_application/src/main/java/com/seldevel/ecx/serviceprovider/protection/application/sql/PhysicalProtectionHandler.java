/*
 * Protects databases on physical application servers by pairing an application-consistent VSS
 * snapshot with storage volume snapshots. For each server, the databases' resolved disks are
 * grouped into volumes per storage server, and volume snapshots are prepared. The VSS provider is
 * then asked to snapshot the databases. Finally the prepared volume snapshots are either collected
 * or deleted, depending on whether startVolumeSnapshotsAsync ran and the application snapshot
 * succeeded. Per-server state (current app server, volume map, async handles, success flags, admin
 * session) lives in fields that each server overwrites, so the steps for one server must finish
 * before the next begins. Other entry points run only the provider snapshots for replication, or
 * prepare snapshots under the Safeguard sub-policy.
 */
package com.seldevel.ecx.serviceprovider.protection.application.sql;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.helper.application.AppIntegrationProvider;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.SnapshotInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.SnapshotInfo.SnapshotApplication;
import com.seldevel.ecx.serviceprovider.helper.application.type.SnapshotResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.SqlSnapshotInput.SnapshotProvider;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationProtectionUtils;
import com.seldevel.ecx.serviceprovider.protection.application.ApplicationServerInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.DBDiskInfo;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.StorageControllerAndVolume;
import com.seldevel.ecx.serviceprovider.protection.application.DatabaseInfo.VolumeInfo;
import com.seldevel.ecx.serviceprovider.protection.application.MessageUtils;
import com.seldevel.ecx.serviceprovider.protection.application.common.GenericApplicationCallBack;
import com.seldevel.ecx.serviceprovider.protection.application.common.PolicyHandler;
import com.seldevel.ecx.serviceprovider.protection.application.common.storage.DBDiskResolver;
import com.seldevel.ecx.serviceprovider.protection.application.common.storage.VolumeSnapshotHandler;
import com.seldevel.ecx.serviceprovider.protection.application.common.storage.VolumeSnapshotHandler.VolumeSnapshotsAsyncInfo;
import com.seldevel.ecx.serviceprovider.protection.application.common.storage.VolumeSnapshotHandler.VolumeSnapshotsInfo;
import com.seldevel.ecx.serviceprovider.protection.application.globalmirror.IbmGlobalMirrorProgressCollector;
import com.seldevel.ecx.serviceprovider.protection.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.application.replication.ReplicationProgressCollector;
import com.seldevel.ecx.serviceprovider.protection.application.replication.ReplicationProgressCollector.ReplicationGroupInfo;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.IBMProviderVolumeGroup;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.SourceVolumeNotInVolumeGroupException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SnapshotTaskProgressCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection point its own instance, which matters because the per-run
 * state below is held in plain fields.
 */
@Component
@Scope("prototype")
public class PhysicalProtectionHandler {

	/**
	 * Set by every public entry point before anything else and read by almost every helper, so
	 * helpers fail if called before an entry point.
	 */
	private TaskContext taskContext;

	private static final Logger logger = LoggerFactory
			.getLogger(PhysicalProtectionHandler.class);

	/**
	 * The same list instance is handed to every VolumeSnapshotsInfo built by
	 * getVolumeSnapshotsInfo, so all preparations share it.
	 */
	private List<StorageServer> storageServersToCatalog = new ArrayList<StorageServer>();

	/**
	 * Handles returned by the prepare step and replaced by the start step; the get and cancel
	 * steps consume whichever value is current.
	 */
	private List<VolumeSnapshotsAsyncInfo> volSnapshotsAsyncInfos;

	private AppServer appServer;

	private SessionIdentifier adminSessionId;

	/**
	 * Volumes of the current server's databases grouped by storage server, rebuilt by
	 * findVolumeToSnapshot for each server.
	 */
	private Map<StorageServer, Set<VolumeInfo>> volsToSnapshot;

	/**
	 * Accumulates across all servers of a run and is published to the job session context after
	 * each successful collection.
	 */
	private Map<StorageServer, Set<VolumeInfo>> protectedVolumes = new HashMap<StorageServer, Set<VolumeInfo>>();

	/**
	 * Reset to false by each prepare step and set only by startVolumeSnapshotsAsync, so it records
	 * whether the start happened between prepare and collect.
	 */
	private boolean snapshotsStarted;

	/**
	 * Reset at the start of performDatabaseSnapshots and set only when the provider reports
	 * overall success.
	 */
	private boolean appSnapshotSuccess;

	/**
	 * Total volume count across all storage servers for the current server; used only in progress
	 * messages.
	 */
	private int totalToSnapshot;

	/**
	 * Grows by one prefix on each getVolumeSnapshotsInfo call and is republished each time, so the
	 * context always holds every prefix used in this run.
	 */
	private List<String> snapLabels = new ArrayList<String>();
	
	/**
	 * Filled by performDatabaseSnapshotsForReplication and never cleared, so groups from every
	 * server processed by this instance are signalled and awaited by the start methods.
	 */
	private List<ReplicationGroupInfo> appServerReplicationGroupInfos = 
			new ArrayList<ReplicationGroupInfo>();

	private ProtectionJobHelper protectionJobHelper;
	
	/**
	 * Combined with the sub-policy id to form the mirror label; setmirrorLabelPrefix can override
	 * the injected value.
	 */
	@Value("${protection.application.mirrorLabelPrefix}")
	private String mirrorLabelPrefix;
	
	@Autowired
	private ApplicationProtectionUtils appProtectionUtils;
	
	@Autowired
	private VolumeSnapshotHandler volumeSnapshotHandler;
	
	@Autowired
	private DBDiskResolver dbDiskResolver;
	
	/**
	 * The VSS application integration used to request the database snapshots.
	 */
	@Autowired
	@Qualifier("appIntegrationProviderVss")
	private AppIntegrationProvider appProviderVss;
	
	@Autowired
	private CommonsFactory commonsFactory;
	
	@Autowired
	private PolicyHandler policyHandler;

	@Autowired
	private  AuthService authService;

	@Autowired
	private MessageUtils messageUtils;
	
	@Autowired
	private EnumMessageSource messageSource;

	/**
	 * Runs prepare, provider snapshot, and collect-or-cancel in that order for each server. The
	 * outer try guarantees the end message even if setup fails before the loop.
	 */
	public void protectDatabases(Map<ApplicationServerInfo, Set<DatabaseInfo>> physicalServerDatabases, TaskContext taskContext) {
		this.taskContext = taskContext;
		protectionJobHelper = (ProtectionJobHelper) taskContext
				.getJobsessionContext().getProperty("JOB_HELPER");

		// Publishes this instance in the job session context so other code holding that context
		// can reach its public start methods during the run.
		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_APPLICATION_PHYSICAL_SNAPSHOT_HANDLER", this);

		try {
			messageUtils.protectPhysicalDatabasesBeginMessage();
			policyHandler.setTaskContext(taskContext);
			UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();

			// Each server is processed inside its own try, so an exception for one server is
			// logged and the loop moves on to the next.
			for (final Entry<ApplicationServerInfo, Set<DatabaseInfo>> appServerAndDatabases :physicalServerDatabases.entrySet()) {
				ApplicationServerInfo appServerInfo = appServerAndDatabases.getKey();	
				Set<DatabaseInfo> databases = appServerAndDatabases.getValue();
				appServer = appProtectionUtils.getAppServer(appServerInfo.getAppServerUrl(), userContext);
				try {
					findVolumeToSnapshot(databases);
					// A zero count means no database had every disk resolved to a storage server.
					// This continue skips the session cleanup, but no admin session has been
					// created for this server yet.
					if (getCountOfVolsToSnapshot(volsToSnapshot) == 0) {
						logger.error("Failed to protect the databases: storage controller is missing");
						continue;
					}
					
					// Order matters: snapshots must be prepared before the provider snapshot, and
					// collection must come last so it can see both flags.
					prepareVolumeSnapshotsAsync(appServer, databases);
					performDatabaseSnapshots(appServer, databases);
					// Passing false selects the regular rather than the Safeguarded wording in the
					// progress messages.
					getOrCancelVolumeSnapshotsAsync(false);				
					
				} catch (Exception exc) {
					logger.error("Database protection failed for application server "
							+ appServer.getName());
					logger.info("Exception stack trace:", exc);
				}
				// Runs after both success and failure, so the admin session created for the
				// provider is deleted before the next server starts.
				deleteAdminSessionId();
			}
		}
		catch (Exception exc) {
			logger.error("Failed to protect physical databases:"
					+ exc.getLocalizedMessage());
			logger.info("Exception stack trace:", exc);
		} finally {
			messageUtils.protectPhysicalDatabasesEndMessage();
		}
	}

	/**
	 * Marks every database as snapshot-ready and passes the union of their disks to the resolver,
	 * which fills in storage controller and volume details later used by findVolumesToSnapshot.
	 */
	public void resolveDatabaseStorageAndVolumes(Map<ApplicationServerInfo, Set<DatabaseInfo>> appServersAndDatabases, 
			TaskContext taskContext) {
		this.taskContext = taskContext;
		
		// Also mutates each DatabaseInfo: both flags are set to true, so none is skipped later for
		// those reasons.
		Set<DBDiskInfo> physicalDatabaseDisks = getDatabaseDisks(appServersAndDatabases);
		dbDiskResolver.resolveDatabaseStorages(physicalDatabaseDisks, taskContext);
	}

	/**
	 * Runs only the provider snapshot for each server, with no volume snapshot preparation, after
	 * recording the replication groups for that server so the start methods can release and await
	 * them.
	 */
	public void performDatabaseSnapshotsForReplication (Map<ApplicationServerInfo, Set<DatabaseInfo>> physicalServerDatabases, 
			TaskContext taskContext) {
		this.taskContext = taskContext;
		UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();

		// Group infos come from the common storage replication collector if present, otherwise
		// from the global mirror collector. With neither, the method returns before any snapshot
		// is taken.
		Map<String, ReplicationGroupInfo> replicationGroupInfos = null;
		Object objReplicationProgressCollector = taskContext
				.getJobsessionContext().getProperty(
						"PROPERTY_NAME_COMMONSTORAGE_REPLICATIN_PROGRESS_UPDATER");
		if (objReplicationProgressCollector != null) {
			ReplicationProgressCollector replicationProgressCollector = (ReplicationProgressCollector)objReplicationProgressCollector;
			replicationGroupInfos = replicationProgressCollector.getReplicationGroupInfos();
		}
		else {
			Object objGmProgressCollector = taskContext
					.getJobsessionContext().getProperty(
							"PROPERTY_NAME_GLOBAL_MIRROR_PROGRESS_UPDATER");
			if (objGmProgressCollector == null) {
				logger.error("Failed to get common storage/ibmsvc replication progress collector");
				return;
			}
			IbmGlobalMirrorProgressCollector gmProgressCollectpr = (IbmGlobalMirrorProgressCollector)objGmProgressCollector;
			replicationGroupInfos = gmProgressCollectpr.getReplicationGroupInfos();
		}
			
		// The field appServer is set here for the start methods' messages, while the local copy
		// fetched below is what gets snapshotted.
		for (final Entry<ApplicationServerInfo, Set<DatabaseInfo>> appServerAndDatabases :physicalServerDatabases.entrySet()) {
			ApplicationServerInfo appServerInfo = appServerAndDatabases.getKey();	
			appServer = appProtectionUtils.getAppServer(appServerInfo.getAppServerUrl(), userContext);
			//get Group Info
			Set<String> replicationGroupIds = appServerInfo.getReplicationGroupIds();
			// Ids with no matching group are logged and skipped, so only groups known to the
			// collector are signalled later.
			for (String replicationGroupId:replicationGroupIds) {
				ReplicationGroupInfo replicationGroupInfo = replicationGroupInfos.get(replicationGroupId);
				if (replicationGroupInfo == null) {
					logger.error("Failed to get replication group id for the application server");
					continue;
				}
				appServerReplicationGroupInfos.add(replicationGroupInfo);
				// A cancelled group is still added and the database snapshot still proceeds; only
				// an error is logged.
				if (replicationGroupInfo.isCancelReplicationStart()  == true) {
					logger.error("Replication failed. Not performing database snapshosts for " + appServer.getName());
				}
			}
						
			Set<DatabaseInfo> databases = appServerAndDatabases.getValue();			
			AppServer appServer = appProtectionUtils.getAppServer(appServerInfo.getAppServerUrl(), userContext);
			performDatabaseSnapshots(appServer, databases);
			deleteAdminSessionId();
		}
		
		// Cleans up once more after the loop; at this point it deletes nothing unless the last
		// iteration left a session behind.
		deleteAdminSessionId();
	}

	/**
	 * Stores the result in the shared field so the count, prepare, and collect steps all see the
	 * same map.
	 */
	private void findVolumeToSnapshot(Set<DatabaseInfo> databases) {
		volsToSnapshot = findVolumesToSnapshot(databases);
	}

	/**
	 * Logs out the native admin session created in getSnapshotInfoForAppServerDbs, if any.
	 */
	private void deleteAdminSessionId () {
		//delete the admin session id created for agent
		if (adminSessionId != null) {
			authService.deleteSession(adminSessionId);
			// Clearing the field makes repeat calls harmless, since the session is deleted only
			// once.
			adminSessionId = null;
		}
	}

	/**
	 * Builds the snapshot request from the primary snapshot sub-policy with type SNAPSHOT and
	 * prepares it without starting it. The flag reset here makes a start from an earlier server
	 * count for nothing.
	 */
	private void prepareVolumeSnapshotsAsync(AppServer appServer,
			Set<DatabaseInfo> databases) {
		snapshotsStarted = false;
		totalToSnapshot = getCountOfVolsToSnapshot(volsToSnapshot);
		messageUtils.prepareVolumeSnapshotsAsyncBeginMessage(appServer.getName());
		
		String subPolicyName = policyHandler.getSwfPolicyInfo().getStoragePrimarySnapshotSubPolicyName();
		
		VolumeSnapshotsInfo volumeSnapshotsInfo = getVolumeSnapshotsInfo(volsToSnapshot, true, subPolicyName
				, "SNAPSHOT", null);
			
		volSnapshotsAsyncInfos = volumeSnapshotHandler
				.prepareVolumeSnapshotsASync(volumeSnapshotsInfo, taskContext, null);
		messageUtils.prepareVolumeSnapshotsAsyncEndMessage(appServer.getName(), totalToSnapshot);
	}

	/**
	 * Any failure, including missing credentials, is logged and swallowed, leaving
	 * appSnapshotSuccess false so the later collect step deletes the prepared snapshots.
	 */
	private void performDatabaseSnapshots(AppServer appServer,
			Set<DatabaseInfo> databases) {
		appSnapshotSuccess = false;
		SnapshotInfo snapshotInfo = getSnapshotInfoForAppServerDbs(appServer, databases);
		try {
			SnapshotResult snapshotResult = appProviderVss
					.snapshot(snapshotInfo);
			processSnapshotResult(snapshotResult, appServer, databases);
		} catch (Exception exc) {
			logger.error("Failed to perfoem snapshots of databases: "
					+ exc.getLocalizedMessage());
		}
	}
	

	/**
	 * Starts the prepared snapshots and sets snapshotsStarted. It relies on appServer and
	 * volSnapshotsAsyncInfos already being set by a prepare step for the current server.
	 */
	public void startVolumeSnapshotsAsync() {	
		messageUtils.startVolumeSnapshotsAsyncBeginMessage(appServer.getName());

		LogUtil.jobLog(logger, "Starting volume snapshots ");
		volSnapshotsAsyncInfos = volumeSnapshotHandler
					.startVolumeSnapshotsASync(volSnapshotsAsyncInfos);
		snapshotsStarted = true;	
		LogUtil.jobLog(logger, "Completed volume snapshots ");
		messageUtils.startVolumeSnapshotsAsyncEndMessage(appServer.getName(), totalToSnapshot);
	}

	/**
	 * Releases every recorded replication group and then waits for each to start. With no global
	 * mirror collector in the context it returns before signalling anything.
	 */
	public void startIbmSvcGlobalMirrors() {
		logger.info("Starting global mirrors for sql protection");
		messageUtils.startGlobalMirrorsBeginMessage(appServer.getName());
		
		Object objGMProgressCollector = taskContext
				.getJobsessionContext().getProperty(
						"PROPERTY_NAME_GLOBAL_MIRROR_PROGRESS_UPDATER");
		if (objGMProgressCollector == null) {
			logger.error("Failed to get a global mirror progress collector");
			return;
		}	
		
		// All groups are signalled before any wait, so the groups can start in parallel rather
		// than one after another.
		for (ReplicationGroupInfo replicationGroupInfo:appServerReplicationGroupInfos) {
			logger.info("Signaling to start replication for one replication group ");
			replicationGroupInfo.setReadyToStartReplication(true);
		}

		for (ReplicationGroupInfo replicationGroupInfo:appServerReplicationGroupInfos) {
			// Polls every 100 ms until the group reports started. A job cancel returns early
			// without the end message. An interrupt restores the interrupt status and also
			// returns early without the end message.
			while (replicationGroupInfo.isReplicationStarted() == false) {
				//check job cancel flag
				try {
					if (JobAndTaskContextUtils.isJobCancelRequested(taskContext) == false) {
						Thread.sleep(100);
					}
					else {
						LogUtil.jobLogWarn(logger, "Job cancelled. Cancelling global mirror 2");
						return;
					}

				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					LogUtil.jobLogWarn(logger, "Interrupted while waiting for global mirrors to start");
					return;
				}
			}

			logger.info("One replication group is strated");
		}
		messageUtils.startGlobalMirrorsEndMessage(appServer.getName());
		logger.info("Started all global mirrors for sql protection");
	}

	/**
	 * Same release-then-wait pattern as startIbmSvcGlobalMirrors, but without checking for a
	 * collector in the context.
	 */
	public void startCommonStorageReplications() {
		logger.info("Starting common storage replications for sql protection");
		messageUtils.startReplicationsBeginMessage(appServer.getName());
		
		for (ReplicationGroupInfo replicationGroupInfo:appServerReplicationGroupInfos) {
			replicationGroupInfo.setReadyToStartReplication(true);
		}
		
		for (ReplicationGroupInfo replicationGroupInfo:appServerReplicationGroupInfos) {
			// Same polling as for global mirrors. A job cancel or an interrupt returns early
			// without the end message.
			while (replicationGroupInfo.isReplicationStarted() == false) {
				//check job cancel flag
				try {
					if (JobAndTaskContextUtils.isJobCancelRequested(taskContext) == false) {
						Thread.sleep(100);
					}
					else {
						LogUtil.jobLogWarn(logger, "Job cancelled. Cancelling common storage replication 2");
						return;
					}

				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					LogUtil.jobLogWarn(logger, "Interrupted while waiting for replications to start");
					return;
				}
			}
		}
		messageUtils.startReplicationsEndMessage(appServer.getName());
		logger.info("Started common storage replication for sql protection");
	}

	/**
	 * Collects the prepared snapshots only if they were started and the provider snapshot
	 * succeeded; otherwise it deletes them. The flag only changes the progress message wording.
	 */
	private void getOrCancelVolumeSnapshotsAsync (boolean isSafeguarded) {
		// If nothing started the snapshots between prepare and here, they are deleted rather than
		// left prepared.
		if (snapshotsStarted == false) {
			logger.error("Snapshots were not started for the database volume(s).");
			cancelVolumeSnapshotsAsync();
			return;
		}
		// A failed provider snapshot also deletes the volume snapshots, so no volume copy exists
		// without a matching database snapshot.
		if (appSnapshotSuccess == false) {
			logger.error("Database protection failed.");
			cancelVolumeSnapshotsAsync();
			return;
		}			
		messageUtils.getVolumeSnapshotsAsyncBeginMessage(appServer.getName(), isSafeguarded);
		volumeSnapshotHandler.getVolumeSnapshotsASync(volSnapshotsAsyncInfos);
		// Merges this server's volumes into the run-wide protectedVolumes map, which is then
		// republished under the same key.
		ApplicationProtectionUtils.getProtectedVolumes(volsToSnapshot, protectedVolumes);
		taskContext.getJobsessionContext().setProperty(
				"JOB_CONTEXT_STORAGE_PROTECTED_VOLS",
				protectedVolumes);
		messageUtils.getVolumeSnapshotsAsyncEndMessage(appServer.getName(), totalToSnapshot, isSafeguarded);
	}

	private void cancelVolumeSnapshotsAsync() {
		messageUtils.cancelVolumeSnapshotsAsyncBeginMessage(appServer.getName());
		volumeSnapshotHandler.deleteVolumeSnapshotsASync(volSnapshotsAsyncInfos);
		messageUtils.cancelVolumeSnapshotsAsyncEndMessage(appServer.getName(), totalToSnapshot);
	}

	/**
	 * Sums the set sizes across storage servers; for example, two volumes on one server and one on
	 * another give 3.
	 */
	private int getCountOfVolsToSnapshot(
			Map<StorageServer, Set<VolumeInfo>> volsToSnapshot) {
		int totalToSnapshot = 0;
		for (Entry<StorageServer, Set<VolumeInfo>> entry : volsToSnapshot
				.entrySet()) {
			totalToSnapshot += entry.getValue().size();
		}
		return totalToSnapshot;
	}

	/**
	 * Side effect: sets preBackupSuccess and protectableBySnapshot on every database. Databases
	 * with null disks contribute nothing.
	 */
	private Set<DBDiskInfo> getDatabaseDisks(Map<ApplicationServerInfo, Set<DatabaseInfo>> databasesToProtect) {
		
		Set<DBDiskInfo> physicalDatabaseDisks = new HashSet<DBDiskInfo>();		
		for (final Entry<ApplicationServerInfo, Set<DatabaseInfo>> appServerAndDatabases :databasesToProtect.entrySet()) {			
			
			Set<DatabaseInfo> databases = appServerAndDatabases.getValue();			
			for (DatabaseInfo database:databases)  {
				// These flags are the ones findVolumesToSnapshot checks, so setting them here
				// keeps every database eligible there.
				database.setPreBackupSuccess(true);
				database.setProtectableBySnapshot(true);
				
				Set<DBDiskInfo> dbDisks = database.getDisks();
				if (dbDisks == null) {
					continue;
				}
				physicalDatabaseDisks.addAll(dbDisks);
			}			
		}
		return physicalDatabaseDisks;
	}
	
	/**
	 * Builds the VSS request for one server: one guest credential map, one SQL application per
	 * instance holding its databases, the policy id, and provider data with the callback URL and a
	 * fresh admin session.
	 */
	private SnapshotInfo getSnapshotInfoForAppServerDbs(AppServer appServer,
			Set<DatabaseInfo> databases) {
		SnapshotInfo snapshotInfo = new SnapshotInfo();
		List<Map<String, String>> guestInfos = new ArrayList<Map<String, String>>();
		Map<String, String> guestInfo = commonsFactory.getUtils()
				.getAppNodeInfo(appServer,
						taskContext.getJobsessionContext().getRunAsUserContext());
		// The SYSTEM credential type is added before the check, and the check needs both guest
		// user and password in the node info.
		guestInfo.put("CREDENTIAL_TYPE",
				"SYSTEM");
		// Throwing here, before the admin login below, means no session is created when
		// credentials are missing.
		if (guestInfo.get("GUESTUSER") == null
				|| guestInfo.get("GUESTPASSWD") == null) {
			logger.warn("Database protection will not be performed for : "
					+ appServer.getName()
					+ " since application credential was not found.");
			//there is no credential to connet to this server. 
			throw new XSBException ("No credentials set for app server " + appServer.getName());
		}
		guestInfos.add(guestInfo);
		snapshotInfo.setGuestInfos(guestInfos); //string/value map

		// Databases are grouped by instance id; for example, a and b on instance X plus c on Y
		// give two applications, X with two database entries and Y with one.
		Map<String, SnapshotApplication> snapshotApps = new HashMap<String, SnapshotApplication>();
		for (DatabaseInfo databaseInfo : databases) {
			logger.info("Selecting db " + databaseInfo.getName()
					+ " for protection");
			String instanceId = databaseInfo.getInstanceId();
			SnapshotApplication snapshotApp = snapshotApps
					.get(instanceId);
			if (snapshotApp == null) {
				snapshotApp = new SnapshotApplication();
				snapshotApp.setType("SQL");
				snapshotApp.setPrimaryKey(instanceId);
				snapshotApp.setInstance(databaseInfo
						.getInstance());
				snapshotApp.setDatabases(
						new ArrayList<Map<String, String>>());
				snapshotApps.put(instanceId, snapshotApp);
			}
			Map<String, String> dbMap = new HashMap<String, String>();
			dbMap.put("name", databaseInfo.getName());
			dbMap.put("primaryKey", databaseInfo.getId());
			snapshotApp.getDatabases().add(dbMap);
		}
		snapshotInfo
				.setApplications(new ArrayList<SnapshotApplication>(
						snapshotApps.values()));

		String policyId = taskContext.getJobsessionContext()
				.getPolicySnapshot().getId().toString();
		snapshotInfo.setPolicyId(policyId);

		// The provider id is a fixed identifier passed through unchanged to the provider.
		SnapshotProvider snapshotProvider = new SnapshotProvider();
		snapshotProvider
				.setProviderId("5F91F9A9-DFDB-42A3-8C04-D0D5F8814942");
		Map<String, String> providerData = new HashMap<String, String>();
		String customActionUrl = ApplicationProtectionUtils
				.getCustomActionUrl(taskContext);
		logger.info("Snapshot callback url for the job:" + customActionUrl);
		providerData.put("callBackUrl", customActionUrl);

		// The session is kept in the field so deleteAdminSessionId can remove it once the server's
		// work is done.
		adminSessionId = authService.loginAsNativeAdminUser();
		providerData.put("sessionId", adminSessionId.getID());
		snapshotProvider.setProviderData(providerData);

		snapshotInfo.setSnapshotProvider(snapshotProvider);

		// The callback wraps the task context, giving the provider a route back into this job.
		snapshotInfo
				.setCallback(new GenericApplicationCallBack(taskContext));
		return snapshotInfo;
	}

	/**
	 * Assembles the volume snapshot request from the policy handler's settings for the given
	 * sub-policy and records its snapshot prefix in the run-wide label list.
	 */
	private VolumeSnapshotsInfo getVolumeSnapshotsInfo(Map<StorageServer, Set<VolumeInfo>> volumesToSnapshot
			, boolean primary, String subPolicyName, String subPolicyType
			, SnapshotTaskProgressCollector snapshotTaskProgressCollector ) {

		// A subpolicyId task parameter takes precedence; only when it is absent is the id looked
		// up from the sub-policy name.
		String subPolicyId =  (String) taskContext.getParameters().getParameter("subpolicyId");
		if (subPolicyId == null) {
			subPolicyId =  protectionJobHelper.getSubPoilicyId(subPolicyName);
		}

		VolumeSnapshotsInfo  volSnapshotsInfo = new VolumeSnapshotsInfo();
		volSnapshotsInfo.setNodeAndVolumesToSnapshot(volumesToSnapshot);
		volSnapshotsInfo.setPrimary(primary);
		volSnapshotsInfo.setPolicyName(policyHandler.getPolicyDTO().getName());
		volSnapshotsInfo.setSubPolicyName(subPolicyName);
		volSnapshotsInfo.setSubPolicyType(subPolicyType);	
		String snapshotLabel = policyHandler.getSnapshotLabel(subPolicyName);
		volSnapshotsInfo.setSnapshotLabel(snapshotLabel);
		// Prefix plus id, so a prefix of mp_ with sub-policy id 42 gives mp_42.
		String mirrorLabel = mirrorLabelPrefix + subPolicyId;
		volSnapshotsInfo.setMirrorLabel(mirrorLabel);
		volSnapshotsInfo.setPolicyId(policyHandler.getPolicyDTO().getId());
		
		String snapshotPrefix = policyHandler.getSnapshotPrefix(subPolicyId, subPolicyName);											
		volSnapshotsInfo.setSnapshotPrefix(snapshotPrefix);
		
		// Called once per prepare, so two servers in one run add two entries, even when the prefix
		// is identical.
		snapLabels.add(snapshotPrefix);
		
		taskContext.getJobsessionContext().setProperty(
				"JOB_CONTEXT_SNAPSHOT_LABELS",
				snapLabels);
		// The shared list lets the snapshot handler report storage servers for cataloging back to
		// this instance.
		volSnapshotsInfo.setStorageServersToCatalog(storageServersToCatalog);
		volSnapshotsInfo.setmDiskGrpId(policyHandler.getFlashCopyTargetSGPoolMapping(subPolicyName));
		volSnapshotsInfo.setmDiskIncGrpId(policyHandler.getIncFlashCopyTargetSGPoolMapping(subPolicyName));
		volSnapshotsInfo.setSubPolicyId(subPolicyId);
		return volSnapshotsInfo;
	}

	/**
	 * Static so it can be used without an instance. It returns an empty map, never null, when
	 * nothing qualifies.
	 */
	public static Map<StorageServer, Set<VolumeInfo>> findVolumesToSnapshot( Set<DatabaseInfo> databasesToProtect) {
		Map<StorageServer, Set<VolumeInfo>> volumesToSnapshot = new HashMap<StorageServer, Set<VolumeInfo>>();
		
		l1:
		for (DatabaseInfo databaseInfo : databasesToProtect) {
			if (databaseInfo.isProtectableBySnapshot() == false) {
				logger.info("Database " + databaseInfo.getName()
						+ " is not protectable by snapshot");
				continue;
			}
			if (databaseInfo.isPreBackupSuccess() == false) {
				continue;
			}
			Set<DBDiskInfo> dbDisks = databaseInfo
					.getDisks();
			if (dbDisks == null) {
				continue;
			}
			
			// First pass only validates. One unresolved disk records an error on the database and
			// skips all of its disks through the labelled continue, so a database contributes all
			// of its volumes or none.
			for (DBDiskInfo dbDisk : dbDisks) {
				StorageControllerAndVolume ctrlAndVolume = dbDisk
						.getStorageControllerAndVolume();
				if (ctrlAndVolume == null) {
					String message = "Failed to resolve disk of database "
							+ databaseInfo.getName() + " (Vendor: "
							+ dbDisk.getVendor() + " Uuid:"
							+ dbDisk.getId();
					logger.error(message);
					databaseInfo.appendToLastErrorMessage(message);
					continue l1;
				}
	
				StorageServer storageServer = ctrlAndVolume
						.getStorageServer();
				if (storageServer == null) {
					String message = "Failed to resolve disk of database "
							+ databaseInfo.getName() + " (Vendor: "
							+ dbDisk.getVendor() + " Uuid:"
							+ dbDisk.getId();
					logger.error(message);
					databaseInfo.appendToLastErrorMessage(message);
					continue l1;					
				}
			}
			
			// Second pass runs only for fully resolved databases. It groups volumes by storage
			// server, and the set merges a volume shared by several databases.
			for (DBDiskInfo dbDisk : dbDisks) {
				StorageControllerAndVolume ctrlAndVolume = dbDisk
						.getStorageControllerAndVolume();
				if (ctrlAndVolume == null) {
					continue;
				}
	
				StorageServer storageServer = ctrlAndVolume
						.getStorageServer();
				if (storageServer == null) {
					continue;					
				}
				
				VolumeInfo volumeInfo = ctrlAndVolume.getVolumeInfo();
				Set<VolumeInfo> volumes = volumesToSnapshot
						.get(storageServer);
				if (volumes == null) {
					volumes = new HashSet<VolumeInfo>();
					volumesToSnapshot.put(storageServer, volumes);
				}
				volumes.add(volumeInfo);
			}
		}
		return volumesToSnapshot;
	}

	/**
	 * Routes task progress updates from both the message helper and the disk resolver to the same
	 * updater.
	 */
	public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
		messageUtils.setStatusUpdater(statusUpdater);
		dbDiskResolver.setStatusUpdater(statusUpdater);
	}

	/**
	 * Turns the provider result into per-database status. Overall success sets appSnapshotSuccess
	 * even if some databases failed individually; overall failure appends the message to every
	 * database and leaves the flag false.
	 */
	private void processSnapshotResult(SnapshotResult snapshotResult,
			AppServer appServer, Set<DatabaseInfo> databases) {
		if (snapshotResult.isIsSuccess() == false) {
			String message = "Database snapshot failed: " + snapshotResult.getMessage();
			logger.error(message);
			for (DatabaseInfo db:databases) {
				db.appendToLastErrorMessage(message);
			}
			return;
		}
		appSnapshotSuccess = true;
		// Result entries are matched back to databases by id, which was sent to the provider as
		// primaryKey.
		Map<String, DatabaseInfo> dbsMap = new HashMap<String, DatabaseInfo>();
		for (DatabaseInfo db:databases) {
			dbsMap.put(db.getId(), db);
		}
		List<SnapshotApplication> apps = snapshotResult.getApplications();
		if (apps == null) {
			apps = Collections.emptyList();
		}

		for (SnapshotApplication app:apps) {
			List<Map<String, String>> dbResults = app.getDatabases();
			if (dbResults == null) {
				continue;
			}
			for (Map<String, String> dbResult:dbResults) {
				// A key that matches no selected database is logged and its entry skipped.
				Object objPrimaryKey = dbResult.get("primaryKey");
				DatabaseInfo db = null;
				if (objPrimaryKey != null && objPrimaryKey instanceof String) {
					String primaryKey = (String)objPrimaryKey;
					db = dbsMap.get(primaryKey);
					if (db == null) {
						logger.error("Failed to find a database with key " + primaryKey + " from source selections");
						continue;
					}
				}
				Object objResult = dbResult.get("isSuccess");
				if (objResult != null && objResult instanceof String) {
					// parseBoolean treats anything other than true, in any case, as false; for
					// example, yes or 1 marks the database failed.
					boolean result = Boolean.parseBoolean((String)objResult);
					db.setAgentSnapshotSuccess(result);
					if (result == false) {
						Object objMessage = dbResult.get("message");
						if (objMessage != null && objMessage instanceof String) {
							db.appendToLastErrorMessage("Database snapshot failed:" + objMessage);
						}
					}
				}
			}
		}
		// Gives a generic message to failed databases that have none, including databases the
		// result never mentioned.
		for (DatabaseInfo db:databases) {
			if (db.isAgentSnapshotSuccess() == false && db.getErrorMessage().isEmpty()) {
				db.appendToLastErrorMessage("Database snapshot failed");
			}
		}

		// The same backup document is assigned to every database of the server; if it is null or
		// empty, none is assigned.
		String backupDocument = snapshotResult.getBackupdocument();
		logger.info("Backup document file:" + backupDocument);
		if (backupDocument == null || backupDocument.isEmpty()) {
			logger.error("No vss metadata file returned from the application server:" + appServer.getName());
			return;
		}
		for (DatabaseInfo db:databases) {
			db.setVssMetatdataFile(backupDocument);
		}

	}

	/**
	 * Overrides the value injected from the protection.application.mirrorLabelPrefix property.
	 */
	public void setmirrorLabelPrefix(String prefix) {
		this.mirrorLabelPrefix = prefix;
		
	}

	public String getmirrorLabelPrefix() {
		
		return mirrorLabelPrefix;
	}
	
	

	/**
	 * Same per-server flow and error handling as protectDatabases, but snapshots are prepared
	 * under the Safeguard sub-policy and messages use the Safeguarded wording.
	 */
	public void protectIbmSafeGuardedDatabases(
			Map<ApplicationServerInfo, Set<DatabaseInfo>> physicalServerDatabases,
			TaskContext taskContext) {
		
		this.taskContext = taskContext;
		protectionJobHelper = (ProtectionJobHelper) taskContext
				.getJobsessionContext().getProperty("JOB_HELPER");

		taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_APPLICATION_PHYSICAL_SNAPSHOT_HANDLER", this);

		try {
			messageUtils.protectPhysicalDatabasesBeginMessage();
			policyHandler.setTaskContext(taskContext);
			UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();

			for (final Entry<ApplicationServerInfo, Set<DatabaseInfo>> appServerAndDatabases :physicalServerDatabases.entrySet()) {
				ApplicationServerInfo appServerInfo = appServerAndDatabases.getKey();	
				Set<DatabaseInfo> databases = appServerAndDatabases.getValue();
				appServer = appProtectionUtils.getAppServer(appServerInfo.getAppServerUrl(), userContext);
				try {
					findVolumeToSnapshot(databases);
					if (getCountOfVolsToSnapshot(volsToSnapshot) == 0) {
						logger.error("Failed to protect the databases: storage controller is missing");
						continue;
					}
					
					// Differs from the regular path only in the sub-policy name, the SAFEGUARD
					// type, and the message texts.
					prepareIbmSafeGuardVolumeSnapshotsAsync(appServer, databases);
					performDatabaseSnapshots(appServer, databases);
					getOrCancelVolumeSnapshotsAsync(true);				
					
				} catch (Exception exc) {
					logger.error("Database protection failed for application server "
							+ appServer.getName());
					logger.info("Exception stack trace:", exc);
				}
				deleteAdminSessionId();
			}
		}
		catch (Exception exc) {
			logger.error("Failed to protect physical databases:"
					+ exc.getLocalizedMessage());
			logger.info("Exception stack trace:", exc);
		} finally {
			messageUtils.protectPhysicalDatabasesEndMessage();
		}
	}

	/**
	 * Mirrors prepareVolumeSnapshotsAsync, but takes its sub-policy from the IBM Safeguard setting
	 * and uses type SAFEGUARD.
	 */
	private void prepareIbmSafeGuardVolumeSnapshotsAsync(AppServer appServer,
			Set<DatabaseInfo> databases) {
		
		snapshotsStarted = false;
		totalToSnapshot = getCountOfVolsToSnapshot(volsToSnapshot);
		messageUtils.prepareVolumeSafeguardedSnapshotsAsyncBeginMessage(appServer.getName());
		
		String subPolicyName = policyHandler.getSwfPolicyInfo().getIbmSvcSafeGuardSubPolicyname();
		
		VolumeSnapshotsInfo volumeSnapshotsInfo = getVolumeSnapshotsInfo(volsToSnapshot, true, subPolicyName
				, "SAFEGUARD", null);
					volSnapshotsAsyncInfos = volumeSnapshotHandler
				.prepareVolumeSnapshotsASync(volumeSnapshotsInfo, taskContext, null);
		messageUtils.prepareVolumeSafeguardedSnapshotsAsyncEndMessage(appServer.getName(), totalToSnapshot);	
	}
	
	//verifies that each discovered source volume belongs to one of the selected Safeguarded volume groups
	protected boolean verifyDestVolumeGroup (String subPolicyName, UserContext userId) throws Exception {
		// Reloads the job helper from the context because this method may run without an entry
		// point having set the field, though taskContext must already be set.
		protectionJobHelper = (ProtectionJobHelper) taskContext
				.getJobsessionContext().getProperty("JOB_HELPER");

		// Returns false when the resolver discovered no volumes; all other failures are thrown.
		Map<StorageServer, Set<VolumeInfo>> storageAndVolumeMap = dbDiskResolver.getDiscoveredVolume();
		
		if (storageAndVolumeMap == null || storageAndVolumeMap.isEmpty()) {
			return false;
		}
		
		// An empty or missing selection is logged and treated as empty, so every storage server
		// later fails the lookup and throws.
		List<Object> destinationResources = protectionJobHelper.getDestinationResources(subPolicyName);
		if (destinationResources == null || destinationResources.isEmpty()) {
			logger.error("No dest volumegroup selected.");
			if (destinationResources == null) {
				destinationResources = Collections.emptyList();
			}
		}
		
		Map<String, Set<String>> selectedVolumeGroupSet = new HashMap<String, Set<String>>();
		// Builds a map from volume group id to the selected group names on it. A resource that is
		// not a map makes the policy invalid.
		for (Object destRes:destinationResources) {
			if ( !(destRes instanceof Map<?, ?>)) {
				String message = messageSource.getMessage(XSBEnv.getLogLocale(),
						LogMessages.ERROR_INVALID_POLICY_DEFN);
				LogUtil.jobLog(logger, message);
				throw new InvalidPolicyDefinitionException(message);						
			}
			Map<?, ?> vgRes = (Map<?, ?>)destRes;
			
			try {
				String vgHref = (String)vgRes.get("href");
				// If resolving a group fails, its metadata is used only for a warning and the
				// group is left out of the selection. Metadata that is not a map also makes the
				// policy invalid.
				IBMProviderVolumeGroup vg	= appProtectionUtils.getIBMProviderVolumeGroupFromController(vgHref, userId);
				String nodeId = vg.getIbmId();
				Set<String> vgNameSet = selectedVolumeGroupSet.get(nodeId);
				if (vgNameSet == null) {
					vgNameSet = new HashSet<String>();
					selectedVolumeGroupSet.put(nodeId, vgNameSet);
				}
				vgNameSet.add(vg.getName());
			} catch(Exception exc) {
				Object objMetadata = vgRes.get("metadata");
				if (!(objMetadata instanceof Map<?, ?>)) {
					String message = messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.ERROR_INVALID_POLICY_DEFN);
					LogUtil.jobLog(logger, message);
					throw new InvalidPolicyDefinitionException(message);						
				}
				Map<?, ?> metaData = (Map<?, ?>)objMetadata;
				String vgName = (String)metaData.get("name");
				String nodeName = (String)metaData.get("nodeName");
				logger.warn("Failed to get volume group {} on {}", vgName, nodeName);
			}
		}
		
	    // The iterator allows removing entries while walking the map.
	    Iterator<Entry<StorageServer, Set<VolumeInfo>>> iter = storageAndVolumeMap.entrySet().iterator();
	    while (iter.hasNext()) {
	        Entry<StorageServer, Set<VolumeInfo>> entry = iter.next();
	        StorageServer storageServer = entry.getKey();
	        
	        // Storage servers are matched by storage id against the ids of the resolved groups; a
	        // server with no selected group fails the whole check.
	        Set<String> vgNameSet = selectedVolumeGroupSet.get(storageServer.getStorageId());
	        if (vgNameSet == null) {
	        	//no volume group selected on this storage
				throw new Exception("Storage does not support Safeguarded Copy. No SafeGuarded volume group found.");
			}

	        Set<VolumeInfo> volSet = entry.getValue();
	        Iterator<VolumeInfo> volIter = volSet.iterator();
	        while (volIter.hasNext()) {
	        	VolumeInfo vol = volIter.next();
	        	String volName = vol.getName();
	        	// A volume outside any group, or in a group not selected on its storage, throws.
	        	// For example, with vg1 selected, a volume in vg1 passes and one in vg2 fails.
	        	String vgName = vol.getStorageVolume().getVolumeGroupName();
	        	if (vgName == null) {
					String message = messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.SOURCE_VOLUME_NOT_IN_VOLUMEGROUP, 
							new Object[]{volName, storageServer.getName()});
					LogUtil.jobLog(logger, message);
					throw new SourceVolumeNotInVolumeGroupException(message);						
	        	}
	        	
	        	if (!vgNameSet.contains(vgName)) {
					//fail this job
					String message = messageSource.getMessage(XSBEnv.getLogLocale(),
							LogMessages.ERROR_VOLUME_BELONGS_TO_DIFFERENT_VOLUMEGROUP,
							new Object[]{volName, vgName});
					LogUtil.jobLog(logger, message);
					throw new SourceVolumeNotInVolumeGroupException(message);						
        			
        		}
	        }
	        // Only empty volume sets reach this point without throwing, and their entries are
	        // removed from the map returned by the resolver.
	        if (volSet.isEmpty()) {
	        	iter.remove();
	        }
	    }
		// Reached only when every discovered volume is in a selected group on its own storage.
		return true;
	}
}
