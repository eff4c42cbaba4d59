/*
 * Replicates the storage volumes that hold a database job's latest data and log backups to partner
 * storage servers, then records per-database results and the task's completion status.
 * performReplication drives the flow. It resolves the selected databases and looks up each one's
 * last recovery object in the catalog to find its data and log volumes, filling the per-handler
 * caches and the server-to-volumes map. It then builds a job specification with one entry per
 * distinct volume, hands it to the copy handler, and marks databases protected, partial or skipped
 * from each volume's status. Log volumes get a fresh temporary snapshot before replication, which
 * is condensed on both source and replica afterwards.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.replication;

import com.seldevel.ecx.serviceprovider.common.hypervisor.storage.StorageVolumeInfo;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogReplication;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNetInterfaceGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCondenseException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPool;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageType;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.VsnapStorageServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.LogDownloader;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDatabaseInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceDbGroupInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceInstanceInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjects;
import com.seldevel.ecx.serviceprovider.protection.application.cal.SourceObjectsCollector;
import com.seldevel.ecx.serviceprovider.protection.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.protection.application.cal.blibackup.BliBackupTargetInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy.StorageCopyHandler;
import com.seldevel.ecx.serviceprovider.protection.storage.lifecycle.copy.StorageCopyHandlerFactory;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CommonProtectionUtils;
import com.syncsort.dp.xsb.serviceprovider.protection.common.CopySpec;
import com.syncsort.dp.xsb.serviceprovider.protection.common.SWFPolicyInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo.VolumeReplicationInfo;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageReplicationJobInfo.VolumeReplicationInfo.VolumeSnapshotInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope makes Spring create a new handler for each injection or lookup. The task
 * context, catalog provider, copy handler and caches below are per-run instance fields that
 * performReplication sets, so sharing one instance between runs would mix their state.
 */
@Component
@Scope("prototype")
public class ReplicationHandler {

	private static final Logger logger = LoggerFactory.getLogger(ReplicationHandler.class);
	/**
	 * Set only by performReplication and read by almost every helper, so calling a helper before
	 * performReplication has run finds it null.
	 */
	private TaskContext taskContext;
	/**
	 * Filled by getStorageVolumesToReplicate while calculateDatabases resolves volumes.
	 * performReplication treats an empty map as nothing to replicate. Keys are StorageServer
	 * objects, so grouping relies on storageServerCache handing back the same instance for a
	 * storage id.
	 */
	private Map<StorageServer, Set<StorageCatalogVolume>> storageVolumesToReplicate = new HashMap<StorageServer, Set<StorageCatalogVolume>>();
	/**
	 * Storage id to server. Only getStorageVolumesToReplicate adds to it;
	 * getStorageServer(StorageVolume) reads it and falls back to a live lookup without storing the
	 * result.
	 */
	private Map<String, StorageServer> storageServerCache = new HashMap<>();
	/**
	 * Keyed by storage id and storage volume id joined with an underscore, so a volume shared by
	 * several databases, or by a database's data and log, is fetched from its server once per
	 * handler.
	 */
	private Map<String, StorageVolume> storageCatalogVolumeCache = new HashMap<>();
	/**
	 * Resolved by getCatalogProtectionProvider at the start of performReplication and shared with
	 * other tasks through the job session property "catalogProvider".
	 */
	private ProtectionCatalogProviderContext protectionCatalogProvider;
	/**
	 * Fetched anew from the factory on each performReplication call, before the specification is
	 * built.
	 */
	private StorageCopyHandler storageCopyHandler;

	@Autowired
	private CommonProtectionUtils commonProtectionUtil;

	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private StorageSessionFactory storageSessionFactory;

	@Autowired
	private StorageCopyHandlerFactory storageCopyHandlerFactory;

	@Autowired
	private SourceObjectsCollector sourceObjectsCollector;

	@Autowired
	private EnumMessageSource messageSource;

	@Autowired
	private LogDownloader logDownloader;

	/**
	 * Delegates to the collector. performReplication calls it once and keeps the returned
	 * SourceObjects, because the flags set on its databases carry through to the final counts and
	 * log output.
	 */
	public SourceObjects getSourceObjectsToProtect(TaskContext taskContext) {
		return sourceObjectsCollector.getSourceObjectsToProtect(taskContext);
	}

	// just upgrade the vsnap partner before those info get used in later steps.
	private void upgradeVsnapPartner(List<StorageServer> servers) {
		// Any exception, including a failed cast or a failing upgrade on one server, is only
		// logged, so replication goes on with whatever partner data the servers already hold.
		try {
			// Keeps servers whose storage type equals "vsnap" ignoring case and casts each to
			// VsnapStorageServer.
			List<VsnapStorageServer> vsnapServers = servers.stream().filter(s -> "vsnap".equalsIgnoreCase(s.getStorageType())).map(s -> (VsnapStorageServer) s).collect(Collectors.toList());

			if (vsnapServers.isEmpty()) {
				ReplicationHandler.logger.info("Seems there is no vsnap server registered!");
				return;
			}

			// Maps each vsnap server's system id to its storage id so every server can translate
			// its partners' system ids. Collectors.toMap throws IllegalStateException on a
			// duplicate system id, which the catch logs, and then no server is upgraded.
			Map<String, String> systemIdToStorageIdMap = vsnapServers.stream().collect(Collectors.toMap(s -> s.getSystemId(), s -> s.getStorageId()));
			// Runs in list order, so if one upgrade throws, servers earlier in the list stay
			// upgraded and later ones are not.
			vsnapServers.forEach(s -> s.upgradePartner(systemIdToStorageIdMap));
		} catch (Exception e) {
			ReplicationHandler.logger.info(e.getMessage(), e);
		}
	}

	/**
	 * Entry point of a replication task. The order of steps matters: taskContext, the copy handler
	 * and the catalog provider must be set before any helper runs. Volumes must be resolved before
	 * the specification is built. Statuses are read from the copy handler's results only after it
	 * returns, and temporary snapshots are condensed whether or not the copy succeeded. The task
	 * ends with TASK_COMPLETION_STATUS set and a database statistics entry added, except when an
	 * exception escapes before that point.
	 */
	public void performReplication(TaskContext taskContext, EndeavourPolicyDTO policyDTO) {
		this.taskContext = taskContext;
		this.storageCopyHandler = storageCopyHandlerFactory.getCopyHandler();
		getCatalogProtectionProvider();
		// This session only lists storages and is closed in the finally right after, so the
		// storages list outlives it. Helpers below open and close their own sessions.
		StorageSession session = storageSessionFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());

		// Covers every storage type that supports backup, not only vsnap. The same list feeds the
		// partner upgrade, the partner map and target validation.
		List<StorageServer> servers = commonProtectionUtil.getAllStorageServersForTypes(StorageType.supportsBackup(), taskContext);

		// Runs before getServerPartnersMap so the partner map is built from the upgraded partner
		// data.
		upgradeVsnapPartner(servers);

		Map<String, StorageReplicaPartner[]> serverPartnersMap = this.commonProtectionUtil.getServerPartnersMap(servers);

		List<Storage> storages;
		try {
			storages = session.getStorages();
		} finally {
			session.close();
		}
		// Starts empty and is passed down to validateReplicationData in CommonProtectionUtils for
		// each volume, so it is shared across all volumes of this run.
		Map<String, String> isPartnerMsgMap = new HashMap<>();

