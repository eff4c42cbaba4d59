/*
 * Callback contract handed to RemoteExecutor.exec: boolean queries report cancellation and
 * options, statusUpdate receives RemoteExecutionStatus snapshots, and the wait before termination
 * arrives in minutes.
 */
package com.seldevel.ecx.remoteexecutor;

import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;

public interface RemoteExecutorCallBack {
	public boolean isCancelled();
	public boolean canBeTerminated();
	public boolean isCheckStatusFile();
	public boolean isStatusUpdateSupported();
	public void statusUpdate(RemoteExecutionStatus remoteExecutionStatus);
	public void updateWaitBeforeTerminateInMinutes(Long waitBeforeTerminateInMinutes);
	public boolean isCatalogSuccessfulItems();

}
