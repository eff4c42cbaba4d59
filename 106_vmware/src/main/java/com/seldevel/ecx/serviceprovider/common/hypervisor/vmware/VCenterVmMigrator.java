/*
 * Starts a vSphere relocation of a VMware virtual machine, within one vCenter or, when a VMware
 * remote server is given, to another vCenter, and returns a task handle for it. migrate turns each
 * generic target (host, pool, folder, config volume, per-disk volumes) that is a VMware type into
 * a managed object reference on a VirtualMachineRelocateSpec and leaves other targets unset.
 * Per-disk locators are built by matching each requested disk's controller address and LUN to a
 * VirtualDisk device, with backing info rebuilt from a format string. Every session opened here is
 * logged out in a finally block.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorMigrateTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMReconfException;
import com.vmware.vim25.ServiceLocator;
import com.vmware.vim25.ServiceLocatorNamePassword;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskSeSparseBackingInfo;
import com.vmware.vim25.VirtualMachineRelocateSpec;
import com.vmware.vim25.VirtualMachineRelocateSpecDiskLocator;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * VM Migrator implementation using VCenter's built-in migrate. Uses a VCenter API to
 * power-on migrate cross VCenter.
 */
public class VCenterVmMigrator implements VmMigrator {

    /**
     * Source vCenter; its session finds the VM and starts the relocation.
     */
    private final VMwareManagementServer server;

    public VCenterVmMigrator(VMwareManagementServer server) {
        this.server = server;
    }

    @Override
    public boolean supportsPoweredOnMigrate() {
        // Always true, so callers may hand this migrator a running VM.
        return true;
    }

    @Override
    public HypervisorMigrateTask migrate(VMwareVirtualMachine vmwareVm,
            HypervisorManagementServer remoteManagementServer, HypervisorHost host,
            HypervisorResourcePool pool,
            HypervisorFolder folder, HypervisorVirtualMachine.MigrateVolumeInfo confVolume,
            Collection<HypervisorVirtualMachine.MigrateDiskInfo> disks) {
        ServiceInstance si = null;
        ServiceInstance remoteSi = null;
        VMwareManagementServer remoteServer = null;
        // A remote server that is not a VMwareManagementServer counts as no remote, so the move
        // stays inside the source vCenter and no service locator is added.
        if (remoteManagementServer instanceof VMwareManagementServer) {
            remoteServer = (VMwareManagementServer) remoteManagementServer;
        }
        try {
            si = server.getServiceInstance();
            if (remoteServer != null) {
                remoteSi = remoteServer.getServiceInstance();
            }

            VirtualMachineRelocateSpec spec = new VirtualMachineRelocateSpec();

            VMwareHost vmwareHost = null;
            if (host instanceof VMwareHost) {
                vmwareHost = (VMwareHost) host;
                spec.setHost(vmwareHost.getMor());
            }

            // An explicit VMware pool wins; otherwise the host's default pool is used; with
            // neither a VMware pool nor a VMware host the pool stays unset.
            if (pool instanceof VMwareResourcePool) {
                spec.setPool(((VMwareResourcePool) pool).getMor());
            } else if (vmwareHost != null) {
                VMwareResourcePool vmwarePool = vmwareHost.getDefaultResourcePool();
                spec.setPool(vmwarePool.getMor());
            }

            // A non-VMware folder leaves the destination folder unset.
            if (folder instanceof VMwareFolder) {
                spec.setFolder(((VMwareFolder) folder).getMor());
            }

            if (remoteServer != null) {
                spec.setService(getServiceLocator(remoteServer));
            }

            VMwareVolume confDatastore = null;
            if (confVolume != null && confVolume.getVolume() instanceof VMwareVolume) {
                confDatastore = (VMwareVolume) confVolume.getVolume();
            }

            // Without a VMware config volume the spec's datastore is set to null.
            spec.setDatastore(confDatastore != null ? confDatastore.getMor() : null);
            // Null here means no disk locators, either because none were requested or because none
            // matched a device.
            spec.setDisk(getRelocateDiskSpecs(vmwareVm, disks));

            VirtualMachine vm = (VirtualMachine) vmwareVm.getManagedObject(si);
            // relocateVM_Task starts the vSphere task and returns its handle without waiting for
            // it to finish; the handle, the VM and the remote server go to the caller.
            TaskHelper taskHelper = new TaskHelper(vm.relocateVM_Task(spec));
            return new VMwareMigrateTask(vmwareVm, taskHelper, remoteServer);
        } catch (Exception e) {
            // Any failure, including errors while building the spec or reading the thumbprint, is
            // turned into a hypervisor exception of type HypervisorVMReconfException.
            throw VMwareException.getHypervisorException(vmwareVm, e,
                    HypervisorVMReconfException.class);
        } finally {
            // Both sessions are logged out whether the task started or not.
            server.logout(si);
            if (remoteServer != null) {
                remoteServer.logout(remoteSi);
            }
        }
    }

    /**
     * Builds the locator vCenter needs for a cross-vCenter move: the remote instance UUID, URL,
     * username and password, plus its SSL thumbprint. The thumbprint is read by
     * VMwareUtil.getServerThumbprint over a separate session, which is logged out even if reading
     * fails.
     */
    private ServiceLocator getServiceLocator(VMwareManagementServer server) {
        ServiceLocator service = new ServiceLocator();
        service.setInstanceUuid(server.getInstanceUuid());
        service.setUrl(server.getUrl());
        ServiceLocatorNamePassword credential = new ServiceLocatorNamePassword();
        credential.setUsername(server.getUsername());
        credential.setPassword(server.getPassword());
        service.setCredential(credential);
        ServiceInstance thumbprintSi = server.getServiceInstance();
        String sslThumbprint;
        try {
            sslThumbprint = VMwareUtil.getServerThumbprint(thumbprintSi);
        } finally {
            server.logout(thumbprintSi);
        }
        service.setSslThumbprint(sslThumbprint);
        return service;
    }

