/*
 * cleanupPolicy walks the expired sessions of each expired job of the policy and hands each one to
 * cleanupSession. cleanupSession looks up that session's catalog snapshots, destroys each one on
 * its storage server, and only then deletes the catalog records. cleanupLeftOverCatalog separately
 * drops catalog snapshots of given jobs whose storage is not among the given servers. Each of
 * these calls builds one recovery catalog context and reuses it for every session or job it
 * handles. Storage servers are fetched through the job storage loader with the task context, so
 * closeJobStorageServerLoaderWithCache belongs after the task's cleanup calls.
 */
package com.syncsort.dp.xsb.serviceprovider.protection.common;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.factory.loader.JobStorageServerLoader;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.recoveryvmware.RecoveryVmwareCatalogProvider;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.policy.XSBStatus;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.job.executor.JobStore;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.JobSessions;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.Policies.Policy;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.PolicyUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;

/**
 * Removes what a policy's expired job sessions left: the snapshots they made on the storage
 * servers and their records in the recovery catalog; a session whose snapshots are all gone is
 * marked cleaned. The outcome goes to the task as "CLEANUP_TASK_STATUS" (COMPLETED, or PARTIAL
 * when a snapshot could not be removed).
 */
public class ProtectionCleanup {

	private static final Logger logger = LoggerFactory.getLogger(ProtectionCleanup.class);

	/**
	 * All set once by the constructor; the object keeps no state between calls, so one instance
	 * can run several cleanup calls for the same task.
	 */
	private final PolicyUtils policyUtils;
	private final JobStore jobStore;
	private final JobStorageServerLoader jobStorageServerLoader;
	private final CatalogFactory catalogFactory;
	private final EnumMessageSource messageSource;

	public ProtectionCleanup(PolicyUtils policyUtils, JobStore jobStore, JobStorageServerLoader jobStorageServerLoader,
			CatalogFactory catalogFactory, EnumMessageSource messageSource) {
		this.policyUtils = policyUtils;
		this.jobStore = jobStore;
		this.jobStorageServerLoader = jobStorageServerLoader;
		this.catalogFactory = catalogFactory;
		this.messageSource = messageSource;
	}

	/**
	 * Builds a new catalog context bound to the task's job session; the cast requires the
	 * "recovery" catalog to be a RecoveryVmwareCatalogProvider and fails otherwise.
	 */
	private ProtectionCatalogProviderContext catalog(TaskContext taskContext) {
		return new ProtectionCatalogProviderContext(
				(RecoveryVmwareCatalogProvider) catalogFactory.getCatalog("recovery", null).connect(null),
				taskContext.getJobsessionContext(), messageSource);
	}

	public void cleanupPolicy(Policy policy, TaskContext taskContext) {
		UserContext user = taskContext.getJobsessionContext().getRunAsUserContext();
		ProtectionCatalogProviderContext catalog = catalog(taskContext);
		// Starts COMPLETED and can only move to PARTIAL: with three expired sessions of which one
		// fails, the task ends PARTIAL while the other two are still cleaned, because a failure
		// does not stop the loops.
		XSBStatus status = XSBStatus.COMPLETED;
		for (String jobId : policyUtils.getExpiredJobSessionsJobIds(policy.getId(), user)) {
			for (JobSessions.JobSession session : policyUtils.getExpiredJobSessions(jobId, user)) {
				if (!cleanupSession(catalog, jobId, Long.valueOf(session.getSessionId()), taskContext)) {
					status = XSBStatus.PARTIAL;
				}
			}
		}
		taskContext.setProperty("CLEANUP_TASK_STATUS", status);
	}

	/** Removes the session's snapshots and catalog records; false when a snapshot stays. */
	private boolean cleanupSession(ProtectionCatalogProviderContext catalog, String jobId, Long sessionId,
			TaskContext taskContext) {
		// The filter matches on both job id and session id, so the same session id under another
		// job is not touched; the same filter string later selects the records to delete.
		List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
		ApiFilterUtils.addFilterSpec(filterSpecs, "sessionId", "=", sessionId);
		String filter = ApiFilterUtils.getFilterString(filterSpecs);
		boolean removed = true;
		// Offset 0 with Integer.MAX_VALUE as the limit reads every matching record in one query.
		for (StorageCatalogSnapshot snapshot : catalog.query(new StorageCatalogSnapshot(), filter, null, 0,
				Integer.MAX_VALUE, null)) {
			try {
				StorageServer server = jobStorageServerLoader.getJobStorageServer(snapshot.getStorageServerId(),
						snapshot.getStorageId(), taskContext);
				StorageSnapshot storageSnapshot = server.getSnapshot(snapshot.getStorageSnapshotId(), null);
				// A null lookup means the snapshot is no longer on the server, and it counts as
				// removed.
				if (storageSnapshot != null) {
					storageSnapshot.destroy();
				}
			} catch (Exception e) {
				// One failed snapshot is logged and the loop goes on, so the other snapshots of
				// the session are still destroyed in this pass.
				removed = false;
				LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "Snapshot_Cleanup_Failed", snapshot.getName(),
						e.getMessage());
			}
		}
		// Records are deleted only when every snapshot is gone; deleting them first would lose the
		// server, storage and snapshot ids needed to find what is left. After any failure all of
		// the session's records stay and it is not marked cleaned.
		if (removed) {
			catalog.delete(new StorageCatalogSnapshot(), filter, null);
			catalog.delete(new StorageSnapshotReplication(), filter, null);
			jobStore.setSessionCatalogCleaned(sessionId);
		}
		return removed;
	}

	/**
	 * Drops the catalog snapshots of jobs that no longer exist when their storage server is no
	 * longer registered (the servers given are the registered ones).
	 */
	public void cleanupLeftOverCatalog(List<String> jobIds, List<StorageServer> servers, TaskContext taskContext) {
		// A null or empty list returns before any catalog connection is made.
		if (jobIds == null || jobIds.isEmpty()) {
			return;
		}
		Set<String> registered = new HashSet<String>();
		// With null or no servers the set stays empty, so every catalog snapshot of the listed
		// jobs is deleted.
		if (servers != null) {
			for (StorageServer server : servers) {
				registered.add(server.getStorageId());
			}
		}
		ProtectionCatalogProviderContext catalog = catalog(taskContext);
		for (String jobId : jobIds) {
			List<ApiFilterUtils.FilterSpec> filterSpecs = ApiFilterUtils.getFilterSpec("jobId", "=", jobId);
			for (StorageCatalogSnapshot snapshot : catalog.query(new StorageCatalogSnapshot(),
					ApiFilterUtils.getFilterString(filterSpecs), null, 0, Integer.MAX_VALUE, null)) {
				if (!registered.contains(snapshot.getStorageId())) {
					// Deletes by primary key, one record at a time, so the job's snapshots on
					// registered storage stay in the catalog.
					List<ApiFilterUtils.FilterSpec> pk = ApiFilterUtils.getFilterSpec("pk", "=", snapshot.getPrimaryKey());
					catalog.delete(new StorageCatalogSnapshot(), ApiFilterUtils.getFilterString(pk), null);
				}
			}
		}
	}

	/** Closes the storage sessions the job's storage loader holds. */
	public void closeJobStorageServerLoaderWithCache(TaskContext taskContext) {
		// Pass the same task context the cleanup used for its server lookups, so this closes what
		// was opened for that task.
		jobStorageServerLoader.close(taskContext);
	}
}
