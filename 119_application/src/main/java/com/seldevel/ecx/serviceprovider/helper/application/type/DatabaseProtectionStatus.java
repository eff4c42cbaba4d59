package com.seldevel.ecx.serviceprovider.helper.application.type;

/**
 * Outcome of a protection step for one database, keyed by its primary key in BackupResult.
 */
public class DatabaseProtectionStatus {

	private boolean success;
	private String message;
	private String rmanTag;

	public DatabaseProtectionStatus() {
	}

	public DatabaseProtectionStatus(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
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

	public String getRmanTag() {
		return rmanTag;
	}

	public void setRmanTag(String rmanTag) {
		this.rmanTag = rmanTag;
	}
}
