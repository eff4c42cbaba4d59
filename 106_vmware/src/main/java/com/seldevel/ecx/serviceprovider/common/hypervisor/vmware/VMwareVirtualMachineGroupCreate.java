/*
 * Creates a vApp under a resource pool through the vim25 API and returns it as a
 * VMwareVirtualMachineGroup. The setters store the name, parent group or pool, folder and instance
 * UUID, and the constructor puts CPU and memory allocation defaults into the resource spec.
 * create() opens a service instance and turns the stored wrappers into managed objects. It then
 * calls createVApp, reads the new vApp back through VMwareVirtualMachineGroupLoader, and logs out
 * whether or not this succeeds. Setter calls only take effect if made before create(), which reads
 * the fields at that point.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroupCreate;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGroupGetException;
import com.vmware.vim25.ResourceAllocationInfo;
import com.vmware.vim25.ResourceConfigSpec;
import com.vmware.vim25.SharesInfo;
import com.vmware.vim25.SharesLevel;
import com.vmware.vim25.VAppConfigSpec;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualApp;

public class VMwareVirtualMachineGroupCreate implements HypervisorVirtualMachineGroupCreate {

    private final VMwareManagementServer managementServer;

    private String name;

    private VMwareFolder folder;

    private VMwareVirtualMachineGroup vmGroup;

    private VMwareResourcePool rp;

    /**
     * Sent unchanged to createVApp; the constructor fills its CPU and memory allocations.
     */
    private ResourceConfigSpec resSpec = new ResourceConfigSpec();
    private VAppConfigSpec configSpec = new VAppConfigSpec();

    public VMwareVirtualMachineGroupCreate(final VMwareManagementServer managementServer) {
        this.managementServer = managementServer;
        setDefaultResSpec();
    }

    /**
     * Each allocation gets its own ResourceAllocationInfo, so changing the CPU one later does not
     * touch the memory one.
     */
    private void setDefaultResSpec() {
        resSpec.setCpuAllocation(getDefaultResouceAllocationInfo());
        resSpec.setMemoryAllocation(getDefaultResouceAllocationInfo());
    }

    /**
     * Sets an expandable reservation, a reservation of 0, a limit of -1 and normal shares.
     */
    private ResourceAllocationInfo getDefaultResouceAllocationInfo() {
        ResourceAllocationInfo rai = new ResourceAllocationInfo();
        rai.setExpandableReservation(Boolean.TRUE);
        rai.setLimit(new Long(-1));
        rai.setReservation(new Long(0));
        SharesInfo si = new SharesInfo();
        si.setLevel(SharesLevel.normal);
        rai.setShares(si);
        return rai;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public void setFolder(final HypervisorFolder folder) {
        // An argument of another implementation, or null, is ignored, and the earlier value stays
        // in place.
        if (folder instanceof VMwareFolder) {
            this.folder = (VMwareFolder)folder;
        }
    }

    @Override
    public void setVirtualMachineGroup(final HypervisorVirtualMachineGroup vmGroup) {
        if (vmGroup instanceof VMwareVirtualMachineGroup) {
            this.vmGroup = (VMwareVirtualMachineGroup)vmGroup;
        }
    }

    @Override
    public void setResourcePool(final HypervisorResourcePool rp) {
        if (rp instanceof VMwareResourcePool) {
            this.rp = (VMwareResourcePool)rp;
        }
    }

    /**
     * The UUID goes into the vApp config spec, and the loader later reads it back from
     * vAppConfig.instanceUuid to build the group's key.
     */
    @Override
    public void setUniqueId(final String uniqueId) {
        configSpec.setInstanceUuid(uniqueId);
    }

    @Override
    public HypervisorVirtualMachineGroup create() {
        ServiceInstance si = null;
        try {
            si = managementServer.getServiceInstance();

            ResourcePool rp = null;
            Folder folder = null;
            // A parent group wins over a pool. The group's managed object is cast to ResourcePool
            // and used as the parent, and the folder stays null. A folder is only resolved when a
            // plain pool is the parent.
            if (vmGroup != null) {
                rp = (ResourcePool)vmGroup.getManagedObject(si);
            } else if (this.rp != null) {
                rp = (ResourcePool)this.rp.getManagedObject(si);
                if (this.folder != null) {
                    folder = (Folder)this.folder.getManagedObject(si);
                }
            }

            // folder may be null here and is passed to createVApp as it is.
            VirtualApp vApp  = rp.createVApp(name, resSpec, configSpec, folder);

            VMwareVirtualMachineGroupLoader mol = new VMwareVirtualMachineGroupLoader(managementServer, si);

            return mol.getObject(vApp);

        } catch (Exception e) {
            // Any failure, including one in the loader, is rethrown as a
            // HypervisorVMGroupGetException.
            throw VMwareException.getHypervisorException(managementServer, e, HypervisorVMGroupGetException.class);
        } finally {
            // Runs on every path, so si can still be null here if getServiceInstance threw.
            managementServer.logout(si);
        }
    }

}
