/*
 * Carries a command result as a success flag, a partial flag and a message; both flags default to
 * false, so a new object reports "failed".
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.agent;

public class CommandOutput {
	private boolean issuccess;
	//Success but partial
	private boolean partial;
	private String message;//Error Description
	
	public boolean isIssuccess() {
		return issuccess;
	}
	public boolean isPartial() {
		return partial;
	}
	public String getMessage() {
		return message;
	}
	public void setIssuccess(boolean issuccess) {
		this.issuccess = issuccess;
	}
	public void setPartial(boolean partial) {
		this.partial = partial;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * True when not successful or when partial; for example issuccess=true with partial=true gives
	 * true.
	 */
	public boolean isFailedOrPartial()
	{
		if(!this.issuccess || this.partial)
			return true;
		else 
			return false;
	}
	/**
	 * Failure wins over partial: issuccess=false with partial=true returns "failed".
	 */
	public String getFailedOrPartialMessage()
	{
		if(!this.issuccess)
			return "failed";
		else if(this.partial)
			return "partial";
		else
			return "success";
	}
	
}
