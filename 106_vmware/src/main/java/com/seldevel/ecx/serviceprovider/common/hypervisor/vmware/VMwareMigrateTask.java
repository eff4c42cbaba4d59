/*
 * Tracks a vSphere migration task by its reference and, once the task ends, locates the migrated
 * VM. update() must be called before isRunning(), isFailed(), getProgress() or getErrorMessage(),
 * because those read the task info snapshot that update() stores. Each update fetches the Task
 * again through a fresh service instance and logs out afterwards.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorMigrateTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGetException;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;

public class VMwareMigrateTask implements HypervisorMigrateTask {
    private final VMwareVirtualMachine vm;
    private final ManagedObjectReference taskMor;
    private final VMwareManagementServer remoteServer;

    /**
     * Snapshot from the latest update(); null until the first call.
     */
    private TaskInfoHelper tiHelper;

    public VMwareMigrateTask(final VMwareVirtualMachine vm, final TaskHelper taskHelper,
            final VMwareManagementServer remoteServer) {
        this.vm = vm;
        // Only the task reference is kept, so the Task can be resolved again on each new service
        // instance.
        this.taskMor = taskHelper.getMor();
        this.remoteServer = remoteServer;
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
            // Failures are reported against the management server as VM-get hypervisor exceptions.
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

    public HypervisorVirtualMachine postMigrateOperation() {
        // With no remote server, the original VM object is the result.
        if (remoteServer == null) {
            return vm;
        }
        // Builds the remote server's VM key from the source VM's uuid and instance uuid, then asks
        // that server for the VM under this key.
        final String vmKey = VMwareVirtualMachineLoader.VirtualMachineType.createKey(remoteServer, vm.getUuid(),
                vm.getInstanceUuid());
        final HypervisorVirtualMachine newVm = remoteServer.getVirtualMachine(vmKey);
        return newVm;
    }

    public void cancel() {
        ServiceInstance si = null;
        try {
            si = vm.getManagementServer().getServiceInstance();
            final Task task = VMwareUtil.getManagedObject(si, taskMor);
            task.cancelTask();
        } catch (Exception e) {
            // failures while cancelling are ignored
        } finally {
            vm.getManagementServer().logout(si);
        }
    }

    public String getErrorMessage() {
        return tiHelper.getErrorMessage();
    }
}
