package com.seldevel.ecx.serviceprovider.helper.application.vss.mappedtypes;

import java.util.List;

/**
 * Generic agent answer: one result per instance or database the command ran on.
 */
public class ResultData {

	/**
	 * Outcome for one instance (and database, or availability group, when the command has one).
	 */
	public static class AppResult {
		private boolean success;
		private String message;
		private String instance;
		private String db;
		private String databaseGroup;
		private String type;

		public boolean getSuccess() {
			return success;
		}

		public void setSuccess(boolean success) {
			this.success = success;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getInstance() {
			return instance;
		}

		public void setInstance(String instance) {
			this.instance = instance;
		}

		public String getDb() {
			return db;
		}

		public void setDb(String db) {
			this.db = db;
		}

		public String getDatabaseGroup() {
			return databaseGroup;
		}

		public void setDatabaseGroup(String databaseGroup) {
			this.databaseGroup = databaseGroup;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}

	private List<AppResult> results;

	public List<AppResult> getResults() {
		return results;
	}

	public void setResults(List<AppResult> results) {
		this.results = results;
	}
}
