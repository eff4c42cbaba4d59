/*
 * Supplies the statistics and per-database summaries for an application restore job, and marks
 * databases as restored. Both getStatistics and getJobSummaryFactory first check the job options
 * and only act for an application job; otherwise they give an empty list or null. Both read the
 * databases from the repository tied to the job session context. The summary factory keeps that
 * collection and reads it when asked for the list, so it sees any databases that
 * reportSuccessDatabases marked before then. The messages paired with a summary are chosen by the
 * policy's application subtype.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.AppUtil;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Database;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.DatabaseRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.Options;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OptionsContext;
import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobSummary;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobSummaryFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryJobSummaryMessage;
import com.seldevel.ecx.serviceprovider.recovery.common.StatisticsUpdater;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorStatisticsUpdater;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.serviceprovider.commons.type.JobSessionResourceStatistics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class ApplicationStatisticsUpdater implements StatisticsUpdater {
	/**
	 * Session context used to look up the job options and the database repository; hjc is passed
	 * on to the hypervisor statistics helper and to the dependency and completion checks.
	 */
	private final JobsessionContext jc;
	private final HypervisorJobContext hjc;

	public ApplicationStatisticsUpdater(JobsessionContext jc, HypervisorJobContext hjc) {
		super();
		this.jc = jc;
		this.hjc = hjc;
	}

	@Override
	public Optional<JobsessionContext> getJc() {
		// Optional.of throws NullPointerException on null, so this updater needs a non-null
		// session context.
		return Optional.of(jc);
	}

	@Override
	public List<JobSessionResourceStatistics> getStatistics() {
		// Stays empty for non-application jobs, so callers get an empty list rather than null.
		List<JobSessionResourceStatistics> stats = new ArrayList<>();

		Options options = OptionsContext.get(jc);
		if (options.isApplication()) {
			Collection<Database> databases = DatabaseRepositoryFactory.get(jc).getDatabases();
			// Counts skipped databases. For example, three databases with one skipped give skipped
			// = 1, and that count is passed together with the whole collection, not a filtered
			// one.
			int skipped = 0;
			for (Database db : databases) {
				if (db.getSkipped()) {
					skipped++;
				}
			}
			stats.add(HypervisorStatisticsUpdater.getJobSessionResourceStatistics(hjc,
					JobSessionResourceStatistics.ResourceType.database, databases,
					AppUtil.getDatabaseNames(databases), skipped));
		}

		return stats;
	}

	@Override
	public RecoveryJobSummaryFactory getJobSummaryFactory() {
		// Null is returned for non-application jobs, so callers must handle a missing factory.
		RecoveryJobSummaryFactory factory = null;
		Options options = OptionsContext.get(jc);
		if (options.isApplication()) {
			Collection<Database> databases = DatabaseRepositoryFactory.get(jc).getDatabases();
			// The policy subtype decides which wording the factory's message object returns.
			String appType = jc.getPolicySnapshot().getSubType();
			factory = new DatabaseJobSummaryFactory(hjc, appType, databases);
		}
		return factory;
	}

	/**
	 * Marks each database as restored if it was not skipped and the hypervisor job context reports
	 * no failed dependency for it. Skipped or dependency-failed databases are left untouched.
	 */
	public void reportSuccessDatabases() {
		Collection<Database> databases = DatabaseRepositoryFactory.get(jc).getDatabases();

		for (Database database : databases) {
			if (!hjc.isDependencyFailed(database) && !database.getSkipped()) {
				database.setRestored();
			}
		}
	}

	public static class DatabaseJobSummaryMesssage implements RecoveryJobSummaryMessage {
		private final String appType;

		public DatabaseJobSummaryMesssage(String appType) {
			super();
			this.appType = appType;
		}

		@Override
		public String getFailedMessage() {
			// Subtypes k8s and openshift get PVC wording, file gets file-system wording, and any
			// other subtype falls back to database wording. appType must be non-null, since equals
			// is called on it.
			if (appType.equals("k8s") || appType.equals("openshift")) {
				return LogMessages.PVC_RESTORE_SUMMARY_FAILED.toString();
			} else if (appType.equals("file")) {
				return LogMessages.FILESYSTEM_RESTORE_SUMMARY_FAILED.toString();
			}
			return LogMessages.DATABASE_RESTORE_SUMMARY_FAILED.toString();
		}

		@Override
		public String getSuccessMessage() {
			// Uses the same subtype mapping as getFailedMessage, with the success variants.
			if (appType.equals("k8s") || appType.equals("openshift")) {
				return LogMessages.PVC_RESTORE_SUMMARY_SUCCESS.toString();
			} else if (appType.equals("file")) {
				return LogMessages.FILESYSTEM_RESTORE_SUMMARY_SUCCESS.toString();
			}
			return LogMessages.DATABASE_RESTORE_SUMMARY_SUCCESS.toString();
		}
	}

	public static class DatabaseJobSummaryFactory implements RecoveryJobSummaryFactory {
		private final HypervisorJobContext hjc;
		private final Collection<Database> databases;
		private final String appType;

		public DatabaseJobSummaryFactory(HypervisorJobContext hjc, String appType,
				Collection<Database> databases) {
			super();
			this.hjc = hjc;
			this.appType = appType;
			this.databases = databases;
		}

		@Override
		public List<? extends RecoveryJobSummary> getRecoveryJobSummaryList() {
			// Builds one summary per database, in the collection's iteration order.
			List<RecoveryJobSummary> list = new ArrayList<>(databases.size());
			for (Database database : databases) {
				String name = database.getName();
				boolean isSuccess = database.isComplete(hjc);
				boolean isSkipped = database.getSkipped();
				// The new name is filled only for a completed database. For example, a database
				// whose isComplete gives false yields (name, null, false, skipped).
				String newName = null;
				if (isSuccess) {
					newName = database.getNameOrNewName();
				}
				list.add(new RecoveryJobSummary(name, newName, isSuccess, isSkipped));
			}
			return list;
		}

		@Override
		public RecoveryJobSummaryMessage getRecoveryJobSummaryMessage() {
			return new DatabaseJobSummaryMesssage(appType);
		}
	}

}
