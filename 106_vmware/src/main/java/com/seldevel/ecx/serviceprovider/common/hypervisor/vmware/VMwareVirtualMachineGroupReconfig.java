/*
 * Collects changes for an existing vApp (a new name, an instance UUID and per-child start and stop
 * settings) and applies them through VMwareVirtualMachineGroup.reconfig. The UUID and child
 * settings go into one VAppConfigSpec, and the name is kept apart. setChildConfigs turns each
 * child key into a managed object reference at the moment it is called, using its own service
 * instance, which it logs out of afterwards. reconfig() passes the pending state on and then
 * clears it, so each call applies only what was set since the previous one.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroupReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGroupGetException;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VAppConfigSpec;
import com.vmware.vim25.VAppEntityConfigInfo;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.ArrayList;
import java.util.List;

public class VMwareVirtualMachineGroupReconfig implements HypervisorVirtualMachineGroupReconfig {

    private final VMwareVirtualMachineGroup vmGroup;

    /**
     * Holds the pending changes; it is replaced with an empty spec after each reconfig.
     */
    private VAppConfigSpec spec = new VAppConfigSpec();

    private String name;

    public VMwareVirtualMachineGroupReconfig(final VMwareVirtualMachineGroup vmGroup) {
        this.vmGroup = vmGroup;
    }

    @Override
    public HypervisorVirtualMachineGroup reconfig() {

        // The name travels as its own argument and is not stored in the spec.
        VMwareVirtualMachineGroup newVmGroup = vmGroup.reconfig(name, spec);

        //reset it, so if reconfig is called again, we don't use old settings
        spec = new VAppConfigSpec();
        name = null;

        return newVmGroup;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    @Override
    public void setUniqueId(final String uniqueId) {
        spec.setInstanceUuid(uniqueId);
    }

    /**
     * Replaces the spec's whole entity config with one entry per child, in list order; an empty
     * list gives an empty array.
     */
    @Override
    public void setChildConfigs(final List<HypervisorVirtualMachineGroup.ChildConfig> childConfigs) {
        ServiceInstance si = null;
        try {
            si = vmGroup.getManagementServer().getServiceInstance();
            List<VAppEntityConfigInfo> entityConfigs = new ArrayList<VAppEntityConfigInfo>(childConfigs.size());
            for (HypervisorVirtualMachineGroup.ChildConfig childConfig : childConfigs) {
                VAppEntityConfigInfo entityConfig = new VAppEntityConfigInfo();
                ManagedObjectReference mor;
                // The child type picks the loader: VMGROUP keys are looked up as vApps, and every
                // other type as virtual machines.
                if (childConfig.getType() == HypervisorVirtualMachineGroup.ChildConfig.Type.VMGROUP) {
                    VMwareVirtualMachineGroupLoader mol = new VMwareVirtualMachineGroupLoader(vmGroup.getManagementServer(), si);
                    mor = mol.getManagedObject(childConfig.getKey()).getMOR();
                } else {
                    VMwareVirtualMachineLoader mol = new VMwareVirtualMachineLoader(vmGroup.getManagementServer(), si);
                    mor = mol.getManagedObject(childConfig.getKey()).getMOR();
                }
                // Every entry is keyed by the child's managed object reference, and the start and
                // stop fields are copied from the child config unchanged.
                entityConfig.setKey(mor);
                entityConfig.setStartAction(childConfig.getStartAction());
                entityConfig.setStartDelay(childConfig.getStartDelay());
                entityConfig.setStartOrder(childConfig.getStartOrder());
                entityConfig.setStopAction(childConfig.getStopAction());
                entityConfig.setStopDelay(childConfig.getStopDelay());
                entityConfig.setWaitingForGuest(childConfig.getWaitingForGuest());

                entityConfigs.add(entityConfig);
            }

            // The array is stored only after every child has been resolved, so if a lookup throws,
            // the spec keeps its earlier entity config.
            spec.setEntityConfig(entityConfigs.toArray(new VAppEntityConfigInfo[entityConfigs.size()]));

        } catch (Exception e) {
            throw VMwareException.getHypervisorException(vmGroup.getManagementServer(), e, HypervisorVMGroupGetException.class);
        } finally {
            // Runs on every path; si is null if getServiceInstance threw.
            vmGroup.getManagementServer().logout(si);
        }
    }
}
