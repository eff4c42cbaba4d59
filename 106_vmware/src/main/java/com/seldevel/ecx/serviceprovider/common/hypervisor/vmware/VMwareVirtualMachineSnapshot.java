/*
 * Wraps one node of a virtual machine's snapshot tree as a HypervisorVirtualMachineSnapshot. The
 * name, id, creation time and reference are read from the stored tree node, which is never
 * refreshed. delete() and revert() each open a service instance, turn the snapshot reference into
 * a managed object, wait for the task to finish and log out. revert() then reloads the machine
 * through VMwareVirtualMachineLoader.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshotStatus;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorSnapshotRemoveException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorSnapshotRevertException;
import com.vmware.vim25.VirtualMachineSnapshotTree;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.VirtualMachineSnapshot;

public class VMwareVirtualMachineSnapshot extends VMwareObject implements HypervisorVirtualMachineSnapshot {

    private final VMwareVirtualMachine vm;

    private final VirtualMachineSnapshotTree tree;

    public VMwareVirtualMachineSnapshot(final VMwareVirtualMachine vm, final VirtualMachineSnapshotTree tree) {
        // The key joins the VM's unique id with the tree id as a string, so snapshot 3 of a VM is
        // keyed by that VM's id and "3".
        super(vm, VMwareUtil.encodeKey(vm.getManagementServer(), vm.getUniqueId(), tree.getId().toString()));
        this.vm = vm;
        this.tree = tree;
    }

    @Override
    VMwareObject getParent() {
        return vm;
    }

    @Override
    public String getName() {
        return tree.getName();
    }

    @Override
    public Object getNativeObject() {
        return tree;
    }

    @Override
    public HypervisorVirtualMachine getVm() {
        return vm;
    }

    @Override
    public Long getSnapshotCreationTime() {
        // The node's creation Calendar, converted to epoch milliseconds.
        return tree.getCreateTime().getTimeInMillis();
    }

    public void delete() {
        ServiceInstance si = null;
        try {
            si = getManagementServer().getServiceInstance();

            // Casting through Object lets the returned managed object be treated as a
            // VirtualMachineSnapshot.
            VirtualMachineSnapshot snapshot = (VirtualMachineSnapshot)(Object)VMwareUtil.getManagedObject(si, tree.getSnapshot());
            // false removes only this snapshot and leaves its child snapshots in place.
            TaskHelper taskHelper = new TaskHelper(snapshot.removeSnapshot_Task(false));
            taskHelper.waitForTask();
        } catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorSnapshotRemoveException.class);
        } finally {
            getManagementServer().logout(si);
        }
    }

    public String getMor() {
        return tree.getSnapshot().getVal();
    }

    @Override
    public HypervisorVirtualMachine revert() {
        ServiceInstance si = null;
        try {
            si = getManagementServer().getServiceInstance();

            VirtualMachineSnapshot snapshot = (VirtualMachineSnapshot)(Object)VMwareUtil.getManagedObject(si, tree.getSnapshot());
            // No host is named for the revert.
            TaskHelper taskHelper = new TaskHelper(snapshot.revertToSnapshot_Task(null));
            taskHelper.waitForTask();

            VMwareVirtualMachineLoader mol = new VMwareVirtualMachineLoader(getManagementServer(), si);

            // The machine is fetched again after the revert; the stored vm object is not updated
            // in place.
            VirtualMachine me = (VirtualMachine)vm.getManagedObject(si);

            return mol.getObject(me);
        } catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e, HypervisorSnapshotRevertException.class);
        } finally {
            getManagementServer().logout(si);
        }
    }

    public Integer getId() {
        return tree.getId();
    }

    @Override
    public HypervisorVirtualMachineSnapshotStatus getSnapshotStatus() {

        return null;
    }
}
