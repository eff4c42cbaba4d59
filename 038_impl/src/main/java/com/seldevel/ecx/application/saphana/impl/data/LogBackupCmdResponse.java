/*
 * Binds the outcome of a log backup call: a success flag, an error text and an eligibility flag.
 */
package com.seldevel.ecx.application.saphana.impl.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class LogBackupCmdResponse {
	@JsonProperty
	private boolean success;
	@JsonProperty
	private String errorMessage;
	private boolean  eligibleForLogBackup;
	
	public boolean  getSuccess() {
		return success;
	}
	public void setSuccess(boolean isSuccess) {
		success = isSuccess;
	}
	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public boolean getEligibleForLogBackup() {
		return eligibleForLogBackup;
	}
	public void setEligibleForLogBackup(boolean isEligibleForLogBackup) {
		this.eligibleForLogBackup = isEligibleForLogBackup;
	}
	
	/**
	 * With success false, no error text and eligibility false this returns "LogBackupCmdResponse :
	 * false ::null:::false".
	 */
	public String printme() {
		return "LogBackupCmdResponse : "+getSuccess()+" ::"+getErrorMessage()+":::"+eligibleForLogBackup;
	}
	
}
