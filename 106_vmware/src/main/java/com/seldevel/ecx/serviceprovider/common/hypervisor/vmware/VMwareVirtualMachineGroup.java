/*
 * Represents a vSphere vApp as a hypervisor VM group. Most answers come from a property bag loaded
 * with the object, and vSphere is called only for actions and related-object lookups. Each live
 * call obtains a ServiceInstance from the management server, resolves this object's managed
 * object, runs the operation and waits for its task, then logs out in a finally block so the
 * session is released on success and failure alike. Power operations write the new summary back
 * into the cached properties so later state checks reflect them. Parent vApps and resource pools
 * are fetched through the management server's cache with a matching loader, and contained VMs are
 * loaded once and kept.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroupReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMGroupGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMPowerOffException;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VAppConfigSpec;
import com.vmware.vim25.VAppEntityConfigInfo;
import com.vmware.vim25.VirtualAppSummary;
import com.vmware.vim25.VirtualAppVAppState;
import com.vmware.vim25.mo.ContainerView;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualApp;
import com.vmware.vim25.mo.util.MorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Description: VMwareVirtualMachineGroup represents an VMware VirtualApp object.
 */
public class VMwareVirtualMachineGroup extends VMwareManagedObject implements HypervisorVirtualMachineGroup {
    /**
     * Keys used to read the Properties passed to the constructor.
     */
    public static final String PROPERTY_INSTANCEUUID = "vAppConfig.instanceUuid";
    public static final String PROPERTY_PARENTVAPP = "parentVApp";
    public static final String PROPERTY_PARENTFOLDER = "parentFolder";
    public static final String PROPERTY_SUMMARY = "summary";
    public static final String PROPERTY_ENTITYCONFIG = "vAppConfig.entityConfig";
    public static final String PROPERTY_RESOURCEPOOL = "resourcePool";
    public static final String PROPERTY_VM = "vm";
    /**
     * A shared, fixed-size list that getVmContentChildTypes returns as is, naming VM as the only
     * child type.
     */
    private static List<String> childTypes = Arrays.asList(new String[]{"VM"});
    /**
     * Filled lazily by getVmContents under the instance lock; null means it is not loaded yet or
     * the last load failed.
     */
    private List<HypervisorObject> children;

    /**
     *  the vapp as Virtual Machine Group object
     *
     * @param managementServer contains the management server credentials information
     * @param key a unique key for the vapp object
     * @param props contains required properties of vapp object.
     */
    public VMwareVirtualMachineGroup(VMwareManagementServer managementServer, String key, Properties props) {
        super(managementServer, key, props);
    }

    @Override
    public Collection<HypervisorVirtualMachine> getVMs() {
        return null;
    }

