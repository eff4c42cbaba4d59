/*
 * Wraps a vSphere Task so callers can block until it ends and either get its result or an
 * exception built from the task's error. Subclasses can override all three methods to work without
 * a live Task object.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.LocalizableMessage;
import com.vmware.vim25.LocalizedMethodFault;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.MethodFault;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.mo.Task;

import java.rmi.RemoteException;
import java.util.Arrays;

public class TaskHelper {
    private final Task task;

    public TaskHelper(Task task) {
        this.task = task;
    }

    /**
     * The result is cast unchecked to whatever type the caller assigns it to, so a mismatch
     * surfaces as a ClassCastException at the caller.
     */
    public <ResultType> ResultType waitForTask() throws Exception {
        String status = task.waitForTask();

        TaskInfo ti = task.getTaskInfo();

        if (!"success".equals(status)) {
            LocalizedMethodFault error = ti.getError();

            MethodFault fault = null;
            String msg;
            if (error != null) {
                msg = error.getLocalizedMessage ();
                fault = error.getFault();
                LocalizableMessage[] msgs = fault.getFaultMessage();
                // Joins the fault messages with the reduce identity " " as the start, so messages
                // a and b give "  a b" and no messages give a single space, which is appended to
                // the localized message.
                String details = Arrays.stream(msgs != null ? msgs : new LocalizableMessage[0]).map (
                        localMsg -> localMsg.getMessage()
                ).reduce (
                        " ", (result, next) -> result + " " + next
                );
                msg = msg.concat(details);
            } else {
                msg = "Unknown error";
            }

            // When the task has no error info the fault stays null, so the exception has only the
            // "Unknown error" message and no cause.
            throw (new Exception(msg, fault));
        }

        return (ResultType)ti.getResult();
    }

    public TaskInfoHelper getTaskInfo() throws InvalidProperty, RuntimeFault, RemoteException {
        return new TaskInfoHelper(task.getTaskInfo());
    }

    public ManagedObjectReference getMor() {
        return task.getMOR();
    }
}
