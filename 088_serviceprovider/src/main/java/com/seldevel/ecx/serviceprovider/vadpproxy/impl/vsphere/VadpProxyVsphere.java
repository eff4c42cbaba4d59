/*
 * Collects virtual machine data from a vSphere datacenter: its VMs, their MAC addresses keyed by
 * VM UUID, and the datastore keys of the host running a given VM. VM discovery merges VMs found
 * under the VM folder with those under resource pools, then removes duplicates by managed object
 * value. Folder, property and VM lookup failures become XSBException through
 * VsphereProviderExceptionHandler. Failures reading the host folder or the datastores are logged
 * and yield an empty array.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.impl.vsphere;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ResourcePool;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VadpProxyVsphere {
    private static final Logger logger = LoggerFactory.getLogger(VadpProxyVsphere.class);

    private static final String VIRTUALMACHINE = "VirtualMachine";

    /**
     * Maps each VM's UUID to the MAC addresses of its devices.
     */
    private Map<String, List<String>> getVmsMacAddresses(ManagedEntity[] vms) {
        Map<String, List<String>> vmsMacAddresses = new HashMap<>();
        // Fetches both properties for all VMs in one call; vmProperties[i] is read as the entry
        // for vms[i].
        Hashtable<String, Object>[] vmProperties = VsphereProviderUtils.retrieveProperties(vms, VIRTUALMACHINE,
                new String[] { "config.uuid", "config.hardware.device" });

        for (int i = 0; i < vms.length; i ++) {
            // List of MAC addresses assigned to the VM
            List<String> macAddresses = new ArrayList<String>();

            // Key is VM UUID
            String vmUuid = (String) vmProperties[i].get("config.uuid");
            // VMs with no UUID are left out of the map; if a UUID repeats, the last VM's list
            // replaces the earlier one.
            if (vmUuid != null) {
                VirtualDevice[] devices = (VirtualDevice[]) vmProperties[i].get("config.hardware.device");

                    // MAC address string has different types depending on the
                    // specific device type
                    for (VirtualDevice device : devices) {
                        Class<?> clazz = device.getClass();
                        // Only some device classes have a public macAddress field, so the field is
                        // looked up by name through reflection rather than by casting to one
                        // device type.
                        Field[] fields = clazz.getFields();
                        for (Field field : fields) {
                            if ("macAddress".equals(field.getName())) {
                                Object macAddress = null;
                                try {
                                    macAddress = field.get(device);
                                } catch (IllegalArgumentException | IllegalAccessException e) {
                                    // No further action should be needed here.
                                    // Do not print to log to remove noise
                                    continue;
                                }
                                if (macAddress != null) {
                                    macAddresses.add((String) macAddress);
                                    // Stops scanning this device's fields once a MAC is taken, so
                                    // each device adds at most one address; a device whose MAC is
                                    // null adds nothing.
                                    break;
                                }
                            }
                        }
                    }

                // Value is a list of MAC addresses
                vmsMacAddresses.put(vmUuid, macAddresses);
            }
        }

        return vmsMacAddresses;
    }

    public Map<String, List<String>> getDatacenterVmsMacAddresses(Datacenter datacenter) {
        ManagedEntity[] vms = getDatacenterVms(datacenter);
        return getVmsMacAddresses(vms);
    }

    public ManagedEntity[] getDatacenterVms(Datacenter datacenter) {
        Folder vmFolder = null;
        try {
            vmFolder = datacenter.getVmFolder();
        } catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }
        return getFolderVmEntities(vmFolder);
    }

    public VirtualMachine[] getFolderVmEntities(Folder folder) {
        List<VirtualMachine> vmList = new ArrayList<VirtualMachine>();
        // Direct search below the folder; VMs under resource pools are added next.
        VirtualMachine[] vms = VsphereProviderUtils.findObjEntities(folder, VirtualMachine.class);
        vmList.addAll(Arrays.asList(vms));

        // check to see if the folder has respools
        if (folder.getChildType() != null) {
            for (String childType : folder.getChildType()) {
                // The substring test matches any child type containing "VirtualMachine", and the
                // break means resource pools are searched only once even if several child types
                // match.
                if (childType.contains("VirtualMachine")) {
                    // has a sub respool
                    ManagedEntity[] respools = VsphereProviderUtils.findEntities(folder, ResourcePool.class);
                    for (ManagedEntity respool :respools) {
                        VirtualMachine[] respoolVms = VsphereProviderUtils.findObjEntities(respool, VirtualMachine.class);
                        vmList.addAll(Arrays.asList(respoolVms));
                    }
                    break;
                }
            }
        }
        // Entries are keyed by MOR value, so a VM found both under the folder and under a pool
        // appears once; the output order is not the order in which VMs were found.
        Collection<VirtualMachine> vmCollection = VsphereProviderUtils.convertToUniqueEntityList(
                vmList.toArray(new VirtualMachine[vmList.size()]));
        return vmCollection.toArray(new VirtualMachine[vmCollection.size()]);
    }

    public String[] findVmHostDatastores(ServiceInstance si, Datacenter datacenter, String vmUuid) {
        Set<String> dsMorKeys = new HashSet<String>();

        //Find data.vm.VirtualMachine by ID.
        VirtualMachine vm = findVmById(si, vmUuid);
        // An unknown UUID gives an empty array rather than an error.
        if (vm == null) {
            return dsMorKeys.toArray(new String[dsMorKeys.size()]);
        }
        //Get the vm.runtime.HostSystem form vm.
        //VirtualMachine host is the same as VirtualMachine runtime host.
        ManagedObjectReference vmHostMor = vm.getRuntime().getHost();
        //With the VirtualMachine host MOR (ManagedObjectReference), find the HostSystem MO (ManagedObject).
        Folder hostFolder = null;
        try {
            hostFolder = datacenter.getHostFolder();
        } catch (Exception e) {
            logger.info(e.getMessage(), e);
            // A failure reading the host folder is logged and also gives an empty array.
            return dsMorKeys.toArray(new String[dsMorKeys.size()]);
        }

        // Throws XSBException when no host below the host folder has the VM's host MOR value.
        HostSystem vmHost = VsphereProviderUtils.findEntityByMorVal(hostFolder, vmHostMor.getVal(), HostSystem.class);
        //Get the ManagedObjectReference of data.host.Datastore.
        try {
            Datastore[] vmHostDatastores = vmHost.getDatastores();
            for (Datastore ds : vmHostDatastores) {
                dsMorKeys.add(ds.getMOR().getVal());
            }
        } catch (RemoteException e) {
            // If the datastore list cannot be read, the set is still empty, because nothing is
            // added before that call fails.
            logger.info(e.getMessage(), e);
        }
        return dsMorKeys.toArray(new String[dsMorKeys.size()]);
    }

    public VirtualMachine findVmById(ServiceInstance si, String vmUuid) {
        VirtualMachine vm = null;
        try {
            // With a null datacenter the search covers the whole inventory, and true restricts it
            // to virtual machines; null is returned when no VM has this UUID.
            vm = (VirtualMachine)si.getSearchIndex().findByUuid(null, vmUuid, true);
        } catch (Exception e) {
            throw VsphereProviderExceptionHandler.createSpecificException(e);
        }
        return vm;
    }
}
