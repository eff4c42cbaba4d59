/*
 * Result of a backup detail parse: VM name mapped to its backups, plus the errors seen. The
 * constructor keeps the given references, so a caller can keep filling them afterwards.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sppo;

import java.util.Map;
import java.util.Set;

public class SPVMsBackupInfo {
	
	Map<String, Set<BackupInfo>> vmBackupInfo;
	Set<String> errors;

	public SPVMsBackupInfo(Map<String, Set<BackupInfo>> vmBackupInfo, Set<String> errors) {
		this.vmBackupInfo = vmBackupInfo;
		this.errors = errors;
	}

	public Map<String, Set<BackupInfo>> getVmBackupInfo() {
		return vmBackupInfo;
	}

	public void setVmBackupInfo(Map<String, Set<BackupInfo>> vmBackupInfo) {
		this.vmBackupInfo = vmBackupInfo;
	}

	public Set<String> getErrors() {
		return errors;
	}

	public void setErrors(Set<String> errors) {
		this.errors = errors;
	}
}
