/*
 * Holds an overall verdict and message plus a list with one detail for each database. The top
 * level and each detail carry their flags as text, so readers must compare strings.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

/**
 * Outcome of enabling or disabling log backup. Success is carried as the text "true" or "false",
 * overall and for each database.
 */
public class LogBackupStateSwitchResult {

	/**
	 * A null value means no verdict was set; Boolean.parseBoolean yields false both for null and
	 * for any text other than "true" in any case.
	 */
	private String isSuccess;
	private String message;
	/**
	 * Can be null when nothing was set; the overall verdict and the entries are stored separately,
	 * so a caller must check both.
	 */
	private List<LogBackupStateSwitchResultDetail> results;

	/**
	 * Static nested class, so a detail can be built without a surrounding result.
	 */
	public static class LogBackupStateSwitchResultDetail {
		private String isSuccess;
		private String message;
		private String database;
		private String instance;
		/**
		 * Also text, and separate from isSuccess: a switch can fail while this still reports the
		 * earlier state.
		 */
		private String isLogBackupEnabled;

		public String getIsSuccess() {
			return isSuccess;
		}

		public void setIsSuccess(String isSuccess) {
			this.isSuccess = isSuccess;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getDatabase() {
			return database;
		}

		public void setDatabase(String database) {
			this.database = database;
		}

		public String getInstance() {
			return instance;
		}

		public void setInstance(String instance) {
			this.instance = instance;
		}

		public String getIsLogBackupEnabled() {
			return isLogBackupEnabled;
		}

		public void setIsLogBackupEnabled(String isLogBackupEnabled) {
			this.isLogBackupEnabled = isLogBackupEnabled;
		}
	}

	public String getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(String isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<LogBackupStateSwitchResultDetail> getResults() {
		return results;
	}

	public void setResults(List<LogBackupStateSwitchResultDetail> results) {
		this.results = results;
	}
}
