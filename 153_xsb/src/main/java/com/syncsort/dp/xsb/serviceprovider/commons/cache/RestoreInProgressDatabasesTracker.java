package com.syncsort.dp.xsb.serviceprovider.commons.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The databases a restore is running for (by database key), so that backups and log backup steps can
 * leave them alone until the restore has ended.
 */
public final class RestoreInProgressDatabasesTracker {

	private static final Map<String, RestoreInProgressDatabase> DATABASES = new ConcurrentHashMap<String, RestoreInProgressDatabase>();

	private RestoreInProgressDatabasesTracker() {
	}

	public static void addToRestoreInProgressDatabasesTracker(RestoreInProgressDatabase database) {
		DATABASES.put(database.getDatabaseId(), database);
	}

	public static RestoreInProgressDatabase getFromRestoreInProgressDatasesTracker(String databaseId) {
		return databaseId == null ? null : DATABASES.get(databaseId);
	}

	public static void removeFromRestoreInProgressDatabasesTracker(String databaseId) {
		if (databaseId != null) {
			DATABASES.remove(databaseId);
		}
	}

	/** A database being restored and the job session restoring it. */
	public static class RestoreInProgressDatabase {
		private final String databaseId;
		private final String jobSessionId;

		public RestoreInProgressDatabase(String databaseId, String jobSessionId) {
			this.databaseId = databaseId;
			this.jobSessionId = jobSessionId;
		}

		public String getDatabaseId() {
			return databaseId;
		}

		public String getJobSessionId() {
			return jobSessionId;
		}
	}
}
