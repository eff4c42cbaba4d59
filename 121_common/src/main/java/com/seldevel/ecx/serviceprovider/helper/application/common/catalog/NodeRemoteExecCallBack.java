/*
 * Adapts an ApplicationCallBack to the remote executor's callback interface, so guest commands
 * report progress and honour cancellation from the application layer. Cancellation checks and
 * status updates are forwarded. The other answers are fixed: check the status file, catalog
 * successful items, never terminate, and report status updates as unsupported.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;

public class NodeRemoteExecCallBack implements RemoteExecutorCallBack {
    private ApplicationCallBack applicationCallBack;

    /**
     * The callback must be non-null, because isCancelled and statusUpdate call it directly;
     * DiscoverApp creates this adapter only when it has a callback.
     */
    public NodeRemoteExecCallBack(ApplicationCallBack appCallBack) {
        applicationCallBack = appCallBack;
    }

    @Override
    public boolean isCancelled() {
	return applicationCallBack.isCancelled();
    }

    @Override
    public void statusUpdate(RemoteExecutionStatus status) {
	// Only the status text and percent are copied into the application status.
	ApplicationStatus appStatus = new ApplicationStatus();
	appStatus.setStatus(status.getStatus());
	appStatus.setPercent(status.getPercent());
	applicationCallBack.statusUpdate(appStatus);
    }

    @Override
    public boolean isCheckStatusFile() {
        return true;
    }

    @Override
    public boolean canBeTerminated() {
	return false;
    }

    @Override
    public void updateWaitBeforeTerminateInMinutes(Long waitToTerminateMinutes) {
	// No Impl
    }

    @Override
    public boolean isStatusUpdateSupported(){
        return false;
    }

    @Override
    public boolean isCatalogSuccessfulItems() {
        return true;
    }
}
