/*
 * Carries the worker info back from a finished callback, so the caller receives the same info
 * object that started it.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.resourcemanager.ResourceCallBackResult;

public class CbtBackupWorkerCallbackResult implements ResourceCallBackResult {
	CbtBackupWorkerInfo cbtBackupWorkerInfo;
	
	public CbtBackupWorkerCallbackResult(CbtBackupWorkerInfo cbtBackupWorkerInfo) {
		this.cbtBackupWorkerInfo = cbtBackupWorkerInfo;
	}

	public CbtBackupWorkerInfo getCbtBackupWorkerInfo() {
		return cbtBackupWorkerInfo;
	}

	public void setCbtBackupWorkerInfo(CbtBackupWorkerInfo cbtBackupWorkerInfo) {
		this.cbtBackupWorkerInfo = cbtBackupWorkerInfo;
	}


}
