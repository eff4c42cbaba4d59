/*
 * Collects changes to one VMware virtual machine's configuration in a pending
 * VirtualMachineConfigSpec and sends them through the wrapped VMwareVirtualMachine. The disk, NIC,
 * encryption, identity, CPU, memory and extra-config methods add to that spec. Device changes go
 * through setDeviceSpecs, which keeps changes queued earlier ahead of new ones. Device lookups
 * share one cached device array, and the nested Controller class tracks each SCSI or IDE
 * controller's type and used unit numbers so disks can be placed and controllers created. Nothing
 * reaches the server until reconfig or reconfigAsTask runs, and both start a fresh spec
 * afterwards; only updateDiskPaths calls reconfig itself, between its removals and its additions.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorReconfigVmTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMReconfException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVersionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.vmware.vim25.CryptoKeyId;
import com.vmware.vim25.CryptoSpecEncrypt;
import com.vmware.vim25.DistributedVirtualSwitchPortConnection;
import com.vmware.vim25.KeyProviderId;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.OptionValue;
import com.vmware.vim25.ParaVirtualSCSIController;
import com.vmware.vim25.VirtualBusLogicController;
import com.vmware.vim25.VirtualController;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecBackingSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDeviceConnectInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSharing;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualLsiLogicController;
import com.vmware.vim25.VirtualLsiLogicSASController;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineDefinedProfileSpec;
import com.vmware.vim25.VirtualMachineProfileSpec;
import com.vmware.vim25.VirtualSCSIController;
import com.vmware.vim25.VirtualSCSISharing;
import com.vmware.vim25.mo.CryptoManager;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.util.MorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMwareVirtualMachineReconfig implements HypervisorVirtualMachineReconfig {
    private static final Logger logger = LoggerFactory.getLogger(VMwareVirtualMachineReconfig.class);
    private final int RECREATE_NIC_MIN_VCENTER_BUILD = 18700403;
    /**
     * All device reads and all applied changes go through this machine, and its management server
     * supplies the vCenter version, build and service instance.
     */
    private final VMwareVirtualMachine vm;
    /**
     * Pending changes that have not been sent yet; reconfig and reconfigAsTask each replace it
     * with an empty spec once they hand it over.
     */
    private VirtualMachineConfigSpec spec = new VirtualMachineConfigSpec();
    /**
     * Keys of disks that updateDiskPaths has already handled, so removeInvalidDisks does not queue
     * a second removal for them.
     */
    private Set<Integer> updatedDiskKeys = new HashSet<>();
    /**
     * Cached device list of the machine; null means it has not been fetched since the last
     * reconfig, and getDevices fills it on demand.
     */
    private VirtualDevice[] devices = null;
    /**
     * Set when a NIC is switched to an automatic MAC address and passed to the machine's reconfig
     * call; cleared after every reconfig.
     */
    private boolean resetMacAlarm = false;

    public VMwareVirtualMachineReconfig(VMwareVirtualMachine vm) {
        this.vm = vm;
    }

    /**
     * Fetches the devices only on the first call after a reset and then returns the same array, so
     * edits that methods make to these device objects are seen by later calls until reconfig
     * clears the cache.
     */
    public VirtualDevice[] getDevices() {
        if (this.devices == null) {
            this.devices = this.vm.getDevices();
        }

        return this.devices;
    }

    /**
     * Shares the cache with the other overload: whichever runs first decides the array, and this
     * service instance is only used when nothing is cached yet.
     */
    public VirtualDevice[] getDevices(ServiceInstance si) {
        if (this.devices == null) {
            this.devices = this.vm.getDevices(si);
        }

        return this.devices;
    }

    /**
     * Builds one device change entry; a null fileOp means the change touches no backing files.
     */
    private VirtualDeviceConfigSpec createDeviceConfigSpec( VirtualDevice device, VirtualDeviceConfigSpecOperation op, VirtualDeviceConfigSpecFileOperation fileOp) {
        VirtualDeviceConfigSpec spec = new VirtualDeviceConfigSpec();
        spec.setDevice(device);
        spec.setOperation(op);
        spec.setFileOperation(fileOp);
        return spec;
    }

    /**
     * Adds device changes to the pending spec without losing earlier ones: with [A] already queued
     * and [B, C] passed in, the result is [A, B, C]. The passed list is changed in place, and a
     * null or empty list leaves the spec alone.
     */
    private void setDeviceSpecs(List<VirtualDeviceConfigSpec> deviceSpecs) {
        if (deviceSpecs != null && !deviceSpecs.isEmpty()) {
            VirtualDeviceConfigSpec[] oldDeviceChange = this.spec.getDeviceChange();
            if (oldDeviceChange != null) {
                // Inserting the old entries in front keeps the queue in call order, which setNic
                // and updateDiskPaths rely on to get removals ahead of additions.
                deviceSpecs.addAll(0, Arrays.asList(oldDeviceChange));
            }

            this.spec.setDeviceChange(deviceSpecs.toArray(new VirtualDeviceConfigSpec[deviceSpecs.size()]));
        }
    }

    /**
     * Sends the pending spec and then resets every piece of pending state, including the device
     * cache, so the next change reads fresh devices.
     */
    @Override
    public HypervisorVirtualMachine reconfig() {
        HypervisorVirtualMachine newVm = this.vm.reconfig(this.spec, this.resetMacAlarm);
        this.spec = new VirtualMachineConfigSpec();
        this.updatedDiskKeys = new HashSet<>();
        this.devices = null;
        this.resetMacAlarm = false;
        return newVm;
    }

    /**
     * Starts the same change as a task instead of waiting, clears the spec, device cache and MAC
     * flag, and wraps the task so the caller can follow it.
     */
    public HypervisorReconfigVmTask reconfigAsTask() {
        TaskHelper taskHelper = this.vm.reconfigAsTask(this.spec);
        this.spec = new VirtualMachineConfigSpec();
        this.devices = null;
        this.resetMacAlarm = false;
        return new VMwareReconfigVmTask(this.vm, taskHelper);
    }

    /**
     * Prepares the spec for a machine that was just registered; when newUniqueId is true it also
     * gives it a random BIOS UUID.
     */
    public void postRegisterConfig(boolean newUniqueId) {
        this.spec.setLocationId("");
        if (newUniqueId) {
            this.spec.setUuid(UUID.randomUUID().toString());
        }
    }

    public void setName(String name) {
        this.spec.setName(name);
    }

    /**
     * Builds an encrypt spec that names a key by its id and by the id of its key provider.
     */
    private CryptoSpecEncrypt getCrytoSpec(String keyId, String keyProviderId){
        CryptoSpecEncrypt cryptoSpec = new CryptoSpecEncrypt();

        CryptoKeyId crytoKeyId = new CryptoKeyId();
        crytoKeyId.setKeyId(keyId);

        KeyProviderId providerId = new KeyProviderId();
        providerId.setId(keyProviderId);

        crytoKeyId.setProviderId(providerId);
        cryptoSpec.setCryptoKeyId(crytoKeyId);
        return cryptoSpec;
    }

    /**
     * Queues encryption for the machine and for selected disks. Crypto settings are only set for
     * keys the server's crypto manager lists; a profile is still set when its key is unknown.
     */
    public void encrypt(String vmConfProfileId, String vmKeyId, String vmKeyProviderId, List<HypervisorVirtualMachineReconfig.EncryptDiskInfo> encryptDisks) {
        // Encryption needs vCenter 6.5 or later; older servers get an error in the job log and a
        // HypervisorVersionException naming that version.
        if (!this.vm.getManagementServer().getVCenterInfo().isVersionGreaterOrEqual(6, 5)) {
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.VSHPERE_DOES_NOT_SUPPORT_VM.toString(), new Object[0]);
            throw new HypervisorVersionException("6.5");
        } else {
            LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, LogMessages.ENCRYPTING_VM_MAY_NEED_SEVERAL.toString(), new Object[]{this.vm.getName()});
            ServiceInstance si = this.vm.getManagementServer().getServiceInstance();
            ManagedObjectReference mor = si.getServiceContent().getCryptoManager();
            // The reference's type is set before createExactManagedObject, which uses it to pick
            // the managed-object class.
            mor.setType("CryptoManager");
            CryptoManager crypoMgt = (CryptoManager) MorUtil.createExactManagedObject(si.getServerConnection(), mor);
            // Ids of keys the server knows; stays empty if listing fails, and then no crypto spec
            // below is applied.
            Set<String> keyIds = new HashSet<>();

            try {
                CryptoKeyId[] keys = crypoMgt.listKeys();
                CryptoKeyId[] keyArray = keys;
                int keyCount = keys.length;

                for (int index = 0; index < keyCount; ++index) {
                    CryptoKeyId key = keyArray[index];
                    keyIds.add(key.getKeyId());
                }
            } catch (Exception e) {
                // without a key list no known key ids are applied
            }

            // The machine-level profile and key are applied only to a machine that is not already
            // encrypted and only when a profile id is given.
            if (vmConfProfileId != null && !this.vm.isEncrypted()) {
                VirtualMachineDefinedProfileSpec vmProfile = new VirtualMachineDefinedProfileSpec();
                vmProfile.setProfileId(vmConfProfileId);
                VirtualMachineProfileSpec[] vmProfiles = new VirtualMachineProfileSpec[]{vmProfile};
                this.spec.setVmProfile(vmProfiles);
                if (vmKeyId != null && keyIds.contains(vmKeyId) && vmKeyProviderId != null) {
                    this.spec.setCrypto(this.getCrytoSpec(vmKeyId, vmKeyProviderId));
                }
            }

            if (encryptDisks != null && !encryptDisks.isEmpty()) {
                List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<>();
                // IDE controllers are left out of this map, so a disk whose address names an IDE
                // bus finds no controller and is skipped.
                Map controllers = getControllers(this.getDevices(), false);
                Iterator diskIterator = encryptDisks.iterator();

                while (true) {
                    while (diskIterator.hasNext()) {
                        HypervisorVirtualMachineReconfig.EncryptDiskInfo encryptDisk = (HypervisorVirtualMachineReconfig.EncryptDiskInfo) diskIterator
                                .next();
                        String diskKeyId = encryptDisk.getKeyId();
                        // A disk entry without both a key id and a provider id is skipped
                        // entirely, profile included.
                        if (diskKeyId != null && encryptDisk.getKeyProviderId() != null) {
                            Controller controller = (Controller) controllers.get(encryptDisk.getControllerAddress());
                            if (controller == null) {
                                continue;
                            }

                            VirtualDevice device = getDevice(this.getDevices(), controller.getKey(), encryptDisk.getLun());
                            // The address is read as bus number plus LUN, the LUN being used as
                            // the unit number on that controller; non-disk devices there are
                            // ignored.
                            if (device != null && device instanceof VirtualDisk) {
                                VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
                                diskSpec.setDevice(device);
                                // Each matched disk gets its storage profile even when its key
                                // below is not known to the server.
                                VirtualMachineDefinedProfileSpec vmDiskProfile = new VirtualMachineDefinedProfileSpec();
                                vmDiskProfile.setProfileId(encryptDisk.getProfileId());
                                diskSpec.setProfile(
                                        new VirtualMachineProfileSpec[]{vmDiskProfile});
                                if (diskKeyId != null && keyIds.contains(diskKeyId)
                                        && encryptDisk.getKeyProviderId() != null) {
                                    VirtualDeviceConfigSpecBackingSpec backing = new VirtualDeviceConfigSpecBackingSpec();
                                    backing.setCrypto(this.getCrytoSpec(diskKeyId, encryptDisk.getKeyProviderId()));
                                    diskSpec.setBacking(backing);
                                }

                                // Edit, not add, because the disk already exists on the machine
                                // and only its profile and backing crypto change.
                                diskSpec.setOperation(VirtualDeviceConfigSpecOperation.edit);
                                deviceSpecs.add(diskSpec);
                            }
                        }
                    }

                    // All disk changes of this call are queued together after the loop, and the
                    // outer loop exits right after.
                    this.setDeviceSpecs(deviceSpecs);
                    break;
                }
            }

        }
    }

    /**
     * Null or empty ids change nothing. An id with a colon carries both ids: "a1:b2" sets uuid to
     * "a1" and instanceUuid to "b2"; without a colon the whole value becomes the uuid.
     */
    public void setUniqueId(String uniqueId) {
        if (uniqueId != null && !uniqueId.isEmpty()) {
            // The split is at the first colon, so any later colons stay in the instance UUID.
            int i = uniqueId.indexOf(":");
            if (i != -1) {
                String uuid = uniqueId.substring(0, i);
                String instanceUuid = uniqueId.substring(i + 1, uniqueId.length());
                this.spec.setUuid(uuid);
                this.spec.setInstanceUuid(instanceUuid);
            } else {
                this.spec.setUuid(uniqueId);
            }
        }
    }

    /**
     * Queues one disk add per request and returns a list in the same order describing what was
     * queued, with a null entry where a request names neither a file nor a SCSI disk. Controllers,
     * unit numbers and new controllers are chosen along the way.
     */
    public List<HypervisorVirtualMachineReconfig.AddDiskInfo> addDisks(List<HypervisorVirtualMachineReconfig.AddDiskInfo> disks) {
        List<HypervisorVirtualMachineReconfig.AddDiskInfo> result = new ArrayList<>(disks.size());
        List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<>();
        // IDE controllers are included here, so they can be chosen for disks and also count toward
        // the controller limit in createController.
        Map<Integer, Controller> controllers = getControllers(getDevices(), true);
        Collection<VMwareScsiDisk> scsiDisks = null;
        // New disks get temporary negative keys, -1, -2 and so on, so disks added in one call
        // never share a key.
        int diskKey = -1;

        Iterator diskIterator = disks.iterator();

        while (true) {
            while (diskIterator.hasNext()) {
                HypervisorVirtualMachineReconfig.AddDiskInfo disk = (HypervisorVirtualMachineReconfig.AddDiskInfo) diskIterator.next();
                // A null entry keeps the result aligned with the input list.
                if (disk.getFilename() == null && disk.getScsiDiskKey() == null) {
                    result.add((HypervisorVirtualMachineReconfig.AddDiskInfo) null);
                } else {
                    HypervisorVirtualMachineReconfig.AddDiskInfo.Builder builder = new HypervisorVirtualMachineReconfig.AddDiskInfo.Builder();
                    // A unit number of -1 asks for the first free unit on the chosen controller.
                    boolean isNeedUnitNumber = disk.getUnitNumber() == -1;
                    Boolean isShared = disk.isShared();
                    builder.setIsShared(isShared);
                    boolean isSharedMultiWriter = false;
                    boolean isLoadBalance = disk.isLoadBalance();
                    builder.setLoadBalance(isLoadBalance);
                    Controller controller = null;
                    // Bus -1 means any controller: first one that matches type, sharing and free
                    // space; for a shared disk, then any non-shared one; and only if both fail, a
                    // new controller.
                    if (disk.getControllerAddress() == -1) {
                        HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType type = disk.getControllerType();
                        controller = getControllerOptionalType(controllers, type, isNeedUnitNumber, isShared, isLoadBalance);
                        if (controller == null && isShared != null && isShared.booleanValue()) {
                            controller = getControllerOptionalType(controllers, type, isNeedUnitNumber, Boolean.valueOf(false), isLoadBalance);
                        }

                        if (controller == null) {
                            controller = createController(deviceSpecs, controllers, disk);
                        }
                    } else {
                        // An explicit bus number is looked up directly, and a missing bus is
                        // created with that same number; the controller's type and free units are
                        // not checked on this path.
                        controller = controllers.get(disk.getControllerAddress());
                        if (controller == null) {
                            controller = createController(deviceSpecs, controllers, disk);
                        }
                    }

                    // The returned info carries the bus actually used, which differs from the
                    // request when the address was -1.
                    builder.setControllerAddress(controller.getBusNumber());
                    if (isNeedUnitNumber) {
                        // getUnitNumber marks the unit as taken, so the next disk placed on the
                        // same controller gets the next free unit.
                        builder.setUnitNumber(controller.getUnitNumber());
                    } else {
                        builder.setUnitNumber(disk.getUnitNumber());
                    }

                    // A shared disk on a non-shared controller is allowed only on vCenter 6.0 or
                    // later, and then the disk itself is marked multi-writer instead.
                    if (isShared != null && isShared.booleanValue() && !controller.isShared()) {
                        if (!this.vm.getManagementServer().getVCenterInfo().isVersionGreaterOrEqual(6, 0)) {
                            throw new HypervisorVMReconfException(this.vm.getManagementServer(), "No shared SCSI controller configured", null);
                        }

                        isSharedMultiWriter = true;
                    }

                    Object backingInfo = null;
                    VirtualDeviceConfigSpecOperation specOp = VirtualDeviceConfigSpecOperation.add;
                    VirtualDeviceConfigSpecFileOperation fileOp = null;
                    Long size = null;
                    // A SCSI disk key means a raw device mapping in physical compatibility mode;
                    // otherwise a file name means a flat VMDK.
                    if (disk.getScsiDiskKey() != null) {
                        // The host's SCSI disk list is read once, on the first raw mapping of this
                        // call, and reused for later ones.
                        if (scsiDisks == null) {
                            VMwareHost host = this.vm.getHost();
                            scsiDisks = host.getScsiDisks(0);
                        }

                        VMwareScsiDisk scsiDisk = VMwareHost.getScsiDisk(this.vm.getManagementServer(), scsiDisks, disk.getScsiDiskKey(), true);
                        VirtualDiskRawDiskMappingVer1BackingInfo rdm = new VirtualDiskRawDiskMappingVer1BackingInfo();
                        rdm.setCompatibilityMode("physicalMode");
                        rdm.setDeviceName(scsiDisk.getDeviceName());
                        rdm.setFileName(disk.getFilename());
                        builder.setFilename(rdm.getFileName());
                        if (isSharedMultiWriter) {
                            rdm.setSharing(VirtualDiskSharing.sharingMultiWriter.toString());
                        }

                        backingInfo = rdm;
                        // Without a mapping file name the mapping file is to be created; with one,
                        // the existing file is used.
                        if (disk.getFilename() == null || disk.getFilename().isEmpty()) {
                            fileOp = VirtualDeviceConfigSpecFileOperation.create;
                        }
                    } else if (disk.getFilename() != null) {
                        VirtualDiskFlatVer2BackingInfo vmdk = new VirtualDiskFlatVer2BackingInfo();
                        String filename;
                        // A new disk is given only the datastore path of the volume, so the file
                        // name comes from the server rather than from the request.
                        if (disk.isCreateNew()) {
                            filename = VMwareUtil.getDatastorePath(disk.getVolume().getName());
                        } else {
                            String path = disk.getPath();
                            // With a path, the directory of that path on the target volume is
                            // combined with the disk's file name.
                            if (path != null) {
                                // The path is built from the datastore, the directory of the given
                                // path and the disk's file name, which getFileName returns with its
                                // leading slash.
                                filename = VMwareUtil.getDatastorePath(disk.getVolume().getName()) + VMwareUtil
                                        .getFilePath(VMwareUtil.getDirPath(path)) + VMwareUtil
                                                .getFileName(disk.getFilename());
                            } else {
                                // Without a path, the file name is placed on the target volume by
                                // newFileName.
                                filename = VMwareUtil.newFileName(disk.getVolume().getName(), disk.getFilename());
                            }

                            // The suffix test ignores case: "data" becomes "data.vmdk", while
                            // "Data.VMDK" stays as it is.
                            if (!filename.toLowerCase().endsWith(".vmdk")) {
                                filename = filename + ".vmdk";
                            }
                        }

                        vmdk.setFileName(filename);
                        builder.setFilename(filename);
                        // A missing mode defaults to persistent, and the returned info reports the
                        // mode actually set.
                        String diskMode = disk.getMode();
                        if (diskMode != null) {
                            vmdk.setDiskMode(diskMode);
                        } else {
                            vmdk.setDiskMode("persistent");
                        }

                        builder.setMode(vmdk.getDiskMode());
                        if (isSharedMultiWriter) {
                            vmdk.setSharing(VirtualDiskSharing.sharingMultiWriter.toString());
                        }

                        // Only new disks create a file; thin provisioning, capacity and format
                        // come from the request and are echoed in the result.
                        if (disk.isCreateNew()) {
                            fileOp = VirtualDeviceConfigSpecFileOperation.create;
                            String format = disk.getFormat();
                            Boolean isThinProvisioned = isThinProvisioned(format);
                            vmdk.setThinProvisioned(isThinProvisioned);
                            size = disk.getCapacityInKB();
                            builder.setCreateNew(true);
                            builder.setFormat(format);
                            builder.setCapacityInKB(size);
                        }

                        if (disk.getUuid() != null) {
                            vmdk.setUuid(disk.getUuid());
                        }

                        backingInfo = vmdk;
                    }

                    // The capacity is set only for new disks; existing files keep the size stored
                    // in them.
                    VirtualDisk vd = new VirtualDisk();
                    vd.setBacking((VirtualDeviceBackingInfo) backingInfo);
                    if (size != null) {
                        vd.setCapacityInKB(size.longValue());
                    }

                    // The disk points at the controller's key, which for a controller created in
                    // this call is the key it was just given, so both changes resolve together.
                    vd.setControllerKey(Integer.valueOf(controller.getKey()));
                    vd.setKey(diskKey);
                    --diskKey;
                    vd.setUnitNumber(builder.getUnitNumber());
                    // A controller created for this disk was queued earlier in the same list, so
                    // its add comes before the disk's add.
                    deviceSpecs.add(this.createDeviceConfigSpec(vd, specOp, fileOp));
                    result.add(builder.create());
                }
            }

            this.setDeviceSpecs(deviceSpecs);
            return result;
        }
    }

    /**
     * Queues removal of disks whose base file lies on the given volume under one of the given
     * names, deleting their files, and returns the current file names of the disks removed.
     */
    public List<String> removeDisks(HypervisorVolume hypVolume, List<String> filenames) {
        if (!(hypVolume instanceof VMwareVolume)) {
            // A volume of another hypervisor type matches nothing, so nothing is queued and an
            // empty list is returned.
            return new ArrayList<>();
        } else {
            VMwareVolume volume = (VMwareVolume) hypVolume;
            List<String> newFilenames = new ArrayList<>(filenames.size());
            Iterator filenameIterator = filenames.iterator();

            while (filenameIterator.hasNext()) {
                String filename = (String) filenameIterator.next();
                // Each name is first placed on the volume so it can be compared with full backing
                // file names.
                String newFileName = VMwareUtil.newFileName(volume.getName(), filename);
                newFilenames.add(newFileName);
            }

            List<String> toRemove = new ArrayList<>();
            List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<>();
            VirtualDevice[] allDevices = this.getDevices();
            int deviceCount = allDevices.length;

            for (int index = 0; index < deviceCount; ++index) {
                VirtualDevice device = allDevices[index];
                if (device instanceof VirtualDisk) {
                    VirtualDisk disk = (VirtualDisk) device;
                    VirtualDeviceBackingInfo backing = disk.getBacking();
                    if (backing instanceof VirtualDiskFlatVer2BackingInfo) {
                        VirtualDiskFlatVer2BackingInfo fileBacking = (VirtualDiskFlatVer2BackingInfo) backing;

                        // walk up to the base disk of the snapshot chain
                        VirtualDiskFlatVer2BackingInfo baseBacking;
                        for (baseBacking = fileBacking; baseBacking.getParent() != null; baseBacking = baseBacking
                                .getParent()) {
                        }

                        // The datastore is compared by managed object id on the base disk, so a
                        // disk whose snapshots live elsewhere still matches by where its base file
                        // lives.
                        if (baseBacking.getDatastore().getVal().equals(volume.getMor().getVal())) {
                            boolean isMatch = false;
                            Iterator newFilenameIterator = newFilenames.iterator();

                            while (newFilenameIterator.hasNext()) {
                                String filename = (String) newFilenameIterator.next();
                                // Names compare without regard to case; the first match is enough.
                                if (baseBacking.getFileName().equalsIgnoreCase(filename)) {
                                    isMatch = true;
                                    break;
                                }
                            }

                            if (isMatch) {
                                // The remove also destroys the files of the disk.
                                deviceSpecs.add(this.createDeviceConfigSpec(device, VirtualDeviceConfigSpecOperation.remove, VirtualDeviceConfigSpecFileOperation.destroy));
                                // The returned name is the disk's current backing file, which for
                                // a disk with snapshots is the newest delta file rather than the
                                // matched base file.
                                toRemove.add(fileBacking.getFileName());
                            }
                        }
                    }
                }
            }

            this.setDeviceSpecs(deviceSpecs);
            return toRemove;
        }
    }

    /**
     * Queues removal of disks addressed by bus number and LUN; entries whose bus or unit holds no
     * device are skipped, and files are deleted only for entries marked for destruction.
     */
    public void removeDisks(Collection<HypervisorVirtualMachineReconfig.RemoveDiskInfo> disks) {
        List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<>();
        // IDE controllers are included, so IDE disks can be removed too.
        Map<Integer, Controller> controllers = getControllers(getDevices(), true);

        Iterator diskIterator = disks.iterator();

        while (diskIterator.hasNext()) {
            HypervisorVirtualMachineReconfig.RemoveDiskInfo disk = (HypervisorVirtualMachineReconfig.RemoveDiskInfo) diskIterator
                    .next();
            Controller controller = controllers.get(disk.getControllerAddress());
            if (controller == null) {
                continue;
            }

            VirtualDevice device = getDevice(this.getDevices(), controller.getKey(), disk.getLun());
            if (device != null) {
                VirtualDeviceConfigSpecFileOperation fileOp = disk.isDestroy() ? VirtualDeviceConfigSpecFileOperation.destroy : null;
                deviceSpecs.add(this.createDeviceConfigSpec(device, VirtualDeviceConfigSpecOperation.remove, fileOp));
            }
        }

        this.setDeviceSpecs(deviceSpecs);
    }

    /**
     * Queues removal, without deleting files, of every disk whose backing
     * VMwareVirtualDisk.getBacking rejects.
     */
    public void removeInvalidDisks() {
        List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<>();
        VirtualDevice[] allDevices = this.getDevices();
        int deviceCount = allDevices.length;

        for (int index = 0; index < deviceCount; ++index) {
            VirtualDevice device = allDevices[index];
            if (device instanceof VirtualDisk) {
                VirtualDisk disk = (VirtualDisk) device;

                try {
                    // Only the exception matters here; the returned backing is not used.
                    VMwareVirtualDisk.getBacking(disk.getBacking());
                } catch (InvalidVirtualDiskBackingException e) {
                    // Disks already handled by updateDiskPaths are kept, even though their old
                    // backing fails the check.
                    if (!this.updatedDiskKeys.contains(device.getKey())) {
                        logger.info(
                                "Removing invalid vdisk (" + device.getControllerKey() + "," + device.getUnitNumber()
                                + ").");
                        deviceSpecs.add(this.createDeviceConfigSpec(device,
                                VirtualDeviceConfigSpecOperation.remove, (VirtualDeviceConfigSpecFileOperation) null));
                    }
                }
            }
        }

        this.setDeviceSpecs(deviceSpecs);
    }

    /**
     * Points existing flat VMDK disks at new files. Each disk is removed and an equal disk with
     * the new backing is added under the same key, controller and unit. The removals are applied
     * at once by reconfig, and the additions stay queued for the caller's next reconfig.
     */
    @Override
    public void updateDiskPaths(Collection<HypervisorVirtualMachineReconfig.UpdateDiskInfo> updateDisks) {
        List<VirtualDeviceConfigSpec> deviceSpecsRemove = new ArrayList<>();
        List<VirtualDeviceConfigSpec> deviceSpecsAdd = new ArrayList<>();
        // Both maps include IDE controllers; the key map is used when a request names a controller
        // key, the bus map otherwise.
        Map<Integer, Controller> controllersKeyMap = getControllersKeyMap(getDevices(), true);
        Map<Integer, Controller> controllersAddressMap = getControllers(getDevices(), true);
        List<String> newFilenames = new ArrayList<>();
        Iterator diskIterator = updateDisks.iterator();

        while (diskIterator.hasNext()) {
            HypervisorVirtualMachineReconfig.UpdateDiskInfo updateDisk = (HypervisorVirtualMachineReconfig.UpdateDiskInfo) diskIterator
                    .next();
            HypervisorVirtualMachineReconfig.CreateNewInfo createNewInfo = updateDisk.getCreateNewInfo();
            logger.info("Updating vdisk ({}, {}).",
                    Integer.valueOf(updateDisk.getControllerAddress()),
                    Integer.valueOf(updateDisk.getLun()));
            Controller controller = null;
            if (updateDisk.getControllerKey() != null) {
                controller = getControllerByKey(controllersKeyMap.values(), updateDisk.getControllerKey().intValue());
            } else {
                controller = controllersAddressMap.get(updateDisk.getControllerAddress());
            }

            if (controller == null) {
                logger.info("Controller not found, skipping vdisk.");
            } else {
                // The LUN is used as the unit number on the found controller.
                VirtualDevice device = getDevice(getDevices(), controller.getKey(), updateDisk.getLun());
                if (device != null && device instanceof VirtualDisk) {
                    VirtualDisk disk = (VirtualDisk) device;
                    VirtualDeviceBackingInfo backing = disk.getBacking();
                    // Only flat VMDK backings can be re-pointed; raw mappings and other backings
                    // are logged and skipped.
                    if (!(backing instanceof VirtualDiskFlatVer2BackingInfo)) {
                        if (backing == null) {
                            logger.info("Device backing is null, skipping vdisk");
                        } else {
                            logger.info("Device is not type VirtualDiskFlatVer2BackingInfo, it is ({}), skipping vdisk.",
                                    backing.getClass().getName());
                        }
                    } else {
                        VirtualDiskFlatVer2BackingInfo fileBacking = (VirtualDiskFlatVer2BackingInfo) backing;
                        String oldFileName = fileBacking.getFileName();
                        String newFileName = null;
                        // Volume and path together give the path's directory on that volume with
                        // the disk's current file name kept.
                        if (updateDisk.getVolume() != null && updateDisk.getPath() != null) {
                            logger.info("Updating vdisk with datastore ({}) and path ({}).",
                                    updateDisk.getVolume().getName(), updateDisk.getPath());
                            newFileName = VMwareUtil.getDatastorePath(updateDisk.getVolume().getName()) + VMwareUtil
                                    .getFilePath(VMwareUtil.getDirPath(updateDisk.getPath())) + VMwareUtil
                                            .getFileName(oldFileName);
                        } else if (updateDisk.getVolume() != null) {
                            logger.info("Updating vdisk with datastore ({}).", updateDisk.getVolume().getName());
                            // A volume alone moves the current file name onto that volume.
                            newFileName = VMwareUtil.newFileName(updateDisk.getVolume().getName(), oldFileName);
                        } else if (updateDisk.getPath() != null) {
                            logger.info("Updating vdisk with path ({}).", updateDisk.getPath());
                            // A path alone is used unchanged as the full new file name.
                            newFileName = updateDisk.getPath();
                        }

                        if (newFileName == null) {
                            logger.info("New filename is null, skipping vdisk.");
                        } else {
                            // Without a new file to create, an unchanged name needs no change, but
                            // the key is still recorded so removeInvalidDisks keeps the disk.
                            if (createNewInfo == null && oldFileName.equalsIgnoreCase(newFileName)) {
                                logger.info("New filename is same as old ({}), skipping vdisk.", oldFileName);
                                this.updatedDiskKeys.add(device.getKey());
                            } else {
                                if (createNewInfo != null) {
                                    // New files must not collide within this call, so a repeated
                                    // name gets a numbered suffix from getNewFilename.
                                    newFileName = getNewFilename(newFilenames, newFileName);
                                }

                                logger.info("Old filename ({}) new filename ({}) create new ({}).", new Object[]{
                                        oldFileName, newFileName, Boolean.valueOf(createNewInfo != null)
                                });
                                this.updatedDiskKeys.add(device.getKey());
                                // Thin provisioning is set only for disks whose file is created;
                                // otherwise it is left null.
                                Boolean isThinProvisioned = createNewInfo != null
                                        ? isThinProvisioned(createNewInfo.getFormat()) : null;
                                VirtualDiskFlatVer2BackingInfo addBacking = new VirtualDiskFlatVer2BackingInfo();
                                addBacking.setFileName(newFileName);
                                addBacking.setDiskMode(fileBacking.getDiskMode());
                                addBacking.setThinProvisioned(isThinProvisioned);
                                if (updateDisk.getUuid() != null) {
                                    addBacking.setUuid(updateDisk.getUuid());
                                }

                                long capacity;
                                // A disk reporting zero capacity takes its size from the create
                                // request, divided by 1024: a size of 10485760 gives 10240.
                                if (disk.getCapacityInKB() == 0L && createNewInfo != null) {
                                    capacity = createNewInfo.getSize() / 1024L;
                                } else {
                                    capacity = disk.getCapacityInKB();
                                }

                                VirtualDisk addDisk = new VirtualDisk();
                                addDisk.setBacking(addBacking);
                                addDisk.setCapacityInKB(capacity);
                                addDisk.setControllerKey(disk.getControllerKey());
                                // Reusing the old key, controller key and unit number puts the new
                                // disk in the old disk's place.
                                addDisk.setKey(disk.getKey());
                                addDisk.setUnitNumber(disk.getUnitNumber());
                                // The old disk is detached without deleting its files.
                                deviceSpecsRemove.add(this.createDeviceConfigSpec(disk, VirtualDeviceConfigSpecOperation.remove, (VirtualDeviceConfigSpecFileOperation) null));
                                deviceSpecsAdd.add(this.createDeviceConfigSpec(addDisk, VirtualDeviceConfigSpecOperation.add, createNewInfo != null ? VirtualDeviceConfigSpecFileOperation.create : null));
                            }
                        }
                    }
                } else if (device == null) {
                    logger.info("Device is null, skipping vdisk.");
                } else {
                    logger.info("Device is not type VirtualDisk, it is ({}), skipping vdisk.",
                            device.getClass().getName());
                }
            }
        }

        // Only the removals are queued here; any changes queued before this call go out in the
        // same reconfig.
        this.setDeviceSpecs(deviceSpecsRemove);
        // reconfig resets the recorded disk keys, so they are saved and put back afterwards for a
        // later removeInvalidDisks.
        Set<Integer> keptDiskKeys = this.updatedDiskKeys;
        this.reconfig();
        this.updatedDiskKeys = keptDiskKeys;
        // The additions go into the fresh spec and wait for the caller's next reconfig.
        this.setDeviceSpecs(deviceSpecsAdd);
    }

    /**
     * Returns a name not yet in the list, ignoring case, and adds it to the list. A repeated name
     * gets a number: "disk.vmdk" becomes "disk_1.vmdk", "disk_1.vmdk" becomes "disk_2.vmdk", and a
     * name without .vmdk gets "_1" appended. The result is checked again until it is free.
     */
    public static String getNewFilename(List<String> newFilenames, String newFileName) {
        if (newFilenames.stream().anyMatch( existing -> newFileName.equalsIgnoreCase(existing))) {
            int i = newFileName.toLowerCase().lastIndexOf(".vmdk");
            String updatedFilename;
            if (i == -1) {
                updatedFilename = newFileName + "_1";
            } else {
                updatedFilename = newFileName.substring(0, i);
                // 95 is the character code of the underscore, so this finds the last underscore
                // before the suffix.
                i = updatedFilename.lastIndexOf(95);
                if (i == -1) {
                    updatedFilename = updatedFilename + "_1";
                } else {
                    String number = updatedFilename.substring(i + 1, updatedFilename.length());

                    try {
                        int sufix = Integer.parseInt(number);
                        // "disk_2" gives "disk_3": the text after the last underscore is read as a
                        // number and raised by one.
                        updatedFilename = updatedFilename.substring(0, i + 1) + (sufix + 1);
                    } catch (Exception e) {
                        // Text after the underscore that is not a number is kept, and "_1" is
                        // added: "my_disk" becomes "my_disk_1".
                        updatedFilename = updatedFilename + "_1";
                    }
                }

                updatedFilename = updatedFilename + ".vmdk";
            }

            // The new name may itself be in the list, so the check repeats until a free name is
            // found.
            return getNewFilename(newFilenames, updatedFilename);
        } else {
            newFilenames.add(newFileName);
            return newFileName;
        }
    }

    /**
     * Only the exact format string counts as thin; null or any other value gives FALSE.
     */
    public static Boolean isThinProvisioned(String format) {
        return "VirtualDiskFlatVer2BackingInfo.thin".equals(format) ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Opens a service instance for one NIC change and logs it out in the finally block, even when
     * the change throws.
     */
    public boolean setNic(HypervisorVirtualMachineReconfig.NicInfo nicInfo) {
        VMwareManagementServer server = this.vm.getManagementServer();
        ServiceInstance si = null;

        boolean result;
        try {
            si = server.getServiceInstance();
            result = this.setNic(si, nicInfo);
        } finally {
            server.logout(si);
        }

        return result;
    }

    /**
     * Finds the NIC whose device key equals the numeric NIC id and queues its new network, MAC and
     * address type. Returns true only when that device is exactly the VirtualEthernetCard class,
     * in which case nothing is queued; returns false after queuing a change or when no NIC has
     * that key.
     */
    public boolean setNic(ServiceInstance si, HypervisorVirtualMachineReconfig.NicInfo nicInfo) {
        List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<>();
        // The id must be a decimal integer; otherwise Integer.valueOf throws
        // NumberFormatException.
        int key = Integer.valueOf(nicInfo.getId()).intValue();
        VMwareManagementServer server = this.vm.getManagementServer();
        VirtualDevice[] allDevices = this.getDevices(si);
        int deviceCount = allDevices.length;

        for (int index = 0; index < deviceCount; ++index) {
            VirtualDevice device = allDevices[index];
            if (device instanceof VirtualEthernetCard && device.getKey() == key) {
                if (device.getClass() == VirtualEthernetCard.class) {
                    return true;
                }

                VirtualEthernetCard nic = (VirtualEthernetCard) device;
                VirtualEthernetCard origNic = nic;
                // A network key gives the NIC a backing for that network; without one, a
                // distributed port backing keeps its switch but loses its port key and connection
                // cookie.
                if (nicInfo.getNetworkKey() != null) {
                    VMwareNetwork network = this.vm.getManagementServer().getNetwork(nicInfo.getNetworkKey());
                    nic.setBacking(network.getNicBacking(si));
                } else {
                    VirtualDeviceBackingInfo backing = nic.getBacking();
                    if (backing instanceof VirtualEthernetCardDistributedVirtualPortBackingInfo) {
                        DistributedVirtualSwitchPortConnection port = ((VirtualEthernetCardDistributedVirtualPortBackingInfo) backing)
                                .getPort();
                        port.setConnectionCookie((Integer) null);
                        port.setPortKey((String) null);
                    }
                }

                if (nicInfo.getMacAddress() != null) {
                    nic.setMacAddress(nicInfo.getMacAddress());
                }

                // A null flag leaves the address type alone; true takes the server's automatic
                // type and sets the MAC flag that reconfig passes on.
                if (nicInfo.getIsAutoMacAddress() != null) {
                    if (nicInfo.getIsAutoMacAddress()) {
                        nic.setAddressType(server.getNicAddressType());
                        this.resetMacAlarm = true;
                    } else {
                        nic.setAddressType("Manual");
                    }
                }

                // If the build cannot be read or parsed, it stays 0, so the NIC is edited in
                // place.
                Integer vCenterBuildNumber = 0;

                try {
                    vCenterBuildNumber = Integer.valueOf(server.getBuild());
                } catch (Exception e) {
                    logger.info("Failed to get vCenter build number", e);
                }

                // newer vCenter builds need the NIC removed and re-added instead of edited
                if (vCenterBuildNumber.intValue() >= 18700403) {
                    // Two setDeviceSpecs calls keep the remove ahead of the add; the clear is
                    // needed because the first call has already put the earlier queued changes
                    // into this list.
                    deviceSpecs
                            .add(this.createDeviceConfigSpec(origNic, VirtualDeviceConfigSpecOperation.remove, (VirtualDeviceConfigSpecFileOperation) null));
                    this.setDeviceSpecs(deviceSpecs);
                    deviceSpecs.clear();
                    deviceSpecs.add(this.createDeviceConfigSpec(nic, VirtualDeviceConfigSpecOperation.add, (VirtualDeviceConfigSpecFileOperation) null));
                    this.setDeviceSpecs(deviceSpecs);
                } else {
                    // Older builds edit the NIC in place under its existing key.
                    deviceSpecs.add(this.createDeviceConfigSpec(nic, VirtualDeviceConfigSpecOperation.edit, (VirtualDeviceConfigSpecFileOperation) null));
                    this.setDeviceSpecs(deviceSpecs);
                }

                // At most one NIC has this key, so the search stops after queuing its change.
                return false;
            }
        }

        return false;
    }

    /**
     * Queues an edit of connect state for every NIC whose MAC address matches, ignoring case, and
     * sets both the current and the power-on connect state.
     */
    public void enableNic(String macAddress, boolean connected, boolean startConnected) {
        List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<>();
        VirtualDevice[] allDevices = this.getDevices();
        int deviceCount = allDevices.length;

        for (int index = 0; index < deviceCount; ++index) {
            VirtualDevice device = allDevices[index];
            if (device instanceof VirtualEthernetCard) {
                VirtualEthernetCard nic = (VirtualEthernetCard) device;
                if (nic.getMacAddress().equalsIgnoreCase(macAddress)) {
                    // The connect info of the cached device is changed in place, so later reads of
                    // the cache see the new state before reconfig.
                    VirtualDeviceConnectInfo connectable = device.getConnectable();
                    connectable.setConnected(connected);
                    connectable.setStartConnected(startConnected);
                    device.setConnectable(connectable);
                    deviceSpecs.add(this.createDeviceConfigSpec(device, VirtualDeviceConfigSpecOperation.edit, (VirtualDeviceConfigSpecFileOperation) null));
                }
            }
        }

        this.setDeviceSpecs(deviceSpecs);
    }

    /**
     * Connects or disconnects every NIC now and at power-on in one queued batch of edits.
     */
    public void enableNics(boolean isEnabled) {
        List<VirtualDeviceConfigSpec> deviceSpecs = new ArrayList<>();
        VirtualDevice[] allDevices = this.getDevices();
        int deviceCount = allDevices.length;

        for (int index = 0; index < deviceCount; ++index) {
            VirtualDevice device = allDevices[index];
            if (device instanceof VirtualEthernetCard) {
                VirtualDeviceConnectInfo connectable = device.getConnectable();
                connectable.setConnected(isEnabled);
                connectable.setStartConnected(isEnabled);
                device.setConnectable(connectable);
                deviceSpecs.add(this.createDeviceConfigSpec(device, VirtualDeviceConfigSpecOperation.edit, (VirtualDeviceConfigSpecFileOperation) null));
            }
        }

        this.setDeviceSpecs(deviceSpecs);
    }

    public void setCpu(Integer cpu) {
        this.spec.setNumCPUs(cpu);
    }

    public void setMemory(Long memory) {
        this.spec.setMemoryMB(memory);
    }

    /**
     * Appends one key and value to the pending extra config; calling it twice with the same key
     * queues two entries, which are not merged.
     */
    public void setExtraConfig(String key, String value) {
        OptionValue[] extraConfig = this.spec.getExtraConfig();
        if (extraConfig == null) {
            extraConfig = new OptionValue[1];
            extraConfig[0] = new OptionValue();
            extraConfig[0].setKey(key);
            extraConfig[0].setValue(value);
        } else {
            // copyOf keeps the existing entries and adds one empty slot at the end for the new
            // option.
            extraConfig = Arrays.copyOf(extraConfig, extraConfig.length + 1);
            extraConfig[extraConfig.length - 1] = new OptionValue();
            extraConfig[extraConfig.length - 1].setKey(key);
            extraConfig[extraConfig.length - 1].setValue(value);
        }

        this.spec.setExtraConfig(extraConfig);
    }

    /**
     * Wraps every SCSI and IDE controller in a Controller with its used unit numbers and maps it
     * by bus number; IDE controllers are left out when loadIde is false.
     */
    public static Map<Integer, Controller> getControllers(VirtualDevice[] devices, boolean loadIde) {
        Map<Integer, Controller> controllers = new HashMap<>();
        VirtualDevice[] allDevices = devices;
        int deviceCount = devices.length;

        for(int index = 0; index < deviceCount; ++index) {
            VirtualDevice device = allDevices[index];
            if (device instanceof VirtualSCSIController || device instanceof VirtualIDEController) {
                VirtualController vc = (VirtualController) device;
                Controller controller = new Controller(vc, devices);
                if (loadIde || !controller.isIde()) {
                    controllers.put(Integer.valueOf(vc.getBusNumber()), controller);
                }
            }
        }

        return controllers;
    }

    /**
     * Same as getControllers but keyed by device key, for requests that name a controller by key.
     */
    public static Map<Integer, Controller> getControllersKeyMap(VirtualDevice[] devices, boolean loadIde) {
        Map<Integer, Controller> controllers = new HashMap<>();
        VirtualDevice[] allDevices = devices;
        int deviceCount = devices.length;

        for(int index = 0; index < deviceCount; ++index) {
            VirtualDevice device = allDevices[index];
            if (device instanceof VirtualSCSIController || device instanceof VirtualIDEController) {
                VirtualController vc = (VirtualController) device;
                Controller controller = new Controller(vc, devices);
                if (loadIde || !controller.isIde()) {
                    controllers.put(Integer.valueOf(vc.getKey()), controller);
                }
            }
        }

        return controllers;
    }

    /**
     * Linear search by device key; returns null when no controller has that key.
     */
    public static Controller getControllerByKey(Collection<Controller> controllers, int key) {
        Iterator controllerIterator = controllers.iterator();

        Controller controller;
        do {
            if (!controllerIterator.hasNext()) {
                return null;
            }

            controller = (Controller)controllerIterator.next();
        } while(controller.getKey() != key);

        return controller;
    }

    /**
     * With no requested type, types are tried one after another starting at SAS until one gives a
     * matching controller; with a requested type, only that type is searched.
     */
    private static Controller getControllerOptionalType(Map<Integer, Controller> controllers, HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType controllerType, boolean isNeedUnitNumber, Boolean isShared, boolean isLoadBalance) {
        Controller controller = null;
        if (controllerType == null) {
            // no type requested: try every controller type in turn
            do {
                controllerType = getNextControllerType(controllerType);
                controller = getController(controllers, controllerType, isNeedUnitNumber, isShared, isLoadBalance);
            } while(controllerType != null && controller == null);

            return controller;
        } else {
            controller = getController(controllers, controllerType, isNeedUnitNumber, isShared, isLoadBalance);
            return controller;
        }
    }

    /**
     * Returns the first controller, in the HashMap's unspecified order, that has the requested
     * type, whose sharing matches when isShared is not null, and that has room when a unit number
     * is needed; null if none fits.
     */
    private static Controller getController(Map<Integer, Controller> controllers, HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType controllerType, boolean isNeedUnitNumber, Boolean isShared, boolean isLoadBalance) {
        Iterator controllerIterator = controllers.values().iterator();

        Controller controller;
        do {
            if (!controllerIterator.hasNext()) {
                return null;
            }

            controller = (Controller)controllerIterator.next();
        } while((isShared != null && isShared.booleanValue() != controller.isShared()) || controller
                .getType() != controllerType || (isNeedUnitNumber && !controller.hasFreeUnitNumber(isLoadBalance)));

        return controller;
    }

    /**
     * Finds the device attached at a controller key and unit number; devices without a controller
     * or unit, such as controllers themselves, never match.
     */
    public static VirtualDevice getDevice(VirtualDevice[] devices, int controllerKey, int unitNumber) {
        VirtualDevice[] allDevices = devices;
        int deviceCount = devices.length;

        for(int index = 0; index < deviceCount; ++index) {
            VirtualDevice device = allDevices[index];
            Integer deviceControllerKey = device.getControllerKey();
            Integer deviceUnitNumber = device.getUnitNumber();
            if (deviceControllerKey != null && deviceUnitNumber != null && deviceControllerKey.intValue() == controllerKey && deviceUnitNumber.intValue() == unitNumber) {
                return device;
            }
        }

        return null;
    }

    /**
     * Starts at SAS when given null, then moves to the enum constant declared after the given one,
     * and returns null after the last constant.
     */
    private static HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType getNextControllerType(HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType type) {
        if (type == null) {
            return HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType.SAS;
        } else if (type.ordinal() < HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType.values().length - 1) {
            return HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType.values()[type.ordinal() + 1];
        } else {
            return null;
        }
    }

    /**
     * Creates a non-shared SCSI controller for a disk, queues its add and puts it in the map, so
     * later disks of the same call can use it.
     */
    private Controller createController(List<VirtualDeviceConfigSpec> deviceSpecs, Map<Integer, Controller> controllers, HypervisorVirtualMachineReconfig.AddDiskInfo disk) {
        HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType type = disk.getControllerType();
        // IDE controllers are never created here, only found among existing ones.
        if (type == HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType.IDE) {
            throw new HypervisorVMReconfException(this.vm.getManagementServer(), "Cannot create IDE controller", (Throwable)null);
        } else if (controllers.size() >= 4) {
            throw new HypervisorVMReconfException(this.vm.getManagementServer(), "Maximum number of SCSI controllers reached", (Throwable)null);
        } else {
            // With no requested type, a new controller is SAS.
            if (type == null) {
                type = getNextControllerType((HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType)null);
            }

            Integer busNumber = null;
            int controllerAddress = disk.getControllerAddress();
            // A requested bus number is kept; -1 lets the Controller constructor pick the lowest
            // free bus.
            if (controllerAddress != -1) {
                busNumber = new Integer(controllerAddress);
            }

            Controller controller = new Controller(controllers.values(), type, busNumber, Boolean.valueOf(false));
            controllers.put(Integer.valueOf(controller.getBusNumber()), controller);
            deviceSpecs.add(this.createDeviceConfigSpec(controller.getVirtualDevice(),
                    VirtualDeviceConfigSpecOperation.add, (VirtualDeviceConfigSpecFileOperation) null));
            return controller;
        }
    }

    /**
     * Builds the extra-config key for a SCSI disk's sharing option: bus 1, unit 3 gives
     * "scsi1:3.sharing".
     */
    public static String getDiskSharingKey(int busNumber, int unitNumber) {
        return "scsi" + busNumber + ":" + unitNumber + ".sharing";
    }

    /**
     * Wraps one SCSI or IDE controller, found on the machine or newly built, together with its
     * type and the unit numbers in use on it, so disks can be placed without collisions.
     */
    public static class Controller {
        private VirtualController controller;
        private HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType type;
        /**
         * Index is the unit number; true means in use by a device, by the reserved unit, or by an
         * earlier getUnitNumber call.
         */
        private boolean[] unitNumbers;

        /**
         * Wraps a controller already on the machine; its type comes from its class, and its used
         * units come from the devices attached to it.
         */
        Controller(VirtualController controller, VirtualDevice[] devices) {
            this.controller = controller;
            if (controller instanceof VirtualLsiLogicSASController) {
                this.type = HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType.SAS;
            } else if (controller instanceof VirtualLsiLogicController) {
                this.type = HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType.LSI_PARALLEL;
            } else if (controller instanceof VirtualBusLogicController) {
                this.type = HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType.BUSLOGIC_PARALLEL;
            } else if (controller instanceof ParaVirtualSCSIController) {
                this.type = HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType.PARAVIRTUAL;
            } else if (controller instanceof VirtualIDEController) {
                this.type = HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType.IDE;
            }

            this.setUnitNumbers(devices);
        }

        /**
         * Builds a new controller of the given type. Its key is the first value from 1000 up that
         * no listed controller uses, and its bus is the requested one or else the lowest unused.
         * With buses 0 and 1 and keys 1000 and 1001 in use, it gets key 1002 and bus 2.
         */
        public Controller(Collection<Controller> controllers, HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType type, Integer busNumber, Boolean isShared) {
            this.type = type;
            switch(type) {
                case BUSLOGIC_PARALLEL:
                    this.controller = new VirtualBusLogicController();
                    break;
                case LSI_PARALLEL:
                    this.controller = new VirtualLsiLogicController();
                    break;
                case PARAVIRTUAL:
                    this.controller = new ParaVirtualSCSIController();
                    break;
                case SAS:
                    this.controller = new VirtualLsiLogicSASController();
                    break;
                default:
                    this.controller = null;
            }

            // A new controller has no devices yet, so only the reserved unit is marked.
            this.setUnitNumbers((VirtualDevice[])null);
            Set<Integer> keys = new HashSet<>();
            Set<Integer> busNumbers = new HashSet<>();
            Iterator controllerIterator = controllers.iterator();

            while(controllerIterator.hasNext()) {
                Controller controller = (Controller)controllerIterator.next();
                keys.add(Integer.valueOf(controller.getKey()));
                busNumbers.add(Integer.valueOf(controller.getBusNumber()));
            }

            // first free device key starting at 1000
            int key;
            for(key = 1000; keys.contains(Integer.valueOf(key)); ++key) {
                ;
            }

            // A bus number passed in is used even if another controller already has it.
            if (busNumber == null) {
                busNumber = new Integer(0);

                while(busNumbers.contains(busNumber)) {
                    Integer previousBusNumber = busNumber;
                    busNumber = Integer.valueOf(busNumber.intValue() + 1);
                }
            }

            VirtualSCSISharing sharedBus;
            // A shared request gives virtual sharing; anything else, null included, gives no
            // sharing.
            if (isShared != null && isShared.booleanValue()) {
                sharedBus = VirtualSCSISharing.virtualSharing;
            } else {
                sharedBus = VirtualSCSISharing.noSharing;
            }

            this.controller.setKey(key);
            this.controller.setBusNumber(busNumber.intValue());
            if (this.controller instanceof VirtualSCSIController) {
                VirtualSCSIController scsiController = (VirtualSCSIController)this.controller;
                scsiController.setSharedBus(sharedBus);
            }

        }

        public VirtualDevice getVirtualDevice() {
            return this.controller;
        }

        public HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType getType() {
            return this.type;
        }

        public int getKey() {
            return this.controller.getKey();
        }

        public int getBusNumber() {
            return this.controller.getBusNumber();
        }

        /**
         * IDE controllers never count as shared; a SCSI controller counts as shared with either
         * virtual or physical bus sharing.
         */
        public boolean isShared() {
            if (!(this.controller instanceof VirtualSCSIController)) {
                return false;
            } else {
                VirtualSCSIController scsiController = (VirtualSCSIController)this.controller;
                return VirtualSCSISharing.virtualSharing == scsiController.getSharedBus()
                        || VirtualSCSISharing.physicalSharing == scsiController.getSharedBus();
            }
        }

        /**
         * Sizes the unit table by controller type and marks the units of attached devices, matched
         * by controller key.
         */
        private void setUnitNumbers(VirtualDevice[] devices) {
            switch(this.type) {
                case BUSLOGIC_PARALLEL:
                    // Parallel and SAS controllers have 16 units, paravirtual 64 and IDE 2; unit 7
                    // is then reserved only on tables with at least 8 units, so IDE has no
                    // reserved unit.
                    this.unitNumbers = new boolean[16];
                    break;
                case LSI_PARALLEL:
                    this.unitNumbers = new boolean[16];
                    break;
                case PARAVIRTUAL:
                    this.unitNumbers = new boolean[64];
                    break;
                case SAS:
                    this.unitNumbers = new boolean[16];
                    break;
                case IDE:
                    this.unitNumbers = new boolean[2];
                    break;
                default:
                    this.unitNumbers = null;
            }

            if (this.unitNumbers != null) {
                if (devices != null) {
                    VirtualDevice[] allDevices = devices;
                    int deviceCount = devices.length;

                    for(int index = 0; index < deviceCount; ++index) {
                        VirtualDevice device = allDevices[index];
                        Integer controllerKey = device.getControllerKey();
                        if (controllerKey != null && controllerKey.intValue() == this.controller.getKey()) {
                            this.unitNumbers[device.getUnitNumber().intValue()] = true;
                        }
                    }
                }

                // unit 7 is reserved for the SCSI controller itself
                if (this.unitNumbers.length >= 8) {
                    this.unitNumbers[7] = true;
                }
            }

        }

        /**
         * Takes the lowest free unit and marks it used, so repeated calls give distinct units;
         * returns -1 when the controller is full.
         */
        public int getUnitNumber() {
            if (this.unitNumbers != null) {
                for(int i = 0; i < this.unitNumbers.length; ++i) {
                    if (!this.unitNumbers[i]) {
                        this.unitNumbers[i] = true;
                        return i;
                    }
                }
            }

            return -1;
        }

        /**
         * Without load balancing, any free unit counts. With load balancing, fewer than seven
         * units must be marked, the reserved unit included: a 16-unit controller with five devices
         * passes, one with six does not.
         */
        public boolean hasFreeUnitNumber(boolean isLoadBalance) {
            int usedCount = 0;
            if (this.unitNumbers != null) {
                for(int i = 0; i < this.unitNumbers.length; ++i) {
                    if (!this.unitNumbers[i]) {
                        if (!isLoadBalance) {
                            return true;
                        }
                    } else {
                        ++usedCount;
                    }
                }

                if (isLoadBalance && usedCount < 7) {
                    return true;
                }
            }

            return false;
        }

        public boolean isIde() {
            return this.type == HypervisorVirtualMachineReconfig.AddDiskInfo.ControllerType.IDE;
        }
    }


	public void setNicsAsDynamic() {
	}
}
