/*
 * Carries a backup request made of a command string, a list of BackupInfo entries and an
 * application type.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

public class SqlBackupInput {
   private String command;
   private List<BackupInfo> backupInfos;
   private String applicationType;
	
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}
	/**
	 * Stores the caller's list itself, so later changes to that list show through getBackupInfos.
	 */
	public void setBackupInfos(List<BackupInfo> bkInfos)
	{
		backupInfos = bkInfos;
	}
	public List<BackupInfo> getBackupInfos() {
		return backupInfos;
	}
	
	public String getApplicationType() {
		return applicationType;
	}
	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}
	
}
