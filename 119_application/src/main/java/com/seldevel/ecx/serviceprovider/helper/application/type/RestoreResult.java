/*
 * Holds the outcome of a restore: an overall success flag and status, a message, a details map,
 * cleanup metadata, and one Database record per database covered. At both levels the success flag
 * is a primitive boolean, so it reads false until set, and two setter names write it.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;
import java.util.Map;

public class RestoreResult {
	
	private boolean isSuccess;
	private String type;
	private List< Database > databases;
	
	/**
	 * Free-form map that is carried unchanged; nothing here reads its keys.
	 */
	private Map<String, Object> cleanupmetadata;
	private String successStatus;
	private String message;
	private Map<String, Object> detailsInfo;
	
	/**
	 * Reads the single flag that both setIsSuccess and setSuccess write. Whichever of the two
	 * setters runs last decides the value.
	 */
	public boolean isIsSuccess() {
		return isSuccess;
	}
	public void setIsSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	/** The name the plug-ins (122, 125) set the same flag under. */
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public Map<String, Object> getDetailsInfo() {
		return detailsInfo;
	}
	public void setDetailsInfo(Map<String, Object> detailsInfo) {
		this.detailsInfo = detailsInfo;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public List<Database> getDatabases() {
		return databases;
	}
	public void setDatabases(List<Database> databases) {
		this.databases = databases;
	}

	public Map<String, Object> getCleanupmetadata() {
		return cleanupmetadata;
	}
	public void setCleanupmetadata(Map<String, Object> cleanupmetadata) {
		this.cleanupmetadata = cleanupmetadata;
	}
	
	public String getSuccessStatus() {
		return successStatus;
	}
	public void setSuccessStatus(String successStatus) {
		this.successStatus = successStatus;
	}

	/**
	 * Per-database result nested in the overall one. It repeats the top-level success flag, status
	 * and message, and adds name and key fields, including new name and new key fields beside the
	 * original ones.
	 */
	public static class Database {
		private boolean isSuccess;
		private String name;
		private String primaryKey;
		private String rmanTag;
		private String newDBName;
		private String newPrimaryKey;
		private String successStatus;
		private String message;
		private String previousAgentJobName;
		private String previousAgentJobStatus;
		/**
		 * Kept as a String rather than a boolean, so any value is carried exactly as given.
		 */
		private String isClusterOwnerNode;
		
		public String getIsClusterOwnerNode() {
			return isClusterOwnerNode;
		}
		public void setIsClusterOwnerNode(String isClusterOwnerNode) {
			this.isClusterOwnerNode = isClusterOwnerNode;
		}
		public String getPreviousAgentJobName() {
			return previousAgentJobName;
		}
		public void setPreviousAgentJobName(String previousAgentJobName) {
			this.previousAgentJobName = previousAgentJobName;
		}
		public String getPreviousAgentJobStatus() {
			return previousAgentJobStatus;
		}
		public void setPreviousAgentJobStatus(String previousAgentJobStatus) {
			this.previousAgentJobStatus = previousAgentJobStatus;
		}
		public String getMessage() {
			return message;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		public String getSuccessStatus() {
			return successStatus;
		}
		public void setSuccessStatus(String successStatus) {
			this.successStatus = successStatus;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getPrimaryKey() {
			return primaryKey;
		}
		public void setPrimaryKey(String primaryKey) {
			this.primaryKey = primaryKey;
		}
		/**
		 * Reads the same flag written by both setIsSuccess and setSuccess, and reads false until
		 * either one runs.
		 */
		public boolean isIsSuccess() {
			return isSuccess;
		}
		public void setIsSuccess(boolean isSuccess) {
			this.isSuccess = isSuccess;
		}
		/** The name 125 sets the same flag under. */
		public void setSuccess(boolean isSuccess) {
			this.isSuccess = isSuccess;
		}
		public String getRmanTag() {
			return rmanTag;
		}
		public void setRmanTag(String rmanTag) {
			this.rmanTag = rmanTag;
		}

		public String getNewPrimaryKey() {
			return newPrimaryKey;
		}
		public void setNewPrimaryKey(String newPrimaryKey) {
			this.newPrimaryKey = newPrimaryKey;
		}
		
		public String getNewDBName() {
			return newDBName;
		}
		public void setNewDBName(String newDBName) {
			this.newDBName = newDBName;
		}
		
	}

}
