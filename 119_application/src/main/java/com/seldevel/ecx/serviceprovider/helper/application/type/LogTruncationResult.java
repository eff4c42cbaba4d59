/*
 * Mutable bean holding one truncation outcome: type, instance, database, a boolean verdict and a
 * message.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

/**
 * Outcome of a log truncation for one database ("*" for a whole instance) of an instance.
 */
public class LogTruncationResult {

	private String type;
	private String instance;
	private String db;
	/**
	 * Primitive, so an unset outcome reads as failure. The getter is getSuccess rather than
	 * isSuccess, so a bean mapper sees the property as "success".
	 */
	private boolean success;
	private String message;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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
}