		// Read from the job session. If the property is missing, the next line throws
		// NullPointerException, which nothing in this method catches.
		SWFPolicyInfo swfPolicyInfo = (SWFPolicyInfo) (taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_SWF_POLICY_INFO"));
		String replicationSubPolicyName = swfPolicyInfo.getReplicationSubPolicyName();
		String subPolicyId = swfPolicyInfo.getSubPolicyIdFromSubPolicyName(replicationSubPolicyName);

		SourceObjects sourceObjects = getSourceObjectsToProtect(taskContext);

		// Logging only. It warns when no instance or group is selected but does not stop the run.
		printSelectedDatabases(sourceObjects);

		// An exception from volume resolution is logged but does not end the run: the empty-map
		// check is skipped and a specification is still built from whatever databases got volume
		// info.
		try {
			calculateDatabaseStorage(sourceObjects);
			// Empty means no database yielded a volume, for example because none had a recovery
			// point. The task status is then set from the untouched databases and nothing is
			// replicated or condensed.
			if (storageVolumesToReplicate.isEmpty()) {
				LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.DATABASES_FOUND_SKIPPING_REPLICATION.toString());
				setReplicationTaskStatus(sourceObjects, taskContext);
				return;
			}
		} catch (Exception e) {
			LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_RESOLVE_DATABASE_REASON.toString(), e.getMessage());
			ReplicationHandler.logger.info(e.getMessage(), e);
		}
		// Stays null if generateJobSpecification throws, and in that case the finally below has
		// nothing to condense.
		StorageReplicationJobInfo replicationJobInfo = null;
		try {
			replicationJobInfo = generateJobSpecification(sourceObjects, replicationSubPolicyName, subPolicyId, storages, servers, serverPartnersMap, isPartnerMsgMap);
			storageCopyHandler.performReplication(replicationJobInfo, taskContext, policyDTO);
			// Runs only if the copy handler returns normally. After a copy failure no database
			// gets a protected flag from this run, and the summary reflects that.
			findReplicatedDBs(sourceObjects, replicationJobInfo);
			// Downloads logs for every storage id involved, on both the source and the replica
			// side.
			logDownloader.downloadLogsByStorageIds(taskContext, extractStorageIds(replicationJobInfo));
		} catch (Exception e) {
			printError(e);
			LogUtil.jobLogError(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.DB_REPLICATION_EXCEPTION_OCCURRED.toString(), e.getMessage());
		} finally {
			if (replicationJobInfo != null) {
				// Runs even when the copy or log download failed, so temporary log snapshots made
				// while building the specification are still condensed.
				condenseTemporarySnapshots(replicationJobInfo);
			}
		}

		// Summary logging reads the flags set by findReplicatedDBs. It must come before
		// setReplicationTaskStatus only for log order, as neither changes the flags.
		printReplicatedDatabaseDetails(sourceObjects);
		printPartiallyReplicatedDatabases(sourceObjects);
		printUnReplicatedDatabaseDetails(sourceObjects);

		setReplicationTaskStatus(sourceObjects, taskContext);
	}

	/**
	 * Collects the source and destination storage ids of every volume entry. For example, entries
	 * A to B and A to C give {A, B, C}.
	 */
	private Set<String> extractStorageIds(StorageReplicationJobInfo replicationJobInfo) {
		Set<String> storageIds = replicationJobInfo.getVolumeReplicationInfo().stream()
				.map(vri -> {
					Set<String> pair = new HashSet<String>();
					pair.add(vri.getSrcStorageId());
					pair.add(vri.getDstStorageId());
					return pair;
				})
				.flatMap(Collection::stream)
				.distinct()
				.collect(Collectors.toSet());
		return storageIds;
	}

	/**
	 * For each database, a Boolean of null means that volume was not part of the backup, false
	 * means it was but is not confirmed replicated, and true means replicated. Databases without
	 * data backup info are skipped untouched. A database with data info but no log info also
	 * leaves through the continue below, before its protected flag is set.
	 */
	private void updateReplicationStatus(Set<SourceDatabaseInfo> databases, StorageReplicationJobInfo replicationJobInfo) {
		ReplicationStatus repStatus;

		for (SourceDatabaseInfo db : databases) {
			Boolean isDataVolumeReplicated = null;
			Boolean isLogVolumeReplicated = null;

			SourceDatabaseInfo.BliBackupInfo bliBackupInfo = db.getBliBackupInfo();
			if (bliBackupInfo == null) {
				continue;
			}
			BliBackupTargetInfo dataVolume = bliBackupInfo.getBliBackupTargetInfo();

			// check if data volume is replicated
			if (dataVolume != null && dataVolume.getStorageVolume() != null) {
				isDataVolumeReplicated = false;
				String dataVolPk = dataVolume.getStorageVolume().getId();
				repStatus = getReplicationStatus(dataVolPk, replicationJobInfo.getVolumeReplicationInfo());
				// A NOTREPLICATED volume comes back as success plus partial plus skipped, so the
				// database is marked skipped and partial, the reason is appended to its error
				// text, and the task is flagged partial. It still counts as replicated below.
				if (repStatus.isSuccess()) {
					if (repStatus.isPartial()) {
						if (repStatus.isSkipped()) {
							db.setSkipped(true);
						}
						db.setReplicationPartial(true);
						db.appendToLastErrorMessage("Data backup:" + repStatus.getMessage());
						// Read later by setReplicationTaskStatus to downgrade a COMPLETED status
						// to PARTIAL.
						this.taskContext.setProperty("TASK_STATUS_PARTIAL", true);
						String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_SNAPSHOTS_TO_REPLICATE_ON_VOLUMES);
						Utils.addToTaskPartialResonsMessages(this.taskContext, message);
					}
					isDataVolumeReplicated = true;
				}
			}

			SourceDatabaseInfo.LogBackupInfo logBackupInfo = db.getLogBackupInfo();
			if (logBackupInfo == null) {
				continue;
			}
			// check if log volume is replicated
			BliBackupTargetInfo logVolume = logBackupInfo.getLogBackupTargetInfo();
			// Same rules as for the data volume, applied to the log volume resolved from the log
			// pk.
			if (logVolume != null && logVolume.getStorageVolume() != null) {
				isLogVolumeReplicated = false;
				StorageVolume storageVolume = logVolume.getStorageVolume();
				String logVolPk = storageVolume.getId();
				repStatus = getReplicationStatus(logVolPk, replicationJobInfo.getVolumeReplicationInfo());
				if (repStatus.isSuccess()) {
					if (repStatus.isPartial()) {
						if (repStatus.isSkipped()) {
							db.setSkipped(true);
						}
						db.setReplicationPartial(true);
						db.appendToLastErrorMessage("Log backup:" + repStatus.getMessage());
						this.taskContext.setProperty("TASK_STATUS_PARTIAL", true);
						String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_SNAPSHOTS_TO_REPLICATE_ON_VOLUMES);
						Utils.addToTaskPartialResonsMessages(this.taskContext, message);
					}
					isLogVolumeReplicated = true;
				}
			}

			// a volume that was not part of the backup counts as replicated
			boolean dataVol = (isDataVolumeReplicated != null ? isDataVolumeReplicated.booleanValue() : true);
			// Worked example: data completed (true) and log present but failed (false) gives
			// protected = true, and the XOR below flags the task partial. With no log volume,
			// logVol defaults to true, so a failed data volume gives protected = false and the XOR
			// still flags partial.
			boolean logVol = (isLogVolumeReplicated != null ? isLogVolumeReplicated.booleanValue() : true);
			// With a log volume present, either volume replicating is enough to count the database
			// protected; without one, only the data volume decides.
			if (logVolume != null && logVolume.getStorageVolume() != null) {
				db.setProtected(dataVol || logVol);
			} else {
				db.setProtected(dataVol);
			}
			// If there are either data or logs but not all
			if (dataVol ^ logVol) {
				this.taskContext.setProperty("TASK_STATUS_PARTIAL", true);
				String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.STATUS_PARTAIL_REASON_PARTIAL_REPLICATION);
				Utils.addToTaskPartialResonsMessages(this.taskContext, message);
			}
		}
	}

	/**
	 * Handles only entries whose last snapshot info is flagged log-temporary, which
	 * generateJobSpecification sets up for log volumes through createLatestSnapshot. Source and
	 * destination are condensed in separate try blocks, so a failure on one side does not stop the
	 * other. Only the listed storage exceptions are caught; any other exception leaves the loop,
	 * and the finally still closes the session.
	 */
	private void condenseTemporarySnapshots(StorageReplicationJobInfo replicationJobInfo) {
		StorageSession storageSession = storageSessionFactory.getStorageSession(this.taskContext.getJobsessionContext().getRunAsUserContext());
		try {
		for (VolumeReplicationInfo volumeRepInfo : replicationJobInfo.getVolumeReplicationInfo()) {
			// A null snapshot list counts as zero, so such entries are skipped.
			int snapshotCount = (volumeRepInfo.getVolumeSnapshotInfo() != null ? volumeRepInfo.getVolumeSnapshotInfo().size() : 0);
			// Checks only the last element, where the temporary snapshot sits because
			// generateJobSpecification set the list to that single snapshot.
			if (snapshotCount > 0 && volumeRepInfo.getVolumeSnapshotInfo().get(snapshotCount - 1).isLogTemporary()) {
				VolumeSnapshotInfo tempSnapshot = volumeRepInfo.getVolumeSnapshotInfo().get(snapshotCount - 1);
				try {
					String srcStorageId = volumeRepInfo.getSrcStorageId();
					String srcServerId = volumeRepInfo.getSrcStorageServerId();
					String srcVolumeId = tempSnapshot.getSrcVolumeId();
					// The source volume id comes from the snapshot info, which
					// createLatestSnapshot filled with the volume's key.
					StorageVolume srcVolume = storageSession.getStorageServer(srcStorageId, srcServerId).getVolume(srcVolumeId, null);
					LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.INFO, null, LogMessages.RETAIN_LOG_LATEST_SNAPSHOT.toString(),
							srcVolume.getName());
					// The arguments are passed as given, with "spp_log" matching the prefix that
					// getLatestSnapshotName gives temporary snapshots. The log message before it
					// states that the latest log snapshot is retained.
					srcVolume.condenseSnapshots(0, 1, Arrays.asList(new String[] { "spp_log" }));
				} catch (StorageConnectionException | StorageSnapshotCondenseException | RetrievalFailedException | StorageNotFoundException
						| StorageVolumeGetException | StorageVolumeNotFoundException e) {
					LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null,
							LogMessages.FAILED_TO_REMOVE_TEMPORARY_SNAPSHOTS_ON_BACKUP_VOLUME.toString(), volumeRepInfo.getVolumeName());
					ReplicationHandler.logger.info(e.getMessage(), e);
				}
				try {
					String dstStorageId = volumeRepInfo.getDstStorageId();
					String dstServerId = volumeRepInfo.getDstStorageServerId();
					String dstVolumeId = tempSnapshot.getDstVolumeId();
					// The replica volume is looked up on the destination storage and server
					// recorded in the entry, using the destination volume id held in the temporary
					// snapshot's info.
					StorageVolume dstVolume = storageSession.getStorageServer(dstStorageId, dstServerId).getVolume(dstVolumeId, null);
					LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.INFO, null, LogMessages.RETAIN_LOG_LATEST_SNAPSHOT.toString(),
							dstVolume.getName());
					dstVolume.condenseSnapshots(0, 1, Arrays.asList(new String[] { "spp_log" }));
				} catch (StorageConnectionException | StorageSnapshotCondenseException | RetrievalFailedException | StorageNotFoundException
						| StorageVolumeGetException | StorageVolumeNotFoundException e) {
					LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_TO_REMOVE_TEMPORARY_SNAPSHOTS_ON_REPLICA_VOLUME.toString(),
							volumeRepInfo.getVolumeName());
					ReplicationHandler.logger.info(e.getMessage(), e);
				}
			}
		}
		} finally {
			storageSession.close();
		}
	}

	/**
	 * Writes the full stack trace to the regular log at info level, while the job log gets only
	 * the exception message from the caller.
	 */
	private void printError(Exception e) {
		Writer stack = new StringWriter();
		e.printStackTrace(new PrintWriter(stack));
		ReplicationHandler.logger.info(stack.toString());
	}

	/**
	 * Updates databases under instances first, then under database groups. A null database set is
	 * reported to the job log and that owner is skipped.
	 */
	private void findReplicatedDBs(SourceObjects sourceObjects, StorageReplicationJobInfo replicationJobInfo) {
		logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FINDING_REPLICATED_DATABASE_INSTANCES));

		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
		for (SourceInstanceInfo instance : instances) {
			if (instance.getSourceDatabases() != null) {
				updateReplicationStatus(instance.getSourceDatabases(), replicationJobInfo);
			} else {
				LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.SOURCE_DATABASES_FOUND_INSTANCE.toString(), instance.getName());
			}
		}

		logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FINDING_REPLICATED_GROUP_INSTANCES));

		Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
		for (SourceDbGroupInfo dbGroup : dbGroups) {
			if (dbGroup.getSourceDatabases() != null) {
				updateReplicationStatus(dbGroup.getSourceDatabases(), replicationJobInfo);
			} else {
				LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.SOURCE_DATABASES_FOUND_GROUP.toString(), dbGroup.getName());
			}
		}
	}

	/**
	 * Result of getReplicationStatus. The combinations it produces are: success alone for a
	 * completed volume; success, partial and skipped with a message for a volume with nothing to
	 * replicate; and not success for a missing status, any other status, or no matching entry.
	 */
	public static class ReplicationStatus {
		private boolean success;
		private boolean isPartial;
		private boolean isSkipped;
		private String message;

		public boolean isSuccess() {
			return this.success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public boolean isPartial() {
			return this.isPartial;
		}

		public void setPartial(boolean isPartial) {
			this.isPartial = isPartial;
		}

		public boolean isSkipped() {
			return this.isSkipped;
		}

		public void setSkipped(boolean isSkipped) {
			this.isSkipped = isSkipped;
		}

		public String getMessage() {
			return this.message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}

	/**
	 * Scans the entries for one whose volume id equals volPk ignoring case. A match with a null
	 * status or with NOTREPLICATED or COMPLETED decides at once. A match with any other status
	 * does not return, so the scan goes on and, without a later deciding match, ends in failure.
	 * For example, entries [v1 FAILED, v2 COMPLETED] give failure for v1 and success for v2.
	 */
	private ReplicationStatus getReplicationStatus(String volPk, List<StorageReplicationJobInfo.VolumeReplicationInfo> volumeReplications) {
		ReplicationStatus replicationStatus = new ReplicationStatus();

		for (VolumeReplicationInfo volumeReplicationInfo : volumeReplications) {
			if (volumeReplicationInfo.getVolumeId().equalsIgnoreCase(volPk)) {
				if (volumeReplicationInfo.getStatus() == null) {
					LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_DETERMINE_REPLICATION_STATUS_VOLUME.toString(),
							volumeReplicationInfo.getVolumeName());
					replicationStatus.setSuccess(false);
					return replicationStatus;
				}

				if (volumeReplicationInfo.getStatus().equals(StorageReplicationJobInfo.STATUS.NOTREPLICATED)) {
					ReplicationHandler.logger.info("There are no snapshots to replicate on volume " + volumeReplicationInfo.getVolumeName());
					String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.NO_SNAPSHOTS_TO_REPLICATE);

					replicationStatus.setSuccess(true);
					replicationStatus.setPartial(true);
					replicationStatus.setSkipped(true);
					replicationStatus.setMessage(message);
					return replicationStatus;
				}

				if (volumeReplicationInfo.getStatus().equals(StorageReplicationJobInfo.STATUS.COMPLETED)) {
					ReplicationHandler.logger.info("Snapshot on volume " + volumeReplicationInfo.getVolumeName() + " was successfully replicated");
					replicationStatus.setSuccess(true);
					return replicationStatus;
				}
			}
		}

		replicationStatus.setSuccess(false);
		return replicationStatus;
	}

	/**
	 * Keeps the replication record only if its target storage and server ids equal dstServer's and
	 * the source server lists a partner whose resolved IP matches one of the target's interfaces.
	 * A null record, a mismatch, a missing target server, a null partner list or any
	 * StorageException gives null.
	 */
	private StorageCatalogReplication validateReplicationData(StorageCatalogReplication replicationVolume, StorageServer dstServer) {
		if (replicationVolume == null) {
			return null;
		}

		if (!dstServer.getStorageId().equals(replicationVolume.getTargetStorageId())
				|| !dstServer.getStorageServerId().equals(replicationVolume.getTargetStorageServerId())) {
			return null;
		}

		// Both servers come from live lookups, not from storageServerCache.
		StorageServer srcStorageServer = getStorageServer(replicationVolume.getStorageId());
		StorageServer targetStorageServer = getStorageServer(replicationVolume.getTargetStorageId());

		StringBuilder partnerId = new StringBuilder();

		if (targetStorageServer == null) {
			LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null,
					LogMessages.UNABLE_ACCESS_TARGET_STORAGE_SERVER.toString(), (replicationVolume.getStorageId()));
			return null;
		}

		StorageReplicaPartner[] partners;
		try {
			partners = srcStorageServer.getReplicaPartners(null);
			if (partners == null) {
				LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_PARTNERS_SERVER.toString(),
						srcStorageServer.getName());
				return null;
			}
			if (isPartner(partners, targetStorageServer, partnerId)) {
				return replicationVolume;
			} else {
				ReplicationHandler.logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SERVER_REPLICATION_SERVER, new Object[] { targetStorageServer.getName() }));
				return null;
			}
		} catch (StorageException e) {
			return null;
		}
	}

	/**
	 * Builds one volume entry per distinct volume key across all databases, data volumes before
	 * log volumes for each database. A key is recorded even when the volume was skipped, so later
	 * databases sharing it do not try it again. The data branch has no try, so an exception there,
	 * such as getVolumeReplicationInfo's XSBException when no target is found, ends the whole
	 * specification and so the replication. The log branch catches per database.
	 */
	private StorageReplicationJobInfo generateJobSpecification(SourceObjects sourceObjects, String replicationSubPolicyName, String replicationSubPolicyId,
			List<Storage> storages, List<StorageServer> servers, Map<String, StorageReplicaPartner[]> serverPartnersMap, Map<String, String> isPartnerMsgMap) {
		ProtectionJobHelper protectionJobHelper = (ProtectionJobHelper) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		List<StorageReplicationJobInfo.VolumeReplicationInfo> listVolumeReplicationInfo = new ArrayList<>();
		Set<String> volumeKeys = new HashSet<>();
		String backupSubPolicyName = null;
		// Looked up once by sub-policy name and used for every volume's target choice.
		CopySpec replicationSpec = CommonProtectionUtils.getReplicationSpec(protectionJobHelper, replicationSubPolicyName);

		for (SourceDatabaseInfo db : sourceObjects.getDatabases()) {
			SourceDatabaseInfo.BliBackupInfo bliBackup = db.getBliBackupInfo();
			SourceDatabaseInfo.LogBackupInfo logBackup = db.getLogBackupInfo();

			if (bliBackup != null) {
				BliBackupTargetInfo bliTargetInfo = bliBackup.getBliBackupTargetInfo();

				// Taken from the first database that has data backup info. It reads the catalog
				// volume's protection info, so a database whose data pk was null, leaving the
				// catalog volume null, throws here.
				if (backupSubPolicyName == null) {
					backupSubPolicyName = bliTargetInfo.getStorageCatalogVolume().getProtectionInfo().getSubPolicyName();
				}

				if (bliTargetInfo.getStorageVolume() != null) {
					String volumeKey = bliTargetInfo.getStorageVolume().getKey();
					if (!volumeKeys.contains(volumeKey)) {
						// A null result means the volume was skipped after a storage connection
						// failure during validation.
						StorageReplicationJobInfo.VolumeReplicationInfo volumeRepInfo = getVolumeReplicationInfo(replicationSpec, bliTargetInfo, storages, servers, serverPartnersMap,
								isPartnerMsgMap);
						// a skipped volume has no replication info
						if (volumeRepInfo != null) {
							listVolumeReplicationInfo.add(volumeRepInfo);
						}
						volumeKeys.add(volumeKey);
					}
				} else {
					logger.info("No data volume to replicate for db " + db.getName());
				}
			}
			// Everything for the log volume sits in this try, so a failure on one database's log
			// volume is logged and the loop moves on to the next database.
			if (logBackup != null)
				try {
					BliBackupTargetInfo logTargetInfo = logBackup.getLogBackupTargetInfo();
					if (logTargetInfo.getStorageVolume() != null) {
						String volumeKey = logTargetInfo.getStorageVolume().getKey();
						// If the log volume shares a key with a data volume already seen, it is
						// not added again and gets no temporary snapshot.
						if (!volumeKeys.contains(volumeKey)) {
							StorageReplicationJobInfo.VolumeReplicationInfo volumeRepInfo = getVolumeReplicationInfo(replicationSpec, logTargetInfo, storages, servers, serverPartnersMap,
									isPartnerMsgMap);
							if (volumeRepInfo != null) {
								// The snapshot is made only once a target is known. If creation
								// throws, the catch runs before the key is recorded, so a later
								// database with the same log volume tries again.
								VolumeSnapshotInfo tempSnapInfo = this.createLatestSnapshot(logTargetInfo.getStorageVolume());
								// The entry's snapshot list becomes just this temporary snapshot,
								// which condenseTemporarySnapshots later finds as the last
								// element.
								volumeRepInfo.setVolumeSnapshotInfo(Arrays.asList(new VolumeSnapshotInfo[] { tempSnapInfo }));
								listVolumeReplicationInfo.add(volumeRepInfo);
							}
							volumeKeys.add(volumeKey);
						}
					} else {
						logger.info("No log volume to replicate for db " + db.getName());
					}
				} catch (Exception e) {
					LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null,
							LogMessages.FAILED_CREATE_LATEST_SNAPSHOT_LOG_VOLUME.toString(), e);
					ReplicationHandler.logger.info(e.getMessage(), e);
				}
		}
		// An empty list is still passed when no volume qualified, and backupSubPolicyName may then
		// be null. The empty string and "BACKUP" are passed as given.
		StorageReplicationJobInfo replicationJobInfo = commonProtectionUtil.createCopyJob(protectionJobHelper, backupSubPolicyName, "", "BACKUP", replicationSubPolicyName,
				replicationSubPolicyId, replicationSpec, listVolumeReplicationInfo);
		replicationJobInfo.setJobType("Replication");
		return replicationJobInfo;
	}

	/**
	 * Finds where a backup volume should replicate. The latest replication record for this job and
	 * source volume is validated against the known servers, storages and partners. A valid record
	 * reuses its target server and partner id, with the new-relationship flag set to false.
	 * Otherwise the copy spec must name a site, the site's best server is chosen, and the flag is
	 * set to true. A connection failure during validation gives null, so the volume is skipped; a
	 * missing target throws XSBException.
	 */
	private StorageReplicationJobInfo.VolumeReplicationInfo getVolumeReplicationInfo(CopySpec replicationSpec, BliBackupTargetInfo backupTargetInfo, List<Storage> storages,
			List<StorageServer> servers, Map<String, StorageReplicaPartner[]> serverPartnersMap, Map<String, String> isPartnerMsgMap) {
		StorageReplicationJobInfo.VolumeReplicationInfo volumeReplicationInfo = null;
		String partnerId = null;
		StorageVolumeInfo storageVolumeInfo = new StorageVolumeInfo();

		StorageServer sourceServer = backupTargetInfo.getStorageServer();
		StorageCatalogVolume volumeInfo = backupTargetInfo.getStorageCatalogVolume();

		StorageCatalogReplication replicaVolume = getLastestStorageCatalogReplication(taskContext.getJobsessionContext().getJobId(), volumeInfo.getStorageId(),
				volumeInfo.getStorageServerId(), volumeInfo.getStorageVolumeId(), StorageType.supportsBackup());

		storageVolumeInfo.setStorageVolume(backupTargetInfo.getStorageVolume());
		storageVolumeInfo.setBackupStorageId(volumeInfo.getStorageId());
		// The backup volume id is the catalog volume's primary key, while the replication record
		// lookup above uses the storage volume id.
		storageVolumeInfo.setBackupStorageVolumeId(volumeInfo.getPrimaryKey());

		try {
			replicaVolume = commonProtectionUtil.validateReplicationData(taskContext, replicaVolume, "vsnap", replicationSpec, false, storages, servers, serverPartnersMap,
					isPartnerMsgMap);
		} catch (StorageConnectionException e1) {
			LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.INFO, null, LogMessages.SKIPPING_VOLUME_COPY.toString(), volumeInfo.getName());
			return null;
		}

		if (replicaVolume != null) {
			partnerId = replicaVolume.getPartnerId();
			String targetStorageServerId = replicaVolume.getTargetStorageServerId();
			// Looks up the target by server id alone through findStorageServer(String), which
			// passes it as both storage id and server id.
			StorageServer dstServer = findStorageServer(targetStorageServerId);
			if (dstServer == null) {
				LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null,
						LogMessages.UNABLE_FIND_REPLICATION_TARGET_STORAGE_CONTROLLER.toString(), sourceServer.getName());
				throw new XSBException("Unable to find replication target");
			}
			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.USING_EXISTING_RELATIONSHIP_RUN_REPLICATION_VOLUME, volumeInfo.getName()));
			volumeReplicationInfo = commonProtectionUtil.createVolumeReplicationInfo(dstServer.getStorageType(), dstServer, storageVolumeInfo, (String) null, false, (String) null,
					partnerId);
		} else {
			// Without a reusable relationship, only a site destination can be resolved here; any
			// other destination type throws.
			if (!replicationSpec.getDestinationResourceType().equalsIgnoreCase("site")) {
				LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null,
						LogMessages.UNABLE_FIND_REPLICATION_TARGET_STORAGE_CONTROLLER.toString(), sourceServer.getName());
				throw new XSBException("Unable to determine replication target");
			}

			Map<String, Object> destinationOptions = replicationSpec.getDestinationOptions();
			boolean useEncryption = false;
			// The option is read only when present and cast to Boolean. When the option or the
			// whole map is absent, encryption is not required.
			if (destinationOptions != null && destinationOptions.get("useEncryption") != null) {
				useEncryption = ((Boolean) destinationOptions.get("useEncryption")).booleanValue();
			}
			StringBuilder dstPartnerId = new StringBuilder();
			// The storage type is null, so findStorageServer searches vsnap servers. Passing the
			// source server limits candidates to its replica partners, and the chosen partner id
			// is written into dstPartnerId.
			StorageServer dstServer = findStorageServer(replicationSpec.getDestinationResourceId(), useEncryption, null, sourceServer, dstPartnerId);
			if (dstServer == null) {
				LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null,
						LogMessages.UNABLE_FIND_REPLICATION_TARGET_STORAGE_CONTROLLER.toString(), sourceServer.getName());
				throw new XSBException("Unable to find replication target");
			}
			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CREATING_NEW_RELATIONSHIP_RUN_REPLICATION_VOLUME, volumeInfo.getName()));
			volumeReplicationInfo = commonProtectionUtil.createVolumeReplicationInfo(dstServer.getStorageType(), dstServer, storageVolumeInfo, (String) null, true, (String) null,
					dstPartnerId.toString());
		}
		return volumeReplicationInfo;
	}

	/**
	 * Creates a snapshot on the log volume named by getLatestSnapshotName and describes it for the
	 * copy job. Both the backup and replication session ids are the current task session. It is
	 * marked as not yet replicated, log-temporary and not for cataloging;
	 * condenseTemporarySnapshots relies on the log-temporary flag. Creation errors propagate to
	 * the log branch in generateJobSpecification.
	 */
	private VolumeSnapshotInfo createLatestSnapshot(StorageVolume volume) throws StorageConnectionException, StorageSnapshotCreateException {
		StorageSnapshot snapshot = volume.createSnapshot(this.getLatestSnapshotName(volume), null, null, null, null);
		VolumeSnapshotInfo tempVolumeSnapshotInfo = new VolumeSnapshotInfo();
		tempVolumeSnapshotInfo.setSrcSnapshotId(snapshot.getCatalogObject().getStorageSnapshotId());
		tempVolumeSnapshotInfo.setSnapshotName(snapshot.getName());
		tempVolumeSnapshotInfo.setBackupSessionId(taskContext.getSessionId());
		tempVolumeSnapshotInfo.setReplicationSessionId(taskContext.getSessionId());
		tempVolumeSnapshotInfo.setReplicated(false);
		tempVolumeSnapshotInfo.setSrcVolumeId(volume.getKey());
		tempVolumeSnapshotInfo.setProtectionTime(snapshot.getCreationTime().getTime());
		tempVolumeSnapshotInfo.setProtectionInfo(new ProtectionInfo());
		tempVolumeSnapshotInfo.setSnapshotVersionId(snapshot.getVersionId());
		tempVolumeSnapshotInfo.setLogTemporary(true);
		tempVolumeSnapshotInfo.setCatalog(false);
		return tempVolumeSnapshotInfo;
	}

	private void setReplicationTaskStatus(SourceObjects sourceObjects, TaskContext taskContext) {
		// The job's shared statistics list; this task appends one database entry to it.
		List<JobSessionResourceStatistics> statistics = (List<JobSessionResourceStatistics>) taskContext.getJobsessionContext().getProperty("JOB_STATISTICS");
		int totalDatabases = getSelectedDatabasesCount(sourceObjects);
		int protectedDbs = getProtectedDatabasesCount(sourceObjects);
		int unProtectedDbs = getUnProtectedDatabasesCount(sourceObjects);
		// Skipped count comes from Utils, while the protected count below already excludes
		// protected databases that were skipped.
		int skippedDbs = (int) Utils.getSkippedDatabasesCount(sourceObjects);

		XSBStatus status = null;

		// Decision example: total 5, protected 3, unprotected 2, skipped 0 gives PARTIAL. Total 4,
		// protected 0, skipped 0 gives FAILED. Total 4, protected 4, unprotected 0, skipped 0
		// gives COMPLETED. No databases at all gives PARTIAL rather than COMPLETED.
		if (totalDatabases == 0) {
			status = XSBStatus.PARTIAL;
		} else if (protectedDbs == 0 && skippedDbs == 0) {
			status = XSBStatus.FAILED;
		} else if (unProtectedDbs == 0 && skippedDbs == 0) {
			status = XSBStatus.COMPLETED;
		} else {
			status = XSBStatus.PARTIAL;
		}

		// Only a COMPLETED result is downgraded by the partial flag that updateReplicationStatus
		// set, and only then are the collected reasons logged. A status that is already PARTIAL
		// does not log them here.
		if (status == XSBStatus.COMPLETED) {
			Object objStatusPartial = taskContext.getProperty("TASK_STATUS_PARTIAL");
			if (objStatusPartial != null && objStatusPartial instanceof Boolean) {
				boolean statusPartial = ((Boolean) objStatusPartial).booleanValue();
				if (statusPartial) {
					status = XSBStatus.PARTIAL;

					Collection<String> reasons = Utils.getPartialResonsMessages(taskContext);
					if (reasons != null && reasons.size() > 0) {
						LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.WARN, null, LogMessages.TASK_STATUS_PARTIAL_REASON.toString(), reasons);
					}
				}
			}
		}

		JobSessionResourceStatistics dbStatistics = new JobSessionResourceStatistics();
		dbStatistics.setResourceType(JobSessionResourceStatistics.ResourceType.database);
		dbStatistics.setSuccess(protectedDbs);
		dbStatistics.setFailed(unProtectedDbs);
		dbStatistics.setSkipped(skippedDbs);
		dbStatistics.setTotal(totalDatabases);
		statistics.add(dbStatistics);

		taskContext.setProperty("TASK_COMPLETION_STATUS", status);
	}

	/**
	 * Instances first, then groups. The database sets are not null-checked, so a null set throws
	 * NullPointerException from the loop, which stops the remaining owners and is caught in
	 * performReplication.
	 */
	private void calculateDatabaseStorage(SourceObjects sourceObjects) {
		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
		for (SourceInstanceInfo instance : instances) {
			calculateDatabases(instance.getSourceDatabases());
		}

		Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
		for (SourceDbGroupInfo dbGroup : dbGroups) {
			calculateDatabases(dbGroup.getSourceDatabases());
		}

	}

	/**
	 * Each database is handled in its own try, so one failure does not stop the rest. When
	 * destination info exists, both data and log info are always set, even if a volume pk is null;
	 * the volume is then null, which updateReplicationStatus treats as not part of the backup. If
	 * the data lookup throws, the database gets no info. If the log lookup throws, it keeps data
	 * info but gets no log info.
	 */
	private void calculateDatabases(Set<SourceDatabaseInfo> databases) {
		for (SourceDatabaseInfo db : databases)
			try {
				// Asks the catalog provider with the database id and this job's id. A null result
				// means there is nothing to replicate for that database.
				DatabaseInfo recoveryDBInfo = protectionCatalogProvider.getLastRecoveryObjectForPolicy(new DatabaseInfo(), db.getId(), taskContext.getJobsessionContext().getJobId());
				if (recoveryDBInfo == null) {
					LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.WARN, null, LogMessages.RECOVERY_POINT_SKIPPING_DATABASE_REPLICATION.toString(), db.getName());
					db.appendToLastErrorMessage("No recovery point found to offload");
				} else {

					ProtectionInfo.ApplicationBliDestinationInfo destinationInfo = recoveryDBInfo.getProtectionInfo().getApplicationBliDestinationInfo();
					if (destinationInfo != null) {
						SourceDatabaseInfo.BliBackupInfo dataBackupInfo = new SourceDatabaseInfo.BliBackupInfo();
						BliBackupTargetInfo dbTargetInfo = new BliBackupTargetInfo();

						StorageCatalogVolume dataCatalogVolume = getStorageCatalogVolume(destinationInfo.getDataVolumePk());
						// Also registers the catalog volume under its server in
						// storageVolumesToReplicate, which is what makes performReplication go on
						// to build a job.
						StorageVolume dataVolume = getStorageVolumesToReplicate(dataCatalogVolume);
						dbTargetInfo.setStorageVolume(dataVolume);
						dbTargetInfo.setStorageCatalogVolume(dataCatalogVolume);
						dbTargetInfo.setStorageServer(getStorageServer(dataVolume));
						dataBackupInfo.setBliBackupTargetInfo(dbTargetInfo);
						db.setBliBackupInfo(dataBackupInfo);

						SourceDatabaseInfo.LogBackupInfo logBackupInfo = new SourceDatabaseInfo.LogBackupInfo();
						BliBackupTargetInfo logTargetInfo = new BliBackupTargetInfo();
						StorageCatalogVolume logCatalogVolume = getStorageCatalogVolume(destinationInfo.getLogVolumePk());
						StorageVolume logVolume = getStorageVolumesToReplicate(logCatalogVolume);
						logTargetInfo.setStorageVolume(logVolume);
						logTargetInfo.setStorageCatalogVolume(logCatalogVolume);
						logTargetInfo.setStorageServer(getStorageServer(logVolume));
						logBackupInfo.setLogBackupTargetInfo(logTargetInfo);
						db.setLogBackupInfo(logBackupInfo);
					}
				}
			} catch (Exception e) {
				LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_TO_FIND_STORAGE_FOR_DATABASE_REPLICATION.toString(), db.getName(),
						e.getLocalizedMessage());
				ReplicationHandler.logger.info("Exception stack trace:", e);
			}
	}

	/**
	 * A null pk returns null without querying the catalog, and the null then flows through
	 * getStorageVolumesToReplicate and getStorageServer as null too.
	 */
	private StorageCatalogVolume getStorageCatalogVolume(String pk) {
		StorageCatalogVolume volume = null;
		if (pk != null) {
			volume = protectionCatalogProvider.getLastRecoveryObjectForPolicy(new StorageCatalogVolume(), pk, taskContext.getJobsessionContext().getJobId());
		}

		return volume;
	}

	/**
	 * Reuses the provider stored on the job session so tasks of the same job share one catalog
	 * connection. Otherwise it connects to the "recovery" catalog, wraps it, and stores it for
	 * later tasks.
	 */
	private void getCatalogProtectionProvider() {
		this.protectionCatalogProvider = (ProtectionCatalogProviderContext) taskContext.getJobsessionContext().getProperty("catalogProvider");
		if (this.protectionCatalogProvider == null) {
			this.protectionCatalogProvider = new ProtectionCatalogProviderContext(
					((RecoveryVmwareCatalogProvider) this.catalogFactory.getCatalog("recovery", null).connect(null)), taskContext.getJobsessionContext(), this.messageSource);
			taskContext.getJobsessionContext().setProperty("catalogProvider", this.protectionCatalogProvider);
		}
	}

	/**
	 * Logs each instance and group with the names of its databases. When nothing is selected it
	 * warns and returns; it does not stop the run.
	 */
	private void printSelectedDatabases(SourceObjects sourceObjects) {
		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
		Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
		if (instances.size() == 0 && dbGroups.size() == 0) {
			LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.WARN, null, LogMessages.NO_DATABASES_SELECTED_TO_PROTECT.toString());
			return;
		}

		LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.INFO, null, LogMessages.DATABASES_SELECTED_FOR_BACKUP.toString());
		for (final SourceInstanceInfo instance : instances) {
			final List<String> dbNames = new ArrayList<>();
			final Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
			for (final SourceDatabaseInfo db : databases) {
				dbNames.add(db.getName());
			}
			LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.INFO, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(), instance.getName(), dbNames);
		}

		for (final SourceDbGroupInfo dbGroup : dbGroups) {
			final Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
			final List<String> dbNames = new ArrayList<>();
			for (final SourceDatabaseInfo db : databases) {
				dbNames.add(db.getName());
			}
			LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.INFO, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(), dbGroup.getName(), dbNames);
		}
	}

	/**
	 * Counts databases that are protected and not skipped. Example: 5 databases, 3 protected of
	 * which 1 is skipped, and 2 unprotected give 2 here, 2 unprotected and 5 total.
	 */
	private int getProtectedDatabasesCount(SourceObjects sourceObjects) {
		int protectedDbs = 0;

		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
		for (SourceInstanceInfo instance : instances) {
			Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
			for (SourceDatabaseInfo db : databases) {
				if (db.isProtected()) {
					if (!db.isSkipped()) {
						protectedDbs++;
					}
				}
			}
		}

		Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
		for (SourceDbGroupInfo dbGroup : dbGroups) {
			Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
			for (SourceDatabaseInfo db : databases) {
				if (db.isProtected()) {
					if (!db.isSkipped()) {
						protectedDbs++;
					}
				}
			}
		}
		return protectedDbs;
	}

	/**
	 * Counts every database not marked protected, whether or not it was skipped.
	 */
	private int getUnProtectedDatabasesCount(SourceObjects sourceObjects) {
		int unProtectedDbs = 0;

		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
		for (SourceInstanceInfo instance : instances) {
			Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
			for (SourceDatabaseInfo db : databases) {
				if (!db.isProtected()) {
					unProtectedDbs++;
				}
			}
		}

		Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
		for (SourceDbGroupInfo dbGroup : dbGroups) {
			Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
			for (SourceDatabaseInfo db : databases) {
				if (!db.isProtected()) {
					unProtectedDbs++;
				}
			}
		}
		return unProtectedDbs;
	}

	/**
	 * Sums the database set sizes of all instances and groups.
	 */
	private int getSelectedDatabasesCount(SourceObjects sourceObjects) {
		int totalDbs = 0;

		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
		for (SourceInstanceInfo instance : instances) {
			Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
			totalDbs += databases.size();
		}

		Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
		for (SourceDbGroupInfo dbGroup : dbGroups) {
			Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
			totalDbs += databases.size();
		}
		return totalDbs;
	}

	/**
	 * Sums free space over the server's pools. If the pools cannot be read, the failure is logged
	 * and 0 is returned and logged as the server's free space.
	 */
	protected long getFreespace(StorageServer server) {
		long freespace = 0;

		try {
			StoragePool[] storagePools = server.getStoragePools();
			for (StoragePool pool : storagePools) {
				freespace += pool.getFreeSpace();
			}
		} catch (StoragePoolGetException | StorageConnectionException e) {
			LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_STORAGEPOOLS.toString(), server.getName());
		}
		logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SERVER_FREESPACE, server.getName(), freespace));
		return freespace;
	}

	private boolean isIP(final String ip) {
		try {
			if (ip == null || ip.isEmpty()) {
				return false;
			} else {
				final String[] parts = ip.split("\\.");
				if (parts.length != 4) {
					return false;
				}
				for (final String s : parts) {
					final int i = Integer.parseInt(s);
					if (i < 0 || i > 255) {
						return false;
					}
				}
				// String.split drops trailing empty parts, so "1.2.3.4." splits into four valid
				// parts; this check is what rejects it.
				if (ip.endsWith(".")) {
					return false;
				}
				return true;
			}
		} catch (final NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * InetAddress.getByName returns one address for the name. When resolution fails, an empty
	 * string is returned and the error is logged, so the caller's interface comparison finds no
	 * match.
	 */
	protected String getIPfromDNS(String dns) {
		try {
			InetAddress inetHost = InetAddress.getByName(dns);
			return inetHost.getHostAddress();
		} catch (UnknownHostException e) {
			LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_IP_ADDRESS.toString(), e.getMessage());
			ReplicationHandler.logger.info(e.getMessage(), e);
			return "";
		}
	}

	/**
	 * Partner addresses that are not IPv4 literals, including host names and IPv6 literals, are
	 * resolved through DNS before comparison.
	 */
	protected String getPartnerIP(StorageReplicaPartner partner) {
		String partnerIP;
		if (!isIP(partner.getAddress())) {
			partnerIP = getIPfromDNS(partner.getAddress());
		} else {
			partnerIP = partner.getAddress();
		}
		return partnerIP;
	}

	/**
	 * Compares each partner's resolved IP with each of the server's interface addresses, ignoring
	 * case. On the first match it appends, without clearing, that partner's id to partnerId and
	 * returns true. Interfaces are fetched again for each partner, and a fetch failure is logged
	 * and the next partner is tried.
	 */
	protected boolean isPartner(StorageReplicaPartner[] partners, StorageServer server, StringBuilder partnerId) {
		for (StorageReplicaPartner partner : partners) {
			String partnerIP = getPartnerIP(partner);

			try {
				StorageNetInterface[] netInterfaces = server.getNetInterfaces();
				for (StorageNetInterface netInterface : netInterfaces) {
					if (partnerIP.equalsIgnoreCase(netInterface.getIpAddress())) {
						partnerId.append(partner.getPartnerId());
						return true;
					}
				}
			} catch (StorageConnectionException | StorageNetInterfaceGetException e) {
				LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_DETERMINE_INTERFACES.toString(),
						e.getMessage());
			}
		}
		return false;
	}

	/**
	 * Never returns null: a failed lookup, a StorageException or a null partner list all give an
	 * empty array. With an empty array, findStorageServer rejects every candidate in the partner
	 * check.
	 */
	private StorageReplicaPartner[] listReplicaPartners(String sourceStorageId) {
		StorageReplicaPartner[] partners = null;
		try {
			StorageServer srcStorageServer = getStorageServer(sourceStorageId);
			partners = srcStorageServer.getReplicaPartners(null);
			if (partners == null) {
				LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_PARTNERS_SERVER.toString(),
						srcStorageServer.getName());
			}
		} catch (StorageException e) {
			LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION.toString(), (e.getMessage()));
		}

		if (partners == null) {
			partners = new StorageReplicaPartner[0];
		}
		return partners;
	}

	/**
	 * Opens and closes a session around the lookup, while getStorageServer(String) opens its own
	 * session for the actual call.
	 */
	protected StorageServer findStorageServer(String sourceStorageId) {
		StorageServer storageServer = null;
		StorageSession session;
		UserContext userContext = this.taskContext.getJobsessionContext().getRunAsUserContext();

		session = this.storageSessionFactory.getStorageSession(userContext);
		try {
			storageServer = getStorageServer(sourceStorageId);
		} finally {
			session.close();
		}
		return storageServer;
	}

	/**
	 * Picks the server of the given type, default "Vsnap", at the given site, compared ignoring
	 * case, with the most free space. When a source server is given, candidates must be its
	 * replica partners; when encryption is wanted, every pool must be encrypted. Only a strictly
	 * greater free space replaces the current pick. For example, A 100, B 300, C 300 selects B,
	 * and servers with zero free space are never picked.
	 */
	protected StorageServer findStorageServer(String site, boolean useEncryption, String storageType, StorageServer sourceStorageServer, StringBuilder partnerId) {
		long freespace = 0;
		long maxfreespace = 0;

		StorageServer storageServer = null;
		if (storageType == null || storageType.isEmpty()) {
			storageType = "Vsnap";
		}

		List<StorageServer> servers = listStorageServers(storageType);
		StorageReplicaPartner[] partners = null;
		String sourceStorageId = null;

		if (sourceStorageServer != null) {
			sourceStorageId = sourceStorageServer.getId();
			partners = listReplicaPartners(sourceStorageId);
		}

		List<StorageServer> serversPerSite = new ArrayList<>();

		for (StorageServer server : servers) {
			if (!server.getSiteId().equalsIgnoreCase(site)) {
				logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.IGNORING_SERVER_SITE, server.getStorageId(), site));
				continue;
			}
			serversPerSite.add(server);
		}

		for (StorageServer server : serversPerSite) {
			freespace = 0;
			StringBuilder serverPartnerId = new StringBuilder();

			// Pools are read once per candidate and reused for both the encryption check and the
			// free-space sum.
			StoragePool[] storagePools = getStoragePools(server);

			if (partners != null) {
				if (!isPartner(partners, server, serverPartnerId)) {
					logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.IGNORING_SERVER_REPLICA, server.getStorageId()));
					continue;
				}
			}

			if (useEncryption && !supportEncryption(storagePools)) {
				logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.IGNORING_SERVER_UNENCRYPTED, server.getStorageId()));
				continue;
			}

			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.GETTING_FREESPACE_SERVER, server.getStorageId()));
			freespace = getFreespace(storagePools);
			if (freespace > maxfreespace) {
				maxfreespace = freespace;
				storageServer = server;
				// Cleared and refilled on each new best, so the caller's builder ends with the
				// partner id of the server finally chosen, or stays as given when none is chosen.
				partnerId.setLength(0);
				partnerId.append(serverPartnerId);
				logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.SETTING_SERVER, server.getStorageId()));
			}
		}

		if (storageServer != null) {
			logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FINAL_SERVER, storageServer.getStorageId()));
		} else {
			String msg = "No storage server found for site:" + site;
			if (useEncryption) {
				msg += ", with encryption";
			}
			if (sourceStorageId != null) {
				msg += ", as replica partner to server " + sourceStorageId;
			}
			logger.info(msg);
		}
		return storageServer;
	}

	/**
	 * Returns an empty list when the lookup fails, which makes findStorageServer find no server.
	 */
	private List<StorageServer> listStorageServers(String storageType) {
		StorageSession session = null;
		List<StorageServer> servers = new ArrayList<>();

		UserContext userContext = this.taskContext.getJobsessionContext().getRunAsUserContext();

		logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FINDING_STORAGESERVERS_TYPE, storageType));
		try {
			session = this.storageSessionFactory.getStorageSession(userContext);
			servers = session.getServersByStorageType(storageType);
		} catch (RetrievalFailedException e) {
			LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION.toString(), (e.getMessage()));
		} finally {
			if (session != null)
				session.close();
		}
		return servers;
	}

	/**
	 * Never returns null: failure or a null result gives an empty array.
	 */
	protected StoragePool[] getStoragePools(StorageServer server) {
		StoragePool[] storagePools = null;
		try {
			storagePools = server.getStoragePools();
		} catch (StoragePoolGetException | StorageConnectionException e) {
			LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.UNABLE_GET_STORAGEPOOLS.toString(), server.getName());
		}
		if (storagePools == null) {
			storagePools = new StoragePool[0];
		}
		return storagePools;
	}

	/**
	 * Every pool must have an encryption map whose "enabled" entry is Boolean.TRUE. An empty pool
	 * array passes, but such a server then sums to zero free space and is not chosen. Each pool is
	 * cast to CommonStorageManagementPool.
	 */
	protected boolean supportEncryption(StoragePool[] storagePools) {
		for (StoragePool pool : storagePools) {
			CommonStorageManagementPool mgmtPool = (CommonStorageManagementPool) pool;
			StorageManagementPool mgmtPoolObject = (StorageManagementPool) mgmtPool.getManagementPoolObject();
			if (mgmtPoolObject.getEncryption() == null || !Boolean.TRUE.equals(mgmtPoolObject.getEncryption().get("enabled"))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Plain sum of pool free space, with no logging, unlike getFreespace(StorageServer).
	 */
	private long getFreespace(StoragePool[] storagePools) {
		long freespace = 0;
		for (StoragePool pool : storagePools) {
			freespace = freespace + pool.getFreeSpace();
		}
		return freespace;
	}

	/**
	 * Returns the cached server for the volume's storage id when present. Otherwise it does a live
	 * lookup whose result is not cached, so repeated misses query the storage again.
	 */
	protected StorageServer getStorageServer(StorageVolume storageVolume) {
		if (storageVolume == null) {
			return null;
		}

		String storageId = storageVolume.getStorageId();
		StorageServer storageServer = this.storageServerCache.get(storageId);
		if (storageServer == null) {
			storageServer = getStorageServer(storageId);
		}

		return storageServer;
	}

	/**
	 * Passes the given id as both storage id and storage server id. A retrieval or not-found
	 * failure is logged and null is returned.
	 */
	protected StorageServer getStorageServer(String sourceStorageId) {
		StorageServer storageServer = null;
		StorageSession session;
		UserContext userContext = this.taskContext.getJobsessionContext().getRunAsUserContext();

		session = this.storageSessionFactory.getStorageSession(userContext);
		try {
			storageServer = session.getStorageServer(sourceStorageId, sourceStorageId);
		} catch (RetrievalFailedException | StorageNotFoundException e) {
			LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.STORAGE_EXCEPTION.toString(), e.getMessage());
		} finally {
			session.close();
		}
		return storageServer;
	}

	/**
	 * The headline count excludes skipped databases, while the list below names every protected
	 * database, skipped ones included.
	 */
	private void printReplicatedDatabaseDetails(SourceObjects sourceObjects) {
		int totalDatabases = getSelectedDatabasesCount(sourceObjects);
		int protectedDbs = getProtectedDatabasesCount(sourceObjects);
		if (protectedDbs == 0) {
			return;
		}

		LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.INFO, null, LogMessages.TOTAL_NUMBER_DATABASES_REPLICATED.toString(), protectedDbs, totalDatabases);
		LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.INFO, null, LogMessages.REPLICATED_DATABASES.toString());

		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
		for (SourceInstanceInfo instance : instances) {
			List<String> protectedDbNames = new ArrayList<>();
			Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
			for (SourceDatabaseInfo db : databases) {
				if (!db.isProtected()) {
					continue;
				}
				protectedDbNames.add(db.getName());
			}

			if (protectedDbNames.size() == 0) {
				continue;
			}

			LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.INFO, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(), instance.getName(),
					protectedDbNames);
		}
		Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
		for (SourceDbGroupInfo dbGroup : dbGroups) {
			List<String> protectedDbNames = new ArrayList<>();
			Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
			for (SourceDatabaseInfo db : databases) {
				if (!db.isProtected()) {
					continue;
				}
				protectedDbNames.add(db.getName());
			}

			if (protectedDbNames.size() == 0) {
				continue;
			}

			LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.INFO, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_SUCCESS.toString(), dbGroup.getName(),
					protectedDbNames);
		}
	}

	/**
	 * Prints each partially replicated database with the error text accumulated from its data and
	 * log checks.
	 */
	private void printPartiallyReplicatedDatabases(SourceObjects sourceObjects) {
		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
		for (SourceInstanceInfo instance : instances) {
			Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
			for (SourceDatabaseInfo db : databases) {
				if (db.isReplicationPartial()) {
					LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.WARN, null, LogMessages.DATABASE_PARTIALLY_REPLICATED.toString(), instance.getName(), db.getName(),
							db.getLastErrorMessage());
				}
			}
		}

		Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
		for (SourceDbGroupInfo dbGroup : dbGroups) {
			Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
			for (SourceDatabaseInfo db : databases) {
				if (db.isReplicationPartial()) {
					LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.WARN, null, LogMessages.DATABASE_PARTIALLY_REPLICATED.toString(), dbGroup.getName(), db.getName(),
							db.getLastErrorMessage());
				}
			}
		}

	}

	/**
	 * Returns early when every database is protected; otherwise it logs the count and then names
	 * unprotected databases per instance and group.
	 */
	private void printUnReplicatedDatabaseDetails(SourceObjects sourceObjects) {
		int totalDatabases = getSelectedDatabasesCount(sourceObjects);
		int unProtectedDbs = getUnProtectedDatabasesCount(sourceObjects);
		if (unProtectedDbs == 0) {
			return;
		}

		LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.TOTAL_NUMBER_DATABASES_NOT_REPLICATED, unProtectedDbs, totalDatabases);
		LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.NOT_REPLICATED_DATABASES.toString());

		Set<SourceInstanceInfo> instances = sourceObjects.getInstances();
		for (SourceInstanceInfo instance : instances) {
			Set<SourceDatabaseInfo> databases = instance.getSourceDatabases();
			List<String> unProtectedDbNames = new ArrayList<>();
			for (SourceDatabaseInfo db : databases) {
				if (db.isProtected()) {
					continue;
				}
				unProtectedDbNames.add(db.getName());
			}

			if (unProtectedDbNames.size() == 0) {
				continue;
			}

			LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_FAILED, instance.getName(), unProtectedDbNames);
		}

		Set<SourceDbGroupInfo> dbGroups = sourceObjects.getDatabaseGroups();
		for (SourceDbGroupInfo dbGroup : dbGroups) {
			Set<SourceDatabaseInfo> databases = dbGroup.getSourceDatabases();
			List<String> unProtectedDbNames = new ArrayList<>();
			for (SourceDatabaseInfo db : databases) {
				if (db.isProtected()) {
					continue;
				}
				unProtectedDbNames.add(db.getName());
			}

			if (unProtectedDbNames.size() == 0) {
				continue;
			}

			LogUtil.jobLog(ReplicationHandler.logger, LogUtil.LogType.ERROR, null, LogMessages.INSTANCE_OR_DBGROUP_AND_DATABASE_FAILED, dbGroup.getName(), unProtectedDbNames);
		}
	}

	/**
	 * Returns the live volume for a catalog volume, using both caches. On a cache miss it also
	 * records the catalog volume under its server in storageVolumesToReplicate. The server's set
	 * is put into the map before the volume lookup, so a failing lookup still leaves that server
	 * key in the map. Storage failures are rethrown as XSBException carrying only the message.
	 */
	private StorageVolume getStorageVolumesToReplicate(StorageCatalogVolume catalogVolume) {
		if (catalogVolume == null) {
			return null;
		}
		StorageVolume volume = null;
		StorageSession storageSession = storageSessionFactory.getStorageSession(taskContext.getJobsessionContext().getRunAsUserContext());
		try {
			String storageId = catalogVolume.getStorageId();
			StorageServer server = this.storageServerCache.get(storageId);
			if (server == null) {
				logger.info("Getting storage server with id:" + storageId);
				// The server is fetched by storage id alone and cached. Later volumes on the same
				// storage reuse this instance, which keeps them under one map key.
				server = storageSession.getStorageServer(storageId, null);
				this.storageServerCache.put(storageId, server);
			}

			// For example, storage "s1" and volume "v7" give the key "s1_v7".
			String storageIdAndVolumeId = storageId + "_" + catalogVolume.getStorageVolumeId();
			volume = this.storageCatalogVolumeCache.get(storageIdAndVolumeId);
			if (volume == null) {
				Set<StorageCatalogVolume> volumes = storageVolumesToReplicate.get(server);
				if (volumes == null) {
					volumes = new HashSet<>();
					storageVolumesToReplicate.put(server, volumes);
				}

				logger.info("Getting storege volume with id:" + storageIdAndVolumeId);
				volume = server.getVolume(catalogVolume.getStorageVolumeId(), null);
				volumes.add(catalogVolume);
				this.storageCatalogVolumeCache.put(storageIdAndVolumeId, volume);
			}
			return volume;
		} catch (StorageConnectionException | RetrievalFailedException | StorageNotFoundException | StorageVolumeGetException | StorageVolumeNotFoundException e) {
			throw new XSBException(e.getMessage());
		}
	}

	/**
	 * Queries replication records for this job, of object type volume, for the given source
	 * storage, server and volume, whose replication type is in the list. Results are sorted by
	 * sessionId descending and limited to one, giving the newest record or null. The sort property
	 * and direction are wrapped in double quotes so they appear quoted in the list's string form.
	 */
	private StorageCatalogReplication getLastestStorageCatalogReplication(String jobId, String sourceStorageId, String sourceStorageServerId, String sourceObjectId,
			List<String> replicationTypes) {
		List<ApiFilterUtils.FilterSpec> filterSpecs = null;
		filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationObjectType", "=", "volume");
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceStorageId", "=", sourceStorageId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceStoragerServerId", "=", sourceStorageServerId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "sourceObjectId", "=", sourceObjectId);
		filterSpecs = ApiFilterUtils.addFilterSpec(filterSpecs, "replicationType", "IN", replicationTypes);
		List<Object> sortList = new ArrayList<>();
		Map<String, Object> sort = new HashMap<>();
		sort.put("property", "\"" + "sessionId" + "\"");
		sort.put("direction", "\"" + "DESC" + "\"");
		sortList.add(sort);
		String filterString = ApiFilterUtils.getFilterString(filterSpecs);
		List<StorageCatalogReplication> dbs = this.protectionCatalogProvider.query(new StorageCatalogReplication(), filterString, sortList.toString(), 0,
				1, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		if (dbs != null && dbs.size() > 0) {
			return dbs.get(0);
		}
		return null;
	}

	/**
	 * Sleeping 2 ms before reading the clock normally gives consecutive calls different
	 * millisecond values, so names on the same volume differ. For example, volume id "v7" at
	 * millisecond 12345 gives "spp_log_v7_12345". An interrupt is printed and the name is still
	 * built.
	 */
	public String getLatestSnapshotName(StorageVolume catalogVolume) {
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		String snapshotName = "spp_log_" + catalogVolume.getId() + "_" + System.currentTimeMillis();
		return snapshotName;
	}

	/**
	 * Immutable pair of a retention type and a count, whose unit follows the type.
	 */
	public static class RetentionInfo {
		private final RetentionType retentionType;
		private final int retentionCount;

		public RetentionInfo(RetentionType type, int count) {
			this.retentionType = type;
			this.retentionCount = count;
		}

		public ReplicationHandler.RetentionType getRetentionType() {
			return this.retentionType;
		}

		public int getRetentionCount() {
			return this.retentionCount;
		}
	}

	/**
	 * toString returns the unit label, "instances" or "days", not the constant name.
	 */
	public static enum RetentionType {
		NUMBER_OF_SNAPSHOTS("instances"), NUMBER_OF_DAYS("days");

		private final String type;

		private RetentionType(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return this.type;
		}
	}

	/**
	 * Mutable holder whose destination type, id and options mirror the CopySpec fields that
	 * getVolumeReplicationInfo reads, plus a URL and retention info.
	 */
	public static class ReplicationSpec {
		private String destinationUrl;
		private String destinationResourceType;
		private String destinationResourceId;
		private Map<String, Object> destinationOptions;
		private ReplicationHandler.RetentionInfo retentionInfo;

		public String getDestinationUrl() {
			return this.destinationUrl;
		}

		public void setDestinationUrl(String destinationUrl) {
			this.destinationUrl = destinationUrl;
		}

		public String getDestinationResourceType() {
			return this.destinationResourceType;
		}

		public void setDestinationResourceType(String destinationResourceType) {
			this.destinationResourceType = destinationResourceType;
		}

		public String getDestinationResourceId() {
			return this.destinationResourceId;
		}

		public void setDestinationResourceId(String destinationResourceId) {
			this.destinationResourceId = destinationResourceId;
		}

		public Map<String, Object> getDestinationOptions() {
			return this.destinationOptions;
		}

		public void setDestinationOptions(Map<String, Object> destinationOptions) {
			this.destinationOptions = destinationOptions;
		}

		public ReplicationHandler.RetentionInfo getRetentionInfo() {
			return this.retentionInfo;
		}

		public void setRetentionInfo(ReplicationHandler.RetentionInfo retentionInfo) {
			this.retentionInfo = retentionInfo;
		}
	}
}
