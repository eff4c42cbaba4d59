/*
 * Tracks which unit numbers are taken on one virtual disk controller, so that new devices can be
 * given free slots. The static factories scan a VM's device array and build one tracker per
 * controller. One is keyed by bus number and covers only SCSI controllers. The other is keyed by
 * device key and covers SCSI, IDE, SATA and NVMe controllers. The constructor picks a slot
 * capacity from the controller kind and hardware version, then marks the slots used by devices
 * attached to that controller, plus unit 7. getUnitNumber claims slots in place, so the state
 * changes with each call.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.vmware.vim25.ParaVirtualSCSIController;
import com.vmware.vim25.VirtualController;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualNVMEController;
import com.vmware.vim25.VirtualSATAController;
import com.vmware.vim25.VirtualSCSIController;
import com.vmware.vim25.VirtualSCSISharing;

import java.util.HashMap;
import java.util.Map;

public class VmScsiController {

    private final VirtualController controller;
    /**
     * Indexed by unit number; true means taken, either by an existing device or by an earlier
     * getUnitNumber call.
     */
    private boolean[] unitNumbers;
    private VmScsiControllerType     type;

    public static Map<Integer, VmScsiController> getControllersByAddress(VirtualDevice[] devices, int vmVersion) {
        Map<Integer, VmScsiController> controllers = new HashMap<Integer, VmScsiController>();
        for (VirtualDevice device : devices) {
            if (device instanceof VirtualSCSIController) {
                VirtualSCSIController vc = (VirtualSCSIController) device;
                // Keyed by bus number, so two SCSI controllers on the same bus number would leave
                // only the later one in the map.
                controllers.put(vc.getBusNumber(), new VmScsiController(vc, devices, vmVersion));
            }
        }
        return controllers;
    }

    public static Map<Integer, VmScsiController> getControllersByKey(VirtualDevice[] devices, int vmVersion) {
        Map<Integer, VmScsiController> controllers = new HashMap<Integer, VmScsiController>();
        for (VirtualDevice device : devices) {
        	if ((device instanceof VirtualSCSIController) || (device instanceof VirtualIDEController) || 
        			(device instanceof VirtualSATAController) || (device instanceof VirtualNVMEController)) {
        		VirtualController vc = (VirtualController) device;
        		// Keyed by device key, which is what each device's controllerKey refers to.
        		controllers.put(vc.getKey(), new VmScsiController(vc, devices, vmVersion));
        	}
        }
        return controllers;
    }

    
    public VmScsiController(VirtualController controller, VirtualDevice[] devices, int vmVersion) {
        this.controller = controller;
        // The type must be set before setUnitNumbers, because its capacity sizes the slot array.
        type = getVmScsiControllerType(controller, vmVersion);
        setUnitNumbers(devices);
    }
    
    private VmScsiControllerType getVmScsiControllerType(VirtualController controller, int vmVersion) {
     // ParaVirtual controllers on hardware version 14 and later allow more disks
        if (vmVersion >= 14 && controller instanceof ParaVirtualSCSIController) {
            // For example, a ParaVirtual controller on hardware version 14 gets 65 slots, while
            // the same controller on version 13 gets 16.
            return ParaVirtual14ScsiControllerType;
        }
        return VmScsiControllerType;
    }

    public VirtualDevice getVirtualDevice() {
        return controller;
    }

    public int getKey() {
        return controller.getKey();
    }

    public int getBusNumber() {
        return controller.getBusNumber();
    }

    public boolean isShared() {
        if (controller instanceof VirtualSCSIController) {
            VirtualSCSISharing sharedBus = ((VirtualSCSIController) controller).getSharedBus();
            // Virtual or physical bus sharing counts as shared; noSharing or a null value does
            // not. Non-SCSI controllers are never shared.
            return (VirtualSCSISharing.virtualSharing == sharedBus) || (VirtualSCSISharing.physicalSharing == sharedBus);
        }
        return false;
    }

    private void setUnitNumbers(VirtualDevice[] devices) {
    	int maxDiskCount = type.getMaxDiskCount();
    	// With the default type this gives slots 0 to 15, and with the ParaVirtual 14 type slots 0
    	// to 64.
    	unitNumbers = new boolean[maxDiskCount];                 
        if (unitNumbers == null) {
            return;
        }

        if (devices != null) {
            for (VirtualDevice device : devices) {
                Integer controllerKey = device.getControllerKey();
                if (controllerKey == null) {
                    continue; // orphan device (or the controller)
                }
                if (controllerKey.intValue() == controller.getKey()) {
                	// Each attached device's unit number is used directly as an index, so it must
                	// be below the capacity.
                	unitNumbers[device.getUnitNumber().intValue()] = true;
                }
            }
        }

        // unit number 7 reserved for scsi controller
        unitNumbers[7] = true;
    }

    public int getUnitNumber() {
        if (unitNumbers == null) {
            return -1;
        }

        // Returns the lowest free slot and marks it taken. For example, with units 0 to 2 and unit
        // 7 used, the first call returns 3 and the next returns 4; the method returns -1 once
        // every slot is taken.
        for (int i = 0; i < unitNumbers.length; i++) {
            if (!unitNumbers[i]) {
                unitNumbers[i] = true;
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans from unit 0. With load balancing it stops after seven used slots, so a free slot is
     * reported only among units 0..6; without it every slot counts. Unit 7 is always marked.
     */
    public boolean hasFreeUnitNumber(boolean isLoadBalance) {
        int usedCount = 0;
        if (unitNumbers != null) {
            for (int i = 0; i < unitNumbers.length; i++) {
                if (!unitNumbers[i]) {
                    return true;
                }

                usedCount++;
                int maxCount = 7;
                // For example, with load balancing and units 0 to 6 all taken, this returns false
                // at the seventh count even if slots 8 to 15 are free.
                if (isLoadBalance && usedCount >= maxCount) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * The default capacity of 16 slots applies to every controller except ParaVirtual on hardware
     * version 14 or later.
     */
    public static class VmScsiControllerType {

        public VmScsiControllerType() {
        }

        public int getMaxDiskCount() {
            return 16;
        }

    }
    
    /**
     * Raises the capacity to 65 slots, chosen only for ParaVirtual controllers on hardware version
     * 14 and later.
     */
    public static class ParaVirtual14ScsiControllerType extends VmScsiControllerType {

        public ParaVirtual14ScsiControllerType() {
        }

        public int getMaxDiskCount() {
            return 65;
        }

    }
    /**
     * These hold no state, so one shared instance of each type serves every controller.
     */
    private static final VmScsiControllerType                VmScsiControllerType               = new VmScsiControllerType();
    private static final ParaVirtual14ScsiControllerType     ParaVirtual14ScsiControllerType     = new ParaVirtual14ScsiControllerType();

}
