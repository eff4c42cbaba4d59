/*
 * Registers an existing virtual machine configuration file on a host and returns the new machine
 * as a VMwareVirtualMachine. The machine becomes a child of a vApp, a child of a pool that sits
 * inside a group, or an entry in a VM folder. The setters store the host, name, volume, folder,
 * pool, group, template flag and config path or file; several interface setters do nothing.
 * register() gets a service instance and always logs out, while register(si) does the actual work
 * on an instance the caller supplies. That work builds the datastore path, picks the pool and
 * parent, waits for the task, and reloads the machine by its reference.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineRegister;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMRegisterException;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualApp;

import java.util.List;
import java.util.Map;

public class VMwareVirtualMachineRegister implements HypervisorVirtualMachineRegister {

    private final VMwareManagementServer managementServer;

    private String name;
    private VMwareHost host;

    private VMwareVolume volume;

    private VMwareFolder folder;
    private boolean isTemplate;

    private VMwareResourcePool pool;
    private VMwareVirtualMachineGroup vmGroup;

    private String configPath;
    private String configFile;

    public VMwareVirtualMachineRegister(final VMwareManagementServer managementServer) {
        this.managementServer = managementServer;
    }

    @Override
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * The cast is unchecked, so an argument of another implementation throws ClassCastException
     * here; the other setters that cast behave the same way.
     */
    @Override
    public void setHost(final HypervisorHost host) {
        this.host = (VMwareHost)host;
    }

    @Override
    public void setVolume(final HypervisorVolume volume) {
        this.volume = (VMwareVolume)volume;
    }

    @Override
    public void setFolder(final HypervisorFolder folder) {
        this.folder = (VMwareFolder)folder;
    }

    @Override
    public void setAsTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    @Override
    public void setResourcePool(final HypervisorResourcePool pool) {
        this.pool = (VMwareResourcePool)pool;
    }

    @Override
    public void setVmGroup(final HypervisorVirtualMachineGroup vmGroup) {
        this.vmGroup = (VMwareVirtualMachineGroup)vmGroup;
    }

    @Override
    public void setPath(final String path) {
        //not needed for vmware
    }

    @Override
    public void setConfigPath(final String configPath) {
        this.configPath = configPath;
    }

    @Override
    public void setConfigFile(final String configFile) {
        this.configFile = configFile;
    }

    /**
     * Always returns false and ignores the map.
     */
    @Override
    public boolean setNetworkMap(Map<String, String> networkMap) {
        // not needed
        return false;
    }

    @Override
    public void setNewUniqueId(boolean newId) {
        // not needed
    }

    @Override
    public void setAttachments(List<Attachment> attachments) {
        // not needed
    }

    @Override
    public HypervisorVirtualMachine register() {
        ServiceInstance si = null;
        try {
            si = managementServer.getServiceInstance();

            return register(si);
        } finally {
            managementServer.logout(si);
        }
    }

    /**
     * Does not log out, so the caller owns si. Every failure is rethrown as a
     * HypervisorVMRegisterException.
     */
    public HypervisorVirtualMachine register(ServiceInstance si) {
        try {
            if (host != null && name != null && configPath == null) {
            }

            String vmxPath;
            // configFile only supplies its file name, and configPath supplies the directory part.
            // Without a file name, configPath is used whole.
            if (configFile != null) {
                //configPath is a dir, which has the name - vmx, nvram, etc
                vmxPath = VMwareUtil.getDirPath(configPath) + VMwareUtil.getFileName(configFile);
            } else {
                vmxPath = configPath;
            }

            if (volume != null) {
                //we have to convert the filepath into a datastore path
                //for this, we need the relative path of the vmx.  getDatastorePath will return the volume's datastore path.
                vmxPath = volume.getDatastorePath() + VMwareUtil.getFilePath(vmxPath);
            }

            // The host is used on every path, both for the task and to find the default pool or
            // datacenter.
            HostSystem hostSystem = (HostSystem)host.getManagedObject(si);
            ResourcePool defaultVmwarePool = null;
            // Templates are registered without a resource pool; other VMs fall back to the host's default pool.
            if (!isTemplate) {
                defaultVmwarePool = VMwareHost.getDefaultResourcePool(hostSystem);
            }
            ResourcePool vmwarePool = null;
            // A pool set for a template is ignored, so for a template both pools stay null.
            if (pool != null && !isTemplate) {
                vmwarePool = (ResourcePool)pool.getManagedObject(si);
            }

            // Use the host's default pool unless the chosen pool passes the ancestor check against it.
            if (!VMwareUtil.isAncestor(vmwarePool, defaultVmwarePool)) {
                // For a template both values are null, so vmwarePool stays null whatever
                // isAncestor returns.
                vmwarePool = defaultVmwarePool;                
            }

            VirtualApp vApp  = null;
            if (vmGroup != null) {
                vApp = (VirtualApp)vmGroup.getManagedObject(si);
            }
            TaskHelper taskHelper;
            // The parent is chosen in this order: the group's vApp, then a pool that is in a VM
            // group, then a folder. When a group is set, the pool is not used at all.
            if (vApp != null) {
                taskHelper = new TaskHelper(vApp.registerChildVM_Task(vmxPath, name, hostSystem));
            } else if (vmwarePool != null && pool != null && pool.isInVmGroup()) {
                // a pool inside a VM group registers the VM as its child
                taskHelper = new TaskHelper(vmwarePool.registerChildVM_Task(vmxPath, name, hostSystem));
            } else {
                Folder vmwareFolder;
                // With no folder set, the root VM folder of the host's datacenter is used.
                if (folder == null) {
                    VMwareDatacenter datacenter = host.getDatacenter(si);
                    vmwareFolder = datacenter.getRootVmFolder(si);
                } else {
                    vmwareFolder = (Folder)folder.getManagedObject(si);
                }

                // Only the folder path passes isTemplate and the pool; the child registration
                // calls take neither.
                taskHelper = new TaskHelper(vmwareFolder.registerVM_Task(vmxPath, name, isTemplate, vmwarePool, hostSystem));
            }

            // Blocks until the task ends, then casts the task result to the new machine's
            // reference.
            ManagedObjectReference newVmMor = (ManagedObjectReference)taskHelper.waitForTask();

            VMwareVirtualMachineLoader mol = new VMwareVirtualMachineLoader(managementServer, si);

            // The machine is reloaded by reference so that the returned object carries the
            // loader's key and properties.
            VMwareVirtualMachine newVm = mol.getObject(newVmMor);

            return newVm;
        } catch (Exception e) {
            throw VMwareException.getHypervisorException(managementServer, e, HypervisorVMRegisterException.class);
        }
    }
}
