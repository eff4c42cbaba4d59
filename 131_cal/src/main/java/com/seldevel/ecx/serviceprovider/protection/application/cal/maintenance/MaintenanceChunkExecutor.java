/*
 * Runs the application protection maintenance job as a chunked executor. beforeExecution first
 * removes logically deleted application servers that no active restore session names and that have
 * no recovery catalog entry. It then reconciles catalog records of agent-side application
 * snapshots against what each application server reports. After that, next hands out application
 * policies one at a time, process cleans each one through a ProtectionCleanup, and afterExecution
 * turns the collected failures into an overall cleanup status. State shared by these calls lives
 * in fields: the catalog provider context built in beforeExecution, the policy queue loaded on the
 * first next call, and the failedPolicies map that afterExecution compares with totalPolicies.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.maintenance;

import com.seldevel.ecx.serviceprovider.common.application.domain.ApplicationServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationProtectionHelper;
import com.seldevel.ecx.serviceprovider.helper.application.cal.ApplicationUtils;
import com.seldevel.ecx.serviceprovider.helper.application.cal.DatabaseInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.GetSnapshotInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.GetSnapshotOutput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.InstanceInputInfo;
import com.seldevel.ecx.serviceprovider.helper.application.cal.Utils;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.JobInfo;
import com.seldevel.ecx.serviceprovider.protection.application.cal.messages.LogMessages;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.exception.XSBProviderCannotBeDeregisteredInUseException;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.JobTaskParameters;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.persistence.dao.JobsessionDAO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionDTO;
import com.syncsort.dp.xsb.persistence.dto.JobsessionSearchCriteria;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobAndTaskContextUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.Policies;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.CatalogCondense;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCleanup;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCleanupFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.StorageCatalogPartner;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * Prototype scope means each lookup from the Spring context gets a new instance. That matters
 * because the fields hold per-run state: the policy queue, the failure map and the contexts.
 */
@Component("appMaintenanceChunkExecutorCal")
@Scope("prototype")
public class MaintenanceChunkExecutor implements ChunkExecutor {

	private static final Logger logger = LoggerFactory.getLogger(MaintenanceChunkExecutor.class);

	/**
	 * Catalog property that isRecoveryCatalogExisting compares with an application server id to
	 * find recovery catalog entries belonging to that server.
	 */
	private static final String PROVIDER_NODE_ID = "providerNodeId";

	/**
	 * Base endpoint of the appserver REST API. SynchronizeApplicationSnapshots appends "/" and a
	 * server id to fetch a single server.
	 */
	public static final String APPSERVERURL = "http://localhost:8082/api/appserver";
	/**
	 * Job session endpoint. expireJobSessionFromCatalogCommon appends the session id and the
	 * expirecatalog action to it.
	 */
	private static final String JOBSESSION_URL = "http://localhost:8082/api/endeavour/jobsession";

	@Autowired
	private PolicyUtils policyUtils;
	@Autowired
	private EnumMessageSource messageSource;
	@Autowired
	private ProtectionCleanupFactory protectionCleanupFactory;
	@Autowired
	private CatalogFactory catalogFactory;
	@Autowired
	private ApplicationUtils applicationUtils;
	@Autowired
	private JobsessionDAO jobsessionDAO;
	@Autowired
	private ApplicationProtectionHelper applicationProtectionHelper;

	// Policies to clean up
	private List<Policies.Policy> policies;
	// Failed policy names mapped to the failure reason
	private final Map<String, String> failedPolicies = new HashMap<String, String>();

	/**
	 * Set in beforeExecution and read by every later call, so next, process and afterExecution
	 * rely on beforeExecution having run first.
	 */
	private TaskContext taskContext;
	/**
	 * Obtained from the factory in getPolicesForCleanup, so it stays null until the first call to
	 * next.
	 */
	private ProtectionCleanup protectionCleanup;
	/**
	 * Built once in beforeExecution by getCatalogProtectionProvider. All catalog queries and
	 * snapshot deletions go through it, and methods that check it for null fall back to "not
	 * found" or an empty list.
	 */
	private ProtectionCatalogProviderContext catalogProtectionProvider;
	/**
	 * Job session context taken from the task context. It holds the userSessionId property that
	 * authenticates every REST call made here.
	 */
	private JobsessionContext sessionContext;

	/**
	 * Count of policies at load time. afterExecution compares the number of failures against it,
	 * because the policies list itself shrinks as next removes items.
	 */
	private int totalPolicies = 0;
	/**
	 * Guards the one-time load in next; once set, later calls only dequeue.
	 */
	private boolean policiesObtained = false;
	protected StorageSession session;

	/**
	 * Maps a storage partner's primary key to the partner. It is shared through the job session
	 * property "partnersMap" so other tasks in the same session can reuse it.
	 */
	private Map<String, StorageCatalogPartner> partnersMap = null;

