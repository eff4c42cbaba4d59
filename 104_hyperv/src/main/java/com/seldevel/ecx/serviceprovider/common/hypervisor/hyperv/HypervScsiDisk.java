/*
 * Models one physical disk seen by a Hyper-V host. It combines the storage-management MSFT_Disk
 * record with the Win32_DiskDrive record, which supplies the SCSI target and LUN. The disk can be
 * taken offline or brought online, along with its offline partitions, through the host's client,
 * and clustered disks are left alone. Two lookups are cached per object under its own lock: the
 * volumes on the disk, found by scanning the host's volumes, and the VM pass-through disk it
 * backs, found by scanning the host's VMs.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.hyperv;

import com.seldevel.dp.xsb.cim.wmi.cimv2.Win32_DiskDrive;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_Disk;
import com.seldevel.dp.xsb.cim.wmi.ms.win.storage.MSFT_Partition;
import com.seldevel.dp.xsb.hyperv.HyperVClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDiskOfflineException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HypervScsiDisk extends HypervObject implements HypervisorScsiDisk {
    private static final Logger logger = LoggerFactory.getLogger(HypervScsiDisk.class);

    /**
     * Taken from the host at construction and used only as the context of disk exceptions.
     */
    private HypervManagementServer server;
    private HypervHost host;
    private MSFT_Disk disk;
    private Win32_DiskDrive drive;
    private String uuid;
    private List<HypervisorVolume> volList;
    private HypervisorVirtualDisk rdmDisk;
    /**
     * Marks that the pass-through lookup has run, so a null rdmDisk means none was found rather
     * than that no search has happened yet.
     */
    private boolean rdmDiskGot;

    public HypervScsiDisk(HypervHost host, MSFT_Disk disk, Win32_DiskDrive drive) {
        super(disk.UniqueId, disk.FriendlyName);
        this.host = host;
        this.server = host.getServer();
        this.disk = disk;
        // Without a drive record, the drive is looked up by disk number; if that fails, target and
        // LUN are null.
        if (drive == null) {
            try {
                drive = host.getClient().getDiskDrive(disk.Number.intValue());
            } catch (Exception ignored) {
            }
        }
        this.drive = drive;

        // A lower-cased copy of UniqueId, returned as the unique id and used for pass-through
        // matching; the key passed to super keeps the original case.
        this.uuid = disk.UniqueId.toLowerCase();
    }

    @Override
    HypervObject getParent() {
        return host;
    }

    @Override
    public Object getNativeObject() {
        return disk;
    }

    /**
     * Replaces only the cached disk record; the key, uuid, drive and cached volume and
     * pass-through results stay as they were.
     */
    public void updateNavieObject(MSFT_Disk disk) {
        this.disk = disk;
    }

    @Override
    public String getVendor() {
        return disk.Manufacturer;
    }

    @Override
    public String getUniqueId() {
        return uuid;
    }

    @Override
    public String getSerial() {
        return disk.SerialNumber;
    }

    @Override
    public boolean isOnline() {
        return !disk.IsOffline;
    }

    @Override
    public void offline() {
        // Does nothing for a disk that is already offline or clustered, as judged from the cached
        // record, which this call does not refresh.
        if (!disk.IsOffline && !disk.IsClustered) {
            HyperVClient client = getClient();
            try {
                client.offlineDisk(disk.ObjectId);
            } catch (Exception e) {
                throw new HypervisorDiskOfflineException(this.server, e.getMessage(), e);
            }
        }
    }

    @Override
    public void online() {
        if (disk.IsOffline && !disk.IsClustered) {
            HyperVClient client = getClient();
            try {
                // The read-only flag is cleared before the disk is brought online.
                if (disk.IsReadOnly) {
                    client.clearDiskReadOnly(disk.ObjectId);
                    logger.info("The disk {} readonly flag has been reset", disk.UniqueId);
                }

                if (disk.IsOffline) {
                    logger.info("Disk is offline, making it online");
                    client.onlineDisk(disk.ObjectId);
                }

                // Waits 2 seconds after onlining before listing partitions, then brings each
                // offline partition online; a null IsOffline counts as online.
                Thread.sleep(2000);

                List<MSFT_Partition> parts = client.getPartitionsByDisk(disk.ObjectId);
                for (MSFT_Partition part : parts) {
                    if (part != null && part.IsOffline != null && part.IsOffline) {
                        client.onlinePartition(part.ObjectId);
                    }
                }

                // A final status check whose failures never fail the call; it can add a delay of
                // up to a minute.
                try {
                    MSFT_Disk msDisk = client.getDiskByUniqueId(disk.UniqueId);
                    validateDiskStatus(msDisk);
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                // Client errors surface as HypervisorDiskOfflineException both here and in
                // offline.
                throw new HypervisorDiskOfflineException(this.server, e.getMessage(), e);
            }
        }
    }

    @Override
    public HypervisorHost getHost() {
        return host;
    }

    @Override
    public Collection<HypervisorVolume> getVolumes() {
        // Built once per object under the lock and then reused. An error during the scan is logged,
        // the partial or empty list is returned and nothing is cached, so the next call scans again.
        synchronized (this) {
            if (this.volList == null) {
                this.volList = new ArrayList<>();
                try {
                    // Asks the host for its volumes and keeps each volume whose disk list includes
                    // a disk with this disk's key; the inner break stops the same volume from
                    // being added twice.
                    Collection<HypervisorVolume> vols = this.host.getVolumes(true);
                    for (HypervisorVolume vol : vols) {
                        Collection<HypervisorScsiDisk> disks = vol.getDisks();
                        for (HypervisorScsiDisk disk : disks) {
                            if (getKey().equals(disk.getKey())) {
                                this.volList.add(vol);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.warn("Cannot get volumes for disk {}: {}", uuid, e.getMessage(), e);
                    List<HypervisorVolume> partial = this.volList;
                    this.volList = null;
                    return partial;
                }
            }

            return this.volList;
        }
    }

    @Override
    public String getTransportType() {
        // BusType codes 1 to 18 map to bus names; any other value yields the fallback string.
        switch (disk.BusType) {
            case 1:
                return "SCSI";
            case 2:
                return "ATAPI";
            case 3:
                return "ATA";
            case 4:
                return "1394";
            case 5:
                return "SSA";
            case 6:
                return "Fibre Channel";
            case 7:
                return "USB";
            case 8:
                return "RAID";
            case 9:
                return "iSCSI";
            case 10:
                return "SAS";
            case 11:
                return "SATA";
            case 12:
                return "SD";
            case 13:
                return "MMC";
            case 14:
                return "Virtual";
            case 15:
                return "File Backed Virtual";
            case 16:
                return "Storage Spaces";
            case 17:
                return "NVMe";
            case 18:
                return "SCM";
            default:
                return "Unkown";
        }
    }

    @Override
    public Long getSize() {
        return disk.Size;
    }

    @Override
    public Integer getTarget() {
        if (drive == null)
            return null;

        // Target and LUN come from the Win32 drive record and are null when no drive record was
        // found.
        return drive.SCSITargetId.intValue();
    }

    @Override
    public Integer getLun() {
        if (drive == null)
            return null;

        return drive.SCSILogicalUnit.intValue();
    }

    @Override
    public HypervisorVirtualDisk getRdmDisk(Collection<HypervisorVirtualDisk> disks) {
        synchronized (this) {
            // The result, null included, is cached after the first call, and the disks argument is
            // not consulted.
            if (this.rdmDiskGot) {
                return this.rdmDisk;
            }

            // only a non-clustered host disk that is offline with reason 1 can back a pass-through disk
            if (!disk.IsClustered && disk.IsOffline && disk.OfflineReason.intValue() == 1) {
                Collection<HypervisorVirtualMachine> vms = host.getVirtualMachines();
                // Scans every VM on the host and matches by unique id, ignoring case. The break
                // leaves only the inner loop, so a match in a later VM replaces an earlier one.
                for (HypervisorVirtualMachine vm : vms) {
                    List<HypervRDMDisk> rdmDisks = ((HypervVirtualMachine) vm).getRdmDisks();
                    for (HypervRDMDisk rdisk : rdmDisks) {
                        if (this.uuid.equalsIgnoreCase(rdisk.getUuid())) {
                            this.rdmDisk = rdisk;
                            break;
                        }
                    }
                }
            }

            this.rdmDiskGot = true;
            return this.rdmDisk;
        }
    }

    @Override
    public String getTargetName() {
        return null;
    }

    private void validateDiskStatus(MSFT_Disk msDisk) {
        try {
            // Returns at once for the two accepted OperationalStatus values; any other status
            // triggers a fixed 60-second wait with no further check, and errors are only logged.
            if ((msDisk != null && msDisk.OperationalStatus.intValue() == 2) || msDisk.OperationalStatus.intValue() == 53264) {
                return;
            }
            logger.info("Disk {} has status {}, adding delay", msDisk.UniqueId, msDisk.OperationalStatus);

            Thread.sleep(60000);
        } catch (Exception e) {
            logger.info("Cannot validate disk status " + e.getLocalizedMessage());
        }
    }
}
