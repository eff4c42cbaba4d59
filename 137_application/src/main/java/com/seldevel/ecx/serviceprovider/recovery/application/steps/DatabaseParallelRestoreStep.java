/*
 * Restores several job groups on one instance at the same time. parallelRestore optionally writes
 * backup document files, then submits one task per job group to a thread pool and logs a start
 * message for each group. It then waits for every task and merges the database ids that succeeded.
 * Each task takes its group's databases from the shared map, fills in a missing job group name,
 * builds the restore input through the DatabaseRestoreBaseStep, and runs the command strategy. The
 * executor is shut down at the end of the first call, so each object serves a single
 * parallelRestore call.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.steps;

import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalCommandStrategy;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRestoreUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Instance;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class DatabaseParallelRestoreStep {

	private Instance instance;
	private List<AppHost> hosts;
	/**
	 * Keyed by the ids listed in dbsByJobGroup; tasks read it, and set job group names on its
	 * databases, from worker threads.
	 */
	private Map<String, Database> databases;
	private CalCommandStrategy<CalObjects.RestoreInput, CalObjects.RestoreOutput> ccs;
	private JobsessionContext jc;
	private HypervisorJobContext hjc;

	Logger logger = LoggerFactory.getLogger(DatabaseParallelRestoreStep.class);

	/**
	 * A cached pool adds threads as needed, so all job groups run at once with no upper limit.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable c) {
			Thread t = Executors.defaultThreadFactory().newThread(c);
			return t;
		}
	});
	/**
	 * The logging context is copied on the thread that builds this object and reapplied in each
	 * worker, so worker log lines carry the same context.
	 */
	private Map<String, String> mdcContextMap = MDC.getCopyOfContextMap();

	public DatabaseParallelRestoreStep(
			JobsessionContext jc,
			HypervisorJobContext hjc,
			List<AppHost> hosts,
			CalCommandStrategy<CalObjects.RestoreInput, CalObjects.RestoreOutput> ccs,
			Instance instance,
			Map<String, Database> databases) {
		this.jc = jc;
		this.hjc = hjc;
		this.ccs = ccs;
		this.hosts = hosts;
		this.instance = instance;
		this.databases = databases;
	}

	public Set<String> parallelRestore(StepLogger stepLogger, Map<String, List<String>> dbsByJobGroup, List<Database> databases, DatabaseRestoreBaseStep drbs, TaskContext tc) {
		Set<String> successDbIds = new HashSet<String>();
		List<CalObjects.UploadFile> backupDocs = new ArrayList<CalObjects.UploadFile>();

		if (drbs.isBackupDocNeeded()) {
			List<CalObjects.UploadFile> docs = drbs.createTempBackupDocFiles(databases);
			// Null docs means the files could not be prepared. No task is submitted and an empty
			// set is returned.
			if (docs == null) {
				return successDbIds;
			}
			backupDocs.addAll(docs);
		}

		List<Future<Set<String>>> futures = new ArrayList<Future<Set<String>>>();
		for (Map.Entry<String, List<String>> entry : dbsByJobGroup.entrySet()) {
			// The task is submitted before its message is logged. The message names databases from
			// the list argument whose source id is in this group.
			Future<Set<String>> future = executor.submit(restore(drbs, entry.getKey(), entry.getValue(), backupDocs, tc));
			List<Database> jobGroupDbs = new ArrayList<Database>();
			for (Database db : databases) {
				if (entry.getValue().contains(db.getSourceId())) {
					jobGroupDbs.add(db);
				}
			}
			String dbnames = DatabaseRestoreUtil.getDatabaseNames(jobGroupDbs);
			drbs.getJobGroupRestoreMessage(stepLogger, entry.getKey(), dbnames).info().toLog().toStatus();
			futures.add(future);
		}
		// No more tasks; the pool's threads end once the submitted restores finish.
		executor.shutdown();

		for (Future<Set<String>> future : futures) {
			try {
				// Each result is waited on in turn. A task that throws is only logged, so its
				// databases count as failed by being absent from the set.
				successDbIds.addAll(future.get());
			} catch (Exception e) {
				// The log message wording depends on the policy subtype.
				if (jc.getPolicySnapshot().getSubType().equals("k8s") || jc.getPolicySnapshot().getSubType().equals("openshift"))
					logger.error( "Failed to restore PVC/Resource(s) in parallel", e);
				else 
					logger.error( "Failed to restore databases in parallel", e);
			}
		}

		return successDbIds;
		
	}

	private Callable<Set<String>> restore(
			DatabaseRestoreBaseStep drbs, 
			String jobGroup, 
			List<String> dbJobGroupIds, 
			List<CalObjects.UploadFile> backupDocs,
			TaskContext tc) {
		return new Callable<Set<String>>() {
			public Set<String> call() {
				// The job session markers are set on the worker thread before any work.
				Util.setJobsessionMarkers(tc);
				MDC.setContextMap(mdcContextMap);
				List<Database> dbsToRestore = new ArrayList<Database>();
				Set<String> successDbIds = new HashSet<String>();
				for (String dbkey : dbJobGroupIds) {

					// Ids with no entry in the map are skipped.
					if (databases.containsKey(dbkey)) {
						Database db = databases.get(dbkey);
						// An existing job group name is kept; only a missing one is filled in.
						if (db.getJobGroupName() == null) {
							db.setJobGroupName(jobGroup);
						}
						dbsToRestore.add(db);
					}
				}
				CalObjects.RestoreInput input = drbs.getRestoreInput(jc, hjc, instance, dbsToRestore);
				// Every task gets the same backup document list.
				Set<String> resultDbs = ccs.execute(drbs, instance, hosts, input, backupDocs);
				successDbIds.addAll(resultDbs);
				return successDbIds;
			}
		};
	}
}
