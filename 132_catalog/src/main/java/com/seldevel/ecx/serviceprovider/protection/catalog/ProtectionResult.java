package com.seldevel.ecx.serviceprovider.protection.catalog;

import com.syncsort.dp.xsb.commons.utility.ShellUtility;

/** The outcome of protecting one catalog part: success, or the error code and text. */
public class ProtectionResult {

	private boolean success;
	private int errorCode;
	private String errorString;

	public ProtectionResult() {
	}

	/** The outcome of the command that copied the part; no command (null) is a failure. */
	public ProtectionResult(ShellUtility.ShellCommandResult commandResult) {
		if (commandResult == null) {
			this.success = false;
			this.errorCode = -1;
			this.errorString = "No command ran";
		} else {
			this.success = ShellUtility.isRunShellCommandSuccessful(commandResult);
			this.errorCode = commandResult.getExitCode();
			this.errorString = commandResult.getError();
		}
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}
}
