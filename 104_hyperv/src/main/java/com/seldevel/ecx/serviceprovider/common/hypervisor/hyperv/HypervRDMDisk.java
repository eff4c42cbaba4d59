/*
 * Models a pass-through disk attached to a Hyper-V VM. The VM's resource allocation settings entry
 * gives the disk's identity, unit and controller, and the matching host disk, if there is one,
 * gives its size and unique id. The constructor parses InstanceID to find the unit number and
 * controller key, resolves the controller through the VM, and rejects controllers other than IDE
 * and SCSI. Without a host disk the object is stale, with size 0 and no uuid. Most file, volume,
 * backing and encryption queries return null or false.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_Disk;
import com.seldevel.dp.xsb.cim.wmi.virtualization.MSVM_ResourceAllocationSettingData;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDiskBacking;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDiskGetException;

import org.apache.commons.codec.binary.Base64;

public class HypervRDMDisk extends HypervPathObject implements HypervisorVirtualDisk {
    private static final char BACKSLASH = '\\';
    private HypervVirtualMachine vm;
    private HypervScsiDisk hostDisk;
    private MSVM_ResourceAllocationSettingData disk;
    private int unitId;
    private int controllerId;
    private HypervisorVirtualDisk.ControllerType ctlType;

    public HypervRDMDisk(HypervVirtualMachine vm, HypervScsiDisk hostDisk, MSVM_ResourceAllocationSettingData disk) {
        // The key is the URL-safe Base64 of InstanceID; for a VM with replication, an underscore
        // and the server's hash string are appended before encoding, so the key also depends on
        // the server.
        super(!vm.hasReplication() ? Base64.encodeBase64URLSafeString(disk.InstanceID.getBytes())
                : Base64.encodeBase64URLSafeString((disk.InstanceID + '_' + vm.getServer().getHashString()).getBytes()), disk.ElementName);

        this.vm = vm;
        this.hostDisk = hostDisk;
        this.disk = disk;

        // InstanceID is split on backslashes, with the unit number as the second-to-last segment
        // and the controller key as everything before it. For A\B\3\0, tempStr is A\B\3, unitId is
        // 3 and the controller key is A\B. An id with fewer than two backslashes or a non-numeric
        // unit segment makes the constructor throw.
        int index = this.disk.InstanceID.lastIndexOf(BACKSLASH);
        String tempStr = this.disk.InstanceID.substring(0, index);
        index = tempStr.lastIndexOf(BACKSLASH);
        String unitId = tempStr.substring(index + 1);
        this.unitId = Integer.parseInt(unitId);

        String controllerKey = tempStr.substring(0, index);
        MSVM_ResourceAllocationSettingData ctrl = vm.getController(controllerKey);
        // ResourceType 5 maps to IDE and 6 to SCSI; any other value throws
        // HypervisorDiskGetException from the constructor.
        switch (ctrl.ResourceType.intValue()) {
            case 5:
                this.ctlType = HypervisorVirtualDisk.ControllerType.IDE;
                break;
            case 6:
                this.ctlType = HypervisorVirtualDisk.ControllerType.SCSI;
                break;
            default:
                throw new HypervisorDiskGetException(getServer(), "Unsupported storage controller type " + ctrl.ResourceType, null);
        }

        // Both the controller address and the controller key report this number, which the VM
        // derives from the controller entry.
        this.controllerId = this.vm.getControllerNumber(ctrl);
    }

    @Override
    public Object getNativeObject() {
        return disk;
    }

    public HypervisorVirtualMachine getVM() {
        return vm;
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public String getBaseFilename() {
        return null;
    }

    @Override
    public HypervisorVirtualDisk.VirtualDiskType getType() {
        return HypervisorVirtualDisk.VirtualDiskType.PRDM;
    }

    @Override
    public Long getSize() {
        // Size comes from the host disk's MSFT_Disk record; a stale disk reports 0, and the
        // committed size reuses this value.
        return hostDisk != null ? ((MSFT_Disk) hostDisk.getNativeObject()).Size : Long.valueOf(0L);
    }

    @Override
    public Long getFileSize() {
        return null;
    }

    @Override
    public Long getCommitedSize() {
        return getSize();
    }

    @Override
    public HypervisorVolume getVolume() {
        return null;
    }

    @Override
    public HypervisorScsiDisk getDisk() {
        return hostDisk;
    }

    @Override
    public boolean isStale() {
        return hostDisk == null;
    }

    @Override
    public String getGuestId() {
        return null;
    }

    @Override
    public int getUnitNumber() {
        return this.unitId;
    }

    @Override
    public int getControllerAddress() {
        return this.controllerId;
    }

    @Override
    public Integer getControllerKey() {
        return this.controllerId;
    }

    @Override
    public HypervisorVirtualDisk.ControllerType getControllerType() {
        return this.ctlType;
    }

    @Override
    public boolean isInPath() {
        // Unlike the base default, these disks are part of the path.
        return true;
    }

    @Override
    HypervObject getParent() {
        return vm;
    }

    @Override
    public VirtualDiskMode getMode() {
        // Always independent, just as the type is always PRDM.
        return VirtualDiskMode.INDEPENDENT;
    }

    /**
     * Null for a stale disk, which has no host disk.
     */
    @Override
    public String getUuid() {
        return hostDisk != null ? hostDisk.getUniqueId() : null;
    }

    @Override
    public HypervisorVirtualDiskBacking getBackingInfo() {
        return null;
    }

    @Override
    public String getVendor() {
        return null;
    }

    public String getFileDirPath(HypervisorVolume volume) {
        return null;
    }

    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public String getProfileId() {
        return null;
    }

    @Override
    public String getKeyId() {
        return null;
    }

    @Override
    public String getKeyProviderId() {
        return null;
    }

    @Override
    public String getFormat() {
        return null;
    }
}
