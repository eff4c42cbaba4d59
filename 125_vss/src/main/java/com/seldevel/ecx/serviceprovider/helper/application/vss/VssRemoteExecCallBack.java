/*
 * Adapts an ApplicationCallBack to the remote executor's callback-with-timeout interface.
 * Cancellation checks are passed to the wrapped callback, and status updates are copied into an
 * ApplicationStatus. The timeout deadline is fixed once, at construction.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss;

import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBackWithTimeOut;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutionStatus;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBackWithTimeOut;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationStatus;
import com.seldevel.ecx.serviceprovider.helper.application.common.catalog.NodeRemoteExecCallBack;

public class VssRemoteExecCallBack extends NodeRemoteExecCallBack implements RemoteExecutorCallBackWithTimeOut {

    private ApplicationCallBack      applicationCallBack;

    /**
     * Absolute deadline in epoch milliseconds. It stays 0, meaning no deadline, when the callback
     * has no timeout or reports 0.
     */
    private long                     timeOut;

    public VssRemoteExecCallBack(ApplicationCallBack appCallBack) {
        super(appCallBack);
        this.applicationCallBack = appCallBack;
        if (applicationCallBack instanceof ApplicationCallBackWithTimeOut) {
            // For example, a timeout of 5 gives a deadline 300000 ms after this object is built,
            // not after the command starts.
            long to = ((ApplicationCallBackWithTimeOut) applicationCallBack).getTimeOut();
            // timeout given in minutes; stored as an absolute deadline in ms, 0 means none
            timeOut = (to == 0) ? to : (to * 60 * 1000 + System.currentTimeMillis());
        }
    }

    @Override
    public boolean isCancelled() {
        return this.applicationCallBack.isCancelled();
    }

    @Override
    public void statusUpdate(RemoteExecutionStatus status) {
        ApplicationStatus appStatus = new ApplicationStatus();
        // Only status and percent are carried across to the application status.
        appStatus.setStatus(status.getStatus());
        appStatus.setPercent(status.getPercent());
        this.applicationCallBack.statusUpdate(appStatus);
    }

    @Override
    public boolean hasTimedOut() {
        // Times out only once the deadline is strictly in the past.
        if (timeOut == 0)
            return false;
        else
            return (timeOut < System.currentTimeMillis());
    }

}
