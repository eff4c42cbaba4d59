/*
 * Result of a log purge with a boolean verdict, unlike the text flags of
 * LogBackupStateSwitchResult, plus a list of details that each name a database, its instance and a
 * message.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

/**
 * Outcome of a log purge, overall and for each database.
 */
public class LogPurgeResult {

	/**
	 * Primitive, so an unset result reads as false. The getter is getIsSuccess, so a bean mapper
	 * sees the property as "isSuccess".
	 */
	private boolean isSuccess;
	/**
	 * May be null if no details were set; the overall flag is not computed from these entries.
	 */
	private List<ResultDetail> resultDetails;

	public static class ResultDetail {
		private boolean isSuccess;
		private String db;
		private String instance;
		private String message;

		/**
		 * Per-database flag, separate from the overall one; it defaults to false until set.
		 */
		public boolean getIsSuccess() {
			return isSuccess;
		}

		public void setIsSuccess(boolean isSuccess) {
			this.isSuccess = isSuccess;
		}

		public String getDb() {
			return db;
		}

		public void setDb(String db) {
			this.db = db;
		}

		public String getInstance() {
			return instance;
		}

		public void setInstance(String instance) {
			this.instance = instance;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
	}

	public boolean getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public List<ResultDetail> getResultDetails() {
		return resultDetails;
	}

	public void setResultDetails(List<ResultDetail> resultDetails) {
		this.resultDetails = resultDetails;
	}
}
