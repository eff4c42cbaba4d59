/*
 * Looks up tasks of one managed entity through a task history collector, and offers a TaskHelper
 * that follows such a task by polling instead of holding a Task object. Each lookup creates a
 * collector filtered to the entity itself, reads its latest page, and destroys it.
 * TaskInfoCollectorTaskHelper calls back into getTaskInfo once per second until the task leaves
 * the queued and running states.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.InvalidState;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.TaskFilterSpec;
import com.vmware.vim25.TaskFilterSpecByEntity;
import com.vmware.vim25.TaskFilterSpecRecursionOption;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.TaskHistoryCollector;

import java.rmi.RemoteException;

public class TaskInfoCollectorHelper {
    private final ServiceInstance si;

    public TaskInfoCollectorHelper (ServiceInstance si) {
        this.si = si;
    }

    public TaskInfo[] getLatestTaskInfos (ManagedObjectReference mor) throws InvalidState, RuntimeFault, RemoteException {
        final TaskFilterSpec filter = new TaskFilterSpec();
        final TaskFilterSpecByEntity entity = new TaskFilterSpecByEntity();
        entity.setEntity(mor);
        // Recursion "self" limits the filter to tasks on this entity and excludes tasks on its
        // children.
        entity.setRecursion(TaskFilterSpecRecursionOption.self);
        filter.setEntity(entity);
        final TaskHistoryCollector collector = si.getTaskManager().createCollectorForTasks(filter);
        final TaskInfo[] ti;
        try {
            ti = collector.getLatestPage();
        } finally {
            // Destroying the collector in finally removes it on the server even when reading the
            // page throws.
            collector.destroyCollector();
        }

        return ti;
    }

    /**
     * Returns a helper for the first entry of the latest page, or null when the entity has no
     * tasks in that page.
     */
    public TaskHelper getLastTask (ManagedObjectReference mor) throws InvalidState, RuntimeFault, RemoteException {
        TaskInfo[] ti = getLatestTaskInfos (mor);

        if (ti == null || ti.length == 0) {
            return null;
        }

        return  new TaskInfoCollectorTaskHelper (this, mor, ti[0].getKey(), ti[0]);
    }

    /**
     * Scans the latest page for a task with the given key; a task that has dropped out of the page
     * gives null just like an unknown key.
     */
    public TaskInfo getTaskInfo (ManagedObjectReference mor, String key) throws InvalidState, RuntimeFault, RemoteException {
        TaskInfo[] ti = getLatestTaskInfos (mor);

        if (ti == null || ti.length == 0) {
            return null;
        }

        for (int i = 0; i < ti.length; ++i) {
            if (key.equals(ti[i].getKey())) {
                return (ti[i]);
            }
        }

        return null;
    }

    /**
     * Follows a task by its key through repeated collector lookups, keeping the most recent
     * TaskInfo snapshot in ti.
     */
    public static class TaskInfoCollectorTaskHelper extends TaskHelper {
        private final TaskInfoCollectorHelper tich;
        private final ManagedObjectReference mor;
        private final String taskMor;
        private TaskInfo ti;

        public TaskInfoCollectorTaskHelper(
                TaskInfoCollectorHelper tich,
                ManagedObjectReference mor,
                String taskMorKey,
                TaskInfo ti) {
            // No live Task is passed to the base class, so every base method that would use it is
            // overridden here.
            super (null);

            this.tich = tich;
            this.mor = mor;
            this.taskMor = taskMorKey;
            this.ti = ti;
        }

        @Override
        public <ResultType> ResultType waitForTask() throws Exception {
            // With no starting snapshot the loop polls at least once before reading the state.
            boolean isRunning = true;
            if (ti != null) {
                TaskInfoHelper tiHelper = new TaskInfoHelper(ti);
                isRunning = tiHelper.isRunning();
            }

            while (isRunning) {
                Thread.sleep(1000);
                ti = tich.getTaskInfo(mor, taskMor);
                if (ti == null) {
                    // If the task can no longer be found in the latest page, waiting ends with a
                    // null result rather than an exception.
                    return null;
                }

                TaskInfoHelper tiHelper = new TaskInfoHelper(ti);
                isRunning = tiHelper.isRunning();
            }

            TaskInfoState state = ti.getState();
            // Any final state other than success, including error, becomes an exception naming
            // that state.
            if (TaskInfoState.success != state) {
                throw (new Exception ("Task state: " +
                        (state != null ? state.toString() : "null")));
            }

            return ((ResultType)ti.getResult());
        }

        @Override
        public TaskInfoHelper getTaskInfo() throws InvalidProperty, RuntimeFault, RemoteException {
            // Wraps the last snapshot seen; no new lookup is made here.
            return new TaskInfoHelper(ti);
        }

        @Override
        public ManagedObjectReference getMor() {
            // Builds a task reference from the stored key, since no Task object is held to ask for
            // its reference.
            ManagedObjectReference mor = new ManagedObjectReference();
            mor.setType("task");
            mor.setVal(taskMor);
            return mor;
        }
    }
}
