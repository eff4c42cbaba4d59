/*
 * Fixed remote-execution callback: it asks for the status file to be checked, ignores status
 * updates and the wait hint, and reports no cataloging, no cancellation and no termination.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;

public class CbtCifsMounterCallback implements RemoteExecutorCallBack {

	public boolean isCheckStatusFile() {
		return true;
	}

	public void statusUpdate(RemoteExecutionStatus status) {
	}

	public boolean isCatalogSuccessfulItems() {
		return false;
	}

	public boolean isStatusUpdateSupported() {
		return false;
	}

	public boolean isCancelled() {
		return false;
	}

	public boolean canBeTerminated() {
		return false;
	}

	@Override
	public void updateWaitBeforeTerminateInMinutes(Long waitInMinutes) {
		
	}
}
