/*
 * Abstraction for moving a VMware virtual machine to a new management server, host, resource pool,
 * folder and storage, returning a task for the move.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorMigrateTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;

import java.util.Collection;

public interface VmMigrator {

    /**
     * Tells callers whether this implementation can move a VM while it stays powered on.
     */
    public boolean supportsPoweredOnMigrate();

    /**
     * Volume info describes the target storage, and the disk infos give per-disk placement.
     */
    public HypervisorMigrateTask migrate(VMwareVirtualMachine vm, HypervisorManagementServer newServer, HypervisorHost newHost, HypervisorResourcePool newResourcePool, HypervisorFolder newFolder,
            HypervisorVirtualMachine.MigrateVolumeInfo volumeInfo, Collection<HypervisorVirtualMachine.MigrateDiskInfo> diskInfos);
}
