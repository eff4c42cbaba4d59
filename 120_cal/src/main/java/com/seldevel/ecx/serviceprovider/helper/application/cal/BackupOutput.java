/*
 * Holds the result of a backup command on top of CommandOutput: a list of per-instance results and
 * the backupDocumetFile name, both null until filled.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.cal.agent.CommandOutput;

import java.util.List;

public class BackupOutput extends CommandOutput {
    private List<InstanceOutputInfo> instances;
    private String backupDocumetFile;

	public String getBackupDocumetFile() {
		return backupDocumetFile;
	}

	public void setBackupDocumetFile(String backupDocumetFile) {
		this.backupDocumetFile = backupDocumetFile;
	}

	public List<InstanceOutputInfo> getInstances() {
		return instances;
	}
}