    /**
     * Builds one disk locator per requested disk that can be matched; a disk is skipped when its
     * volume is not a VMwareVolume, when no controller exists at its controller address, or when
     * the device at that controller key and LUN is not a VirtualDisk. Null input and an
     * all-skipped result both give null instead of an empty array. Example: two disks requested,
     * one on a VMware datastore and one on a non-VMware volume, gives a one-element array for the
     * first disk.
     */
    VirtualMachineRelocateSpecDiskLocator[] getRelocateDiskSpecs(VMwareVirtualMachine vm,
            Collection<HypervisorVirtualMachine.MigrateDiskInfo> disks) {
        if (disks == null) {
            return null;
        }
        List<VirtualMachineRelocateSpecDiskLocator> specs = new ArrayList<>();
        VirtualDevice[] devices = vm.getDevices();
        // Controllers are looked up below by the disk's controller address.
        Map<Integer, VMwareVirtualMachineReconfig.Controller> controllers =
                VMwareVirtualMachineReconfig
                        .getControllers(devices, false);
        for (HypervisorVirtualMachine.MigrateDiskInfo disk : disks) {
            HypervisorVolume volume = disk.getVolume();
            if (!(volume instanceof VMwareVolume)) {
                continue;
            }
            VMwareVolume datastore = (VMwareVolume) volume;

            VMwareVirtualMachineReconfig.Controller controller =
                    controllers.get(disk.getControllerAddress());
            if (controller == null) {
                continue;
            }

            VirtualDevice device =
                    VMwareVirtualMachineReconfig
                            .getDevice(devices, controller.getKey(), disk.getLun());
            if (device == null || !(device instanceof VirtualDisk)) {
                continue;
            }

            VirtualMachineRelocateSpecDiskLocator spec =
                    new VirtualMachineRelocateSpecDiskLocator();
            spec.setDatastore(datastore.getMor());
            // The locator names the disk by its device key, not by controller address or LUN.
            spec.setDiskId(device.getKey());
            // An unrecognised format gives a null backing, so the disk keeps its current format
            // while moving to the new datastore.
            spec.setDiskBackingInfo(getBacking(device.getBacking(), disk.getFormat()));
            specs.add(spec);
        }

        if (specs.isEmpty()) {
            return null;
        }

        return specs.toArray(new VirtualMachineRelocateSpecDiskLocator[specs.size()]);
    }

    /**
     * Builds a fresh flat backing that keeps only the old file name and disk mode; a null flag
     * argument leaves that flag unset.
     */
    public static VirtualDiskFlatVer2BackingInfo getVirtualDiskFlatVer2BackingInfo(
            VirtualDiskFlatVer2BackingInfo oldBacking, Boolean isThinProvisioned,
            Boolean isEagerlyScrub) {
        VirtualDiskFlatVer2BackingInfo backing = new VirtualDiskFlatVer2BackingInfo();

        backing.setThinProvisioned(isThinProvisioned);
        backing.setEagerlyScrub(isEagerlyScrub);
        backing.setFileName(oldBacking.getFileName());
        backing.setDiskMode(oldBacking.getDiskMode());
        return backing;
    }

    /**
     * Builds a fresh sparse backing that keeps only the old file name and disk mode.
     */
    public static VirtualDiskSeSparseBackingInfo getVirtualDiskSeSparseBackingInfo(
            VirtualDiskSeSparseBackingInfo oldBacking) {
        VirtualDiskSeSparseBackingInfo backing = new VirtualDiskSeSparseBackingInfo();

        backing.setFileName(oldBacking.getFileName());
        backing.setDiskMode(oldBacking.getDiskMode());
        return backing;
    }


    /**
     * Maps a format string to a new backing: ".thin" gives thin true with eager scrub unset,
     * ".thick" gives thin false and eager false, ".thick.eager" gives thin false and eager true,
     * "VirtualDiskSeSparseBackingInfo" copies a sparse backing. Any other value, null included,
     * gives null. The existing backing must be of the class the format names, or the cast throws
     * ClassCastException.
     */
    public static VirtualDeviceBackingInfo getBacking(VirtualDeviceBackingInfo backing,
            String format) {
        if ("VirtualDiskFlatVer2BackingInfo.thin".equals(format)) {
            return getVirtualDiskFlatVer2BackingInfo((VirtualDiskFlatVer2BackingInfo) backing,
                    Boolean.TRUE, null);
        } else if ("VirtualDiskFlatVer2BackingInfo.thick".equals(format)) {
            return getVirtualDiskFlatVer2BackingInfo((VirtualDiskFlatVer2BackingInfo) backing,
                    Boolean.FALSE, Boolean.FALSE);
        } else if ("VirtualDiskFlatVer2BackingInfo.thick.eager".equals(format)) {
            return getVirtualDiskFlatVer2BackingInfo((VirtualDiskFlatVer2BackingInfo) backing,
                    Boolean.FALSE, Boolean.TRUE);
        } else if ("VirtualDiskSeSparseBackingInfo".equals(format)) {
            return getVirtualDiskSeSparseBackingInfo(
                    (VirtualDiskSeSparseBackingInfo) backing);
        }
        return null;
    }
}
