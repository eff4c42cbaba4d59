/*
 * Collects pending changes to one Hyper-V VM and applies them together when reconfig() is called.
 * The queued changes are a rename, disk removals, disk additions and NIC-to-network reassignments.
 * addDisks fills in any missing controller address or unit number before queuing a disk, and
 * removeDisks(Collection), updateNics, setNic and setName only record requests. reconfig applies
 * them in this order: rename, detach (and optionally delete) disks, attach disks, then update
 * NICs. It then re-reads the VM and returns a fresh wrapper. If any step fails, the disks attached
 * during that call are detached again and a HypervisorVMReconfException is thrown; several
 * interface setters here do nothing.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_ComputerSystem;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_ResourceAllocationSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_StorageAllocationSettingData;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_VirtualSystemSettingData;
import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.dp.xsb.hyperv.type.VDiskAddInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorReconfigVmTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMReconfException;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervVirtualMachineReconfig extends HypervObject implements HypervisorVirtualMachineReconfig {

    private HypervVirtualMachine vm;
    private MSVM_VirtualSystemSettingData vmsetting;
    /**
     * Pending removals; stays null until removeDisks(Collection) is called, which is why reconfig
     * checks for null before using it.
     */
    private List<RemoveDiskInfo> rdisks;
    /**
     * Disks queued by addDisks, already carrying their resolved controller address and unit
     * number; cleared once reconfig attaches them.
     */
    private List<AddDiskInfo> disks;
    /**
     * NIC changes; updateNics replaces the whole list while setNic appends to it.
     */
    private List<NicInfo> nics;
    /**
     * Pending rename; reconfig resets it to null after applying it so that a later reconfig does
     * not rename again.
     */
    private String newName;
    /**
     * Upper bound, exclusive, for the free-slot search in addDisks, so unit numbers 0 to 63 are
     * tried.
     */
    public static int MAX_SCSI_UNIT_NUMBERS = 64;
    private final static Logger logger = LoggerFactory.getLogger(HypervVirtualMachineReconfig.class);

    public HypervVirtualMachineReconfig(HypervVirtualMachine hypervVirtualMachine, MSVM_VirtualSystemSettingData setting) {
        // The object's key is the settings InstanceID and its name is the settings ElementName.
        super(setting.InstanceID, setting.ElementName);
        this.vm = hypervVirtualMachine;
        this.vmsetting = setting;
        this.disks = new ArrayList<>();
        this.nics = new ArrayList<>();
    }

    @Override
    HypervObject getParent() {
        return this.vm;
    }

    @Override
    public Object getNativeObject() {
        return this.vmsetting;
    }

    @Override
    public HypervisorVirtualMachine reconfig() {
        HyperVClient client = getClient();
        List<MSVM_StorageAllocationSettingData> addedDisks = null;
        try {
            if (newName != null) {
                vm.reName(newName);
                newName = null;
            }

            // Both the removal and the addition stages use these controller maps; if the removal
            // stage already loaded them, the addition stage reuses them instead of querying again.
            Map<Integer, MSVM_ResourceAllocationSettingData> ideCtls = null;
            Map<Integer, MSVM_ResourceAllocationSettingData> scsiCtls = null;
            if (rdisks != null && ! rdisks.isEmpty()) {
                List<String> rdiskIds = new ArrayList<>();
                List<Map.Entry<HypervisorVolume, String>> rdiskMap = new ArrayList<>();
                Collection<HypervisorVirtualDisk> vdisks = vm.getDisks();
                // table holds IDE disks and table1 holds SCSI disks, each keyed by controller
                // address and then unit number.
                Table<Integer,Integer,HypervisorVirtualDisk> table = HashBasedTable.create();
                Table<Integer,Integer,HypervisorVirtualDisk> table1 = HashBasedTable.create();
                // Keeps the last controller lookup failure; it is thrown only when neither the
                // SCSI nor the IDE lookup produced a map.
                Exception ex = null;

                try {
                    // get the scsi disks of the vm
                    scsiCtls = vm.getScsiControllers();

                    for (Map.Entry<Integer, MSVM_ResourceAllocationSettingData> entry : scsiCtls.entrySet()) {
                        int ctlAddr = entry.getKey();
                        String ctlKey = entry.getValue().InstanceID;

                        // find all of the disks associated with this controller
                        for(Iterator<HypervisorVirtualDisk> iter = vdisks.iterator(); iter.hasNext(); ) {
                            HypervisorVirtualDisk vdisk = iter.next();
                            String diskKey = ((MSVM_StorageAllocationSettingData)vdisk.getNativeObject()).InstanceID;
                            // A disk belongs to a controller only if its controller address
                            // matches and its InstanceID starts with the controller's InstanceID.
                            if(ctlAddr == vdisk.getControllerAddress() && diskKey.startsWith(ctlKey)) {
                                table1.put(ctlAddr, vdisk.getUnitNumber(), vdisk);
                                // Removing the matched disk from vdisks keeps the IDE pass below
                                // from also placing it in the IDE table.
                                iter.remove();
                            }
                        }
                    }
                } catch (Exception e) {
                    ex = e;
                }

                try {
                    // get the ide disks of the vm
                    ideCtls = vm.getIdeControllers();

                    for (Map.Entry<Integer, MSVM_ResourceAllocationSettingData> entry : ideCtls.entrySet()) {
                        int ctlAddr = entry.getKey();
                        String ctlKey = entry.getValue().InstanceID;

                        // find all of the disks associated with this controller
                        for(Iterator<HypervisorVirtualDisk> iter = vdisks.iterator(); iter.hasNext(); ) {
                            HypervisorVirtualDisk vdisk = iter.next();
                            String diskKey = ((MSVM_StorageAllocationSettingData)vdisk.getNativeObject()).InstanceID;
                            if(ctlAddr == vdisk.getControllerAddress() && diskKey.startsWith(ctlKey)) {
                                table.put(ctlAddr, vdisk.getUnitNumber(), vdisk);
                            }
                        }
                    }
                } catch (Exception e) {
                    ex = e;
                }
                // Either controller type alone is enough to continue; a failure in only one lookup
                // is tolerated.
                if(scsiCtls == null && ideCtls == null) {
                    throw new Exception("Could not get storage controllers of vm", ex);
                }

                // Each request is looked up among SCSI disks first and then IDE disks by
                // controller address and LUN; a request matching neither is skipped.
                for (RemoveDiskInfo rdisk : rdisks) {
                    if(table1.contains(rdisk.getControllerAddress(), rdisk.getLun())) {
                        HypervisorVirtualDisk vdisk = table1.get(rdisk.getControllerAddress(), rdisk.getLun());
                        String diskKey = ((MSVM_StorageAllocationSettingData) vdisk.getNativeObject()).InstanceID;
                        rdiskIds.add(diskKey);
                        // For destroy requests, the backing file name is recorded so that the file
                        // can be deleted after the disk is detached.
                        if (rdisk.isDestroy()) {
                            HypervisorVolume vol = vdisk.getVolume();
                            rdiskMap.add(new AbstractMap.SimpleEntry<HypervisorVolume, String>(vol, vdisk.getFilename()));
                        }
                    }
                    else if(table.contains(rdisk.getControllerAddress(), rdisk.getLun())) {
                        HypervisorVirtualDisk vdisk = table.get(rdisk.getControllerAddress(), rdisk.getLun());
                        String diskKey = ((MSVM_StorageAllocationSettingData) vdisk.getNativeObject()).InstanceID;
                        rdiskIds.add(diskKey);
                        if (rdisk.isDestroy()) {
                            HypervisorVolume vol = vdisk.getVolume();
                            rdiskMap.add(new AbstractMap.SimpleEntry<HypervisorVolume, String>(vol, vdisk.getFilename()));
                        }
                    }
                }

                // remove the disks from vm
                client.removeVmDisks(vmsetting.InstanceID, rdiskIds);
                // Files are deleted only after removeVmDisks has returned, so no file is deleted
                // while still attached.
                if (! rdiskMap.isEmpty()) {
                    for (Map.Entry<HypervisorVolume, String> entry : rdiskMap) {
                        client.deleteFile(entry.getValue());
                    }
                }

                // Clearing the list stops a repeated reconfig from trying to remove the same disks
                // again.
                rdisks.clear();
            }

            if (disks != null && ! disks.isEmpty()) {
                List<VDiskAddInfo> diskList = new ArrayList<>();
                Exception ex = null;

                // Controllers are loaded here only if the removal stage did not already load them.
                if(scsiCtls == null && ideCtls == null) {
                    try {
                        ideCtls = vm.getIdeControllers();
                    } catch(Exception e) {
                        ex = e;
                    }

                    try {
                        scsiCtls = vm.getScsiControllers();
                    } catch(Exception e) {
                        ex = e;
                    }
                }
                if(scsiCtls == null && ideCtls == null) {
                    throw new Exception("Could not get storage controllers of vm", ex);
                }

                for (AddDiskInfo disk : disks) {
                    // Disks without a filename are not added.
                    if (disk.getFilename() != null) {
                        HypervisorVolume vol = disk.getVolume();
                        Collection<String> mountPoints = vol.getMountPoints();

                        // An unmounted volume only produces a warning; the disk is dropped and the
                        // remaining disks are still added.
                        if (mountPoints == null || mountPoints.isEmpty()) {
                            // Skip this disk if volume is not mounted
                            logger.warn("Volume of disk {} is not mounted correctly", disk.getFilename());
                            continue;
                        }

                        // The path is the first mount point concatenated with the filename, with
                        // no separator inserted; for example, "M:\" plus "d1.vhdx" gives
                        // "M:\d1.vhdx".
                        String diskPath = mountPoints.iterator().next() + disk.getFilename();
                        int ctlId = disk.getControllerAddress();
                        String ctlKey = null;
                        // SCSI controllers are checked before IDE for the same address; if neither
                        // has it, ctlKey stays null and is passed on as null.
                        if(scsiCtls != null && scsiCtls.containsKey(ctlId)) {
                            ctlKey = scsiCtls.get(ctlId).InstanceID;
                        } else if(ideCtls != null && ideCtls.containsKey(ctlId)) {
                            ctlKey = ideCtls.get(ctlId).InstanceID;
                        }

                        diskList.add(new VDiskAddInfo(diskPath, ctlKey, disk.getUnitNumber()));
                    }

                }

                // The result is kept in addedDisks so that the catch block can detach exactly
                // these disks if a later step fails.
                addedDisks = client.addVmDisks(vmsetting.InstanceID, diskList, false);
                this.disks.clear();
            }

            HypervHost host = (HypervHost) vm.getHost();
            if (nics != null && ! nics.isEmpty()) {
                // Update the nics of VM
                HypervCluster cluster = (HypervCluster) host.getCluster();
                Map<String, HypervClusterNetwork> netMap = null;
                if(cluster != null) {
                    netMap = cluster.getNetMap();
                }
                Map<String, String> nicList = new HashMap<>();
                for (NicInfo nic : nics) {
                    String networkKey = nic.getNetworkKey();
                    // Cluster network keys are translated to this host's network id; keys not
                    // found in the cluster map are passed unchanged.
                    if(netMap != null && netMap.containsKey(networkKey)) {
                        networkKey = netMap.get(networkKey).getHostNetworkId(host.getName());
                    }
                    // NIC ids are Base64 text; the decoded string becomes the map key, so if two
                    // NicInfos decode to the same id, the later one wins.
                    nicList.put(new String(Base64.decodeBase64(nic.getId())), networkKey);
                }
                client.updateVMNetworks(vmsetting.InstanceID, nicList);
            }

            // Re-reading the VM makes the returned wrapper reflect the new configuration; a
            // cluster VM is rebuilt with its existing cluster resource.
            MSVM_ComputerSystem updatedVm = client.getVM(vm.getKey());
            if (vm instanceof HypervClusterVM) {
                HypervClusterVM cvm = (HypervClusterVM) vm;
                HypervCluster cluster = (HypervCluster) host.getCluster();
                return new HypervClusterVM(cluster, host, updatedVm, cvm.getResource());
            }

            return new HypervVirtualMachine(host, updatedVm);
        } catch (Exception e) {
            HypervUtil.logExceptionDetails(logger, e);
            // Only disks attached in this call are rolled back; the rename and any disk removals
            // are not undone.
            rollbackAddedDisks(client, addedDisks);
            throw new HypervisorVMReconfException(getServer(), e.getMessage(), e);
        }
    }

    @Override
    public HypervisorReconfigVmTask reconfigAsTask() {
        //Do Nothing
        return null;
    }

    /**
     * Builds, for each SCSI controller address, a map of occupied unit numbers taken from the VM's
     * resources. It then reserves unit numbers that incoming disks request explicitly, and fills
     * in missing controller addresses and unit numbers. If reading the resources fails, the map
     * may be empty or partly filled, and disks with -1 values may keep them.
     */
    @Override
    public List<AddDiskInfo> addDisks(List<AddDiskInfo> disks) {
        Map<Integer, Map<Integer, Object>> scsiDisks = new HashMap<>();

        try {
            Collection<MSVM_ResourceAllocationSettingData> resources = vm.getVmResources();
            Map<Integer, MSVM_ResourceAllocationSettingData> scsiCtls = vm.getScsiControllers();

            for (Map.Entry<Integer, MSVM_ResourceAllocationSettingData> entry : scsiCtls.entrySet()) {
                int ctlAddr = entry.getKey();
                String ctlKey = entry.getValue().InstanceID;

                Map<Integer, Object> map = new HashMap<>();
                scsiDisks.put(ctlAddr, map);
                for (MSVM_ResourceAllocationSettingData resource : resources) {
                    String resKey = resource.InstanceID;
                    // A resource sits under a controller when its InstanceID extends the
                    // controller's InstanceID without equalling it.
                    if (! resKey.equals(ctlKey) && resKey.startsWith(ctlKey)) {
                        // The unit number is the second-to-last backslash segment; for example,
                        // "A\B\3\D" trims to "A\B\3", and the text after its last backslash gives
                        // 3.
                        String substr = resKey.substring(0, resKey.lastIndexOf('\\'));
                        int unitNumber = Integer.parseInt(substr.substring(substr.lastIndexOf('\\') + 1));
                        map.put(unitNumber, resource);
                    }
                }
            }
        } catch (Exception e) {
        }


        // Explicit unit numbers are reserved before any are auto-assigned, so an auto-assigned
        // disk cannot take a slot another disk in the same list asked for.
        for (AddDiskInfo disk : disks) {
            Map<Integer, Object> fixedDisks = scsiDisks.get(disk.getControllerAddress());
            if(fixedDisks != null && disk.getUnitNumber() != -1) {
                fixedDisks.put(disk.getUnitNumber(), disk);
            }
        }

        List<AddDiskInfo> addedDisks = new ArrayList<>(disks.size());
        for (AddDiskInfo disk : disks) {
            // Disks with both values already given are queued unchanged.
            if(disk.getControllerAddress() != -1 && disk.getUnitNumber() != -1) {
                addedDisks.add(disk);
                continue;
            }

            AddDiskInfo.Builder diskBuilder = new AddDiskInfo.Builder();
            diskBuilder.setFilename(disk.getFilename());
            diskBuilder.setVolume(disk.getVolume());

            int controllerAddress = disk.getControllerAddress();
            // A missing controller address takes whichever SCSI controller key HashMap iteration
            // yields first, not necessarily the lowest.
            if(controllerAddress == -1 && ! scsiDisks.isEmpty()) {
                controllerAddress = scsiDisks.keySet().iterator().next();
            }

            diskBuilder.setControllerAddress(controllerAddress);

            Map<Integer, Object> usedDisks = scsiDisks.get(controllerAddress);
            int unitNumber = disk.getUnitNumber();
            // Takes the lowest free unit from 0 to 63 and marks it used, so the next disk in the
            // list gets the next free slot; if all 64 are taken or the controller is unknown, the
            // unit stays -1.
            if(unitNumber == -1 && usedDisks != null) {
                for(int i=0; i < MAX_SCSI_UNIT_NUMBERS; i++){
                    Object usedDisk = usedDisks.get(i);
                    if(usedDisk == null) {
                        unitNumber = i;
                        usedDisks.put(i, disk);
                        break;
                    }
                }
            }

            diskBuilder.setUnitNumber(unitNumber);

            if(disk.getUuid() != null) {
                diskBuilder.setUuid(disk.getUuid());
            }

            addedDisks.add(diskBuilder.create());
        }

        // Queued for the next reconfig call; the returned list shows the caller the resolved
        // numbers.
        this.disks.addAll(addedDisks);

        return addedDisks;
    }

    /**
     * Replaces any NICs queued earlier, including ones added through setNic.
     */
    public void updateNics(Collection<NicInfo> nics) {
        this.nics = new ArrayList<>(nics);
    }

    @Override
    public void setName(String cloneName) {
        this.newName = cloneName;
    }

    @Override
    public void encrypt(String vmConfProfileId, String vmKeyId, String vmKeyProviderId, List<EncryptDiskInfo> disks) {
        //Do Nothing
    }

    /**
     * Deletes the files immediately instead of queuing them, using the volume's first mount point
     * as the prefix; a file that cannot be deleted is logged and skipped.
     */
    @Override
    public List<String> removeDisks(HypervisorVolume hypervisorVol, List<String> filenames) {
        HyperVClient client = vm.getClient();
        String mountPoint = hypervisorVol.getMountPoints().iterator().next();
        for (String filename : filenames) {
            String fullPath = mountPoint + filename;
            try {
                client.deleteFile(fullPath);
            } catch (Exception e) {
                //If cannot delete that's okay
                logger.warn("Could not delete file {}", fullPath);
            }
        }
        return null;
    }

    @Override
    public void removeDisks(Collection<RemoveDiskInfo> disks) {
        // Replaces any earlier removal requests; they take effect on the next reconfig.
        rdisks = new ArrayList<>(disks);
    }

    @Override
    public void updateDiskPaths(Collection<UpdateDiskInfo> disks) {
        // Do nothing
    }

    @Override
    public boolean setNic(NicInfo nicInfo) {
        // Only queues the NIC for reconfig and returns false.
        nics.add(nicInfo);
        return false;
    }

    @Override
    public void enableNic(String macAddress, boolean connected, boolean startConnected) {
        //Do Nothing
    }

    @Override
    public void setCpu(Integer cpu) {
        //Do Nothing
    }

    @Override
    public void setMemory(Long memory) {
        //Do Nothing
    }

    @Override
    public void setExtraConfig(String key, String value) {
        //Do Nothing
    }

    @Override
    public void enableNics(boolean isEnabled) {
        //Do Nothing
    }

    @Override
    public void postRegisterConfig(boolean newUniqueId) {
        //Do Nothing
    }

    @Override
    public void setUniqueId(String uniqueId) {
        // Do Nothing
    }

    @Override
    public void removeInvalidDisks() {
        // Do Nothing, if invalid disks are found just do nothing
    }

    /**
     * Runs immediately through the client rather than being queued for reconfig.
     */
    public void setNicsAsDynamic() {
        HyperVClient client = getClient();
        client.setNicsAsDynamic(vmsetting.InstanceID);
    }

    /**
     * addedDisks is null when the failure happened before or during the attach step, so there is
     * nothing to undo; a rollback failure is logged at info level and swallowed so that the
     * original exception is the one thrown.
     */
    private void rollbackAddedDisks(HyperVClient client, List<MSVM_StorageAllocationSettingData> addedDisks) {
        // remove added vdisks
        if(addedDisks != null) {
            try {
                List<String> diskIds = new ArrayList<>();
                for(MSVM_StorageAllocationSettingData disk : addedDisks) {
                    diskIds.add(disk.InstanceID);
                }

                client.removeVmDisks(vmsetting.InstanceID, diskIds);
            } catch (Exception e) {
                // Ignore
                logger.info("Failed to rollback added disks", e);
            }
        }

    }
}