	/**
	 * Order matters here. sessionContext must be set before getCatalogProtectionProvider, which
	 * passes it into the provider context, and the provider must exist before initalizeCache
	 * queries partners and before the purge checks the catalog.
	 */
	public void beforeExecution(TaskContext context) {
		logger.info("Starting application job cleanup :" + System.currentTimeMillis());
		this.taskContext = context;
		// Declared outside the loop so the outer catch can report the server being handled when a
		// failure happened; they stay empty if the failure comes before the first server.
		String name = "";
		String id = "";
		try {
			this.sessionContext = this.taskContext.getJobsessionContext();
			this.getCatalogProtectionProvider();
			this.initalizeCache(context);

			// Excluding every finished status leaves only job sessions that are still active, and
			// only those can block a server's deletion.
			JobsessionSearchCriteria sc = new JobsessionSearchCriteria();
			ArrayList<String> statuses = new ArrayList<String>();
			statuses.add("COMPLETED");
			statuses.add("PARTIAL");
			statuses.add("FAILED");
			statuses.add("ABORTED");
			statuses.add("CANCELLED");
			sc.setExcludeJobStatuses(statuses);
			List<JobsessionDTO> sessions = jobsessionDAO.getJobsessions(sc);
			List<ApplicationServer> deletedAppServers = this.getDeletedAppServers();
			for (ApplicationServer appServer : deletedAppServers) {
				name = appServer.getName();
				id = appServer.getId();
				boolean canDelete = true;
				// A server is kept while any active session's postRestoreInfo lists its name under
				// appServerNames. Matching is by name rather than id, and the first match ends the
				// scan.
				for (JobsessionDTO session : sessions) {
					Map<String, Object> properties = session.getProperties();
					if (properties != null && properties.get("postRestoreInfo") != null) {
						@SuppressWarnings("unchecked")
						Map<String, Object> postRestoreInfo = (Map<String, Object>) properties.get("postRestoreInfo");
						@SuppressWarnings("unchecked")
						List<String> appServerNames = (List<String>) postRestoreInfo.get("appServerNames");
						// The list is cast without a check. If postRestoreInfo has no
						// appServerNames entry, this throws and the outer catch ends the purge for
						// all remaining servers.
						if (appServerNames.contains(name)) {
							canDelete = false;
							break;
						}
					}
				}
				// Deletion needs both conditions: no active restore references the server, and no
				// catalog entry has providerNodeId equal to its id. Otherwise the server is left
				// in place and a message is logged.
				if (!this.isRecoveryCatalogExisting(appServer.getId()) && canDelete) {
					// A failed delete of one server is logged and the loop moves on to the next
					// server.
					try {
						this.deleteAppServerNow(appServer.getId());
						String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.REMOVE_LOGICAL_DELETED_APPSERVER,
								new Object[] { name, id });
						logger.info(message);
					} catch (Exception e) {
						String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_TO_REMOVE_LOGICAL_DELETED_APPSERVER,
								new Object[] { name, id, e.getMessage() });
						logger.info(message, e);
					}
				} else {
					String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_TO_REMOVE_LOGICAL_DELETED_APPSERVER,
							new Object[] { name, id, "Associated backups exist" });
					logger.info(message);
				}
			}
		} catch (Exception e) {
			// Any failure outside the per-server delete, such as a failed server listing or
			// session query, ends the purge for every remaining server. The log uses the last name
			// and id reached.
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.FAILED_TO_REMOVE_LOGICAL_DELETED_APPSERVER.toString(),
					new Object[] { name, id, "Associated backups exist" });
			logger.info(e.getMessage(), e);
		}

		// Runs even when the purge threw, because the outer catch above absorbs the error. The
		// synchronization has its own error handling.
		SynchronizeApplicationSnapshots();
		logger.info("Ending pre application job cleanup :" + System.currentTimeMillis());
	}

	/**
	 * Builds a set of snapshot keys to keep from the agent responses. Catalog database records
	 * whose snapshot key is not in that set lose their recovery point, database session and
	 * metadata, and their job session is expired once no storage snapshot remains for it. Any
	 * exception ends the sync with an error log. The end marker is logged in every case except the
	 * early return when no instances are found.
	 */
	void SynchronizeApplicationSnapshots() {
		try {
			// CatalogCondense performs the recovery point, database session and metadata deletions
			// against the same provider context.
			CatalogCondense catCondense = new CatalogCondense();
			catCondense.setCatalogProviderContext(this.catalogProtectionProvider);

			// Get databases with snapshots from the catalog
			List<DatabaseInfo> dbInfos = getDatabasesWithSnapshot();

			// Look up the instances of those databases
			List<InstanceInfo> instInfos = getDbInstanceFromDbInfos(dbInfos);

			// Exit if no instances
			if (instInfos == null)
				return;

			// Reached only when getDbInstanceFromDbInfos returned a list. It returns null when no
			// database record carries an instance key, for example when no agent snapshots are
			// cataloged.
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SYNCHRONIZE_APPLICATION_SNAPSHOTS_START, new Object[0]);

			instInfos.stream().forEach(inst -> {
				logger.info("Application snapshot synchronization Instance " + inst.getPrimaryKey());
			});

			// Get a map of AppServer id to the first AppServerVmInfo of each instance
			Map<String, AppServerVmInfo> appServers = instInfos.stream()
					.map(inst -> inst.getAppServerVmInfos().get(0))
					.collect(Collectors.toMap(AppServerVmInfo::getAppServerId, Function.identity(), (e1, r) -> r));

			// Only the first AppServerVmInfo of each instance is used, so an instance is checked
			// against its first server only. The merge function keeps one entry per distinct
			// server id. An instance with no AppServerVmInfos makes get(0) throw, which ends the
			// whole sync through the outer catch.
			appServers.keySet().stream().forEach(appServerId -> {
				logger.info("Application snapshot synchronization AppServer " + appServerId);
			});

			// Create a list of unique databases from the database list
			// Build a dictionary of database to snapshot name lists
			Map<String, List<ProtectionInfo.AgentSnapshotInfo>> dbSnapshots = new HashMap<String, List<ProtectionInfo.AgentSnapshotInfo>>();
			// dbInfos can hold the same database key several times, once per snapshot.
			// uniqueDatabases keeps the first record seen for each key, while dbSnapshots gathers
			// every snapshot for that key.
			List<DatabaseInfo> uniqueDatabases = new ArrayList<DatabaseInfo>();
			for (DatabaseInfo db : dbInfos) {
				ProtectionInfo.AgentSnapshotInfo snapshot = db.getProtectionInfo().getAgentSnapshotInfo();
				// getOrDefault gives a fresh list for a key seen for the first time, and that list
				// is stored only while the key is absent, so later snapshots of the same key are
				// appended to the stored list. For example, records A/s1, A/s2, B/s3 give
				// {A:[s1,s2], B:[s3]} and unique [A,B].
				List<ProtectionInfo.AgentSnapshotInfo> snapshots = dbSnapshots.getOrDefault(db.getPrimaryKey(),
						new ArrayList<ProtectionInfo.AgentSnapshotInfo>());
				snapshots.add(snapshot);
				if (!dbSnapshots.containsKey(db.getPrimaryKey())) {
					uniqueDatabases.add(db);
					dbSnapshots.put(db.getPrimaryKey(), snapshots);
				}

				logger.info("Application snapshot synchronization Database " + db.getPrimaryKey() + "; Snapshot "
						+ snapshot.getPrimaryKey() + "; Session ID " + db.getSessionId().toString());
			}

			logger.info("Application snapshot synchronization total unique databases " + uniqueDatabases.size());

			// Map the database info to database input objects
			// with snapshots and snapshot prefixes
			// And group them by instance id
			Map<String, List<DatabaseInputInfo>> instDbInfos = uniqueDatabases.stream().map(db -> {
				// Each unique database becomes agent input that carries all its catalog snapshots
				// and their distinct name prefixes. The results are then grouped by instance key
				// for the per-server loop.
				DatabaseInputInfo info = new DatabaseInputInfo(db.getName(), db.getPrimaryKey());
				info.setInstanceId(db.getInstancePk());
				info.setSubType(db.getSubType());
				List<ProtectionInfo.AgentSnapshotInfo> snapshots = dbSnapshots.getOrDefault(db.getPrimaryKey(),
						new ArrayList<ProtectionInfo.AgentSnapshotInfo>());
				info.setSnapshots(snapshots);
				// The prefix is the name up to the last hyphen, or the whole name when there is no
				// hyphen. For example, "db1-snap-0042" gives "db1-snap". Passing through a set
				// removes duplicate prefixes, so the list order is not defined.
				List<String> snapshotPrefixes = snapshots.stream().map(s -> s.getName()).map(name -> {
					int prefixEnd = name.lastIndexOf("-");
					if (prefixEnd < 0)
						prefixEnd = name.length();
					return name.substring(0, prefixEnd);
				}).collect(Collectors.toSet()).stream().collect(Collectors.toList());
				info.setSnapshotPrefixes(snapshotPrefixes);
				logger.info("Application snapshot synchronization adding " + info.getSnapshots().size()
						+ " snapshots to database " + info.getPrimaryKey());
				return info;
			}).collect(Collectors.groupingBy(DatabaseInputInfo::getInstanceId));

			// Holds the snapshot primary keys that must survive. It is filled from successful
			// agent responses and, on any failure, from the failing server's catalog snapshots, so
			// nothing is deleted for a server whose state is unknown.
			Set<String> snapshotsToKeep = new HashSet<String>();

			// One pass per distinct application server. Each pass has its own try block, so a
			// failure affects only that server's snapshots.
			for (Map.Entry<String, AppServerVmInfo> entry : appServers.entrySet()) {
				// Snapshot operations should never prevent the rest from
				// succeeding due to one operation crashing
				// So wrap each system in an exception handler and continue to
				// the next system

				String appServerAddress = "<N/A>";

				try {

					// Collect instances on the same appServerId
					List<InstanceInputInfo> serverInstances = instInfos.stream()
							.filter(inst -> Objects.equals(inst.getAppServerVmInfos().get(0).getAppServerId(), entry.getKey()))
							.map(inst -> {
								// The instance input takes its databases from instDbInfos by
								// instance key, or an empty list if none were grouped there.
								// Related folders are copied only when the instance has a folder
								// list.
								InstanceInputInfo inputInst = new InstanceInputInfo(inst.getApplicationType(),
										inst.getName(), inst.getPrimaryKey(),
										instDbInfos.getOrDefault(inst.getPrimaryKey(),
												new ArrayList<DatabaseInputInfo>()));
								if (inst.getFolders() != null) {
									ArrayList<InstanceInputInfo.RelatedFolder> relatedFolders = new ArrayList<InstanceInputInfo.RelatedFolder>();
									inst.getFolders().forEach(folder -> {
										InstanceInputInfo.RelatedFolder relatedFolder = new InstanceInputInfo.RelatedFolder();
										relatedFolder.setName(folder.getName());
										relatedFolder.setSubType(folder.getSubType());
										relatedFolder.setPrimaryKey(folder.getPrimaryKey());
										relatedFolder.setDiscoveryMetadata(folder.getMetadata());
										relatedFolders.add(relatedFolder);
									});
									inputInst.setRelatedFolders(relatedFolders);
								}
								return inputInst;
							}).collect(Collectors.toList());

					serverInstances.stream().forEach(inst -> {
						logger.info("Application snapshot synchronization InstInput ID [" + inst.getPrimaryKey()
								+ "] DB Count " + inst.getDatabases().size());
					});

					// The server is fetched through the REST API with the task's user session. A
					// null result is turned into an exception so the catch below keeps this
					// server's snapshots.
					String url = APPSERVERURL + "/" + entry.getKey();
					String sessionId = applicationUtils.getUserSessionId(taskContext);
					AppServer appServer = applicationUtils.getAppServer(url, sessionId);

					if (appServer == null)
						throw new Exception("AppServer with ID [" + entry.getKey()
						+ "] does not exist or could not be retrieved during snapshot synchronization.");

					appServerAddress = appServer.getHostAddress();

					applicationUtils.getConnectionParameters(appServer, null, sessionId);

					GetSnapshotInput input = new GetSnapshotInput();

					// Job identity passed to the agent; the start time field carries the session
					// id as a string.
					String jobId = taskContext.getJobsessionContext().getJobId();
					String jobName = taskContext.getJobsessionContext().getPolicySnapshot().getName();
					String jobType = taskContext.getJobsessionContext().getPolicySnapshot().getType();
					String startTimeUtc = taskContext.getJobsessionContext().getSessionId().toString();

					JobInfo jobInfo = new JobInfo(jobId, jobName, jobType, startTimeUtc);
					input.setJobInfo(jobInfo);
					input.setAzureRegistrationInfo(Utils.getAzureRegistrationInfo(appServer));

					input.setInstances(serverInstances);

					// Only proceed to cleanup the appserver snapshots if we
					// were able to retrieve the complete list

					LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
							LogMessages.RETRIEVING_AVAILABLE_APPLICATION_SNAPSHOTS.toString(),
							new Object[] { appServer.getHostAddress() });

					// result stays null when getSnapshots throws, so that failure takes the same
					// keep-everything branch as an unsuccessful response.
					GetSnapshotOutput result = null;

					try {
						result = applicationProtectionHelper.getSnapshots(appServer, input,
								taskContext);
					} catch (Exception e) {
						LogUtil.jobLog(logger, LogUtil.LogType.WARN, null,
								LogMessages.FAILED_TO_RETRIEVE_APPLICATION_SNAPSHOTS,
								new Object[] { appServerAddress, e.getMessage() });

						logger.info(e.getMessage(), e);
					}

					// On failure, the keys of every snapshot sent to this server are added to the
					// keep set and the loop moves on. Null databases, null snapshot lists and null
					// snapshots are skipped.
					if (result == null || !result.isIssuccess()) {
						logger.info("Retrieval of application snapshots failed on agent side, continuing");

						// Add the snapshots found on this appserver to the
						// keep list
						// to prevent accidental overdeletion

						Set<String> skippedSnapshotIds = input.getInstances().stream().flatMap(inst -> {
							return inst.getDatabases().stream();
						}).filter(db -> {
							return db != null && db.getSnapshots() != null;
						}).flatMap(db -> {
							return db.getSnapshots().stream();
						}).filter(snap -> {
							return snap != null;
						}).map(snap -> {
							return snap.getPrimaryKey();
						}).collect(Collectors.toSet());

						snapshotsToKeep.addAll(skippedSnapshotIds);

						continue;
					}

					logger.info(
							"Successfully retrieved application snapshots, looking for application snapshots in catalog that are unavailable on the application server "
									+ appServer.getHostAddress());

					// Collect the snapshot ids in use into a set
					Set<String> snapshotIds = result.getInstances().stream()
							.flatMap(inst -> inst.getDatabases().stream()).flatMap(db -> db.getSnapshots().stream())
							.filter(snap -> snap != null).map(snap -> snap.getPrimaryKey()).collect(Collectors.toSet());

					// On success, only the keys the agent returned are kept. Catalog snapshots on
					// this server that the agent did not report stay out of the set and are
					// deleted below. A database in the result with a null snapshot list throws
					// earlier and falls into the catch, which keeps everything for this server.
					logger.info("Application snapshot synchronization snapshots ["
							+ String.join(", ", snapshotIds)
							+ "] are available on the cluster. Removing snapshots not found in this list.");

					// Add snapshot ids to the global set
					snapshotsToKeep.addAll(snapshotIds);

				} catch (Exception e) {
					// Any failure for this server, including a missing server, keeps all of its
					// catalog snapshots. They are recomputed from instInfos and instDbInfos
					// because serverInstances may not exist if the failure happened early.
					LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.FAILED_TO_RETRIEVE_APPLICATION_SNAPSHOTS,
							new Object[] { appServerAddress, e.getMessage() });
					logger.info(e.getMessage(), e);

					// Keep this server's catalog snapshots to prevent accidental overdeletion
					instInfos.stream()
							.filter(inst -> Objects.equals(inst.getAppServerVmInfos().get(0).getAppServerId(), entry.getKey()))
							.flatMap(inst -> instDbInfos.getOrDefault(inst.getPrimaryKey(),
									new ArrayList<DatabaseInputInfo>()).stream())
							.filter(db -> db != null && db.getSnapshots() != null)
							.flatMap(db -> db.getSnapshots().stream())
							.filter(snap -> snap != null)
							.forEach(snap -> snapshotsToKeep.add(snap.getPrimaryKey()));
				}
			}

			// Loop through all databases and delete snapshots not found in the
			// set
			List<String> dbsToKeep = dbInfos.stream().filter(db -> {
				// Records with no snapshot key are always kept, as are records whose key is in the
				// keep set. This pass only builds the "name{pk}" log entries.
				String pk = null;
				if (db.getProtectionInfo() != null) {
					if (db.getProtectionInfo().getAgentSnapshotInfo() != null) {
						pk = db.getProtectionInfo().getAgentSnapshotInfo().getPrimaryKey();
					}
				}
				return pk == null || snapshotsToKeep.contains(pk);

			}).map(db -> {
				String pk = null;
				if (db.getProtectionInfo() != null) {
					if (db.getProtectionInfo().getAgentSnapshotInfo() != null) {
						pk = db.getProtectionInfo().getAgentSnapshotInfo().getPrimaryKey();
					}
				}
				return db.getName() + "{" + pk + "}";
			}).collect(Collectors.toList());

			logger.info("Keeping synchronization application snapshots [" + String.join(", ", dbsToKeep) + "]");


			// Selects the complement of the filter above: records with a non-null snapshot key
			// that is not kept. Because the filter works per record, one database can keep records
			// for kept snapshots while losing the others.
			dbInfos.stream().filter(db -> {
				String pk = null;
				if (db.getProtectionInfo() != null) {
					if (db.getProtectionInfo().getAgentSnapshotInfo() != null) {
						pk = db.getProtectionInfo().getAgentSnapshotInfo().getPrimaryKey();
					}
				}
				return pk != null && !snapshotsToKeep.contains(pk);

			}).forEach(db -> {
				String snapshotName = null;
				String snapshotPk = null;

				if (db.getProtectionInfo() != null) {
					if (db.getProtectionInfo().getAgentSnapshotInfo() != null) {
						snapshotName = db.getProtectionInfo().getAgentSnapshotInfo().getName();
						snapshotPk = db.getProtectionInfo().getAgentSnapshotInfo().getPrimaryKey();
					}
				}

				String snapshotNameAndPk = snapshotName + "(pk:" + snapshotPk + ")";

				LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.DELETING_UNAVAILABLE_APPLICATION_SNAPSHOT,
						new Object[] { snapshotNameAndPk });

				// The recovery point is deleted only if the catalog still resolves it. The job
				// session is expired afterwards, and only when no storage snapshot still refers to
				// it.
				RecoveryPoint rp = catCondense
						.getRecoveryPoint(db.getProtectionInfo().getRecoveryPoint());
				if (rp != null) {
					catCondense.deleteRecoveryPoint(rp);
				}
				catCondense.deleteDatabaseSession(db.getPrimaryKey(), db.getSessionId());

				catCondense.deleteDatabaseMetadatas(db.getSessionId(), db.getProtectionInfo().getSubPolicyName());

				this.expireJobSessionFromCatalog(db.getSessionId());

				logger.info("Successfully removed application snapshot [" + snapshotNameAndPk + "] for database ["
						+ db.getName() + "] from catalog");

			});
		} catch (Exception e) {
			LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
					LogMessages.FAILED_TO_SYNCHRONIZE_APPLICATION_SNAPSHOTS.toString(),
					new Object[] { e.getMessage() });

			logger.info(e.getMessage(), e);
		}
		LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.SYNCHRONIZE_APPLICATION_SNAPSHOTS_END,
				new Object[0]);
	}

	/**
	 * Returns the next policy and removes it from the queue, or null when the queue is empty or a
	 * cancel was requested. On cancel, the session result is set to CANCELLED and the task to
	 * FAILED. The first call loads the policies and the cleanup helper.
	 */
	public Object next() {
		if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CANCEL_RECEIVED_APPLICATION_MAINTENANCE.toString(), new Object[0]);
			JobAndTaskContextUtils.setJobSessionResults(this.taskContext, XSBStatus.CANCELLED);
			JobAndTaskContextUtils.setTaskStatus(this.taskContext, XSBStatus.FAILED);
			return null;
		}
		if (!this.policiesObtained) {
			this.getPolicesForCleanup();
			this.policiesObtained = true;
		}
		Policies.Policy policy = null;
		// Removing from the front hands policies out in the order getAllPolicies returned them.
		if (policies.size() != 0) {
			policy = policies.remove(0);
		}
		return policy;
	}

	/**
	 * Cleans one policy. A failure while ageing snapshots is only logged, and the cleanup still
	 * runs. ProtectionCleanup reports its outcome in the task property CLEANUP_TASK_STATUS. A
	 * status other than COMPLETED, or any exception, records the policy in failedPolicies.
	 */
	public Object process(Object item) {
		Policies.Policy policy = (Policies.Policy) item;

		try {
			try {
				// For a logically deleted policy, the text after the marker names the policy whose
				// storage snapshots are aged. Adding 9 skips the nine characters of "_deleted_",
				// so "x_deleted_Gold" yields "Gold".
				int iIndex = policy.getName().indexOf("_deleted_");
				if (iIndex != -1 && policy.isLogicalDelete()) {
					String policyName = policy.getName().substring(iIndex + 9);
					this.logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.UPDATE_RETENTION_INSTANCES_DAYS));
					this.catalogProtectionProvider.updateStorageSnasphotsToAge(policyName);
				}
			} catch (Exception e) {
				this.logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.FAILED_CHANGE_INSTANCES_DAYS_SNAPSHOT, new Object[] { e }));
			}
			if (policy != null) {
				this.logger.info(this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLEANING_POLICY,
						new Object[] { policy.getName() }));
			}
			this.protectionCleanup.cleanupPolicy(policy, this.taskContext);
			XSBStatus status = (XSBStatus) this.taskContext.getProperty("CLEANUP_TASK_STATUS");
			if (status != null && !status.equals(XSBStatus.COMPLETED)) {
				// An empty reason marks a failure reported through the status property rather than
				// through an exception.
				this.failedPolicies.put(policy.getName(), "");
			}
		} catch (Exception e) {
			String message = this.messageSource.getMessage(XSBEnv.getLogLocale(), LogMessages.CLEANUP_FAILED,
					new Object[] { policy.getName(), e.getMessage() });
			this.logger.error(message);
			this.logger.info(message, e);
			this.failedPolicies.put(policy.getName(), e.getMessage());
		}
		// This cancel check only sets the session result. The next call to next sees the cancel as
		// well and returns null.
		if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.CANCEL_RECEIVED_APPLICATION_MAINTENANCE.toString(), new Object[0]);
			JobAndTaskContextUtils.setJobSessionResults(this.taskContext, XSBStatus.CANCELLED);
		}
		return null;
	}

	/**
	 * Produces no follow-up task parameters; all the work happens in process.
	 */
	public List<JobTaskParameters> consume(Object item) {
		return null;
	}

	/**
	 * The loader cache is closed only when the queue still holds policies. The cancel handling
	 * mirrors the handling in next.
	 */
	public void afterExecution(XSBStatus status) {
		if (this.policies != null && this.policies.size() > 0) {
			this.protectionCleanup.closeJobStorageServerLoaderWithCache(this.taskContext);
		}
		if (JobAndTaskContextUtils.isJobCancelRequested(this.taskContext)) {
			this.logger.info("Cancel received for Application Maintenance");
			JobAndTaskContextUtils.setJobSessionResults(this.taskContext, XSBStatus.CANCELLED);
			JobAndTaskContextUtils.setTaskStatus(this.taskContext, XSBStatus.FAILED);
		}
		// If every loaded policy failed, the status is FAILED; if some failed, it is PARTIAL; if
		// none failed, the property keeps the value the cleanup set. For example, with 3 loaded, 3
		// failures give FAILED and 1 gives PARTIAL. failedPolicies is keyed by name, so two
		// failures under the same name count once.
		if (this.failedPolicies.size() != 0) {
			if (this.failedPolicies.size() == this.totalPolicies) {
				this.taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.FAILED);
			} else {
				this.taskContext.setProperty("CLEANUP_TASK_STATUS", XSBStatus.PARTIAL);
			}
		}
	}

	/**
	 * Loads every application protection policy visible to the run-as user. It creates the cleanup
	 * helper at the same point so process can use it, and records the initial count in
	 * totalPolicies.
	 */
	private void getPolicesForCleanup() {
		this.policies = policyUtils.getAllPolicies("serviceprovider.protection.application", taskContext.getJobsessionContext().getRunAsUserContext());
		this.protectionCleanup = this.protectionCleanupFactory.getProtectionCleanup();
		if (this.policies == null || this.policies.size() == 0) {
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.NO_POLICIES_TO_CLEANUP.toString(), new Object[0]);
		} else {
			LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.NUMBER_APPLICATION_BACKUP_JOBS_TO_CLEANUP.toString(),
					new Object[] { Integer.valueOf(this.policies.size()) });
		}
		this.totalPolicies = this.policies.size();
	}

	/**
	 * Creates the provider context at most once per instance. It connects to the "recovery"
	 * catalog, casts the result to the recovery catalog provider type, and binds it to the session
	 * context and message source.
	 */
	private void getCatalogProtectionProvider() {
		if (this.catalogProtectionProvider == null) {
			this.catalogProtectionProvider = new ProtectionCatalogProviderContext((RecoveryVmwareCatalogProvider) this.catalogFactory
					.getCatalog("recovery", null).connect(null), this.sessionContext, this.messageSource);
		}
	}

	/**
	 * Lists application servers through REST, including deleted ones, and keeps those flagged as
	 * logically deleted. Unknown JSON properties are ignored so that extra fields do not break
	 * conversion to ApplicationServer.
	 */
	private List<ApplicationServer> getDeletedAppServers() {
		RestTemplate restTemplate = new RestTemplate();
		List<ApplicationServer> appServers = new ArrayList<>();
		SessionIdentifier sessionId = (SessionIdentifier) this.sessionContext.getProperty("userSessionId");
		ObjectMapper om = new ObjectMapper();
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		Map<String, Object> response = restTemplate.exchange("http://localhost:8082/api/appserver?includeDeleted=true", HttpMethod.GET,
				HttpUtil.getHttpRequestWithHeaders(sessionId.getID()), Map.class, new Object[0]).getBody();
		List<Object> appServerObjs = (List<Object>) response.get("appservers");
		for (Object appServerObj : appServerObjs) {
			ApplicationServer appServer = om.convertValue(appServerObj, ApplicationServer.class);
			if (appServer.isLogicalDelete())
				appServers.add(appServer);
		}
		return appServers;
	}

	/**
	 * Asks the REST API to delete the server immediately. Any status other than 204 No Content
	 * becomes a deregistration-in-use exception, which beforeExecution logs before moving on.
	 */
	private void deleteAppServerNow(String appServerId) {
		RestTemplate restTemplate = new RestTemplate();
		SessionIdentifier sessionId = (SessionIdentifier) this.sessionContext.getProperty("userSessionId");
		ResponseEntity<Map> response = restTemplate.exchange("http://localhost:8082/api/appserver/" + appServerId + "?deleteNow=true",
				HttpMethod.DELETE, HttpUtil.getHttpRequestWithHeaders(sessionId.getID()), Map.class, new Object[0]);
		if (response.getStatusCode() != HttpStatus.NO_CONTENT)
			throw new XSBProviderCannotBeDeregisteredInUseException(new String[] { appServerId });
	}

	/**
	 * Returns true when the recovery catalog has at least one entry whose providerNodeId equals
	 * the id; the query asks for at most one row. It returns false when there is no provider
	 * context.
	 */
	private boolean isRecoveryCatalogExisting(String hostId) {
		if (this.catalogProtectionProvider != null) {
			FilterWithOp jsonFilter = new FilterWithOp(PROVIDER_NODE_ID, "=", hostId);
			String jsonFilterData = Arrays.asList(new FilterWithOp[] { jsonFilter }).toString();
			List<AppServerInfo> hostList = this.catalogProtectionProvider.query(new AppServerInfo(), jsonFilterData, null, 0,
					1, null);
			if (hostList != null && hostList.size() > 0)
				return true;
		}
		return false;
	}

	/**
	 * Returns catalog database records whose protection method is the agent snapshot method, at
	 * most 1024 of them. It returns an empty list when there is no provider context.
	 */
	private List<DatabaseInfo> getDatabasesWithSnapshot(){
		if (this.catalogProtectionProvider != null) {
			FilterWithOp jsonFilter = new FilterWithOp("protectionInfo.protectionMethod", "=", "APPLICATION_AGENT_SNAPSHOT");
			String jsonFilterData = Arrays.asList(new FilterWithOp[] { jsonFilter }).toString();
			return this.catalogProtectionProvider.query(new DatabaseInfo(), jsonFilterData, null, 0,
					1024, FilterCriteria.CollectionCriteria.VERSIONONLY.toString());
		}
		else
		{
			return Collections.emptyList();
		}
	}

	/**
	 * Collects the distinct instance keys and queries those instances with an IN filter, up to
	 * 1024 rows. It returns null instead of an empty list when there are no keys.
	 */
	private List<InstanceInfo> getDbInstanceFromDbInfos(Collection<DatabaseInfo> dbInfos){
		Set<String> instIds = dbInfos.stream().map(db -> db.getInstancePk()).distinct().collect(Collectors.toSet());
		if (instIds.size() == 0) return null;
		String filter = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "IN", instIds));
		return this.catalogProtectionProvider.query(new InstanceInfo(), filter.toString(), null, 0,
				1024, FilterCriteria.CollectionCriteria.BASEANDVERSION.name());
	}

	/**
	 * The filter is a list of maps whose toString gives the filter text. The property and op
	 * values carry their own quotes for that text. A null session id produces an empty filter
	 * list. Up to 20480 rows are requested.
	 */
	public List<StorageCatalogSnapshot> getAllSnapshotsForJobSession(Long sessionId) {
		List<Object> filter = new ArrayList<Object>();
		if (sessionId != null) {
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("property", "\"sessionId\"");
			obj.put("value", sessionId);
			obj.put("op", "\"=\"");
			filter.add(obj);
		}

		List<StorageCatalogSnapshot> catalogSnapshots = this.catalogProtectionProvider.query(new StorageCatalogSnapshot(),
				filter.toString(), null, 0, 20480,
				FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		return catalogSnapshots;
	}

	/**
	 * Expires a job session only when the catalog holds no storage snapshots for it. A null id, or
	 * snapshots that still remain, leave the session untouched.
	 */
	public void expireJobSessionFromCatalog(Long jobSession) {
		if (jobSession == null) {
			return;
		}
		List<StorageCatalogSnapshot> catalogSnapshots = getAllSnapshotsForJobSession(jobSession);
		if (catalogSnapshots != null && catalogSnapshots.size() > 0) {
			logger.info("remaining catalog for jobSession " + jobSession);
			return;
		}
		this.expireJobSessionFromCatalogCommon(jobSession);
	}

	/**
	 * Posts the expirecatalog action for the session with the user's session header. Any error is
	 * caught here, so the caller goes on to its log line and the next record.
	 */
	private void expireJobSessionFromCatalogCommon(Long jobSession) {
		logger.info("Expiring job Session :: " + jobSession);
		RestTemplate restTemplate = new RestTemplate();
		SessionIdentifier userSessionId = (SessionIdentifier) this.sessionContext.getProperty("userSessionId");
		List<Map<String, Object>> sessions = null;
		List<Map<String, Object>> failedSessions = new ArrayList<Map<String, Object>>();
		try {
			HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(userSessionId.getID());
			String jobSessionsURL = JOBSESSION_URL + "/" + String.valueOf(jobSession) + "?action=expirecatalog";
			logger.info("Expiring catalog :::" + jobSessionsURL);
			Map<String, Object> response = restTemplate.exchange(new URI(jobSessionsURL), HttpMethod.POST, request,
					Map.class).getBody();
			sessions = (List<Map<String, Object>>) response.get("sessions");
		} catch (Exception e) {

		}
	}

	/**
	 * Builds a map from primary key to partner over all storage partners, dropping null entries,
	 * and returns an empty map when there are none. Collectors.toMap throws on a repeated key, and
	 * initalizeCache catches and logs that.
	 */
	private Map<String, StorageCatalogPartner> getStorageCatalogPartnerCache() {
		String filter = null;
		List<StorageCatalogPartner> partners = this.getAllStorageCatalogPartners(filter);
		if (partners != null && partners.size() > 0) {
			return partners.stream().filter(p -> {
				return p != null;
			}).collect(Collectors.toMap(p -> p.getPrimaryKey(), p -> p));
		}
		return Collections.EMPTY_MAP;
	}

	/**
	 * A null filter with Integer.MAX_VALUE as the row limit requests every partner record.
	 */
	private List<StorageCatalogPartner> getAllStorageCatalogPartners(String filter) {
		List<StorageCatalogPartner> partners = this.catalogProtectionProvider.query(new StorageCatalogPartner(), filter,
				null, 0, Integer.MAX_VALUE, FilterCriteria.CollectionCriteria.VERSIONONLY.name());
		return partners;
	}

	/**
	 * Reuses a partner map already stored on the job session context. Only when that map is absent
	 * or empty is it loaded from the catalog and stored back, so later tasks in the same session
	 * share it. A failure is logged and leaves partnersMap with whatever it held at that point.
	 */
	private void initalizeCache(TaskContext taskContext) {
		try {
			this.partnersMap = (Map<String, StorageCatalogPartner>) taskContext.getJobsessionContext()
					.getProperty("partnersMap");
			if (this.partnersMap == null || this.partnersMap.size() == 0) {
				this.partnersMap = this.getStorageCatalogPartnerCache();
				taskContext.getJobsessionContext().setProperty("partnersMap", this.partnersMap);
			}
		} catch (Exception e) {
			logger.info(" Error initaliatizing parrtner cache " + e);
		}

	}
}
