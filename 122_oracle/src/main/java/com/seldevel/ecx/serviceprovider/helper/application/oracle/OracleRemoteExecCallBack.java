/*
 * Bridges remote execution back to the application: cancellation checks and status updates from
 * the remote executor are passed to the ApplicationCallBack given at construction, which is also
 * handed to the parent NodeRemoteExecCallBack.
 */
package com.seldevel.ecx.serviceprovider.helper.application.oracle;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.NodeRemoteExecCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;

public class OracleRemoteExecCallBack extends NodeRemoteExecCallBack implements RemoteExecutorCallBack {
    private ApplicationCallBack applicationCallBack;

    public OracleRemoteExecCallBack(ApplicationCallBack appCallBack) {
        super(appCallBack);
        applicationCallBack = appCallBack;
    }

    @Override
    public boolean isCancelled() {
        return applicationCallBack.isCancelled();
    }

    @Override
    public void statusUpdate(RemoteExecutionStatus status) {
        // A fresh ApplicationStatus per update copies only status and percent; no other part of
        // the remote status is carried over.
        ApplicationStatus appStatus = new ApplicationStatus();

        appStatus.setStatus(status.getStatus());
        appStatus.setPercent(status.getPercent());
        applicationCallBack.statusUpdate(appStatus);
    }
}
