/*
 * Wraps one Hyper-V snapshot settings object belonging to a VM, exposing its creation time and
 * letting it be deleted or reverted. The object's key is the URL-safe Base64 form of the snapshot
 * InstanceID. delete and revert call the host client and turn any failure into the matching
 * hypervisor exception. revert re-reads the VM afterwards and returns a fresh wrapper, while
 * getSnapshotStatus returns null.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_ComputerSystem;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_VirtualSystemSettingData;
import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineSnapshotStatus;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorSnapshotRemoveException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMRevertException;

import org.apache.commons.codec.binary.Base64;

public class HypervVirtualMachineSnapshot extends HypervObject implements HypervisorVirtualMachineSnapshot {

    private HypervVirtualMachine vm;
    private MSVM_VirtualSystemSettingData snap;

    public HypervVirtualMachineSnapshot(HypervVirtualMachine hypervVirtualMachine , MSVM_VirtualSystemSettingData snap) {
        // getBytes uses the platform default charset; revert passes this encoded key to
        // applySnapshot, whereas delete passes the raw InstanceID.
        super(Base64.encodeBase64URLSafeString(snap.InstanceID.getBytes()), snap.ElementName);
        this.vm = hypervVirtualMachine;
        this.snap = snap;
    }

    @Override
    HypervObject getParent() {
        return this.vm;
    }

    @Override
    public Object getNativeObject() {
        return this.snap;
    }

    @Override
    public HypervisorVirtualMachine getVm() {
        return this.vm;
    }

    @Override
    public Long getSnapshotCreationTime() {
        // Returns null when the snapshot has no creation time, rather than throwing.
        if(snap.CreationTime == null) {
            return null;
        } else {
            return snap.CreationTime.getTimestamp();
        }
    }

    @Override
    public void delete() {
        HyperVClient client = getClient();
        try {
            client.deleteSnapshot(snap.InstanceID, vm.getKey());
        } catch(Exception e) {
            throw new HypervisorSnapshotRemoveException(getServer() ,e.getMessage(), e);
        }
    }

    @Override
    public HypervisorVirtualMachine revert() {
        HyperVClient client = getClient();
        try {
            client.applySnapshot(getKey());

            // The VM is re-read after the snapshot is applied so that the returned wrapper
            // reflects the reverted state.
            MSVM_ComputerSystem hvm = client.getVM(vm.getKey());
            HypervHost host = (HypervHost) vm.getHost();
            return new HypervVirtualMachine(host, hvm);
        } catch(Exception e) {
            throw new HypervisorVMRevertException(getServer() ,e.getMessage(), e);
        }
    }

    @Override
    public HypervisorVirtualMachineSnapshotStatus getSnapshotStatus() {
        // Do nothing

        return null;
    }

}
