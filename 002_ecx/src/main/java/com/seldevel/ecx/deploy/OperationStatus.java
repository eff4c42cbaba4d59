/*
 * Holds the outcome of a deployer operation: its state, percent complete, numeric result code,
 * optional result text and log directory. Fields keep Java defaults (null state, zero percent and
 * zero code) until they are set.
 */
package com.seldevel.ecx.deploy;

public class OperationStatus {

	public enum OperationState {
		QUEUED,
		ACTIVE,
		CANCELLED,
		COMPLETED,
		UNKNOWN
	};
	
	private OperationState state;
	private int percentComplete;
	/**
	 * GenericDeployer callers treat zero as success and throw on any other value; 8 marks an
	 * exception during execution.
	 */
	private long resultCode;
	private String resultData;
	private String logDir;		// Directory under which logs can be found when applicable - optional
	
	public OperationState getState() {
		return state;
	}
	public void setState(OperationState state) {
		this.state = state;
	}
	public int getPercentComplete() {
		return percentComplete;
	}
	public void setPercentComplete(int percentComplete) {
		this.percentComplete = percentComplete;
	}
	public long getResultCode() {
		return resultCode;
	}
	public void setResultCode(long resultCode) {
		this.resultCode = resultCode;
	}
	public String getResultData() {
		return resultData;
	}
	public void setResultData(String resultData) {
		this.resultData = resultData;
	}
	public String getLogDir() {
		return logDir;
	}
	public void setLogDir(String logDir) {
		this.logDir = logDir;
	}
}
