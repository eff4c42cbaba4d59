/*
 * Reads state, progress and error text from one TaskInfo snapshot; the answers never change after
 * construction.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.LocalizedMethodFault;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;

public class TaskInfoHelper {
    private final TaskInfo ti;

    public TaskInfoHelper(TaskInfo ti) {
        this.ti = ti;
    }

    /**
     * Queued and running both count as not finished; success and error do not.
     */
    public boolean isRunning () {
        TaskInfoState state = ti.getState();
        return (TaskInfoState.queued == state ||
                TaskInfoState.running == state);
    }

    public boolean isFailed () {
        TaskInfoState state = ti.getState();
        return (TaskInfoState.error == state);
    }

    public Integer getProgress () {
        Integer progress = ti.getProgress();
        // A task that reports no progress is shown as 0.
        return (progress != null ?
                progress.intValue() : 0);
    }

    public String getErrorMessage () {
        LocalizedMethodFault lmf = ti.getError();
        // Null when the task has no error.
        return (lmf != null ? lmf.getLocalizedMessage() : null);
    }
}
