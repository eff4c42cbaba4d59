/*
 * Holds restore targets as plain strings (host, instance and database), plus a list of backup file
 * names and pit and lsn values stored unparsed.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

/**
 * Marked deprecated, so the compiler warns wherever this class is used.
 */
@Deprecated
public class RestoreInfo {
	
	/**
	 * These fields are package-private, so code in the same package can bypass the accessors.
	 */
	String rstHost;
	String rstInstance;
	String rstDb;
	List<String> backupFiles;
	String pit;
	String lsn;
	
	
	
	public String getRstHost() {
		return rstHost;
	}
	public void setRstHost(String rstHost) {
		this.rstHost = rstHost;
	}
	public String getRstInstance() {
		return rstInstance;
	}
	public void setRstInstance(String rstInstance) {
		this.rstInstance = rstInstance;
	}
	public String getRstDb() {
		return rstDb;
	}
	public void setRstDb(String rstDb) {
		this.rstDb = rstDb;
	}
	public List<String> getBackupFiles() {
		return backupFiles;
	}
	public void setBackupFiles(List<String> backupFiles) {
		this.backupFiles = backupFiles;
	}
	public String getPit() {
		return pit;
	}
	public void setPit(String pit) {
		this.pit = pit;
	}
	public String getLsn() {
		return lsn;
	}
	public void setLsn(String lsn) {
		this.lsn = lsn;
	}

}
