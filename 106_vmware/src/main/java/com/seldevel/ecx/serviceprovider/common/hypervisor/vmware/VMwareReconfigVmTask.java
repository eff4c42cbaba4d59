/*
 * Follows a vSphere VM reconfiguration task through its reference. update() fetches the Task on a
 * fresh service instance, stores its info snapshot and logs out. update() must run before the
 * status and progress getters, which read that snapshot and have nothing to read before the first
 * call.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorReconfigVmTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;

public class VMwareReconfigVmTask implements HypervisorReconfigVmTask {
    private final VMwareVirtualMachine vm;
    private final ManagedObjectReference taskMor;

    /**
     * Latest task info, replaced on each update().
     */
    private TaskInfoHelper tiHelper;

    public VMwareReconfigVmTask(final VMwareVirtualMachine vm, final TaskHelper taskHelper) {
        this.vm = vm;
        // Only the reference is kept, so each update resolves the task again.
        this.taskMor = taskHelper.getMor();
    }

    public boolean isRunning() {
        return tiHelper.isRunning();
    }

    public boolean isFailed() {
        return tiHelper.isFailed();
    }

    public void update() {
        ServiceInstance si = null;
        try {
            si = vm.getManagementServer().getServiceInstance();
            final Task task = VMwareUtil.getManagedObject(si, taskMor);
            final TaskHelper taskHelper = new TaskHelper(task);
            this.tiHelper = taskHelper.getTaskInfo();
        } catch (Exception e) {
            // Any failure while fetching the task surfaces as a VM-get hypervisor exception.
            throw VMwareException.getHypervisorException(vm.getManagementServer(),
                    e, HypervisorVMGetException.class);
        } finally {
            vm.getManagementServer().logout(si);
        }
    }

    public Integer getProgress() {
        return tiHelper.getProgress();
    }

    public HypervisorVirtualMachine getVirtualMachine() {
        return vm;
    }
}