    @Override
    public void delete(boolean destroy) {

        ServiceInstance si = null;
        try {
            si = getManagementServer().getServiceInstance();
            VirtualApp vApp = (VirtualApp) getManagedObject(si);
            TaskHelper taskHelper;
            // With destroy, the vApp is removed through vSphere's destroy task; otherwise it is
            // only unregistered from inventory. In both cases the call blocks until the task
            // finishes, and any failure is rethrown as a hypervisor exception for this group.
            if (destroy) {
            	taskHelper = new TaskHelper(vApp.destroy_Task());
            } else {
            	taskHelper = new TaskHelper(vApp.unregisterVApp_Task());
            }

            taskHelper.waitForTask();
        } catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e,
                    HypervisorVMGroupGetException.class);
        } finally {
            getManagementServer().logout(si);
        }
    }

    @Override
    public boolean isPoweredOff() {
        // Reads the cached summary, so the result reflects the last load or power change, not a
        // fresh query; a missing summary makes both isPoweredOff and isPoweredOn false.
        VirtualAppVAppState state = getVirtualAppVAppState();
        return VirtualAppVAppState.stopped == state;
    }

    @Override
    public boolean isPoweredOn() {
        VirtualAppVAppState state = getVirtualAppVAppState();
        return VirtualAppVAppState.started == state;
    }

    public VirtualAppVAppState getVirtualAppVAppState() {
        // Returns null when the summary property is absent or is of another type.
        Object summary = getProps().getObject(PROPERTY_SUMMARY);
        if (!(summary instanceof VirtualAppSummary)) {
            return null;
        }
        return ((VirtualAppSummary)summary).getVAppState();
    }

    @Override
    public void powerOff(boolean force) {
        ServiceInstance si = null;
        try {
            si = getManagementServer().getServiceInstance();
            VirtualApp vApp = (VirtualApp) getManagedObject(si);
            // The state is read live from vSphere, not from the cache, and an already stopped vApp
            // returns early; the finally block still logs out.
            if (vApp.getSummary().getVAppState() == VirtualAppVAppState.stopped) {
                return;
            }
            // force is passed straight to vSphere's power-off task.
            TaskHelper taskHelper = new TaskHelper(vApp.powerOffVApp_Task(force));
            taskHelper.waitForTask();

            // refresh the cached "summary" property
            getProps().setValue(PROPERTY_SUMMARY, vApp.getSummary());

        } catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e,
                    HypervisorVMPowerOffException.class);
        } finally {
            getManagementServer().logout(si);
        }

    }

    @Override
    public void powerOn() {
        ServiceInstance si = null;
        try {
            si = getManagementServer().getServiceInstance();
            VirtualApp vApp = (VirtualApp) getManagedObject(si);
            // This is a live state check like the one in powerOff; an already started vApp is left
            // untouched and its cached summary is not refreshed.
            if (vApp.getSummary().getVAppState() == VirtualAppVAppState.started) {
                return;
            }
            TaskHelper taskHelper = new TaskHelper(vApp.powerOnVApp_Task());
            taskHelper.waitForTask();

            // refresh the cached "summary" property
            getProps().setValue(PROPERTY_SUMMARY, vApp.getSummary());
        } catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e,
                    HypervisorVMPowerOffException.class);
        } finally {
            getManagementServer().logout(si);
        }
    }

    @Override
    public HypervisorVirtualMachineGroupReconfig reconfig() {
        // Returns a reconfiguration builder bound to this group; nothing is sent to vSphere here.
        return new VMwareVirtualMachineGroupReconfig(this);
    }

    /**
     * Applies the config spec synchronously, then renames through a task; a null argument skips
     * its step. The group is then reloaded with a loader on the same session and the new object is
     * returned, so this instance keeps its old properties.
     */
    public VMwareVirtualMachineGroup reconfig(String name, VAppConfigSpec spec) {
        ServiceInstance si = null;
        try {
            si = getManagementServer().getServiceInstance();
            VirtualApp vApp = (VirtualApp) getManagedObject(si);
            
            if (spec != null) {
            	vApp.updateVAppConfig(spec);
            }
            
            if (name != null) {
            	TaskHelper taskHelper = new TaskHelper(vApp.rename_Task(name));
            	taskHelper.waitForTask();
            }
            
            VMwareVirtualMachineGroupLoader mol = new VMwareVirtualMachineGroupLoader(
                    getManagementServer(), si);
            return mol.getObject(vApp);
        } catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e,
                    HypervisorVMPowerOffException.class);
        } finally {
            getManagementServer().logout(si);
        }
    }

   @Override
    public HypervisorPathObject getPathParent() {
        // if we have a parent folder, use that.
        ManagedObjectReference parentFolderMor = getProps().getManagedObjectReference(PROPERTY_PARENTFOLDER);
        if (parentFolderMor != null) {
            return super.getPathParent(parentFolderMor);
        }
        // otherwise, we must have a parent vApp
        ManagedObjectReference parentVAppMor = getProps().getManagedObjectReference(PROPERTY_PARENTVAPP);
        return super.getPathParent(parentVAppMor);
    }

    @Override
    public String getUniqueId() {
        // The vApp's instance UUID from its config, read from the cached properties.
        return getProps().getString(PROPERTY_INSTANCEUUID);
    }

    @Override
    public HypervisorVirtualMachineGroup getVirtualMachineGroup() {
        ManagedObjectReference parentVAppMor =
            getProps().getManagedObjectReference(PROPERTY_PARENTVAPP);
        // A top-level vApp has no parent vApp and returns null without opening a session.
        if (parentVAppMor == null) {
            return null;
        }
        ServiceInstance si = null;
        try {
            si = getManagementServer().getServiceInstance();
            VMwareVirtualMachineGroupLoader mol = new VMwareVirtualMachineGroupLoader(
                    getManagementServer(), si);
            // The parent is looked up by reference in the management server's cache, with the
            // loader on this session as the way to build it.
            HypervisorVirtualMachineGroup vApp = getManagementServer().cache().get(parentVAppMor, mol);
            return vApp;
        } catch (Exception e) {
            throw VMwareException.getHypervisorException(this, e,
                    HypervisorVMGroupGetException.class);
        } finally {
            getManagementServer().logout(si);
        }
    }

    @Override
    public String getVmGroupChildConfigKey() {
        // The managed object id of this vApp; getChildConfigs uses the same value as each child
        // entry's key, so a parent's child config can be matched to this group.
        return getProps().getManagedObjectReference("mor").getVal();
    }

    @Override
    public HypervisorResourcePool getResourcePool() {
        ManagedObjectReference rpMor = getProps()
                .getManagedObjectReference("parent");
        if (rpMor != null) {
            // Only a parent of type ResourcePool is resolved; a vApp nested in another vApp has a
            // VirtualApp parent and gets null.
            if ("ResourcePool".equalsIgnoreCase(rpMor.getType())) {
                ServiceInstance si = null;
                try {
                    si = getManagementServer().getServiceInstance();

                    VMwareResourcePoolLoader mol = new VMwareResourcePoolLoader(
                            getManagementServer(), si);

                    HypervisorResourcePool rp = getManagementServer().cache()
                            .get(rpMor, mol);
                    return rp;
                } catch (Exception e) {
                    throw VMwareException.getHypervisorException(this, e,
                            HypervisorVMGroupGetException.class);
                } finally {
                    getManagementServer().logout(si);
                }
            }
        }
        return null;
    }

    @Override
    public List<ChildConfig> getChildConfigs() {
        Object obj = getProps().getObject(PROPERTY_ENTITYCONFIG);
        // Returns null, not an empty list, when the entity config property is missing; entries
        // without a key are skipped.
        if (!(obj instanceof VAppEntityConfigInfo[])) {
            return null;
        }
        VAppEntityConfigInfo[] entityConfigs = (VAppEntityConfigInfo[])obj;
        List<ChildConfig> childConfigs = new ArrayList<ChildConfig>(entityConfigs.length);
        for (VAppEntityConfigInfo entityConfig : entityConfigs) {
            ManagedObjectReference mor = entityConfig.getKey();
            if (mor != null) {
                ChildConfig.Type type = null;
                // VirtualMachine and VirtualApp children map to VM and VMGROUP; any other type
                // leaves the type null but the entry is still added.
                if ("VirtualMachine".equalsIgnoreCase(mor.getType())) {
                    type = ChildConfig.Type.VM;
                } else if ("VirtualApp".equalsIgnoreCase(mor.getType())) {
                    type = ChildConfig.Type.VMGROUP;
                }
                childConfigs.add(new ChildConfig(mor.getVal(), type, entityConfig.getStartAction(),
                        entityConfig.getStartDelay(), entityConfig.getStartOrder(), entityConfig.getStopAction(),
                        entityConfig.getStopDelay(), entityConfig.getWaitingForGuest()));
            }
        }
        return childConfigs;
    }

    @Override
    public HypervisorFolder getFolder() {
        // Climbs through parent vApps recursively until a folder is reached; any other kind of
        // parent gives null.
        HypervisorPathObject parent = getPathParent();
        if (parent instanceof HypervisorVirtualMachineGroup) {
            return ((HypervisorVirtualMachineGroup) parent).getFolder();
        } else if (parent instanceof HypervisorFolder) {
            return (HypervisorFolder) parent;
        }
        return null;
    }

    @Override
    public boolean isInPath() {
        // if we have a parent vApp, then we are not in path
        ManagedObjectReference parentVAppMor = getProps().getManagedObjectReference(
                PROPERTY_PARENTVAPP);
        return parentVAppMor == null;
    }

    @Override
    public Collection<HypervisorObject> getVmContents() {
        // Synchronized so that concurrent callers trigger a single load and share the same list.
        synchronized(this) {
            if (children == null) {
                children = new ArrayList<HypervisorObject>();
                VMwareManagementServer server = getManagementServer();
                ServiceInstance si = server.getServiceInstance();
                try {
                    ManagedEntity me = MorUtil.createExactManagedEntity(si
                            .getServerConnection(), getMor());
                    ContainerView view = si.getViewManager().
                    createContainerView(me, new String [] { "VirtualMachine" }, true);
                    VMwareVirtualMachineLoader mol = new VMwareVirtualMachineLoader(server, si);
                    children.addAll(mol.getObjects(view.getView()));
                    view.destroyView();
                }
                catch (Exception e) {
                    // Resetting to null lets the next call retry instead of returning a partial
                    // list.
                    children = null;
                    throw VMwareException.getHypervisorException(this, e,
                            HypervisorVMGroupGetException.class);
                } finally {
                    server.logout(si);
                }
            }
            // Callers get the cached list itself, not a copy.
            return children;
        }
    }

    @Override
    public boolean hasContents(ContentType type) {
        // Only VM contents are reported; every other content type answers false.
        if (ContentType.VM.equals(type)) {
            return true;
        }
        return false;
    }

    @Override
    public Collection<String> getVmContentChildTypes() {
        return childTypes;
    }
}
