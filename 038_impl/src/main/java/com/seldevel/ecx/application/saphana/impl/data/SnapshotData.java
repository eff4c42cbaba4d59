/*
 * Carries one record of twelve string fields read from a JSON reply. Each field maps to the JSON
 * key of the same name, stays null when that key is absent, and keys with no field are skipped.
 * Nothing here validates, parses or links the values, so callers get exactly the text that
 * arrived.
 */
package com.seldevel.ecx.application.saphana.impl.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class SnapshotData {
	
	/**
	 * Identifiers are kept as strings, so a numeric JSON value is read in its text form, for
	 * example 42 becomes "42".
	 */
	@JsonProperty
	private String ENTRY_ID;
	@JsonProperty
	private String ENTRY_TYPE_NAME;
	@JsonProperty
	private String BACKUP_ID;
	/**
	 * Start and end times are held as raw text in two forms, one with the SYS_ prefix and one with
	 * UTC_. No code here parses or compares them, so any ordering, time zone handling or duration
	 * math falls to the caller.
	 */
	@JsonProperty
	private String SYS_START_TIME;
	@JsonProperty
	private String UTC_START_TIME;
	@JsonProperty
	private String SYS_END_TIME;
	@JsonProperty
	private String UTC_END_TIME;
	/**
	 * Like the other fields, the state, comment and message are free text and no set of allowed
	 * values is checked.
	 */
	@JsonProperty
	private String STATE_NAME;
	@JsonProperty
	private String COMMENT;
	@JsonProperty
	private String MESSAGE;
	@JsonProperty
	private String SYSTEM_ID;
	@JsonProperty
	private String VERSION;
	public String getENTRY_ID() {
		return ENTRY_ID;
	}
	public void setENTRY_ID(String eNTRY_ID) {
		ENTRY_ID = eNTRY_ID;
	}
	public String getENTRY_TYPE_NAME() {
		return ENTRY_TYPE_NAME;
	}
	public void setENTRY_TYPE_NAME(String eNTRY_TYPE_NAME) {
		ENTRY_TYPE_NAME = eNTRY_TYPE_NAME;
	}
	public String getBACKUP_ID() {
		return BACKUP_ID;
	}
	public void setBACKUP_ID(String bACKUP_ID) {
		BACKUP_ID = bACKUP_ID;
	}
	public String getSYS_START_TIME() {
		return SYS_START_TIME;
	}
	public void setSYS_START_TIME(String sYS_START_TIME) {
		SYS_START_TIME = sYS_START_TIME;
	}
	public String getUTC_START_TIME() {
		return UTC_START_TIME;
	}
	public void setUTC_START_TIME(String uTC_START_TIME) {
		UTC_START_TIME = uTC_START_TIME;
	}
	public String getSYS_END_TIME() {
		return SYS_END_TIME;
	}
	public void setSYS_END_TIME(String sYS_END_TIME) {
		SYS_END_TIME = sYS_END_TIME;
	}
	public String getUTC_END_TIME() {
		return UTC_END_TIME;
	}
	public void setUTC_END_TIME(String uTC_END_TIME) {
		UTC_END_TIME = uTC_END_TIME;
	}
	public String getSTATE_NAME() {
		return STATE_NAME;
	}
	public void setSTATE_NAME(String sTATE_NAME) {
		STATE_NAME = sTATE_NAME;
	}
	public String getCOMMENT() {
		return COMMENT;
	}
	public void setCOMMENT(String cOMMENT) {
		COMMENT = cOMMENT;
	}
	public String getMESSAGE() {
		return MESSAGE;
	}
	public void setMESSAGE(String mESSAGE) {
		MESSAGE = mESSAGE;
	}
	public String getSYSTEM_ID() {
		return SYSTEM_ID;
	}
	public void setSYSTEM_ID(String sYSTEM_ID) {
		SYSTEM_ID = sYSTEM_ID;
	}
	public String getVERSION() {
		return VERSION;
	}
	public void setVERSION(String vERSION) {
		VERSION = vERSION;
	}
	
	
	
}
